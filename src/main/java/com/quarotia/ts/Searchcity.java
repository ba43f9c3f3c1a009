/*
 * A screen that shows the activity_searchcity layout with no setup of its own. soufan closes it.
 */
package com.quarotia.ts;

import android.os.Bundle;
import android.view.View;

//搜索城市
public class Searchcity extends BaseActivity {

	@Override
	protected int initLayout() {
		return R.layout.activity_searchcity;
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

	public void soufan(View v) {
		finish();
	}
	

}
