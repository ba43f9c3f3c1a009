/*
 * Shows a list of guides for an area, fetched through `requestIml.search` and sortable by three
 * tabs. `initViews` reads the intent extras and stored coordinates. `initDatas` binds
 * `SearchAdapter` to the shared `guideList` and runs the first search, and `initEvent` wires the
 * tabs and the list's refresh and load-more callbacks. `search` replaces the list contents, while
 * load-more appends to them. Both advance `currentPage` on success, so the two paths share one
 * page counter.
 */
package com.quarotia.ts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarotia.ts.core.Constants;
import com.quarotia.ts.domain.GuideList;
import com.quarotia.ts.domain.ScenicDetail;
import com.quarotia.ts.net.RequestListener;
import com.quarotia.ts.refresh.XListView;
import com.quarotia.ts.refresh.XListView.IXListViewListener;
import com.quarotia.ts.tool.CommonAdapter;
import com.quarotia.ts.tool.SPUtils;
import com.quarotia.ts.tool.T;
import com.quarotia.ts.tool.ViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class Tuijian extends BaseActivity {

	private TextView tvJuli;
	private TextView tvVerson;
	private TextView tvJingyan;
	private String keyword = "";
	/**
	 * Sent to the server as a string, so a missing extra becomes "-1".
	 */
	private int areaId = -1;
	/**
	 * Set to 1, 2 or 3 by the distance, second and experience tabs; it is sent with every request.
	 */
	private int sortType = 1;
	private int pageSize = 10;
	/**
	 * Next page to request; the tabs reset it to 1, and each successful response increments it.
	 */
	private int currentPage = 1;
	public List<GuideList> guideList = new ArrayList<>();
	private View view1;
	private View view2;
	private View view3;
	private XListView searchListView;
	private SearchAdapter searchAdapter;
	private TextView tvCityName;
	private String lat;
	private String lng;

	@Override
	protected int initLayout() {
		return R.layout.activity_tuijian;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		// The city extra is only used for the title here, because `keyword` is reset to an empty
		// string at the end of this method, so every request sends an empty keyword together with
		// `areaId`.
		keyword = getIntent().getStringExtra("city");
		areaId = getIntent().getIntExtra("areaId", -1);
		tvJuli = (TextView) findViewById(R.id.tvJuli1);
		tvVerson = (TextView) findViewById(R.id.tvVerson1);
		tvJingyan = (TextView) findViewById(R.id.tvJingyan1);
		tvCityName = (TextView) findViewById(R.id.tvCityName);
		tvCityName.setText(isEmpty(keyword));
		view1 = findViewById(R.id.view4);
		view2 = findViewById(R.id.view5);
		view3 = findViewById(R.id.view6);
		searchListView = (XListView) findViewById(R.id.tuiianListView);
		// Load-more starts disabled until a result shows there may be more rows.
		searchListView.setPullLoadEnable(false);
		// Stored coordinates are strings; the defaults apply when nothing is stored, and both
		// values are parsed as doubles for every request.
		lat = (String)SPUtils.get(this, Constants.LAT, "31.208878");
		lng = (String)SPUtils.get(this, Constants.LNG, "121.598690");
		keyword = "";
	}

	/**
	 * Two separate mappings: the badge (creditLevel 50 and up) and a row of 1 to 5 icons
	 * (creditLevel 3 to 1500). For example, 70 gives creditlevel3 and two lv2 icons. Both views
	 * are cleared first, so values outside a mapping's ranges leave that view empty.
	 */
	public void setLevel(int creditLevel, ImageView ivLevel, LinearLayout layoutLevel) {
		ivLevel.setBackgroundResource(0);
		layoutLevel.removeAllViews();
		if (creditLevel >= 50 && creditLevel < 150) {
			ivLevel.setBackgroundResource(R.drawable.creditlevel3);
		} else if (creditLevel >= 150 && creditLevel < 1500) {
			ivLevel.setBackgroundResource(R.drawable.creditlevel2);
		} else if (creditLevel >= 1500) {
			ivLevel.setBackgroundResource(R.drawable.creditlevel1);
		}

		//导游等级
		if(creditLevel>=3&&creditLevel<=5){
			setCreditLevel(1,R.drawable.lv1,layoutLevel);
		}else if(creditLevel>=6&&creditLevel<=16){
			setCreditLevel(2,R.drawable.lv1,layoutLevel);
		}else if(creditLevel>=17&&creditLevel<=27){
			setCreditLevel(3,R.drawable.lv1,layoutLevel);
		}else if(creditLevel>=28&&creditLevel<=38){
			setCreditLevel(4,R.drawable.lv1,layoutLevel);
		}else if(creditLevel>=39&&creditLevel<=50){
			setCreditLevel(5,R.drawable.lv1,layoutLevel);
		}else if(creditLevel>=51&&creditLevel<=65){
			setCreditLevel(1,R.drawable.lv2,layoutLevel);
		}else if(creditLevel>=66&&creditLevel<=85){
			setCreditLevel(2,R.drawable.lv2,layoutLevel);
		}else if(creditLevel>=86&&creditLevel<=106){
			setCreditLevel(3,R.drawable.lv2,layoutLevel);
		}else if(creditLevel>=107&&creditLevel<=130){
			setCreditLevel(4,R.drawable.lv2,layoutLevel);
		}else if(creditLevel>=131&&creditLevel<=150){
			setCreditLevel(5,R.drawable.lv2,layoutLevel);
		}else if(creditLevel>=151&&creditLevel<=251){
			setCreditLevel(1,R.drawable.lv3,layoutLevel);
		}else if(creditLevel>=252&&creditLevel<=452){
			setCreditLevel(2,R.drawable.lv3,layoutLevel);
		}else if(creditLevel>=453&&creditLevel<=650){
			setCreditLevel(3,R.drawable.lv3,layoutLevel);
		}else if(creditLevel>=651&&creditLevel<=850){
			setCreditLevel(4,R.drawable.lv3,layoutLevel);
		}else if(creditLevel>=851&&creditLevel<=1500){
			setCreditLevel(5,R.drawable.lv3,layoutLevel);
		}
	}

	/**
	 * Clears the layout and then adds `count` copies of the icon, so repeated calls never stack
	 * icons; for example, count 3 with `lv2` leaves exactly three `lv2` images.
	 */
	private void setCreditLevel(int count,int resid,LinearLayout layoutCount){
		layoutCount.removeAllViews();
		for (int index = 0; index < count; index++) {
			ImageView imageView = new ImageView(Tuijian.this);
			imageView.setBackgroundResource(resid);
			layoutCount.addView(imageView);
		}
	}


	@Override
	protected void initDatas() {
		searchAdapter = new SearchAdapter(this, guideList, R.layout.search_result_item);
		searchListView.setAdapter(searchAdapter);
		search(keyword);
	}

	@Override
	protected void initEvent() {
		tvJuli.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Restarts paging at page 1 so that `search` replaces the list with the first page
				// in the new order, rather than continuing from the old page number.
				pageSize = 10;
				currentPage = 1;
				reestView();
				view1.setVisibility(View.VISIBLE);
				sortType = 1;
				search(keyword);
			}
		});

		tvVerson.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pageSize = 10;
				currentPage = 1;
				reestView();
				view2.setVisibility(View.VISIBLE);
				sortType = 2;
				search(keyword);
			}
		});

		tvJingyan.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pageSize = 10;
				currentPage = 1;
				reestView();
				view3.setVisibility(View.VISIBLE);
				sortType = 3;
				search(keyword);
			}
		});

		searchListView.setXListViewListener(new IXListViewListener() {

			@Override
			public void onRefresh() {
				// Pull-to-refresh sends no request; it only stops the header and footer
				// indicators.
				onLoad();
			}

			@Override
			public void onLoadMore() {
				// Uses the page that the last success left in `currentPage`. For example, after
				// the first search returns page 1, the counter is 2, so this fetches page 2 and
				// the next call fetches page 3.
				requestIml.search(keyword, areaId + "", sortType, pageSize, currentPage,Double.parseDouble(lng),Double.parseDouble(lat), new RequestListener<ScenicDetail>() {

					@Override
					public void success(ScenicDetail detail) {
						System.out.println("");
						List<GuideList> array = detail.guideList;

						currentPage++;

						for (GuideList guide : array) {
							Tuijian.this.guideList.add(guide);
						}

						// The toast appears only when the accumulated list is still empty after
						// appending.
						if (Tuijian.this.guideList.size() <= 0) {
							T.show(getApplicationContext(), "即将有地主入住哦!", 4000);
						}

						// Here load-more stays enabled only while the accumulated list holds at
						// least 10 guides, a stricter threshold than the one `search` uses.
						if (Tuijian.this.guideList.size() > 9) {
							searchListView.setPullLoadEnable(true);
						} else {
							searchListView.setPullLoadEnable(false);
						}

						searchAdapter.notifyDataSetChanged();
					}

					@Override
					public void error(String msg) {
						System.out.println(msg);
					}
				});
				// Runs right after the request is sent, so the footer spinner stops before the
				// response arrives.
				onLoad();
			}
		});
	}

	/**
	 * Ends both pull indicators and stamps the refresh label with "刚刚".
	 */
	private void onLoad() {
		searchListView.stopRefresh();
		searchListView.stopLoadMore();
		searchListView.setRefreshTime("刚刚");
	}

	/**
	 * Hides all three tab underlines; each tab handler then shows its own underline.
	 */
	protected void reestView() {
		view1.setVisibility(View.INVISIBLE);
		view2.setVisibility(View.INVISIBLE);
		view3.setVisibility(View.INVISIBLE);
	}

	private void search(String keyword) {
		// Same request as load-more, but the success path clears the list first, so the result
		// replaces the current rows.
		requestIml.search(keyword, areaId + "", sortType, pageSize, currentPage, Double.parseDouble(lng),Double.parseDouble(lat),new RequestListener<ScenicDetail>() {

			@Override
			public void success(ScenicDetail detail) {
				System.out.println("");
				List<GuideList> array = detail.guideList;

				// Advancing the counter here means a following load-more asks for the next page
				// rather than the page just shown.
				currentPage++;

				Tuijian.this.guideList.clear();

				for (GuideList guide : array) {
					Tuijian.this.guideList.add(guide);
				}

				if (Tuijian.this.guideList.size() <= 0) {
					T.show(getApplicationContext(), "即将有地主入住哦!", 4000);
				}

				// After a fresh search, load-more is enabled once more than 4 guides came back;
				// with 4 or fewer, it is disabled.
				if (Tuijian.this.guideList.size() > 4) {
					searchListView.setPullLoadEnable(true);
				} else {
					searchListView.setPullLoadEnable(false);
				}

				searchAdapter.notifyDataSetChanged();
			}

			@Override
			public void error(String msg) {
				System.out.println(msg);
			}
		});
	}

	/**
	 * Reads the same `guideList` instance the activity mutates, which is why each callback calls
	 * `notifyDataSetChanged` after changing it.
	 */
	class SearchAdapter extends CommonAdapter<GuideList> {

		public SearchAdapter(Context context, List<GuideList> datas, int layoutId) {
			super(context, datas, layoutId);
		}

		@Override
		public void convert(ViewHolder holder, final GuideList guide) {
			ImageView ivSearchIcon = holder.getView(R.id.ivSearchIcon);
			TextView tvSearchName = holder.getView(R.id.tvSearchName);
			TextView tvSerachSig = holder.getView(R.id.tvSerachSig);
			TextView tvSearchDis = holder.getView(R.id.tvSearchDis);
			TextView tvSearchDtt = holder.getView(R.id.tvSearchDtt);
			ImageView ivUserLevel = holder.getView(R.id.ivUserLevel);
			LinearLayout layoutLevel = holder.getView(R.id.layoutLevel);
			ImageLoader.getInstance().displayImage(guide.guideLogo, ivSearchIcon, displayImageOptions);
			tvSearchName.setText(guide.guideName);
			tvSerachSig.setText(guide.signature);
			tvSearchDis.setText(guide.distance);
			// Shows `doneTaskTimes` as the experience count, for example "经验值12次" for 12.
			tvSearchDtt.setText("经验值" + guide.doneTaskTimes + "次");

			// 等级图标显示
			setLevel(guide.guideCreditLevel, ivUserLevel, layoutLevel);

			LinearLayout layoutSearch = holder.getView(R.id.layoutSearch);
			// The listener captures this row's `guide`, so a tap opens `Looktour` with that
			// guide's `guideId`.
			layoutSearch.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Tuijian.this, Looktour.class);
					intent.putExtra("guideId", guide.guideId);
					startActivity(intent);
				}
			});
		}
	}


	/**
	 * Takes a `View` so it can act as a click handler; it closes the activity.
	 */
	public void tuijianfan (View v ) {
		finish() ;
	}
}
