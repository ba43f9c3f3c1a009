/*
 * Lets the user bind a payout account of kind 1 (labelled Alipay, with name and account) or kind 2
 * (labelled WeChat, account only). The type field records the chosen kind; a popup switches it,
 * and cardDetail can prefill the form from the server. bind(View) checks the fields that kind
 * needs, then bind(String, String) sends them with type and closes the screen on success.
 */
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
	private LinearLayout layoutName;
	private TextView tvTitle;
	private TextView tvAccountLabel;
	private TextView tvNameLabel;
	private ImageView ivType;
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
		
		// The chooser popup is sized to half the screen width and half the screen height.
		View pupwindow = getLayoutInflater().inflate(R.layout.pupwx, null);
		final PopupWindow popupwindow = new PopupWindow(pupwindow, ScreenUtils.getScreenWidth(this) / 2, ScreenUtils.getScreenHeight(this) / 2);
		final LinearLayout layoutWechat = (LinearLayout) pupwindow.findViewById(R.id.wix);
		final LinearLayout layoutAlipay = (LinearLayout) pupwindow.findViewById(R.id.zhifubao);
		layoutName = (LinearLayout) findViewById(R.id.wxname);
		tvTitle = (TextView) findViewById(R.id.bang);
		tvAccountLabel = (TextView) findViewById(R.id.zhinum);
		tvNameLabel = (TextView) findViewById(R.id.zhiname);
		ivType = (ImageView) findViewById(R.id.zfb);

		ImageButton btnSwitch = (ImageButton) findViewById(R.id.pup_btn);
		btnSwitch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				viewxia.setVisibility(View.VISIBLE);

				// The current title text decides the state, so the popup only offers the other
				// kind.
				if (tvTitle.getText().toString().equals("绑定我的支付宝")) {
					layoutAlipay.setVisibility(View.GONE);
					layoutWechat.setVisibility(View.VISIBLE);
				} else {
					layoutWechat.setVisibility(View.GONE);
					layoutAlipay.setVisibility(View.VISIBLE);
				}

				// Shown below the switch button, offset 30 px right and 32 px down.
				popupwindow.showAsDropDown(v, 30, 32);

			}
		});

		layoutWechat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				popupwindow.dismiss();

				tvTitle.setText("绑定到我的微信");
				tvAccountLabel.setText("微信账号");
				// Kind 2 hides the name row; bind still sends whatever the name field holds.
				layoutName.setVisibility(View.GONE);
				viewxia.setVisibility(View.GONE);
				ivType.setBackgroundResource(R.drawable.pay);
				type = 2;

			}
		});

		layoutAlipay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				popupwindow.dismiss();
				tvTitle.setText("绑定我的支付宝");
				tvAccountLabel.setText("支付宝账号");
				tvNameLabel.setText("支付宝姓名");
				layoutName.setVisibility(View.VISIBLE);
				viewxia.setVisibility(View.GONE);
				ivType.setBackgroundResource(R.drawable.zfb);
				type = 1;

			}
		});

	}

	@Override
	protected void initDatas() {
		// Prefills the form from the bound account: 1 and 2 set the kind and fields, 3 shows a
		// toast that no account is bound, and errors are ignored.
		requestIml.cardDetail(new RequestListener<CradInfo>() {

			@Override
			public void success(CradInfo t) {
				switch (t.type) {
				case 1:
					tvTitle.setText("绑定我的支付宝");
					tvAccountLabel.setText("支付宝账号");
					tvNameLabel.setText("支付宝姓名");
					layoutName.setVisibility(View.VISIBLE);
					viewxia.setVisibility(View.GONE);
					ivType.setBackgroundResource(R.drawable.zfb);
					type = 1;
					etBindNum.setText(isEmpty(t.account));
					etBindName.setText(isEmpty(t.name));
					break;
				case 2:
					tvTitle.setText("绑定到我的微信");
					tvAccountLabel.setText("微信账号");
					layoutName.setVisibility(View.GONE);
					viewxia.setVisibility(View.GONE);
					ivType.setBackgroundResource(R.drawable.pay);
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

	/**
	 * Kind 1 needs both name and account; kind 2 needs only the account.
	 */
	public void bind(View view) {

		String name = etBindName.getText().toString().trim();
		String account = etBindNum.getText().toString().trim();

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

	/**
	 * A true response shows success and closes the screen; false or an error shows a failure
	 * toast.
	 */
	private void bind(String name, String account) {
		requestIml.bindCard(name, account, type, new RequestListener<Boolean>() {

			@Override
			public void error(String error) {
				T.showShort(getApplicationContext(), "绑定失败");
			}

			@Override
			public void success(Boolean t) {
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
