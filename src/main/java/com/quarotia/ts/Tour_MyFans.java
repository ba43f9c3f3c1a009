/*
 * Lists fan entries fetched through requestIml.myFuns in an XListView, ten per page. Each onResume
 * reloads page 1 into funsList, which the adapter holds by reference, so clearing and refilling
 * that list and then calling notifyDataSetChanged is how the rows update. An empty or failed first
 * load swaps the list for the ivFans image. Pulling up fetches the next page and appends it, and
 * onLoad then closes the refresh and load-more indicators. Tapping a row opens Master for that
 * entry's guideId.
 */
package com.quarotia.ts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarotia.ts.domain.Funs;
import com.quarotia.ts.domain.FunsList;
import com.quarotia.ts.net.RequestListener;
import com.quarotia.ts.refresh.XListView;
import com.quarotia.ts.tool.CommonAdapter;
import com.quarotia.ts.tool.ViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class Tour_MyFans extends BaseActivity {

	private ImageView ivFans;
	private XListView fansListView;
	private FansAdapter adapter;
	/**
	 * Page size sent with each request; the checks for more than 9 items treat a full page of 10
	 * as a sign that another page may exist.
	 */
	private int pageSize=10;
	/**
	 * Number of the last page requested; reset to 1 on each resume and advanced by load-more.
	 */
	private int currentPage=1;
	/**
	 * Backing list shared with the adapter; it is only cleared and added to, never reassigned, so
	 * the adapter keeps seeing the current rows.
	 */
	private List<FunsList> funsList = new ArrayList<FunsList>();
	
	public void ima(View v){
		this.finish();
	}
	
	@Override
	protected int initLayout() {
		return R.layout.activity_tour__my_fans;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		ivFans = (ImageView) findViewById(R.id.ivFans);
		fansListView = (XListView) findViewById(R.id.fansListView);
		// Load-more stays off until the first page comes back full.
		fansListView.setPullLoadEnable(false);
		adapter = new FansAdapter(this, funsList, R.layout.item_fans_list);
		fansListView.setAdapter(adapter);
	}

	@Override
	protected void initDatas() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resetting the paging here makes every return to this screen start over from page 1,
		// dropping pages that load-more appended.
		pageSize=10;
		currentPage=1;
		requestIml.myFuns(pageSize, currentPage, new RequestListener<Funs>() {
			
			@Override
			public void success(Funs t) {
				if(t!=null){
					// Clearing before the refill makes a reload replace the rows instead of adding
					// duplicates.
					funsList.clear();
					for (FunsList f : t.funsList) {
						funsList.add(f);
					}
					if(funsList.size()>0){
						// More than 9 means a full page of 10: 10 items enable load-more, 7 items
						// disable it.
						if(funsList.size()>9){
							fansListView.setPullLoadEnable(true);
						}else {
							fansListView.setPullLoadEnable(false);
						}
						fansListView.setVisibility(View.VISIBLE);
						ivFans.setVisibility(View.GONE);
					}else{
						ivFans.setVisibility(View.VISIBLE);
						fansListView.setVisibility(View.GONE);
					}
				}else{
					ivFans.setVisibility(View.VISIBLE);
					fansListView.setVisibility(View.GONE);
				}
				adapter.notifyDataSetChanged();
				
			}
			
			@Override
			public void error(String error) {
				// On failure the rows are not cleared, only hidden behind the empty-state image.
				ivFans.setVisibility(View.VISIBLE);
				fansListView.setVisibility(View.GONE);
			}
		});
		
	}

	/**
	 * Binds one FunsList entry to each item_fans_list row and picks its level icon.
	 */
	class FansAdapter extends CommonAdapter<FunsList> {

		public FansAdapter(Context context, List<FunsList> datas, int layoutId) {
			super(context, datas, layoutId);
		}

		@Override
		public void convert(ViewHolder holder, final FunsList t) {
			ImageView ivLevel = holder.getView(R.id.ivLevel);
			ImageView ivIcon = holder.getView(R.id.ivFunsIcon);
			TextView tvName = holder.getView(R.id.tvFunsName);
			TextView tvFunsIntroduce = holder.getView(R.id.tvFunsIntroduce);
			TextView tvdoneTaskTimes = holder.getView(R.id.tvdoneTaskTimes);
			TextView tvfavCount = holder.getView(R.id.tvfavCount);
			ImageLoader.getInstance().displayImage(t.logo, ivIcon, displayImageOptions);
			tvName.setText(t.name);
			tvFunsIntroduce.setText(t.signature);
			
			// The counts are concatenated with an empty string so setText receives text rather
			// than an int, which it would treat as a resource id.
			tvdoneTaskTimes.setText(t.praiseCount+"");
			tvfavCount.setText(t.favCount+"");
			LinearLayout layoutFans = holder.getView(R.id.layoutFans);
			layoutFans.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, Master.class);
					// The entry's guideId is passed to Master under the key userId.
					intent.putExtra("userId", t.guideId);
					startActivity(intent);
				}
			});
			// The level icon is tiered by doneTaskTimes, with each upper bound doubling: 0, 1-3,
			// 4-6, 7-12, 13-24, 25-48, 49-96, 97 and more.
			int score = t.doneTaskTimes;
			if (score == 0) {
				ivLevel.setBackgroundResource(R.drawable.vip_icon_un);
			} else if (score > 0 && score <= 3) {
				ivLevel.setBackgroundResource(R.drawable.vip_icon1);
			} else if (score > 3 && score <= 6) {
				ivLevel.setBackgroundResource(R.drawable.vip_icon2);
			} else if (score > 6 && score <= 12) {
				ivLevel.setBackgroundResource(R.drawable.vip_icon3);
			} else if (score > 12 && score <= 24) {
				ivLevel.setBackgroundResource(R.drawable.vip_icon4);
			} else if (score > 24 && score <= 48) {
				ivLevel.setBackgroundResource(R.drawable.vip_icon5);
			} else if (score > 48 && score <= 96) {
				ivLevel.setBackgroundResource(R.drawable.vip_icon6);
			} else if(score > 96) {
				ivLevel.setBackgroundResource(R.drawable.vip_icon7);
			}
		}

	}
	
	
	/**
	 * Closes both the pull-to-refresh and load-more indicators and sets a fixed refresh-time
	 * label; called by onRefresh and after every load-more request, whether it succeeds or fails.
	 */
	private void onLoad() {
		fansListView.stopRefresh();
		fansListView.stopLoadMore();
		fansListView.setRefreshTime("刚刚");
    }

	@Override
	protected void initEvent(){
		fansListView.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				onLoad();
				
			}
			@Override
			public void onLoadMore() {
				// The page counter advances before the request and is stepped back on error. A null
				// or empty page appends nothing; a page short of 10 ends load-more.
				currentPage++;
				requestIml.myFuns(pageSize, currentPage, new RequestListener<Funs>() {
					
					@Override
					public void success(Funs t) {
						if(t!=null){
							List<FunsList> array=t.funsList;
							if(array.size()>0){
							for (FunsList f : array) {
								funsList.add(f);
							}
							adapter.notifyDataSetChanged();
							}
							// Recomputed for each page: a page of 10 keeps load-more on, a shorter
							// page turns it off.
							fansListView.setPullLoadEnable(array.size()>9);
						}
						onLoad();
					}
					
					@Override
					public void error(String error) {
						currentPage--;
						onLoad();
					}
				});
			}
		});
	};
	

	
}
