/*
 * First of a chain of static screens: perf opens Perform1 on top, and perfan closes this screen.
 */
package com.quarotia.ts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class Perform extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_perform);
	}
	public void perfan(View v){
		finish();
	}
	public void perf(View v){
		Intent i = new Intent(this,Perform1.class);
		startActivity(i);
	}
}
