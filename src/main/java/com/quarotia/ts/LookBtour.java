/*
 * Shows nearby guides in a pull-to-load list, fetching them page by page from requestIml.search
 * with the stored coordinates and appending each page to guideList. initDatas binds SearchAdapter
 * and requests page 1. onLoadMore raises currentPage and requests the next page until totalPage is
 * passed, and a failed request lowers currentPage again. Each row shows the guide's picture, name,
 * signature and distance, a VIP icon chosen from doneTaskTimes, and a medal plus a row of level
 * icons chosen from guideCreditLevel by setLevel. Tapping a row opens Looktour with that guide's
 * id.
 */
package com.quarotia.ts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarotia.ts.core.Constants;
import com.quarotia.ts.domain.GuideList;
import com.quarotia.ts.domain.ScenicDetail;
import com.quarotia.ts.net.RequestListener;
import com.quarotia.ts.refresh.XListView;
import com.quarotia.ts.tool.CommonAdapter;
import com.quarotia.ts.tool.SPUtils;
import com.quarotia.ts.tool.T;
import com.quarotia.ts.tool.ViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class LookBtour extends BaseActivity {
	private String keyword = "";
	private String areaId = "";
	private String lat, lng;
	private XListView searchListView;
	private int sortType = 1;
	private int totalPage;
	private int pageSize = 5;
	/**
	 * Paging state: pageSize items per request, a 1-based currentPage, and a totalPage taken from
	 * the last response.
	 */
	private int currentPage = 1;
	public List<GuideList> guideList = new ArrayList<GuideList>();
	private SearchAdapter searchAdapter;

	@Override
	protected int initLayout() {
		return R.layout.activity_look_btour;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		searchListView = (XListView) findViewById(R.id.btourListView);
		// Load-more stays off until a response brings the list above four items.
		searchListView.setPullLoadEnable(false);

		// Coordinates are stored as strings and parsed in search. These fallbacks apply when no
		// location has been saved.
		lat = (String) SPUtils.get(this, Constants.LAT, "31.208878");
		lng = (String) SPUtils.get(this, Constants.LNG, "121.598690");
	}

	// 地主积分 进行显示
	public void setLevel(int creditLevel, ImageView ivLevel, LinearLayout layoutLevel) {
		// Both views are reset first because rows are recycled. A value that matches no range,
		// such as anything below 3, leaves both views empty.
		ivLevel.setBackgroundResource(0);
		layoutLevel.removeAllViews();
		// Medal scale: 50–149, 150–1499 and 1500 up each pick a medal; below 50 shows none.
		if (creditLevel >= 50 && creditLevel < 150) {
			ivLevel.setBackgroundResource(R.drawable.creditlevel3);
		} else if (creditLevel >= 150 && creditLevel < 1500) {
			ivLevel.setBackgroundResource(R.drawable.creditlevel2);
		} else if (creditLevel >= 1500) {
			ivLevel.setBackgroundResource(R.drawable.creditlevel1);
		}

		// Icon-count scale, separate from the medal: each band gives one to five copies of lv1,
		// lv2 or lv3. Example: 100 falls in 86–106, so it shows three lv2 icons, and its medal is
		// creditlevel3.
		if (creditLevel >= 3 && creditLevel <= 5) {
			setCreditLevel(1, R.drawable.lv1, layoutLevel);
		} else if (creditLevel >= 6 && creditLevel <= 16) {

			setCreditLevel(2, R.drawable.lv1, layoutLevel);
		} else if (creditLevel >= 17 && creditLevel <= 27) {

			setCreditLevel(3, R.drawable.lv1, layoutLevel);
		} else if (creditLevel >= 28 && creditLevel <= 38) {

			setCreditLevel(4, R.drawable.lv1, layoutLevel);
		} else if (creditLevel >= 39 && creditLevel <= 50) {

			setCreditLevel(5, R.drawable.lv1, layoutLevel);
		} else if (creditLevel >= 51 && creditLevel <= 65) {

			setCreditLevel(1, R.drawable.lv2, layoutLevel);
		} else if (creditLevel >= 66 && creditLevel <= 85) {

			setCreditLevel(2, R.drawable.lv2, layoutLevel);
		} else if (creditLevel >= 86 && creditLevel <= 106) {

			setCreditLevel(3, R.drawable.lv2, layoutLevel);
		} else if (creditLevel >= 107 && creditLevel <= 130) {

			setCreditLevel(4, R.drawable.lv2, layoutLevel);
		} else if (creditLevel >= 131 && creditLevel <= 150) {

			setCreditLevel(5, R.drawable.lv2, layoutLevel);
		} else if (creditLevel >= 151 && creditLevel <= 251) {

			setCreditLevel(1, R.drawable.lv3, layoutLevel);
		} else if (creditLevel >= 252 && creditLevel <= 452) {

			setCreditLevel(2, R.drawable.lv3, layoutLevel);
		} else if (creditLevel >= 453 && creditLevel <= 650) {

			setCreditLevel(3, R.drawable.lv3, layoutLevel);
		} else if (creditLevel >= 651 && creditLevel <= 850) {

			setCreditLevel(4, R.drawable.lv3, layoutLevel);
		} else if (creditLevel >= 851 && creditLevel <= 1500) {

			setCreditLevel(5, R.drawable.lv3, layoutLevel);
		}

	}

	private void setCreditLevel(int i, int resid, LinearLayout layoutCount) {
		// Clears the layout first so repeated calls never stack icons. It then adds i ImageViews,
		// or none when i is 0 or less.
		layoutCount.removeAllViews();
		for (int j = 0; j < i; j++) {
			ImageView imageView = new ImageView(LookBtour.this);
			imageView.setBackgroundResource(resid);
			layoutCount.addView(imageView);
		}
	}

	@Override
	protected void initDatas() {
		searchAdapter = new SearchAdapter(this, guideList,
				R.layout.search_result_item);
		searchListView.setAdapter(searchAdapter);
		// The first request uses the empty keyword and currentPage 1.
		search(keyword);
	}

	@Override
	protected void initEvent() {
		searchListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// Refresh only stops the indicators; it does not reload any data.
				onLoad();
			}

			@Override
			public void onLoadMore() {
				System.out.println("totalPage : " + totalPage);
				// The page is raised before the check. Example: with totalPage 3 and currentPage
				// 3, the next pull makes it 4, shows the no-more message and sends no request.
				currentPage++;
				onLoad();
				if (currentPage > totalPage) {
					T.showShort(getApplicationContext(), "已经没有更多数据了");
				} else {
					search(keyword);
				}
			}
		});

	}

	private void onLoad() {
		searchListView.stopRefresh();
		searchListView.stopLoadMore();
		searchListView.setRefreshTime("刚刚");
	}

	/**
	 * 跳转到 Looktour 界面
	 * 
	 * @param v
	 */
	public void byx(View v) {
		Intent i = new Intent(this, Looktour.class);
		startActivity(i);
	}

	public void paidfanh(View view) {
		finish();
	}

	/**
	 * 搜索
	 * 
	 * @param key
	 */

	private void search(String key) {
		// Double.parseDouble throws if the stored coordinates are not numeric strings.
		requestIml.search(key, areaId, sortType, pageSize, currentPage,
				Double.parseDouble(lng), Double.parseDouble(lat),
				new RequestListener<ScenicDetail>() {

					@Override
					public void success(ScenicDetail t) {
						totalPage = t.totalPage;
						List<GuideList> array = t.guideList;
						// Pages are appended, never replacing earlier ones, so the list grows
						// across load-more calls.
						for (GuideList gl : array) {
							guideList.add(gl);
						}
						// The empty message depends on the whole accumulated list, not on this
						// page alone.
						if (guideList.size() <= 0) {
							T.showShort(getApplicationContext(), "无附近地主");
						}
						// More than four items enables pull-to-load; with pageSize 5, a full first
						// page turns it on.
						if (guideList.size() > 4) {
							searchListView.setPullLoadEnable(true);
						} else {
							searchListView.setPullLoadEnable(false);
						}
						searchAdapter.notifyDataSetChanged();
					}

					@Override
					public void error(String error) {
						System.out.println("");
						// Undoes the increment from onLoadMore, so the same page is requested on
						// the next pull.
						currentPage--;

					}
				});
	}

	class SearchAdapter extends CommonAdapter<GuideList> {

		public SearchAdapter(Context context, List<GuideList> datas,
				int layoutId) {
			super(context, datas, layoutId);
		}

		@Override
		public void convert(ViewHolder holder, final GuideList t) {
			ImageView ivSearchIcon = holder
					.getView(R.id.ivSearchIcon);
			TextView tvSearchName = holder
					.getView(R.id.tvSearchName);
			TextView tvSerachSig = holder.getView(R.id.tvSerachSig);
			TextView tvSearchDis = holder.getView(R.id.tvSearchDis);
			// 地主经验值
			TextView tvSearchDtt = holder.getView(R.id.tvSearchDtt);
			ImageView ivLevel = holder.getView(R.id.ivLevel);
			// 地主积分布局
			ImageView ivUserLevel = holder.getView(R.id.ivUserLevel);
			LinearLayout layoutLevel = holder.getView(R.id.layoutLevel);
			// Without a logo, the pending load is cancelled and the image cleared, so a recycled
			// row does not show another guide's picture.
			if (!TextUtils.isEmpty(t.guideLogo)) {
				ImageLoader.getInstance().displayImage(t.guideLogo,
						ivSearchIcon, displayImageOptions);
			} else {
				ImageLoader.getInstance().cancelDisplayTask(ivSearchIcon);
				ivSearchIcon.setImageDrawable(null);
			}
			tvSearchName.setText(isEmpty(t.guideName));
			tvSerachSig.setText(isEmpty(t.signature));
			tvSearchDis.setText(isEmpty(t.distance));
			tvSearchDtt.setText("经验值" + t.doneTaskTimes + "次");
			// 地主积分下面布局显示颗数
			setLevel(t.guideCreditLevel, ivUserLevel, layoutLevel);
			LinearLayout layoutSearch = holder.getView(R.id.layoutSearch);
			layoutSearch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(LookBtour.this, Looktour.class);
					i.putExtra("guideId", t.guideId);
					startActivity(i);
				}
			});
			// VIP bands roughly double: 0, 1–3, 4–6, 7–12, 13–24, 25–48, 49–96, above 96. Example:
			// 30 tasks gives vip_icon5. A negative count matches no branch and keeps the previous
			// background.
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
			} else if (score > 96) {
				ivLevel.setBackgroundResource(R.drawable.vip_icon7);
			}
		}
	}

}
