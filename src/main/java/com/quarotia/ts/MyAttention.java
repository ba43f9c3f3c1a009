/*
 * Lists the guides the logged-in user follows, ten per page, in an XListView with a placeholder
 * layout for the empty case. Each time the screen resumes, onResume reloads page 1 and replaces
 * funsList; onLoadMore appends later pages and ends the list's animations through onLoad.
 * FansAdapter renders each entry, and a row click opens Master with that entry's guideId as
 * "userId".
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

import com.quarotia.ts.domain.Funs;
import com.quarotia.ts.domain.FunsList;
import com.quarotia.ts.net.RequestListener;
import com.quarotia.ts.refresh.XListView;
import com.quarotia.ts.tool.CommonAdapter;
import com.quarotia.ts.tool.ViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的关注
 * @ClassName: MyAttention
 */
public class MyAttention extends BaseActivity {

    private XListView attListView;
    /**
     * Page size sent to myFocus; the size > 9 checks treat a full page of 10 as a sign that more
     * entries may follow.
     */
    private int pageSize = 10;
    /**
     * Page number starting at 1; onResume resets it to 1 and onLoadMore raises it.
     */
    private int currentPage = 1;
    private FansAdapter adapter;
    private LinearLayout ivAttentions;
    /**
     * Backing list shared with adapter, so each change to it is followed by notifyDataSetChanged.
     */
    private List<FunsList> funsList = new ArrayList<FunsList>();

    @Override
    protected int initLayout() {
        return R.layout.activity_my_attention;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // 没有关注时显示
        ivAttentions = (LinearLayout) findViewById(R.id.ivAttentions);
        attListView = (XListView) findViewById(R.id.attListView);
        // Load-more stays off until a response brings a full page.
        attListView.setPullLoadEnable(false);
        adapter = new FansAdapter(this, funsList, R.layout.item_fans_list);
        attListView.setAdapter(adapter);
    }

    @Override
    protected void initDatas() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume starts again from the first page; the clear below drops any pages loaded
        // earlier.
        pageSize = 10;
        currentPage = 1;
        requestIml.myFocus(pageSize, currentPage, new RequestListener<Funs>() {

            @Override
            public void success(Funs funs) {
                if (funs != null) {
                    funsList.clear();
                    for (FunsList f : funs.funsList) {
                        funsList.add(f);
                    }
                    // Ten or more entries (size > 9) turn load-more on. For example, 10 entries
                    // enable it and 7 leave it off. An empty list shows the ivAttentions
                    // placeholder instead.
                    if (funsList.size() > 0) {
                        if (funsList.size() > 9) {
                            attListView.setPullLoadEnable(true);
                        } else {
                            attListView.setPullLoadEnable(false);
                        }
                        ivAttentions.setVisibility(View.GONE);
                        attListView.setVisibility(View.VISIBLE);
                    } else {
                        ivAttentions.setVisibility(View.VISIBLE);
                        attListView.setVisibility(View.GONE);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // A null response is treated like an empty list and shows the placeholder.
                    ivAttentions.setVisibility(View.VISIBLE);
                    attListView.setVisibility(View.GONE);
                }
            }

            // On error, the list, the placeholder and load-more keep their current state.
            @Override
            public void error(String error) {

            }
        });
    }

    /**
     * Stops both the pull and the load-more animations and sets the refresh label; called after
     * every load-more result and on pull-to-refresh.
     */
    private void onLoad() {
        attListView.stopRefresh();
        attListView.stopLoadMore();
        attListView.setRefreshTime("刚刚");
    }

    @Override
    protected void initEvent() {
        attListView.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                // Pull-to-refresh sends no request here; it only ends the animation, and fresh
                // data comes from onResume.
                onLoad();
            }

            @Override
            public void onLoadMore() {
                // The page advances before the request and is stepped back on error.
                currentPage++;
                requestIml.myFocus(pageSize, currentPage, new RequestListener<Funs>() {

                    @Override
                    public void success(Funs t) {
                        if (t != null) {
                            List<FunsList> array = t.funsList;
                            // An empty page leaves the list as it is; a short page ends load-more.
                            if (array.size() > 0) {
                                for (FunsList f : array) {
                                    funsList.add(f);
                                }
                                adapter.notifyDataSetChanged();
                            }
                            attListView.setPullLoadEnable(array.size() > 9);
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
    }

    /**
     * Takes a View, so it can serve as a click handler; it finishes the activity.
     */
    public void autofan(View v) {
        finish();
    }

    /**
     * Binds one FunsList per row of item_fans_list, showing logo, name, signature, task count,
     * favourite count and a service tier icon.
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
            // When the logo is empty, the pending load for this reused ImageView is cancelled and
            // its image cleared, so the row does not show another entry's picture.
            if (!TextUtils.isEmpty(t.logo)) {
                ImageLoader.getInstance().displayImage(t.logo, ivIcon,
                        displayImageOptions);
            } else {
                ImageLoader.getInstance().cancelDisplayTask(ivIcon);
                ivIcon.setImageDrawable(null);
            }
            tvName.setText(MyAttention.this.isEmpty(t.name));
            tvFunsIntroduce.setText(MyAttention.this.isEmpty(t.signature));
            tvdoneTaskTimes.setText(t.doneTaskTimes + "");
            tvfavCount.setText(t.favCount + "");

            // 跳转到导师介绍页面
            LinearLayout layoutFans = holder.getView(R.id.layoutFans);
            layoutFans.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Opens Master for this guide; Master reads the id from the "userId" extra.
                    Intent intent = new Intent(context, Master.class);
                    intent.putExtra("userId", t.guideId);
                    startActivity(intent);
                }
            });
            // 服务评价
            final int score = t.doneTaskTimes;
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
