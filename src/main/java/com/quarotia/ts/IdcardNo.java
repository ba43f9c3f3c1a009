/*
 * Screen shown before identity verification. Tapping ivNoAuth only closes it, while renzhen opens
 * IdentityAC and also closes this screen.
 */
package com.quarotia.ts;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

public class IdcardNo extends BaseActivity {
	private ImageView ivNoAuth;

	@Override
	protected int initLayout() {
		return R.layout.activity_idcard_no;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		ivNoAuth = (ImageView) findViewById(R.id.ivNoAuth);
	}

	@Override
	protected void initDatas() {
		ivNoAuth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void initEvent() {
		
	}
	/**
	 * Calling finish right after startActivity removes this screen from the back stack, so leaving
	 * IdentityAC does not return here.
	 */
	public void renzhen(View v){
		Intent i = new Intent(this,IdentityAC.class);
		startActivity(i);
		finish();
	}
}
