/*
 * Runs phone-number sign-up: the user picks a dialling code from a popup country list, requests an
 * SMS code, then submits phone, code and password through requestIml.regist. The list parsed from
 * a string array backs both the popup ListView and the item click that writes "+<number>" into
 * textnum, which getCode and register read to decide whether to prefix the phone. Requesting a
 * code starts a thread that posts one message a second to handler, which drives the button's
 * countdown. The server's reply is kept in code, which register requires before submitting.
 */
package com.quarotia.ts;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quarotia.ts.net.RequestListener;
import com.quarotia.ts.tool.CommonAdapter;
import com.quarotia.ts.tool.SPUtils;
import com.quarotia.ts.tool.T;
import com.quarotia.ts.tool.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class Register extends BaseActivity {

	private EditText edPhone;

	private EditText edCode;

	private EditText edNewPwd;

	private Button btncoun;

	private View contentView;

	private Button btncouncom;

	private ListView lvcount;

	private List<CountryName> list = new ArrayList<>();

	private TextView textnum;

	private TextView tvNoCode;

	private Button btnCode;

	/**
	 * Only checked for non-emptiness in register, as a sign that a code request succeeded.
	 */
	private String code;

	private CheckBox cbRegister;

	/**
	 * Read by both the countdown thread and handler; once onDestroy sets it, the thread stops
	 * after its current tick. Nothing resets it.
	 */
	private boolean isgetCode;

	/**
	 * Created on the activity's thread, so handleMessage may touch views. arg1 is elapsed seconds:
	 * 0 shows 60 left, 59 shows 1 left, and 60 restores the button and reveals tvNoCode.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				int i = msg.arg1;
				btnCode.setText(60 - i + "s后获取验证码");
				if (i == 60) {
					btnCode.setClickable(true);
					btnCode.setText("获取验证码");
					tvNoCode.setVisibility(View.VISIBLE);
				}
				if (isgetCode) {
					btnCode.setClickable(true);
					btnCode.setText("获取验证码");
				}
			}
		};
	};

	@Override
	protected int initLayout() {
		return R.layout.activity_register;
	}

	@Override
	protected void onDestroy() {
		isgetCode = true; // ends the countdown after its next tick
		super.onDestroy();
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		// Inflated once and shared by every popup, so lvcount and btncouncom are found in it, not
		// in the activity layout.
		contentView = LayoutInflater.from(this).inflate(R.layout.country, null);

		edPhone = (EditText) findViewById(R.id.edPhone);

		edCode = (EditText) findViewById(R.id.edCode);

		edNewPwd = (EditText) findViewById(R.id.edPwd);

		btncoun = (Button) findViewById(R.id.btncoun);

		cbRegister = (CheckBox) findViewById(R.id.cbRegister);

		lvcount = (ListView) contentView.findViewById(R.id.lvcount);

		btncouncom = (Button) contentView.findViewById(R.id.btncouncom);

		textnum = (TextView) findViewById(R.id.textnum);

		tvNoCode = (TextView) findViewById(R.id.tvNoCode);

		btnCode = (Button) findViewById(R.id.btnCode);

		// Each entry is "name,number"; e.g. "Name,44" gives counname "Name" and counnum "44". An
		// entry without a comma makes strArr[1] throw.
		String[] arr = getResources().getStringArray(R.array.councitys);
		for (int i = 0; i < arr.length; i++) {
			String[] strArr = arr[i].split(",");
			String counName = strArr[0];
			String numBer = strArr[1];
			CountryName country = new CountryName();
			country.counname = counName;
			country.counnum = numBer;
			list.add(country);

		}
		lvcount.setAdapter(new CommonAdapter<CountryName>(this, list,
				R.layout.item_country) {

			@Override
			public void convert(ViewHolder holder, CountryName t) {
				TextView textView = holder.getView(R.id.tvCountry);
				textView.setText(t.counname);
			}
		});

		btncoun.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// 关闭软键盘
				closeInput();

				// A new window is built per click around the shared view, and btncouncom's
				// listener is replaced each time so it dismisses this window.
				final PopupWindow pw = new PopupWindow(contentView,
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
						true);
				pw.setFocusable(true);
				pw.setBackgroundDrawable(new BitmapDrawable()); // 要为popWindow设置一个背景才有效

				// Dims the activity to half opacity; the dismiss listener restores it however the
				// popup closes.
				backgroundAlpha(0.5f);
				pw.showAtLocation(v, Gravity.CENTER, 0, 0);

				pw.setOnDismissListener(new PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {
						backgroundAlpha(1f);
					}
				});

				btncouncom.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						pw.dismiss();
					}
				});
			}

			private void backgroundAlpha(float bgAlpha) {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = bgAlpha; // 0.0-1.0
				getWindow().setAttributes(lp);
			}
		});

	}

	protected void closeInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	protected void initDatas() {
		// The retry prompt, shown when a countdown ends, requests a code through the same path as
		// the button.
		tvNoCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getCode();
			}
		});

	}

	public void xieyi(View v) {
		Intent i = new Intent(this, Tourtreaty.class);
		startActivity(i);
	}

	@Override
	protected void initEvent() {
		cbRegister.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					cbRegister.setBackgroundResource(R.drawable.identity_down);
				} else {
					cbRegister.setBackgroundResource(R.drawable.identity_up);
				}

			}
		});

		lvcount.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				CountryName cn = list.get(position);
				// Writes e.g. "+44"; any text containing "+86" is treated as domestic, and other
				// codes lose the "+" and are prepended to the phone.
				textnum.setText("+"+cn.counnum);
			}
		});

	}

	public void Refan(View v) {
		finish();
	}

	public void getCode(View view) {

		getCode();
	}

	/**
	 * Example: textnum "+44" and phone "7700" give type "2" and "447700"; "+86" gives type "1" and
	 * the phone unchanged.
	 */
	private void getCode() {
		String phone = edPhone.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			T.showShort(this, "请输入手机号码");
		} else {
			String zone = textnum.getText().toString();
			String type;
			if (zone.contains("+86")) {
				type = "1"; // 国内用户
			} else {
				type = "2";// 国际用户
				if (zone.contains("+")) {
					String z = zone.replace("+", "");
					phone = z + phone;
				}
			}

			// Blocks repeat requests until handler re-enables it.
			btnCode.setClickable(false);

			// Sleeps before each post, so 61 messages (arg1 0 to 60) arrive about a second apart;
			// an interrupt just shortens that tick.
			new Thread() {
				public void run() {
					for (int i = 0; i <= 60; i++) {
						try {
							sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						Message msg = new Message();
						msg.what = 1;
						msg.arg1 = i;

						handler.sendMessage(msg);
						if (isgetCode) {
							break;
						}
					}
				};
			}.start();

			requestIml.regist(phone, type, 1, new RequestListener<String>() {

				@Override
				public void success(String info) {
					code = info;
					tvNoCode.setVisibility(View.GONE);
					T.showShort(Register.this, "验证码获取成功,请耐心等待手机短信");
				}

				@Override
				public void error(String error) {
					T.showShort(Register.this, "验证码获取失败");
				}

			});


		}
	}

	/**
	 * Checks fields in order and reports only the first problem, then prefixes the dialling code
	 * as getCode does.
	 */
	public void register(View view) {
		String phone = edPhone.getText().toString().trim();
		// The number as typed, without dialling code, is what success saves under "phone".
		String mPhone = phone;
		String verifyCode = edCode.getText().toString().trim();
		String pwd = edNewPwd.getText().toString().trim();

		if (TextUtils.isEmpty(phone)) {
			T.showShort(this, "请输入手机号码");
		} else if (TextUtils.isEmpty(code)) {
			T.showShort(this, "你还没有获取验证码");
		} else if (TextUtils.isEmpty(verifyCode)) {
			T.showShort(this, "请输入验证码");
		} else if (TextUtils.isEmpty(pwd)) {
			T.showShort(this, "请输入密码");
		} else if (!cbRegister.isChecked()) {
			T.showShort(this, "你还没有接受跟谁游协议");
		} else {
			String zone = textnum.getText().toString();
			if (!zone.contains("+86") && zone.contains("+")) {
				String z = zone.replace("+", "");
				// Saved with its "+", and only for non-domestic numbers, so a later +86
				// registration leaves an earlier value in place.
				SPUtils.put(getApplicationContext(), "areacode", zone);
				phone = z + phone;
			}

			requestIml.regist(phone, verifyCode, pwd,
					new RequestListener<String>() {

						@Override
						public void success(String info) {
							SPUtils.put(getApplicationContext(), "phone",
									mPhone);
							T.showShort(Register.this, "恭喜你注册成功");
							finish();
						}

						@Override
						public void error(String error) {
							T.showShort(Register.this, "很遗憾注册失败");
						}

					});

		}

	}

}
