/*
 * Acts as a hub for travel-preparation screens. gocoun opens GoCountry, and zhuanbei opens the
 * Gocouneat destination menu. Four handlers open GoCountyThing with types 2 to 5; none of these
 * handlers passes type 1. goodfan closes the screen.
 */
package com.quarotia.ts;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class GoodThing extends BaseActivity {

	@Override
	protected int initLayout() {

		return R.layout.activity_good_thing;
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

	public void gocoun(View v) {
		Intent intent = new Intent(this, GoCountry.class);
		startActivity(intent);
	}

	public void goodfan(View v) {
		finish();
	}

	public void zhuanbei(View v) {
		Intent intent = new Intent(this, Gocouneat.class);
		startActivity(intent);
	}

	/**
	 * Each GoCountyThing launch differs only in its "type" extra, which picks the title and page
	 * shown there.
	 */
	public void bibeiEnglish(View v) {
		Intent intent = new Intent(this, GoCountyThing.class);
		intent.putExtra("type", 2);
		startActivity(intent);
	}

	public void shiqi(View v) {
		Intent intent = new Intent(this, GoCountyThing.class);
		intent.putExtra("type", 3);
		startActivity(intent);
	}

	public void gonglv(View v) {
		Intent intent = new Intent(this, GoCountyThing.class);
		intent.putExtra("type", 4);
		startActivity(intent);
	}

	public void xingli(View v) {
		Intent intent = new Intent(this, GoCountyThing.class);
		intent.putExtra("type", 5);
		startActivity(intent);
	}
}
