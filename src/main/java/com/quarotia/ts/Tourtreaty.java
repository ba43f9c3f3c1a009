/*
 * Shows a scrolling page with a button that jumps back to its top and a handler that closes it.
 */
package com.quarotia.ts;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;

public class Tourtreaty extends BaseActivity {
	public ScrollView scl;
	public Button goxytop;
	@Override
	protected int initLayout() {
		return R.layout.activity_tourtreaty;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		scl=(ScrollView) findViewById(R.id.scl);
		goxytop=(Button) findViewById(R.id.goxytop);
		goxytop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Posting queues the scroll behind pending work on the view's thread instead of
				// running it inside the click.
				scl.post(new Runnable() {
					public void run() {
						scl.fullScroll(ScrollView.FOCUS_UP);
					}});		
			}
		});
	}
	

	@Override
	protected void initDatas() {
		
	}

	@Override
	protected void initEvent() {
		
	}
	public void xieyifan(View v){
		Tourtreaty.this.finish();
	}
}
