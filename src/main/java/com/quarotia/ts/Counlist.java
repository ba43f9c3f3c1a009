/*
 * Screen with only a static layout: activity_counlist is shown and all BaseActivity hooks are
 * empty.
 */
package com.quarotia.ts;

import android.os.Bundle;

public class Counlist extends BaseActivity {

	@Override
	protected int initLayout() {
		return R.layout.activity_counlist;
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
