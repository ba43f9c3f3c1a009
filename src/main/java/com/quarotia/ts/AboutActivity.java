/*
 * Static about screen: initLayout gives its layout, and initViews writes the app version name from
 * AppUtils after a fixed prefix into one text view.
 */
package com.quarotia.ts;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quarotia.ts.tool.AppUtils;

public class AboutActivity extends BaseActivity{
	
	
	@Override
	protected int initLayout() {
		return R.layout.activity_about;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		TextView textView=(TextView)findViewById(R.id.b1);
		textView.setText("\u7248\u672c\u53f7\uff1aV"+AppUtils.getVersionName(this));
	}

	@Override
	protected void initDatas() {
		
	}

	@Override
	protected void initEvent() {
		
	}
	
	/**
	 * The View parameter matches an android:onClick handler in the layout.
	 */
	public void lofan(View v){
		
		finish();
	}
}
