/*
 * Activity with no content of its own: initLayout returns 0, and the other BaseActivity setup
 * hooks are empty.
 */
package com.quarotia.ts;

import android.os.Bundle;

public class WhoText extends BaseActivity {

	@Override
	protected int initLayout() {
		return 0;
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
