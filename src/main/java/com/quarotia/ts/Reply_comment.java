/*
 * Posts a reply for one order: the order id arrives as the "orderId" intent extra, and reply sends
 * it with the trimmed text through requestIml.reply, closing the screen only when the server
 * answers true.
 */
package com.quarotia.ts;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.quarotia.ts.net.RequestListener;
import com.quarotia.ts.tool.T;

public class Reply_comment extends BaseActivity {
	private EditText edReplyInfo;
	private String orderId;

	public void huifufan(View v) {
		finish();
	}

	@Override
	protected int initLayout() {
		return R.layout.activity_reply_comment;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		orderId = getIntent().getStringExtra("orderId");
		edReplyInfo = (EditText) findViewById(R.id.edReplyInfo);
	}

	@Override
	protected void initDatas() {

	}

	@Override
	protected void initEvent() {

	}

	/**
	 * A missing id or blank text stops before any request. A false result and a transport error
	 * show the same failure message, leaving the text in place for another try.
	 */
	public void reply(View view) {
		String reply = edReplyInfo.getText().toString().trim();

		if (TextUtils.isEmpty(orderId)) {
			T.showLong(this, "订单不存在");
		} else if (TextUtils.isEmpty(reply)) {
			T.showLong(this, "回复内容为空");
		} else {
			requestIml.reply(orderId, reply, new RequestListener<Boolean>() {

				@Override
				public void success(Boolean t) {
					if (t) {
						T.showLong(getApplicationContext(), "回复成功");
						finish();
					} else {
						T.showLong(getApplicationContext(), "回复失败");
					}
				}

				@Override
				public void error(String error) {
					T.showLong(getApplicationContext(), "回复失败");
				}
			});

		}

	}

}
