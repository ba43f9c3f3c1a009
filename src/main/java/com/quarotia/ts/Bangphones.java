/*
 * Phone-binding screen that only inflates its layout; fanhui closes it, and the setup hooks are
 * empty.
 */
package com.quarotia.ts;

import android.os.Bundle;
import android.view.View;

/**
 * @Description: 绑定手机
 */
public class Bangphones extends BaseActivity{


	@Override
	protected int initLayout() {
		return R.layout.activity_bangphones;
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

	public void fanhui(View v){
		this.finish();
	}
}
