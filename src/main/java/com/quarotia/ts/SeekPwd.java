/*
 * Resets a forgotten password by phone verification: the user picks a dialling zone from a popup
 * list, requests an SMS code, then submits the phone number, the code and a new password. The zone
 * text in seektext is state shared by getCode and submit. For any zone other than +86, both
 * methods put the zone's digits in front of the phone number. Requesting a code starts a 60-second
 * background countdown that reports to handler, which re-enables the button when it ends. A
 * successful code request stores its reply in code, and submit refuses to run until that has
 * happened.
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

/**
 * 找回密码
 */
public class SeekPwd extends BaseActivity
{
	private EditText edPhone;
	private EditText edCode;
	private EditText edNewPwd;
	private Button btnCode;
	/**
	 * Holds the reply of the last successful code request; submit only checks that it is
	 * non-empty, and the typed code is sent to the server rather than compared here.
	 */
	private String code;
	private TextView tvNoCode;
	/**
	 * Set in onDestroy so the countdown thread leaves its loop after its next message and the
	 * handler restores the button text.
	 */
	private boolean isgetCode;// 是否已经获取验证码
	private ListView lvcount;
	private View contentView;
	private Button btncouncom;
	private Button seekcoun;
	private TextView seektext;
	List<CountryName> list=new ArrayList<CountryName>();
	@Override
	protected int initLayout()
	{
		return R.layout.activity_seek_pwd;
	}

	@Override
	protected void onDestroy()
	{
		isgetCode = true;// 结束倒计时
		super.onDestroy();
	}
	
