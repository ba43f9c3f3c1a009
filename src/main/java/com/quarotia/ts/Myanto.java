/*
 * Shows the activity_myanto layout with no views, data or listeners set up; myanto, shaped as an
 * onClick handler, closes it.
 */
package com.quarotia.ts;

import android.os.Bundle;
import android.view.View;

public class Myanto extends BaseActivity{

	
	
	@Override
	protected int initLayout() {
		return R.layout.activity_myanto;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {

	}

	@Override
	protected void initDatas() {
		
	}

	@Override
	protected void initEvent() {
		
	}

	
	public void myanto(View v){
		finish();
	}
}
