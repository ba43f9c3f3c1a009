/*
 * Shows a paged list of scenic spots in an XListView, fetching pages of pageSize from
 * requestIml.scenicList and appending them to scenicListVOs, which ScenicAdapter renders.
 * initDatas loads the first page. Pulling up to load more advances currentPage and fetches the
 * next one, rolling the counter back on error. Tapping a row opens Tuijian for that row's city.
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

import com.quarotia.ts.domain.Scenic;
import com.quarotia.ts.domain.ScenicListVO;
import com.quarotia.ts.net.RequestListener;
import com.quarotia.ts.refresh.XListView;
import com.quarotia.ts.tool.CommonAdapter;
import com.quarotia.ts.tool.ViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 海景游
 */
public class SeaTour extends BaseActivity {
	private XListView scenicListView;
	/**
	 * Shared by the adapter and both load callbacks; pages are only appended, never cleared.
	 */
	private List<ScenicListVO> scenicListVOs = new ArrayList<ScenicListVO>();

	class ScenicAdapter extends CommonAdapter<ScenicListVO> {

		public ScenicAdapter(Context context, List<ScenicListVO> datas,
				int layoutId) {
			super(context, datas, layoutId);
		}

		@Override
		public void convert(ViewHolder holder, final ScenicListVO t) {
			LinearLayout layotScenic = holder
					.getView(R.id.layotScenic);

			TextView tvScenicName = holder
					.getView(R.id.tvScenicName);

			TextView tvScenicGuideNumber = holder
					.getView(R.id.tvScenicGuideNumber);
			TextView tvScenicComment = holder
					.getView(R.id.tvScenicComment);

			ImageView ivScenicPhoto = holder
					.getView(R.id.ivScenicPhoto);

			tvScenicName.setText(isEmpty(t.city));
			tvScenicGuideNumber.setText(t.guideCount + " 地主");
			tvScenicComment.setText(isEmpty(t.comment));

			// No image load is started when photo is null or empty.
			if (!TextUtils.isEmpty(t.photo)) {
				ImageLoader.getInstance().displayImage(t.photo, ivScenicPhoto, displayImageOptions);
			}

			// The final parameter lets the listener capture this row's item, so each click passes
			// that row's city.
			layotScenic.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getApplicationContext(),
							Tuijian.class);
					intent.putExtra("city", t.city);
					startActivity(intent);
				}
			});

		}

	}

	private ScenicAdapter scenicAdapter;
	/**
	 * 1-based; initDatas fetches page 1 and each load-more advances this before requesting.
	 */
	private int currentPage = 1;
	private int pageSize = 5;

	@Override
	protected int initLayout() {
		return R.layout.activity_sea_tour;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		scenicListView = (XListView) findViewById(R.id.scenicListView);
		// Load-more stays off until the first response shows at least five items.
		scenicListView.setPullLoadEnable(false);

		scenicAdapter = new ScenicAdapter(this, scenicListVOs,
				R.layout.item_scenic);
		scenicListView.setAdapter(scenicAdapter);

	}

	@Override
	protected void initDatas() {
		requestIml.scenicList(1, currentPage, pageSize,
				new RequestListener<Scenic>() {

					@Override
					public void success(Scenic t) {
						if (t != null) {
							if (t.scenicListVO.size() > 0) {
								for (ScenicListVO sv : t.scenicListVO) {
									scenicListVOs.add(sv);
								}
							}
							scenicAdapter.notifyDataSetChanged();
							// With pageSize 5, more than 4 items means at least one full page
							// arrived: 5 items enable load-more, 3 leave it off.
							if (scenicListVOs.size() > 4) {
								scenicListView.setPullLoadEnable(true);
							} else {
								scenicListView.setPullLoadEnable(false);
							}
						}
					}

					@Override
					public void error(String error) {
						System.out.println(error);
					}
				});
	}

	/**
	 * Resets both the pull-down and pull-up indicators and sets the displayed refresh time.
	 */
	private void onLoad() {
		scenicListView.stopRefresh();
		scenicListView.stopLoadMore();
		scenicListView.setRefreshTime("刚刚");
	}

	@Override
	protected void initEvent() {
		scenicListView
				.setXListViewListener(new XListView.IXListViewListener() {

					@Override
					public void onRefresh() {
						// Only stops the indicator and stamps the refresh time; the list is not
						// reloaded.
						onLoad();
					}

					@Override
					public void onLoadMore() {
						// Advanced before the request so the callback's page matches; the error
						// branch undoes it so the next pull retries the same page.
						currentPage++;
						requestIml
								.scenicList(1, currentPage, pageSize,
										new RequestListener<Scenic>() {

											@Override
											public void success(Scenic t) {
												if (t != null) {
													if (t.scenicListVO.size() > 0) {
														for (ScenicListVO sv : t.scenicListVO) {
															scenicListVOs
																	.add(sv);
														}
													}
													scenicAdapter
															.notifyDataSetChanged();
													if (scenicListVOs.size() > 4) {
														scenicListView
																.setPullLoadEnable(true);
													} else {
														scenicListView
																.setPullLoadEnable(false);
													}
												}
											}

											@Override
											public void error(String error) {
												System.out.println(error);
												currentPage--;
											}

										});
						// Runs right after the request is issued, not in its callbacks, so the
						// footer stops before the new page arrives.
						onLoad();
					}
				});

	}

	public void seafan(View v) {
		finish();
	}
}
