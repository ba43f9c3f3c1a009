/*
 * Shows an order summary screen whose visible sections depend on a stored "type" value and whose
 * buttons display order counts fetched whenever the screen resumes. initViews looks up the views,
 * reads the type once from SPUtils and passes it to init, which shows or hides the sections.
 * onResume requests counts for that same type and writes them onto the buttons. The public click
 * handlers open Myorder with a "status" extra, open Disscuss1, or finish the screen.
 */
package com.quarotia.ts;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarotia.ts.domain.OrderInfo;
import com.quarotia.ts.net.RequestListener;
import com.quarotia.ts.tool.SPUtils;

import java.util.List;

public class WhoText3 extends BaseActivity {

	private LinearLayout layoutDaiOrder,layoutYiOrder,layoutDiscuss,layoutPerforms,layoutDel,
	layoutAllOrder,layoutDaiEal;
	private TextView tvOrderEaluate;
	private Button btnDaiorder,btnYifuorder,btndiscuss,btnPerforms,btncancel,btnAllOrder,btnDaiEal;
	/**
	 * Read once in initViews, with 0 as the default. The stored value must be an Integer for the
	 * cast to succeed.
	 */
	private int type;
	@Override
	protected int initLayout() {
		return R.layout.activity_who_text3;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		layoutDaiOrder = (LinearLayout) findViewById(R.id.layoutDaiOrder);
		layoutYiOrder  = (LinearLayout) findViewById(R.id.layoutYiOrder);
		layoutDiscuss  = (LinearLayout) findViewById(R.id.layoutDiscuss);
		layoutPerforms = (LinearLayout) findViewById(R.id.layoutPerforms);
		layoutDel      = (LinearLayout) findViewById(R.id.layoutDel);
		layoutAllOrder = (LinearLayout) findViewById(R.id.layoutAllOrder);
		layoutDaiEal   = (LinearLayout) findViewById(R.id.layoutDaiEal);
		
		tvOrderEaluate = (TextView) findViewById(R.id.tvOrderEaluate);
		btnDaiorder    = (Button) findViewById(R.id.btnDaiorder);
		btnYifuorder   = (Button) findViewById(R.id.btnYifuorder);
		btndiscuss     = (Button) findViewById(R.id.btndiscuss);
		btnPerforms    = (Button) findViewById(R.id.btnPerforms);
		btncancel      = (Button) findViewById(R.id.btncancel);
		btnAllOrder    = (Button) findViewById(R.id.btnAllOrder);
		btnDaiEal      = (Button) findViewById(R.id.btnDaiEal);
		
		type = (Integer) SPUtils.get(this, "type", 0);
		init(type);
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the counts are requested again after returning from a screen
		// opened by the buttons.
		requestIml.orderInfo(type, new RequestListener<List<OrderInfo>>() {

			@Override
			public void success(List<OrderInfo> infos) {
				// Only the first element is used, and an empty list leaves the buttons with their
				// earlier text. Appending "" hands setText a String; if a count is an int, passing
				// it alone would select the resource-ID overload instead.
				if(infos.size()>0){
					OrderInfo info = infos.get(0);
					btnDaiorder.setText(info.waitPayCount+"");
					btnYifuorder.setText(info.donePayCount+"");
					btndiscuss.setText(info.evaluateCount+"");
					// Shows the same evaluateCount as btndiscuss. For types 0 and 1, init makes
					// exactly one of layoutDiscuss and layoutDaiEal visible.
					btnDaiEal.setText(info.evaluateCount+"");
					btnPerforms.setText(info.finishCount+"");
					btncancel.setText(info.cancelCount+"");
					btnAllOrder.setText(info.allCount+"");
				}
			}

			@Override
			public void error(String error) {
				// Failures are only printed, so the buttons keep their previous text.
				System.out.println(error);
			}
		});
	}
	
	/**
	 * Type 0 shows every section except layoutDiscuss. Type 1 shows layoutDiscuss and hides
	 * layoutDaiOrder, layoutDel and layoutDaiEal. Any other value leaves the visibilities as the
	 * layout file declares them.
	 */
	private void init(int type) {
		switch (type) {
		case 0:
			layoutDaiOrder.setVisibility(View.VISIBLE);
			layoutYiOrder.setVisibility(View.VISIBLE);
			layoutDiscuss.setVisibility(View.GONE);
			layoutPerforms.setVisibility(View.VISIBLE);
			layoutDel.setVisibility(View.VISIBLE);
			layoutAllOrder.setVisibility(View.VISIBLE);
			layoutDaiEal.setVisibility(View.VISIBLE);
			
			break;
			
		case 1:
			layoutDaiOrder.setVisibility(View.GONE);
			layoutYiOrder.setVisibility(View.VISIBLE);
			layoutDiscuss.setVisibility(View.VISIBLE);
			layoutPerforms.setVisibility(View.VISIBLE);
			layoutDel.setVisibility(View.GONE);
			layoutAllOrder.setVisibility(View.VISIBLE);
			layoutDaiEal.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void initDatas() {
		
	}

	@Override
	protected void initEvent() {
		
	}
	
	public void fanhuis(View v){
		finish();
	}
	/**
	 * Each Myorder handler sends a fixed "status" value (0, 1, 6, 7, 8 or 2). discuss opens
	 * Disscuss1 with no extra.
	 */
	public void daiorder(View v){
		Intent i = new Intent(this,Myorder.class);
		i.putExtra("status", 0);
		startActivity(i);
	}
	public void yifuorder(View v){
		Intent i = new Intent(this,Myorder.class);
		i.putExtra("status", 1);
		startActivity(i);
	}
	public void discuss(View v){
		Intent i = new Intent(this,Disscuss1.class);
		startActivity(i);
	}
	public void performs(View v){
		Intent i = new Intent(this,Myorder.class);
		i.putExtra("status", 6);
		startActivity(i);
	}
	public void orderCancel(View view){
		Intent i = new Intent(this,Myorder.class);
		i.putExtra("status", 7);
		startActivity(i);
	}
	public void allde(View v){
		Intent i = new Intent(this,Myorder.class);
		i.putExtra("status", 8);
		startActivity(i);
	}
	public void daiEal(View view){
		Intent i = new Intent(this,Myorder.class);
		i.putExtra("status", 2);
		startActivity(i);
	}
}
