/*
 * Plain Activity showing activity_discuss. discussfan closes it, and yiping opens Disscuss1
 * without finishing, so back returns here.
 */
package com.quarotia.ts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class Discuss extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discuss);
	}
	
	public void discussfan(View v){
		finish();
	}
	public void yiping(View v){
		Intent i =new Intent(this,Disscuss1.class);
		startActivity(i);
	}

}
