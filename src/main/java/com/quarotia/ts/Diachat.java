/*
 * Chat input screen whose only logic swaps the add-image button for the send button as soon as the
 * text field holds any character. chatfan closes the screen.
 */
package com.quarotia.ts;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

public class Diachat extends BaseActivity {

	private EditText chatet;
	private ImageView addimg;
	private Button sendbtn;

	@Override
	protected int initLayout() {
		return R.layout.activity_diachat;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		sendbtn = (Button) findViewById(R.id.sendbtn);
		addimg = (ImageView) findViewById(R.id.addimg);
		chatet = (EditText) findViewById(R.id.chatet);
		chatet.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable e) {
				String info =e.toString();
				if(info.length()<1){
					addimg.setVisibility(View.VISIBLE);
					sendbtn.setVisibility(View.GONE);
				}else{
					addimg.setVisibility(View.GONE);
					sendbtn.setVisibility(View.VISIBLE);
				}
			}
		});
		
		
		
	}

	@Override
	protected void initDatas() {

	}

	public void chatfan(View v) {
		finish();
	}

	@Override
	protected void initEvent() {

	}
}
