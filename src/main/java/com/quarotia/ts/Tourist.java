/*
 * Declares only its layout; view setup, data loading and event hooks are all empty.
 */
package com.quarotia.ts;

import android.os.Bundle;

public class Tourist extends BaseActivity {

	@Override
	protected int initLayout() {
		return R.layout.activity_tourist;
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

}
