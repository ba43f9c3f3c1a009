/*
 * Plain Activity, not a BaseActivity, that only shows activity_buyservice; no ApplicationManager
 * or request objects are set up.
 */
package com.quarotia.ts;

import android.app.Activity;
import android.os.Bundle;

public class Buyservice extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buyservice);
		
	}

}
