/*
 * Plain Activity that only inflates activity_who_text1 in onCreate and holds no logic or state.
 */
package com.quarotia.ts;

import android.app.Activity;
import android.os.Bundle;

public class WhoText1 extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_who_text1);
	}
}
