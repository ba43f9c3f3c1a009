/*
 * Order-list screen that only sets its layout; allfan closes it, and the other setup hooks do
 * nothing.
 */
package com.quarotia.ts;

import android.os.Bundle;
import android.view.View;

/**
 * 全部订单
 * 
 */
public class Allorder extends BaseActivity {

	@Override
	protected int initLayout() {
		return R.layout.activity_allorder;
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

	public void allfan(View v) {
		finish();
	}

}
