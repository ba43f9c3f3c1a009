/*
 * Edits the guide's service record. initDatas fills the form from requestIml.serviceDetail, using
 * the guideId stored through SPUtils. The note text lives in the field comment, which is set from
 * that response or from the AddService result (request 555, result 556) and shown in addservi.
 * set() checks the inputs in order and sends name, unit, the price string and comment through
 * requestIml.set, finishing only on a true reply.
 */
package com.quarotia.ts;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarotia.ts.domain.ServiceDetail;
import com.quarotia.ts.net.RequestListener;
import com.quarotia.ts.tool.SPUtils;
import com.quarotia.ts.tool.T;

/**
 * 修改服务
 * @ClassName: Myservice 
 */
public class Myservice extends BaseActivity{
	
	public void servicefan(View v){
		finish();
	}

	/**
	 * Opens Uploadphoto with uploadType 1 as a plain start, so no result comes back here.
	 */
	public void setServicePic(View v){
		Intent i = new Intent(this, Uploadphoto.class);
		i.putExtra("uploadType", 1);
		startActivity(i);		
	}
	
	private EditText etServerName;
	private EditText etServerPrice;
	private EditText etServerUnit;
	private EditText etServerComment;
	/**
	 * Tapping this frame opens AddService to edit the note held in comment.
	 */
	private FrameLayout fltser;
	private TextView addservi;
	/**
	 * Each icon is shown when its field is tapped and hides itself after clearing that field.
	 */
	private ImageView ivClearName,ivClearPrice,ivClearUnit,ivClearComment;
	
	@Override
	protected int initLayout() {
		return R.layout.activity_myservice;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		etServerName=(EditText) findViewById(R.id.etServerName);
		etServerPrice=(EditText) findViewById(R.id.etServerPrice);
		etServerUnit=(EditText) findViewById(R.id.etServerUnit);
		etServerComment=(EditText) findViewById(R.id.etServerComment);
		
		addservi=(TextView) findViewById(R.id.addservi);
		fltser=(FrameLayout) findViewById(R.id.fltser);
        
		
		ivClearName=(ImageView) findViewById(R.id.Iview);
		ivClearPrice=(ImageView)findViewById(R.id.Iview1);
		ivClearUnit=(ImageView) findViewById(R.id.Iview2);
		ivClearComment=(ImageView) findViewById(R.id.Iview3);
		}

	@Override
	protected void initDatas() {
		// The default of -1 means a missing key skips the fetch and leaves the form empty.
		int guideId=(Integer) SPUtils.get(getApplicationContext(), "guideId", -1);
		if(guideId>0){
			requestIml.serviceDetail(guideId, new RequestListener<ServiceDetail>() {
				
				@Override
				public void success(ServiceDetail t) {
					etServerName.setText(isEmpty(t.name));
					etServerUnit.setText(isEmpty(t.unit));
					// A price of zero or less leaves the field blank instead of showing that
					// number.
					if(t.price>0){
						etServerPrice.setText(isEmpty(t.price+""));
					}else{
						etServerPrice.setText("");
					}
					// An empty note shows the "添加" label, while comment still takes the server's
					// value, which may be null.
					addservi.setText(isEmpty(t.comment).equals("")?"添加":t.comment);
					comment=t.comment;
				}
				
				@Override
				public void error(String error) {
					
				}
			});
		}
	}
	
	public void setService(View view){
		set();
	}
	
	/**
	 * set() sends this value, not etServerComment's text, so it must be filled from the server or
	 * AddService.
	 */
	private String comment="";
	
	private void set() {
		String name=etServerName.getText().toString().trim();
		String unit=etServerUnit.getText().toString().trim();
		String price=etServerPrice.getText().toString().trim();
		double dprice=0;
		// A parse failure is swallowed and dprice stays 0, so input such as "1e" reaches the "too
		// low" check.
		if(!TextUtils.isEmpty(price)){
			try {
				dprice=Double.parseDouble(price);
			} catch (Exception e) {
			}
		}
		// Checks run in this order and only the first failure is shown. ".5" fails the format
		// check even though it parses to 0.5; "0.01" is too low, and "0.02" passes.
		if(TextUtils.isEmpty(name)){
			T.showShort(this, "服务名称不能为空");
		}else if(TextUtils.isEmpty(unit)){
			T.showShort(this, "价格单位不能为空");
		}else if(TextUtils.isEmpty(price)){
			T.showShort(this, "服务价格不能为空");
		}else if(price.startsWith(".")){
			T.showShort(this, "服务价格格式错误");
		}else if(dprice<=0.01){
			T.showShort(this, "服务价格太低啦");
		}else if(TextUtils.isEmpty(comment)){
			T.showShort(this, "服务备注不能为空");
		}else{
			// The trimmed price string is sent as typed; dprice is only used for the check above.
			requestIml.set(name, unit, price, comment, new RequestListener<Boolean>() {
				
				@Override
				public void success(Boolean t) {
					if(t){
						T.showShort(getApplicationContext(), "服务设置成功");
						// Closes the screen only when the server returns true; false or an error
						// keeps the form open.
						finish();
					}else{
						T.showShort(getApplicationContext(), "服务设置失败");
					}
				}
				
				@Override
				public void error(String error) {
					T.showShort(getApplicationContext(), "服务设置失败");
				}
			});
		}
	}

	@Override
	protected void initEvent() {
		// Tapping a field shows its clear icon.
		etServerName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ivClearName.setVisibility(View.VISIBLE);
			}
		});
		ivClearName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				etServerName.setText("");
				ivClearName.setVisibility(View.GONE);
			}
		});
		etServerPrice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ivClearPrice.setVisibility(View.VISIBLE);
			}
		});
		etServerUnit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ivClearUnit.setVisibility(View.VISIBLE);
			}
		});
		etServerComment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ivClearComment.setVisibility(View.VISIBLE);
			}
		});
		ivClearPrice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				etServerPrice.setText("");
				ivClearPrice.setVisibility(View.GONE);
			}
		});
		ivClearUnit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				etServerUnit.setText("");
				ivClearUnit.setVisibility(View.GONE);
			}
		});
		ivClearComment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				etServerComment.setText("");
				ivClearComment.setVisibility(View.GONE);
			}
		});

		fltser.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Myservice.this, AddService.class);
				i.putExtra("addservi", comment);
				// Request code 555 must match the check in onActivityResult.
				startActivityForResult(i, 555);

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 556 with data updates the note; a cancel, such as pressing back, leaves
		// comment unchanged.
		if (requestCode == 555 && resultCode == 556&&data!=null) {
			// A missing "comment" extra yields null here, which blanks the label and makes set()
			// reject the form.
			comment = data.getStringExtra("comment");
			addservi.setText(comment);
		}
	}



}
