/*
 * Shows a two-tab coupon list, tab 0 and tab 1, in one XListView backed by a single shared list.
 * The type field records the selected tab. onResume and both tab click listeners reload page 1 of
 * that tab through requestIml.couponList, and the load-more listener appends further pages using a
 * separate page counter per tab. Each success callback checks type before touching the list, so a
 * response that arrives after a tab switch is dropped. When there is nothing to show, ivCoupon is
 * displayed in place of the list.
 */
package com.quarotia.ts;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarotia.ts.domain.Coupon;
import com.quarotia.ts.domain.CouponList;
import com.quarotia.ts.net.RequestListener;
import com.quarotia.ts.refresh.XListView;
import com.quarotia.ts.tool.CommonAdapter;
import com.quarotia.ts.tool.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class WhoText4 extends BaseActivity {

	private TextView tvCouponLeft,tvCouponRight;
	private ImageView ivCoupon;
	private LinearLayout layoutCoupon;
	private XListView couponListView;
	private CouponAdapter couponAdapter;
	/**
	 * pageSize and currentPage belong to tab 0, while rightpageSize and rightcurrentPage belong to
	 * tab 1. Each page counter resets to 1 on reload and moves forward only in onLoadMore.
	 */
	private int pageSize = 10;
	private int currentPage = 1;
	private int rightpageSize = 10;
	private int rightcurrentPage = 1;
	/**
	 * Changed only by the tab click listeners. It is read by onResume, every callback and the
	 * adapter's convert.
	 */
	private int type = 0;
	/**
	 * Holds only the rows of the selected tab. The adapter receives this same instance in
	 * initDatas, so both tabs clear and refill it rather than replacing it.
	 */
	private List<CouponList> couponLists = new ArrayList<CouponList>();
													
	@Override
	protected int initLayout() {
		return R.layout.activity_who_text4;
	}

	public void fanhu(View v){
		finish();
	}
	@Override
	protected void initViews(Bundle savedInstanceState) {
		tvCouponLeft = (TextView) findViewById(R.id.tvCouponLeft);
		tvCouponRight = (TextView) findViewById(R.id.tvCouponRight);
		layoutCoupon = (LinearLayout) findViewById(R.id.layoutCoupon);
		ivCoupon  = (ImageView) findViewById(R.id.ivCoupon);
		couponListView = (XListView) findViewById(R.id.couponListView);
		// Load-more stays off until a first page with more than nine rows arrives.
		couponListView.setPullLoadEnable(false);
		
	}

	@Override
	protected void initDatas() {
		couponAdapter = new CouponAdapter(this,couponLists,R.layout.tab1);
		couponListView.setAdapter(couponAdapter);
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads page 1 of whichever tab was last selected, so the tab is kept when the screen
		// returns. Unlike the click listeners, this path clears the list only inside success, so
		// the old rows stay visible until the response arrives.
		switch (type) {
		case 0:
			pageSize = 10;
			currentPage = 1;
			requestIml.couponList(pageSize, currentPage, type,new RequestListener<Coupon>() {

				@Override
				public void success(Coupon c) {
					if(type!=0){// 已切换到另一个标签
						return;
					}
					if(c!=null){
						couponLists.clear();
						List<CouponList> couponList = c.couponList;
						for (CouponList cc : couponList) {
							couponLists.add(cc);
						}
						if(couponLists.size()>0){
							couponListView.setVisibility(View.VISIBLE);
							ivCoupon.setVisibility(View.GONE);
							// More than nine rows turns on pull-to-load. A first page of 10 rows
							// (the page size) enables it, and one of 9 rows disables it.
							if(couponLists.size()>9){
								couponListView.setPullLoadEnable(true);
							}else{
								couponListView.setPullLoadEnable(false);
							}
						}else{
							ivCoupon.setVisibility(View.VISIBLE);
							couponListView.setVisibility(View.GONE);
						}
						couponAdapter.notifyDataSetChanged();
					}else{
						ivCoupon.setVisibility(View.VISIBLE);
						couponListView.setVisibility(View.GONE);
					}
				}
				@Override
				public void error(String error) {
					ivCoupon.setVisibility(View.VISIBLE);
					couponListView.setVisibility(View.GONE);
				}
			});
		
			break;

		case 1:
			rightpageSize = 10;
			rightcurrentPage = 1;
			requestIml.couponList(rightpageSize, rightcurrentPage, type, new RequestListener<Coupon>() {
				
				@Override
				public void success(Coupon c) {
					if(type!=1){// 已切换到另一个标签
						return;
					}
					if(c!=null){
						couponLists.clear();
						List<CouponList> couponList = c.couponList;
						for (CouponList cc : couponList) {
							couponLists.add(cc);
						}
						if(couponLists.size()>0){
							couponListView.setVisibility(View.VISIBLE);
							ivCoupon.setVisibility(View.GONE);
							// Same rule as tab 0: more than nine rows enables load-more.
							if(couponLists.size()>9){
								couponListView.setPullLoadEnable(true);
							}else{
								couponListView.setPullLoadEnable(false);
							}
						}else{
							ivCoupon.setVisibility(View.VISIBLE);
							couponListView.setVisibility(View.GONE);
						}
						couponAdapter.notifyDataSetChanged();
					}else{
						ivCoupon.setVisibility(View.VISIBLE);
						couponListView.setVisibility(View.GONE);
					}
				}

				@Override
				public void error(String error) {
					ivCoupon.setVisibility(View.VISIBLE);
					couponListView.setVisibility(View.GONE);
				}
			});
			break;
		}
	}
	
	/**
	 * Ends both the pull-down and the pull-up indicators and updates the refresh-time label.
	 * Pull-down refresh calls only this, so it reloads no data.
	 */
	private void onLoad() {
		 couponListView.stopRefresh();
		 couponListView.stopLoadMore();
		 couponListView.setRefreshTime("刚刚");
	}

	@Override
	protected void initEvent() {
		tvCouponRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tab strip background, text colours and empty-state image switch to tab 1
				// before the request goes out.
				layoutCoupon.setBackgroundResource(R.drawable.conpon_right);
				tvCouponRight.setTextColor(Color.WHITE);
				tvCouponLeft.setTextColor(Color.parseColor("#6EBDFC"));
				ivCoupon.setBackgroundResource(R.drawable.ivcowei1);
				type =1;
				// Clearing and notifying before the request empties the list at once, so tab 0
				// rows are not shown under tab 1 while the request is pending.
				if(couponLists!=null){
					couponLists.clear();
					couponAdapter.notifyDataSetChanged();
					rightpageSize = 10;
					rightcurrentPage = 1;
					requestIml.couponList(rightpageSize, rightcurrentPage, type, new RequestListener<Coupon>() {
						@Override
						public void success(Coupon c) {
							if(type!=1){// 已切换到另一个标签
								return;
							}
							if(c!=null){
								List<CouponList> couponList = c.couponList;
								for (CouponList cc : couponList) {
									couponLists.add(cc);
								}
								// The list was cleared before the request, so its size here is the
								// page just received. A page of more than nine rows enables
								// load-more.
								couponListView.setPullLoadEnable(couponLists.size()>9);
								if(couponLists.size()>0){
									couponListView.setVisibility(View.VISIBLE);
									ivCoupon.setVisibility(View.GONE);
								}else{
									ivCoupon.setVisibility(View.VISIBLE);
									couponListView.setVisibility(View.GONE);
								}
								couponAdapter.notifyDataSetChanged();
							}else{
								ivCoupon.setVisibility(View.VISIBLE);
								couponListView.setVisibility(View.GONE);
							}
						}

						@Override
						public void error(String error) {
							ivCoupon.setVisibility(View.VISIBLE);
							couponListView.setVisibility(View.GONE);
						}
					});
				}
			}
		});
		
		
		tvCouponLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				layoutCoupon.setBackgroundResource(R.drawable.conpon_left);
				tvCouponLeft.setTextColor(Color.WHITE);
				tvCouponRight.setTextColor(Color.parseColor("#6EBDFC"));
				ivCoupon.setBackgroundResource(R.drawable.yhq1);
				type = 0;
				// Mirrors the tab 1 listener: it sets type to 0, empties the list and requests
				// page 1.
				couponLists.clear();
				couponAdapter.notifyDataSetChanged();
				pageSize = 10;
				currentPage = 1;
				
				requestIml.couponList(pageSize, currentPage, type, new RequestListener<Coupon>() {
					@Override
					public void success(Coupon c) {
						if(type!=0){// 已切换到另一个标签
							return;
						}
						if(c!=null){
							List<CouponList> couponList = c.couponList;
							for (CouponList cc : couponList) {
								couponLists.add(cc);
							}
							couponListView.setPullLoadEnable(couponLists.size()>9);
							if(couponLists.size()>0){
								couponListView.setVisibility(View.VISIBLE);
								ivCoupon.setVisibility(View.GONE);
							}else{
								ivCoupon.setVisibility(View.VISIBLE);
								couponListView.setVisibility(View.GONE);
							}
							couponAdapter.notifyDataSetChanged();
						}else{
							ivCoupon.setVisibility(View.VISIBLE);
							couponListView.setVisibility(View.GONE);
						}
					}

					@Override
					public void error(String error) {
						ivCoupon.setVisibility(View.VISIBLE);
						couponListView.setVisibility(View.GONE);
					}
				});
			}
		});
		
		
		couponListView.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				onLoad();
			}
			
			@Override
			public void onLoadMore() {
				switch (type) {
				case 0:
					// The page number advances before the request is sent, and steps back if it
					// fails. Each response is appended to the existing rows while its tab is shown.
					currentPage++;
					requestIml.couponList(pageSize, currentPage, type, new RequestListener<Coupon>() {
						@Override
						public void success(Coupon c) {
							if(c!=null && type==0){
								List<CouponList> couponList = c.couponList;
								for (CouponList cc : couponList) {
									couponLists.add(cc);
								}
								couponAdapter.notifyDataSetChanged();
							}
						}
						@Override
						public void error(String error) {
							currentPage--;
						}
					});
					break;

				case 1:
					// Tab 1 counterpart: rightcurrentPage moves ahead here and steps back on
					// error.
					rightcurrentPage++;
					requestIml.couponList(rightpageSize, rightcurrentPage, type, new RequestListener<Coupon>() {
						@Override
						public void success(Coupon c) {
							if(c!=null && type==1){
								List<CouponList> couponList = c.couponList;
								for (CouponList cc : couponList) {
									couponLists.add(cc);
								}
								couponAdapter.notifyDataSetChanged();
							}
						}
						@Override
						public void error(String error) {
							rightcurrentPage--;
						}
					});
					break;
				default:
					break;
				}
				
				// Called right after the request is sent, so the load-more indicator stops before
				// the response arrives.
				onLoad();
			}
			
		});
	}

	class CouponAdapter extends 	CommonAdapter<CouponList>{

		public CouponAdapter(Context context, List<CouponList> datas,
				int layoutId) {
			super(context, datas, layoutId);
		}
		@Override
		public void convert(ViewHolder holder, CouponList t) {
			ImageView ivCouponBg = holder.getView(R.id.ivCouponBg);
			// Reads the outer type when a row is bound, so each row's background follows the tab
			// selected at the time it is drawn.
			switch (type) {
			case 0:
				ivCouponBg.setBackgroundResource(R.drawable.chengse);
				break;
			case 1:
				ivCouponBg.setBackgroundResource(R.drawable.yiyong);
				break;
			default:
				break;
			}
			TextView tvPrice = holder.getView(R.id.price);
			TextView tvName = holder.getView(R.id.use);
			TextView tvExpire = holder.getView(R.id.expire);
			// amount, couponName, effectDate and useTime all pass through isEmpty. The expiry view
			// puts useTime on a second line after effectDate.
			tvPrice.setText(isEmpty(t.amount));
			tvName.setText(isEmpty(t.couponName));
			tvExpire.setText(isEmpty(t.effectDate)+"\n "+isEmpty(t.useTime));
		}
	}
	
}