	/**
	 * Receives one what==1 message per second from the countdown thread in getCode, with arg1 the
	 * elapsed seconds; for arg1 15 the button reads 45s, and at arg1 60 the button becomes
	 * clickable again and the no-code link is shown.
	 */
	Handler handler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			if (msg.what == 1)
			{
				int i = msg.arg1;
				btnCode.setText((60 - i) + "s后获取验证码");

				if (i == 60)
				{
					btnCode.setClickable(true);
					btnCode.setText("获取验证码");
					tvNoCode.setVisibility(View.VISIBLE);
				}
				if (isgetCode)
				{
					btnCode.setClickable(true);
					btnCode.setText("获取验证码");
				}
			}
		};
	};

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		// Inflated once and reused as the content of every popup opened from seekcoun, so lvcount
		// and btncouncom keep their adapter and listeners across openings.
		contentView = LayoutInflater.from(this).inflate(R.layout.country, null);
		edPhone = (EditText) findViewById(R.id.edPhone);
		edCode = (EditText) findViewById(R.id.edCode);
		edNewPwd = (EditText) findViewById(R.id.edNewPwd);
		lvcount =(ListView) contentView.findViewById(R.id.lvcount);
		btncouncom=(Button) contentView.findViewById(R.id.btncouncom);
		seekcoun=(Button) findViewById(R.id.seekcoun);
		seektext=(TextView) findViewById(R.id.seektext);
		btnCode = (Button) findViewById(R.id.btnCode);
		tvNoCode = (TextView) findViewById(R.id.tvNoCode);
		String[] arr=getResources().getStringArray(R.array.councitys);
		
		// Each string-array entry must hold a name and a dialling number separated by a comma; an
		// entry without a comma makes strArr[1] throw.
		for(int i=0;i<arr.length;i++){
			String[]strArr=arr[i].split(",");
			String counName=strArr[0];
			String numBer=strArr[1];
			CountryName country=new CountryName();
			country.counname=counName;
			country.counnum=numBer;
			list.add(country);
		}
		
		lvcount.setAdapter(new CommonAdapter<CountryName>(this, list, R.layout.item_country) {

			@Override
			public void convert(ViewHolder holder, CountryName t) {
				TextView textView=holder.getView(R.id.tvCountry);
				textView.setText(t.counname);
			}
		});
		seekcoun.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// A new popup is built on every click, so btncouncom's listener is set again below
				// to dismiss this instance rather than an earlier one.
				final PopupWindow pw=new PopupWindow(contentView,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,true);
					pw.setFocusable(true);
					pw.setBackgroundDrawable(new BitmapDrawable());
					// Dims the whole activity window to half opacity while the popup is open; the
					// dismiss listener sets it back to 1.
					backgroundAlpha(0.5f);
					pw.showAtLocation(view, Gravity.CENTER, 0, 0);	
					pw.setOnDismissListener(new OnDismissListener() {
							
							@Override
					public void onDismiss() {
							backgroundAlpha(1f);						
							}
						});
					btncouncom.setOnClickListener(new OnClickListener() {
							
					@Override
					public void onClick(View arg0) {
								pw.dismiss();
							}
						});
					
			}
			private void backgroundAlpha(float bgAlpha) {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = bgAlpha;
				getWindow().setAttributes(lp);
				
			}
		});
	};
	@Override
	protected void initDatas() {
		// Prefills the phone saved under "phone" and shows the saved area code, which is +86 when
		// none is stored.
		String username = (String) SPUtils.get(SeekPwd.this, "phone", "");
		edPhone.setText(username);
		String areaCode=(String) SPUtils.get(getApplicationContext(), "areacode", "+86");
		seektext.setText(areaCode);
	}

	@Override
	protected void initEvent()
	{
		lvcount.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				// Only changes the zone text; the popup stays open until its button is pressed.
				CountryName cn=list.get(position);
				seektext.setText("+"+cn.counnum);
			}
		});
		tvNoCode.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				getCode();
			}
		});
	}

	/**
	 * 返回
	 * 
	 * @param v
	 */
	public void pwdfan(View v)
	{
		finish();
	}

	public void getCode(View view)
	{
		getCode();
	}

	private void getCode()
	{
		String phone = edPhone.getText().toString().trim();
		if (TextUtils.isEmpty(phone))
		{
			T.showShort(SeekPwd.this, "请输入手机号码");
			return;
		}
		// 系统倒计时
		btnCode.setClickable(false);

		new Thread()
		{
			public void run()
			{
				// Sleeps before each message, so the first update arrives after one second with i
				// 0 and the last after 61 seconds with i 60.
				for (int i = 0; i <= 60; i++)
				{
					try
					{
						Thread.sleep(1000);
					} catch (InterruptedException e)
					{
						e.printStackTrace();
					}

					Message msg = new Message();
					msg.what = 1;
					msg.arg1 = i;
					handler.sendMessage(msg);
					if (isgetCode)
					{
						break;
					}
				}
			}
		}.start();
		String islocal;
		String zone=seektext.getText().toString();
		// islocal is 1 for the +86 zone and 2 otherwise; other zones send their digits ahead of
		// the number, so +852 with 12345678 becomes 85212345678.
		if(zone.contains("+86")){
			islocal="1";
		}else{
			islocal="2";
			if(zone.contains("+")){
				String z=zone.replace("+", "");
				phone=z+phone;
			}
		}
		// The countdown above is already running whether this request succeeds or fails.
		requestIml.regist(phone, islocal,2, new RequestListener<String>()
		{
			@Override
			public void success(String info)
			{
				code = info;
				T.showShort(SeekPwd.this, "验证码获取成功,请耐心等待手机短信");
				// Hides the no-code link after a successful request; the handler shows it again
				// when the countdown reaches 60.
				tvNoCode.setVisibility(View.GONE);
			}

			@Override
			public void error(String error)
			{
				T.showShort(SeekPwd.this, "验证码获取失败");
			}
		});

	}

	// 提交,确定
	public void submit(View view)
	{
		String phone = edPhone.getText().toString().trim();
		String verifyCode = edCode.getText().toString().trim();
		String pwd = edNewPwd.getText().toString().trim();
		if (TextUtils.isEmpty(phone))
		{
			T.showShort(SeekPwd.this, "请输入手机号码");
			return;
		}
		if (TextUtils.isEmpty(code))
		{
			T.showShort(SeekPwd.this, "你还没有获取验证码");
			return;
		}
		if (TextUtils.isEmpty(verifyCode))
		{
			T.showShort(SeekPwd.this, "请输入验证码");
			return;
		}
		if (TextUtils.isEmpty(pwd))
		{
			T.showShort(SeekPwd.this, "请输入新密码");
			return;
		}
		// Applies the same zone prefix as getCode so the reset names the number the code was sent
		// to; +86 numbers go unprefixed.
		String zone=seektext.getText().toString();
		if(!zone.contains("+86")){
			if(zone.contains("+")){
				String z=zone.replace("+", "");
				phone=z+phone;
			}
		}
		requestIml.resetPwd(phone, verifyCode, pwd, new RequestListener<Boolean>()
		{
			@Override
			public void success(Boolean t)
			{
				if (t)
				{
					T.showShort(SeekPwd.this, "恭喜你密码修改成功");
					finish();
				} 
			}

			@Override
			public void error(String error)
			{
				T.showShort(SeekPwd.this, "很遗憾密码修改失败");
			}
		});
	}
}
