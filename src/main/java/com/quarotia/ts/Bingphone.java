/*
 * Phone-binding screen. The user picks a dialling zone from a country popup and requests a
 * verification code, which starts a 60-second countdown thread that reports to the handler. The
 * user then submits the phone and code to bind. The zone text in bangd decides both the request
 * type and whether its digits are prefixed to the number. The code returned by the request only
 * gates bind, and the typed code is what gets sent. A successful bind saves the number under
 * "phone" in SPUtils and moves to Bangphones.
 */
package com.quarotia.ts;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.quarotia.ts.net.RequestListener;
import com.quarotia.ts.tool.CommonAdapter;
import com.quarotia.ts.tool.SPUtils;
import com.quarotia.ts.tool.T;
import com.quarotia.ts.tool.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class Bingphone extends BaseActivity {

	private EditText edBindPhone,edBindCode;//手机号编辑框
	private View contentView;//国家
	private Button btnCode;//获取验证码
	private Button btncouns, btncouncoms, bindp;// 国家按钮，关闭popwin窗体，绑定
	private TextView bangd, tvNoCode;// 地区显示
	private ListView lvcounts;// 国家列表
	List<CountryName> list = new ArrayList<CountryName>();// 国家列表数据
	/**
	 * Set only by a successful code request; bind refuses to run while it is empty.
	 */
	private String code;
	private String phones;
	/**
	 * Stop flag shared by the countdown thread and the handler; it is set true only in onDestroy.
	 */
	private boolean isgetCode;
	/**
	 * Runs on the main thread. arg1 counts elapsed seconds, so arg1 15 shows 45s left; at 60 the
	 * button is re-enabled and the no-code hint appears.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				int i = msg.arg1;
				btnCode.setText((60 - i) + "s后获取验证码");
				if (i == 60) {
					btnCode.setClickable(true);
					btnCode.setText("获取验证码");
					tvNoCode.setVisibility(View.VISIBLE);
				}
				if (isgetCode) {// 如果验证码已经获取，重置btn
					btnCode.setClickable(true);
					btnCode.setText("获取验证码");
				}
			}
		}
	};

	@Override
	protected int initLayout() {
		return R.layout.activity_bingphone;
	}

	@Override
	protected void onDestroy() {
		isgetCode = true;// 结束倒计时
		super.onDestroy();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void initViews(Bundle savedInstanceState) {
		// The popup content is inflated once and reused, so its ListView and close button are
		// found on contentView rather than on the activity.
		contentView = LayoutInflater.from(this).inflate(R.layout.country, null);
		edBindPhone = (EditText) findViewById(R.id.edBindPhone);
		edBindCode=(EditText) findViewById(R.id.edBindCode);
		bindp = (Button) findViewById(R.id.bingp);
		btncouns = (Button) findViewById(R.id.btncouns);
		bangd = (TextView) findViewById(R.id.bangditxt);
		lvcounts = (ListView) contentView.findViewById(R.id.lvcount);
		btncouncoms = (Button) contentView.findViewById(R.id.btncouncom);
		tvNoCode=(TextView) findViewById(R.id.tvNoCode);
		btnCode=(Button) findViewById(R.id.btnCode);
		String[] arr = getResources().getStringArray(R.array.councitys);
		for (int i = 0; i < arr.length; i++) {
			// Each array entry must have the form "name,number"; an entry without a comma makes
			// strArr[1] throw.
			String[] strArr = arr[i].split(",");
			String counName = strArr[0];
			String numBer = strArr[1];
			CountryName country = new CountryName();
			country.counname = counName;
			country.counnum = numBer;
			list.add(country);
		}
		lvcounts.setAdapter(new CommonAdapter<CountryName>(this, list,
				R.layout.item_country) {

			@Override
			public void convert(ViewHolder holder, CountryName t) {
				TextView textView = holder.getView(R.id.tvCountry);
				textView.setText(t.counname);
			}
		});

		btncouns.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// A new popup is built on every click, and the close button's listener is replaced
				// each time so that it dismisses the latest popup.
				final PopupWindow pw = new PopupWindow(contentView,
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
						true);
				pw.setFocusable(true);
				pw.setBackgroundDrawable(new BitmapDrawable());
				// Dims the activity window while the popup is open; the dismiss listener restores
				// full opacity however the popup closes.
				backgroundAlpha(0.5f);
				pw.showAtLocation(v, Gravity.CENTER, 0, 0);
				pw.setOnDismissListener(new OnDismissListener() {

					@Override
					public void onDismiss() {
						backgroundAlpha(1f);
					}
				});
				btncouncoms.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						pw.dismiss();// 关闭弹窗体
					}
				});
			}
		});

	}

	private void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}

	@Override
	protected void initDatas() {
		// Prefills whatever number is stored under "phone", or nothing if none is stored.
		String  username=(String) SPUtils.get(this, "phone", "");
		edBindPhone.setText(username);
	}

	@Override
	protected void initEvent() {
		lvcounts.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CountryName cn = list.get(position);
				bangd.setText("+" + cn.counnum);
			}
		});
		
		tvNoCode.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getCode();
			}
		});
	}

	/**
	 * Public overload taking a View, the form click handlers use; it delegates to the private
	 * getCode, which the no-code hint calls directly.
	 */
	public void getCode(View view){
		getCode();
	}
	
	private void getCode(){
		String phone=edBindPhone.getText().toString().trim();
		if(TextUtils.isEmpty(phone)){
			T.showShort(this, "请输入手机号码");
		}else {
			//开始获取验证码
			btnCode.setClickable(false);
			//倒计时
			new Thread() {
				public void run() {
					// Sends 61 messages, with i running from 0 to 60, one second apart; it stops
					// early only when isgetCode is true, which is checked after each send.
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
			//获取验证码
			String zone=bangd.getText().toString();
			String type;
			// A zone containing "+86" sends type "1" with the bare number. Any other zone sends
			// type "2", and if the zone has a '+' its digits are prefixed, so "+44" and 12345
			// become 4412345.
			if(zone.contains("+86")){
				type="1";//大陆
			}else{
				type="2";
				if(zone.contains("+")){
					String z=zone.replace("+", "");
					phone=z+phone;
				}
			}
			// The third argument, 3, is passed through as is; on success the returned string
			// becomes code and the no-code hint is hidden.
			requestIml.regist(phone, type,3, new RequestListener<String>() {
				@Override
				public void success(String info) {
					code=info;
					tvNoCode.setVisibility(View.GONE);
					T.showShort(Bingphone.this, "验证码获取成功,请耐心等待手机短信");
				}

				@Override
				public void error(String error) {
					T.showShort(Bingphone.this, "验证码获取失败");
				}
			});
		}
	}
	
	public void bind(final View view) {
		String phone=edBindPhone.getText().toString().trim();
		String verifyCode=edBindCode.getText().toString().trim();
		if(TextUtils.isEmpty(phone)){
			T.showShort(this, "请输入手机号码");
		}else if(TextUtils.isEmpty(code)){
			T.showShort(this, "你还没有获取验证码");
		}else if(TextUtils.isEmpty(verifyCode)){
			T.showShort(this, "请输入验证码");
		}else{
			String zone=bangd.getText().toString();
			// Applies the same zone-prefix rule as getCode, so the number being bound matches the
			// one the code was requested for.
			if(!zone.contains("+86")&&zone.contains("+")){
				String z=zone.replace("+", "");
				phone=z+phone;
			}
			phones=phone;
			// The waiting popup is dismissed in both callbacks before any result is shown.
			final PopupWindow p=showHint(view, R.layout.bangdings);
			//绑定手机
			requestIml.bandPhone(phone, verifyCode, new RequestListener<Boolean>() {
				@Override
				public void success(Boolean b) {
					if(p.isShowing()){
						p.dismiss();
					}
					if (b) {
						SPUtils.put(
								Bingphone.this.getApplicationContext(),
								"phone", phones);//绑定成功保存手机号
						T.showShort(Bingphone.this, "绑定成功");
						startActivity(Bangphones.class);// 跳转到绑定成功页面
						Bingphone.this.finish();
					}else{
						// A false result goes down the error path, which shows the failure popup
						// and toast.
						this.error("");
					}
				}

				@Override
				public void error(String error) {
					if(p.isShowing()){
						p.dismiss();
					}
					showHint(view, R.layout.yanjing);
					T.showShort(Bingphone.this, "绑定失败");
				}
			});
		}
		
	}

	/**
	 * Shows layoutId in a centred, focusable popup over a dimmed window and returns the popup so
	 * callers can dismiss it; dismissal restores the window alpha.
	 */
	private PopupWindow showHint(View view, int layoutId) {
		View contentview = LayoutInflater.from(this).inflate(layoutId, null);
		// popupwindow
		PopupWindow pw = new PopupWindow(contentview,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		pw.setFocusable(true);
		pw.setBackgroundDrawable(new BitmapDrawable());
		backgroundAlpha(0.5f);
		pw.showAtLocation(view, Gravity.CENTER, 0, 0);
		pw.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});
		return pw;
	}
	

}
