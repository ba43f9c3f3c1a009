/*
 * Order confirmation screen that fills its views from the OrderDetail held by ApplicationManager,
 * a shared object rather than an intent extra. Without a detail it shows a toast and closes.
 * buyacc moves on to AffirmOrderActivity, while buyse just closes.
 */
package com.quarotia.ts;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarotia.ts.domain.OrderDetail;
import com.quarotia.ts.tool.T;
import com.nostra13.universalimageloader.core.ImageLoader;

public class Buyserv extends BaseActivity {

	/**
	 * 导游头像
	 */
	private ImageView ivGuideIcon;
	/**
	 * 导游的昵称
	 */
	private TextView tvguideName;
	
	/**
	 * 服务名称
	 */
	private TextView tvServiceName;
	
	
	/**
	 * 服务价格
	 */
	private TextView  tvPrice;
	
	/**
	 * 服务次数
	 */
	private TextView  tvSericeCount;
	
	/**
	 * 服务总价格
	 */
	private TextView tvServiceAllPrice;
	
	@Override
	protected int initLayout() {
		return R.layout.activity_buyserv;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		ivGuideIcon = (ImageView) findViewById(R.id.ivGuideIcon);
		tvguideName =  (TextView) findViewById(R.id.tvguideName);
		tvServiceName =  (TextView) findViewById(R.id.tvServiceName);
		tvPrice=(TextView) findViewById(R.id.tvPrice);
		tvSericeCount=(TextView) findViewById(R.id.tvSericeCount);
		tvServiceAllPrice=(TextView) findViewById(R.id.tvServiceAllPrice);
		
		OrderDetail detail = getApplicationManager().getOrderDetail();
		if(detail!=null){
			// An empty logo leaves the icon view as laid out.
			if(!TextUtils.isEmpty(detail.logo)){
				ImageLoader.getInstance().displayImage(detail.logo, ivGuideIcon, displayImageOptions);
			}
			// isEmpty turns null or "null" text into an empty label.
			tvguideName.setText(isEmpty(detail.nickname));
			tvServiceName.setText(isEmpty(detail.serviceName));
			tvPrice.setText(detail.price+"/"+isEmpty(detail.unit));
			tvSericeCount.setText(detail.count+"");
			// Shows count times price after the label; a count of 3 at a price of 200 gives 600.
			tvServiceAllPrice.setText("服务总价：￥"+detail.count*detail.price);
		}else {
			// Calling finish here still lets initDatas and initEvent run, because onCreate calls
			// them after initViews.
			T.showShort(this, "订单异常");
			finish();
		}
	}

	@Override
	protected void initDatas() {

	}

	@Override
	protected void initEvent() {

	}
	public void buyse(View v){
		finish();
	}

	public  void buyacc(View v){
		Intent i = new Intent(this,AffirmOrderActivity.class);
		startActivity(i);
		// Finishing after starting the next screen keeps this one out of the back stack.
		finish();
	}
}
