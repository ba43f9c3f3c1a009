/*
 * Static purchase-finished screen: it shows activity_buyfinsh and leaves every setup hook empty.
 */
package com.quarotia.ts;

import android.os.Bundle;

public class Buyfinsh extends BaseActivity {

	@Override
	protected int initLayout() {
		return R.layout.activity_buyfinsh;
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
