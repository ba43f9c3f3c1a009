/*
 * Static screen between Perform and Perform2: xiangqi opens Perform2 on top, and perfanh closes
 * this screen to return to the one beneath.
 */
package com.quarotia.ts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class Perform1 extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_perform1);
	}

	public void perfanh(View v) {
		finish();
	}

	public void xiangqi(View v) {
		Intent i = new Intent(this, Perform2.class);
		startActivity(i);
	}
}
