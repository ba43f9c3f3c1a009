/*
 * Screen with a back handler and a button handler that opens Paidorder1; its lifecycle hooks do
 * nothing.
 */
package com.quarotia.ts;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * 回评列表
 * @ClassName: PaidOrder 
 */
public class PaidOrder extends BaseActivity{
	
	public void paidfan(View v ){
		
		finish();
	}
	
	public void paidlist(View v ){
		
		// Starts Paidorder1 with no extras.
		Intent i =new Intent(this,Paidorder1.class);
		
		startActivity(i);
	}

	@Override
    protected int initLayout() {
        return R.layout.activity_paid_order;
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
