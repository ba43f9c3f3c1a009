/*
 * Shows the profile page for the userId passed in the launching intent. initViews binds the views,
 * wires the arrows that expand and collapse the introduction, and sends one userDetail request;
 * its success callback fills the header, sex icon, experience, credit level, service tier, guide
 * badge, follow state and photo grid. initEvent then wires photo clicks to BigImageActivity, the
 * detail text to Looktour, and the follow icon to focus or cancelFocus, picking between them by
 * the isFavorite flag that the detail response first sets. GridAdapter renders photoLists, and
 * each tile's like button starts PraiseIntentService and then turns itself off for six seconds.
 */
package com.quarotia.ts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarotia.ts.domain.PhotoList;
import com.quarotia.ts.domain.UserDetail;
import com.quarotia.ts.net.RequestListener;
import com.quarotia.ts.service.PraiseIntentService;
import com.quarotia.ts.tool.CommonAdapter;
import com.quarotia.ts.tool.SPUtils;
import com.quarotia.ts.tool.T;
import com.quarotia.ts.tool.ViewHolder;
import com.quarotia.ts.ui.MyGridView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class Master extends BaseActivity {
    private TextView tvIntroduceFull;// 个人简介 省略和完整
    private TextView tvIntroduceShort;
    private TextView tvExperience;// 经验值
    private GridAdapter gridAdapter;
    /**
     * Set from the detail response, where 0 means followed and 1 means not followed, and changed
     * again by the follow callbacks; the follow click reads it to choose cancelFocus or focus.
     */
    private boolean isFavorite;// 是否关注过
    /**
     * Backing list shared with gridAdapter: the detail callback appends to it and grid item clicks
     * index into it by position, so both see the same order.
     */
    public List<PhotoList> photoLists = new ArrayList<PhotoList>();
    private MyGridView gridView;// 照片列表
    /**
     * Shown only when isGuide is 30001; otherwise it is made INVISIBLE, so it keeps its space in
     * the layout.
     */
    private FrameLayout layoutIsGuide;
    /**
     * Profile being viewed, read from the "userId" extra (0 when absent); it is sent as a string
     * to userDetail, focus and cancelFocus, and passed to Looktour as guideId.
     */
    private int userId;
    private ImageView ivUserIcon;
    private TextView tvUserName;
    private TextView tvageGroup;
    private TextView tvregion;
    private TextView tvfavCount;
    private TextView tvpraiseCount;
    private TextView tvSignature;
    private ImageView ivSex;
    private ImageView ivLevel;
    private ImageView ivFocus;
    private TextView tvServerDetail;
    private ImageView ivScore;
    /**
     * Container that setCreditLevel fills with one ImageView per credit step.
     */
    private LinearLayout layoutCount;
    private ImageView ivIdentity;

    @Override
    protected int initLayout() {
        return R.layout.activity_master;
    }

    /**
     * Copies UserDetail fields straight into the header views, turning counts into text by string
     * concatenation and loading the avatar with displayImageOptions; unlike the detail callback,
     * it writes no placeholder text for empty fields.
     */
    private void setValue(UserDetail ud) {
        ImageLoader.getInstance().displayImage(ud.guideLogo, ivUserIcon,
                displayImageOptions);
        tvUserName.setText(ud.nickname);
        tvageGroup.setText(ud.ageGroup);
        tvregion.setText(ud.region);
        tvfavCount.setText(ud.favCount + "");
        tvpraiseCount.setText(ud.praiseCount + "");
        tvIntroduceFull.setText(ud.introduce);
        tvIntroduceShort.setText(ud.introduce);
        tvSignature.setText(ud.signature);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // 初始化数据
        userId = getIntent().getIntExtra("userId", 0);
        // 导师简介
        tvIntroduceFull = (TextView) findViewById(R.id.buxian);
        tvIntroduceShort = (TextView) findViewById(R.id.xian1);
        // R.id.tv holds the experience line, which the detail callback builds from doneTaskTimes,
        // for example "经验值: 7次".
        tvExperience = (TextView) findViewById(R.id.tv);
        // 点击事件
        final ImageButton ibExpand = (ImageButton) findViewById(R.id.topjt);
        final ImageButton ibCollapse = (ImageButton) findViewById(R.id.downjt);
        // 设置导师信息
        ivUserIcon = (ImageView) findViewById(R.id.ivUserIcon);
        tvUserName = (TextView) findViewById(R.id.tvUserName);
        tvageGroup = (TextView) findViewById(R.id.tvageGroup);
        tvregion = (TextView) findViewById(R.id.tvregion);
        tvfavCount = (TextView) findViewById(R.id.tvfavCount);
        tvpraiseCount = (TextView) findViewById(R.id.tvpraiseCount);
        tvSignature = (TextView) findViewById(R.id.tvSignature);
        ivSex = (ImageView) findViewById(R.id.ivSex);
        ivLevel = (ImageView) findViewById(R.id.ivLevel);
        ivFocus = (ImageView) findViewById(R.id.ivFocus);
        tvServerDetail = (TextView) findViewById(R.id.tvServerDetail);
        layoutIsGuide = (FrameLayout) findViewById(R.id.flyfu);
        ivScore = (ImageView) findViewById(R.id.ivScore);
        layoutCount = (LinearLayout) findViewById(R.id.layoutCount);
        ivIdentity = (ImageView) findViewById(R.id.ivIdentity);
        // tvIntroduceFull and tvIntroduceShort hold the same introduce text in full and shortened
        // form. Each arrow shows one text and the other arrow, so exactly one of each pair is
        // visible after a click.
        ibExpand.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                tvIntroduceFull.setVisibility(View.VISIBLE);
                tvIntroduceShort.setVisibility(View.GONE);
                ibExpand.setVisibility(View.GONE);
                ibCollapse.setVisibility(View.VISIBLE);
            }
        });
        ibCollapse.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                tvIntroduceFull.setVisibility(View.GONE);
                tvIntroduceShort.setVisibility(View.VISIBLE);
                ibCollapse.setVisibility(View.GONE);
                ibExpand.setVisibility(View.VISIBLE);
            }
        });
        gridView = (MyGridView) findViewById(R.id.gridgv);

        // Asynchronous profile load. The success handler notifies gridAdapter, which is assigned
        // just after this call is made. The error handler is empty, so on failure every view keeps
        // its layout defaults.
        requestIml.userDetail(userId + "", new RequestListener<UserDetail>() {

            @Override
            public void success(UserDetail t) {
                // A null response skips all view updates, but the grid is still notified below.
                if (t != null) {
                    ImageLoader.getInstance().displayImage(t.guideLogo,
                            ivUserIcon);
                    // An empty or null signature or nickname falls back to fixed placeholder text;
                    // TextUtils.isEmpty treats null as empty.
                    tvSignature.setText(TextUtils.isEmpty(t.signature) ? "该用户没有填写个性签名!"
                            : t.signature);
                    tvUserName
                            .setText(TextUtils.isEmpty(t.nickname) ? "无名氏" : t.nickname);

                    // Any sex value other than 0 shows the second icon.
                    if (t.sex == 0) {
                        ivSex.setBackgroundResource(R.drawable.nan_icon);
                    } else {
                        ivSex.setBackgroundResource(R.drawable.nv_icon);
                    }
                    tvExperience.setText("经验值: " + t.doneTaskTimes + "次");

                    // One creditLevel value drives both the ivLevel badge and the row of icons in
                    // layoutCount; see setLevel.
                    setLevel(t.guideCreditLevel);

                    tvageGroup.setText(isEmpty(t.ageGroup));
                    tvregion.setText(isEmpty(t.region));
                    tvfavCount.setText(t.favCount + "");
                    tvpraiseCount.setText(t.praiseCount + "");
                    tvIntroduceFull.setText(isEmpty(t.introduce));
                    tvIntroduceShort.setText(isEmpty(t.introduce));

                    // 服务评价
                    int score = t.doneTaskTimes;
                    // Tier bounds double from 3: 1–3, 4–6, 7–12, 13–24, 25–48, 49–96, 97 and more.
                    // For example, 30 gives vip_icon5. Negative values leave the background
                    // unchanged.
                    if (score == 0) {
                        ivScore.setBackgroundResource(R.drawable.vip_icon_un);
                    } else if (score > 0 && score <= 3) {
                        ivScore.setBackgroundResource(R.drawable.vip_icon1);
                    } else if (score > 3 && score <= 6) {
                        ivScore.setBackgroundResource(R.drawable.vip_icon2);
                    } else if (score > 6 && score <= 12) {
                        ivScore.setBackgroundResource(R.drawable.vip_icon3);
                    } else if (score > 12 && score <= 24) {
                        ivScore.setBackgroundResource(R.drawable.vip_icon4);
                    } else if (score > 24 && score <= 48) {
                        ivScore.setBackgroundResource(R.drawable.vip_icon5);
                    } else if (score > 48 && score <= 96) {
                        ivScore.setBackgroundResource(R.drawable.vip_icon6);
                    } else if (score > 96) {
                        ivScore.setBackgroundResource(R.drawable.vip_icon7);
                    }

					/*判断是否是导师*/
                    switch (t.isGuide) {
                        case 30001: // 是导师
                            ivIdentity.setVisibility(View.VISIBLE);
                            layoutIsGuide.setVisibility(View.VISIBLE);
                            break;
                        case 30002://不是导师
                            ivIdentity.setVisibility(View.GONE);
                            layoutIsGuide.setVisibility(View.INVISIBLE);
                        default:
                            ivIdentity.setVisibility(View.GONE);
                            layoutIsGuide.setVisibility(View.INVISIBLE);
                            break;
                    }
					/*判断是否是关注*/
                    switch (t.isFavorite) {
                        case 0:// 0是已关注,1未关注
                            ivFocus.setBackgroundResource(R.drawable.focus);
                            isFavorite = true;
                            break;
                        case 1:
                            ivFocus.setBackgroundResource(R.drawable.no_focus);
                            isFavorite = false;
                            break;
                    }
                    // Photos are appended to the shared list; gridAdapter picks them up on the
                    // notify below.
                    for (PhotoList pl : t.photoList) {
                        photoLists.add(pl);
                    }
                }
                // Runs for null responses too, redrawing the grid from whatever photoLists holds.
                gridAdapter.notifyDataSetChanged();
            }

            @Override
            public void error(String error) {
            }
        });
        // Adapter and activity share the photoLists instance, so the callback's appends appear
        // once notifyDataSetChanged runs.
        gridAdapter = new GridAdapter(this, photoLists, R.layout.gridviewimg);
        gridView.setAdapter(gridAdapter);
        gridView.setFocusable(false);
    }

    /**
     * Two separate ladders read the same value. The badge uses creditlevel3 for 50–149,
     * creditlevel2 for 150–1499 and creditlevel1 from 1500 on, and stays unchanged below 50. The
     * icon row uses lv1 for 3–50, lv2 for 51–150 and lv3 for 151–1500, with each band split into
     * one to five icons. For example, 100 gives creditlevel3 and three lv2 icons (band 86–106).
     * Values below 3 or above 1500 add no icons.
     */
    protected void setLevel(int creditLevel) {
        if (creditLevel >= 50 && creditLevel < 150) {
            ivLevel.setBackgroundResource(R.drawable.creditlevel3);
        } else if (creditLevel >= 150 && creditLevel < 1500) {
            ivLevel.setBackgroundResource(R.drawable.creditlevel2);
        } else if (creditLevel >= 1500) {
            ivLevel.setBackgroundResource(R.drawable.creditlevel1);
        }

        // The bands are inclusive at both ends and run without gaps from 3 to 1500, so each value
        // in that range matches exactly one branch.
        if (creditLevel >= 3 && creditLevel <= 5)
            setCreditLevel(1, R.drawable.lv1);
        else if (creditLevel >= 6 && creditLevel <= 16)
            setCreditLevel(2, R.drawable.lv1);
        else if (creditLevel >= 17 && creditLevel <= 27)
            setCreditLevel(3, R.drawable.lv1);
        else if (creditLevel >= 28 && creditLevel <= 38)
            setCreditLevel(4, R.drawable.lv1);
        else if (creditLevel >= 39 && creditLevel <= 50)
            setCreditLevel(5, R.drawable.lv1);

        else if (creditLevel >= 51 && creditLevel <= 65)
            setCreditLevel(1, R.drawable.lv2);
        else if (creditLevel >= 66 && creditLevel <= 85)
            setCreditLevel(2, R.drawable.lv2);
        else if (creditLevel >= 86 && creditLevel <= 106)
            setCreditLevel(3, R.drawable.lv2);
        else if (creditLevel >= 107 && creditLevel <= 130)
            setCreditLevel(4, R.drawable.lv2);
        else if (creditLevel >= 131 && creditLevel <= 150)
            setCreditLevel(5, R.drawable.lv2);

        else if (creditLevel >= 151 && creditLevel <= 251)
            setCreditLevel(1, R.drawable.lv3);
        else if (creditLevel >= 252 && creditLevel <= 452)
            setCreditLevel(2, R.drawable.lv3);
        else if (creditLevel >= 453 && creditLevel <= 650)
            setCreditLevel(3, R.drawable.lv3);
        else if (creditLevel >= 651 && creditLevel <= 850)
            setCreditLevel(4, R.drawable.lv3);
        else if (creditLevel >= 851 && creditLevel <= 1500)
            setCreditLevel(5, R.drawable.lv3);
    }

    /**
     * Appends i new ImageViews to layoutCount, each with resid as its background; an i of 0 or
     * less adds nothing.
     */
    private void setCreditLevel(int i, int resid) {
        for (int j = 0; j < i; j++) {
            ImageView imageView = new ImageView(this);
            imageView.setBackgroundResource(resid);
            layoutCount.addView(imageView);
        }
    }

    @Override
    protected void initDatas() {

    }

    @Override
    protected void initEvent() {
        // The clicked position indexes photoLists directly; this matches the grid because the
        // adapter is built on the same list.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    final int position, long id) {
				/*进入图片详情*/
                Intent intent = new Intent(getApplicationContext(), BigImageActivity.class);
                // Only the photo URL is passed, under the "url" extra.
                intent.putExtra("url", photoLists.get(position).photo);
                startActivity(intent);
            }
        });
        // 查看导师详情的点击事件
        tvServerDetail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(Master.this, Looktour.class);
                // The profile's userId is sent to Looktour under the "guideId" key.
                i.putExtra("guideId", userId);
                startActivity(i);
            }
        });
        // 关注或取消关注
        ivFocus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reads the logged-in id from SPUtils under "userid", with -1 when it is missing;
                // this read happens before the login check.
                Integer loginUserId = (Integer) SPUtils.get(getApplicationContext(), "userid", -1);
                if (!isLogin()) {
                    T.showShort(getApplicationContext(), "你还没有登录");
                    startActivity(Login.class);
                    return;
                }
                // Stops users from following their own page by comparing the viewed id with the
                // stored one; the Integer is unboxed for the comparison.
                if (userId == loginUserId) {
                    T.showShort(getApplicationContext(), "不能关注自己");
                    return;
                }
                // isFavorite chooses the request: cancelFocus when the profile is already
                // followed, focus otherwise. The icon changes only when the server answers true.
                if (isFavorite) {
                    requestIml.cancelFocus(userId + "", new RequestListener<Boolean>() {

                        @Override
                        public void success(Boolean t) {
                            if (t) {
                                T.showShort(getApplicationContext(), "取消关注");
                                ivFocus.setBackgroundResource(R.drawable.no_focus);
                            } else {
                                T.showShort(getApplicationContext(), "取消关注失败");
                            }
                            isFavorite = false;
                        }

                        @Override
                        public void error(String error) {
                            // A network error leaves the icon and isFavorite as they were.
                            T.showShort(getApplicationContext(), "取消关注失败");
                        }
                    });
                } else {
                    requestIml.focus(userId + "", new RequestListener<Boolean>() {

                        @Override
                        public void success(Boolean t) {
                            if (t) {
                                T.showShort(getApplicationContext(), "关注成功");
                                ivFocus.setBackgroundResource(R.drawable.focus);
                            } else {
                                T.showShort(getApplicationContext(), "关注失败");
                            }
                            isFavorite = true;
                        }

                        @Override
                        public void error(String error) {
                            // As with cancelling, a network error shows a toast and changes no
                            // state.
                            T.showShort(getApplicationContext(), "关注失败");
                        }
                    });
                }
            }
        });
    }

    /**
     * Binds each PhotoList to a grid tile through CommonAdapter's convert. Views come from the
     * ViewHolder, so each bind resets the like icon to huixi and attaches a new click listener for
     * the current item.
     */
    class GridAdapter extends CommonAdapter<PhotoList> {

        public GridAdapter(Context context,
                           List<PhotoList> datas, int layoutId) {
            super(context, datas, layoutId);
        }

        @Override
        public void convert(ViewHolder holder, final PhotoList t) {
            final ImageView ivZanfav = holder.getView(R.id.ivZanfav);
            ivZanfav.setBackgroundResource(R.drawable.huixi);
            ImageView imageView = holder
                    .getView(R.id.ivGridViewImg);
            TextView tvDate = holder
                    .getView(R.id.tvDate);
            final LinearLayout layzan = holder.getView(R.id.layzan);
            final TextView tvFavCount = holder.getView(R.id.tvFavCount);
            // A tile with an empty photo URL starts no image load.
            if (!TextUtils.isEmpty(t.photo)) {
                ImageLoader.getInstance().displayImage(t.photo,
                        imageView, displayImageOptions);
            }
            tvDate.setText(Master.this.isEmpty(t.creatAt));
            // The like click later parses this text back to get the count it increments.
            tvFavCount.setText(t.praiseCount + "");//点赞次数

            layzan.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The self-like check reads the stored "guideId" (default -1), while the
                    // follow check reads "userid".
                    Integer guideId = (Integer) SPUtils.get(getApplicationContext(), "guideId", -1);
                    if (!isLogin()) {
                        T.showShort(getApplicationContext(), "你还没有登录");
                        startActivity(Login.class);
                        return;
                    }
                    if (userId == guideId) {
                        T.showShort(getApplicationContext(), "不能赞自己");
                        return;
                    }
                    // The icon, the count and the disabled state all change at once, before
                    // PraiseIntentService runs, without waiting for any result.
                    ivZanfav.setBackgroundResource(R.drawable.zan_fav);
                    String str = tvFavCount.getText().toString();
                    int count = 0;
                    try {
                        // Parses the shown count; if parsing fails, count stays 0 and the tile
                        // shows 1. For example, "12" becomes 13.
                        count = Integer.parseInt(str);
                    } catch (Exception e) {
                    }
                    //点击完后设置按钮不可用
                    layzan.setClickable(false);
                    count++;
                    tvFavCount.setText(count + "");
                    //点赞操作
                    Intent intent = new Intent(getApplicationContext(), PraiseIntentService.class);
                    // Extras for PraiseIntentService: types 0, the photo's picId, and a
                    // praiseCount of 1 for this single like.
                    intent.putExtra("types", 0);
                    intent.putExtra("picid", t.picId);
                    intent.putExtra("praiseCount", 1);
                    startService(intent);
                    // 让这个按钮在一段时间后可用
                    new Handler().postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    layzan.setClickable(true);
                                }
                            }, 1000 * 6);
                }
            });
        }
    }
}
