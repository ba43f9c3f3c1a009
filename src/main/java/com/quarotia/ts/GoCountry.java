/*
 * Scrolls a long page back to its top when the gotop button is tapped; gocounfan closes the
 * screen.
 */
package com.quarotia.ts;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;

public class GoCountry extends BaseActivity {
	private ScrollView sc;
	private Button gotop;
	@Override
	protected int initLayout() {
		return R.layout.activity_go_country;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		gotop=(Button) findViewById(R.id.gotop);
		sc=(ScrollView) findViewById(R.id.sc);
		gotop.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Posting to the ScrollView queues the scroll on the UI thread after any pending
				// layout, so fullScroll works on measured content.
				sc.post(new Runnable() {
	                  public void run() {
					sc.fullScroll(ScrollView.FOCUS_UP);
                    }
                });
			}
		});
	}

	@Override
	protected void initDatas() {

	}

	@Override
	protected void initEvent() {

	}
	public void gocounfan(View v){
		finish();
	}
}
