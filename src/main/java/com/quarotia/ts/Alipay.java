package com.quarotia.ts;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quarotia.ts.domain.CradInfo;
import com.quarotia.ts.net.RequestListener;
import com.quarotia.ts.tool.ScreenUtils;
import com.quarotia.ts.tool.T;

/**
 * 绑定收款账号(支付宝/微信)
 * 
 */
public class Alipay extends BaseActivity {

	private EditText etBindNum;// 支付宝账号

	private EditText etBindName;// 支付宝姓名
	private LinearLayout viewxia;
	private LinearLayout li2;
	private TextView tv;
	private TextView tv1;
	private TextView tv2;
	private ImageView img1;
	// 1：绑定支付宝 2：绑定微信
	private int type = 1;

	@Override
	protected int initLayout() {
		return R.layout.activity_alipay;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		etBindNum = (EditText) findViewById(R.id.etBindNum);
		etBindName = (EditText) findViewById(R.id.etBindName);
		viewxia = (LinearLayout) findViewById(R.id.viewxia);
		
		View pupwindow = getLayoutInflater().inflate(R.layout.pupwx, null);
		// The chooser popup is half the screen's width and half its height.
		final PopupWindow popupwindow = new PopupWindow(pupwindow, ScreenUtils.getScreenWidth(this) / 2, ScreenUtils.getScreenHeight(this) / 2);
		final LinearLayout li = (LinearLayout) pupwindow.findViewById(R.id.wix);
		final LinearLayout li1 = (LinearLayout) pupwindow.findViewById(R.id.zhifubao);
		li2 = (LinearLayout) findViewById(R.id.wxname);
		tv = (TextView) findViewById(R.id.bang);
		tv1 = (TextView) findViewById(R.id.zhinum);
		tv2 = (TextView) findViewById(R.id.zhiname);
		img1 = (ImageView) findViewById(R.id.zfb);

		ImageButton img = (ImageButton) findViewById(R.id.pup_btn);
		img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				viewxia.setVisibility(View.VISIBLE);

				// The popup offers the other account type. The choice depends on the current title
				// text, so these labels must match exactly.
				if (tv.getText().toString().equals("绑定我的支付宝")) {
					li1.setVisibility(View.GONE);
					li.setVisibility(View.VISIBLE);
				} else {
					li.setVisibility(View.GONE);
					li1.setVisibility(View.VISIBLE);
				}

				popupwindow.showAsDropDown(arg0, 30, 32);

			}
		});

		// Switching to WeChat hides the name row. With type 2 only an account is required.
		li.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				popupwindow.dismiss();

				tv.setText("绑定到我的微信");
				tv1.setText("微信账号");
				li2.setVisibility(View.GONE);
				viewxia.setVisibility(View.GONE);
				img1.setBackgroundResource(R.drawable.pay);
				type = 2;

			}
		});

		li1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				popupwindow.dismiss();
				tv.setText("绑定我的支付宝");
				tv1.setText("支付宝账号");
				tv2.setText("支付宝姓名");
				li2.setVisibility(View.VISIBLE);
				viewxia.setVisibility(View.GONE);
				img1.setBackgroundResource(R.drawable.zfb);
				type = 1;

			}
		});

	}

	@Override
	protected void initDatas() {
		requestIml.cardDetail(new RequestListener<CradInfo>() {

			@Override
			public void success(CradInfo t) {
				// Types 1 and 2 prefill the saved account. Type 3 means nothing is bound and only
				// shows a notice. Other values change nothing.
				switch (t.type) {
				case 1:
					tv.setText("绑定我的支付宝");
					tv1.setText("支付宝账号");
					tv2.setText("支付宝姓名");
					li2.setVisibility(View.VISIBLE);
					viewxia.setVisibility(View.GONE);
					img1.setBackgroundResource(R.drawable.zfb);
					type = 1;
					etBindNum.setText(isEmpty(t.account));
					etBindName.setText(isEmpty(t.name));
					break;
				case 2:
					tv.setText("绑定到我的微信");
					tv1.setText("微信账号");
					li2.setVisibility(View.GONE);
					viewxia.setVisibility(View.GONE);
					img1.setBackgroundResource(R.drawable.pay);
					type = 2;
					etBindNum.setText(isEmpty(t.account));
					break;
				case 3:
					T.showShort(getApplicationContext(), "未绑定收款账号,无法进行交易, 请绑定");
					break;
				default:
					break;
				}
			}

			@Override
			public void error(String error) {

			}
		});
	}

	@Override
	protected void initEvent() {
	}

	public void alipayfan(View v) {
		finish();
	}

	public void bind(View view) {

		String name = etBindName.getText().toString().trim();
		String account = etBindNum.getText().toString().trim();

		// Alipay needs both name and account, while WeChat needs only the account. Any other type
		// sends nothing.
		if (type == 1) {
			if (TextUtils.isEmpty(name)) {
				T.showShort(getApplicationContext(), "请输入支付宝姓名");
			} else if (TextUtils.isEmpty(account)) {
				T.showShort(getApplicationContext(), "请输入支付宝账号");
			} else {
				bind(name, account);
			}
		} else if (type == 2) {

			if (TextUtils.isEmpty(account)) {
				T.showShort(getApplicationContext(), "请输入微信账号");
			} else {
				bind(name, account);
			}
		}
	}

	private void bind(String name, String account) {
		requestIml.bindCard(name, account, type, new RequestListener<Boolean>() {

			@Override
			public void error(String error) {
				T.showShort(getApplicationContext(), "绑定失败");
			}

			@Override
			public void success(Boolean t) {
				// The screen closes only on a true result. False or an error keeps the input for
				// another try.
				if (t) {
					T.showShort(getApplicationContext(), "绑定成功");
					finish();
				} else {
					T.showShort(getApplicationContext(), "绑定失败");
				}
			}
		});
	}

}
