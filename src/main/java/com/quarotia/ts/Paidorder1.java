/*
 * Plain Activity, not BaseActivity, that sets its layout in onCreate and offers click handlers to
 * close or open Paidorder2.
 */
package com.quarotia.ts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class Paidorder1 extends Activity{

	public void details (View v ){
		
		// Paidorder2 is started here without the orderId and status extras that Mypingjia passes.
		Intent i = new Intent(this ,Paidorder2.class);
		
		startActivity(i);
	}
	
	public void paidfanh (View v){
		
		finish();
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paidorder1);
	}
	
	
	
}
