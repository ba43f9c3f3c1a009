/*
 * Shows one guide's profile screen for the "guideId" intent extra: a header with credit and task
 * badges, an introduction tab with a photo grid, and a service tab with a picture gallery, an
 * order counter and a paged list of evaluations. initViews binds the views, inflates both tab
 * layouts into the TabHost and wires the click handlers. initDatas requests the guide detail, and
 * initEvent sets up the evaluation list and loads its first page. Service details are requested
 * when the service tab is selected, not at start. The app-wide OrderDetail is replaced on entry,
 * then filled by the guide request, the service request and the order button before Buyserv
 * starts.
 */
package com.quarotia.ts;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TextView;

import com.easemob.chatuidemo.activity.ChatActivity;
import com.quarotia.ts.adapter.ImagesAdapter;
import com.quarotia.ts.domain.Ealuate;
import com.quarotia.ts.domain.EvaluateList;
import com.quarotia.ts.domain.Guide;
import com.quarotia.ts.domain.GuidePicList;
import com.quarotia.ts.domain.OrderDetail;
import com.quarotia.ts.domain.ServiceDetail;
import com.quarotia.ts.domain.ServicePicList;
import com.quarotia.ts.net.RequestListener;
import com.quarotia.ts.service.PraiseIntentService;
import com.quarotia.ts.tool.CommonAdapter;
import com.quarotia.ts.tool.SPUtils;
import com.quarotia.ts.tool.T;
import com.quarotia.ts.tool.ViewHolder;
import com.quarotia.ts.ui.MyGridView;
import com.quarotia.ts.ui.MyListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

//导游专业详情
public class Looktour extends BaseActivity {
    private TabHost tabHost=null;//定义选项卡组件
    private ImageView ivFocus;//关注
    private ImageView ivUserIcon;//导游头像
    private TextView tvSignature;//导游签名
    private ImageView ivSex;//性别
    private TextView tvUserName;//导游, 昵称
    private TextView tvageGroup;//年龄组
    private TextView tvregion;//地区
    private TextView tvfavCount;//获赞
    private TextView tvpraiseCount;//点赞
    /**
     * Container for the level badge ImageViews that setCreditLevel appends, one to five per call
     * from setLevel.
     */
    private LinearLayout layoutCount;// 可变动的View的数量
    private ImageView ivLevel;//信用等级
    private ImageView ivScore;
    private ImageView ivIdentity; // 身份
    //个人介绍
    private TextView tvjy;//导游经验值
    private TextView region;//地区
    private TextView ageGroup;//年龄组
    private TextView buxian;
    //个人介绍展开/收起
    private TextView tvIntroduceShort;
    private TextView tvIntroduceFull;
    private ImageButton ibExpand;
    private ImageButton ibCollapse;
    //服务项目
    private TextView tvServiceName;//服务标题
    private TextView tvUnit;//价格/单位
    private TextView tvAreaName;//服务范围
    private TextView tvEvaCount;//评论个数
    private MyListView evaListView;
    private TextView tvomment;//备注
    private TextView tvOrderNumber;//订单数量
    //服务图片
    private Gallery gallery;
    private ImagesAdapter imagesAdapter;
    private List<ServicePicList> servicePicList = new ArrayList<>();
    //个人图片
    private MyGridView gridgv;
    private PicAdapter picAdapter;
    private List<GuidePicList> guidePicList = new ArrayList<>();
    //评价
    private EvaAdapter evaAdapter;
    private List<EvaluateList> evaluateList = new ArrayList<>();
    /**
     * Both hold the return value of inflate with the tab content view as root, so both refer to
     * that shared container rather than to the inflated layouts themselves.
     */
    private View v1, v2;
    private TextView tvEvaluateCount;//用户和导游评论数量
    /**
     * Chat id from the guide detail. It stays null until that request succeeds, and while it is
     * null the chat button does nothing.
     */
    private String imid;
    /**
     * Guide shown on this screen, 0 when the extra is absent. It is compared with the signed-in
     * user's stored guideId to block following, chatting with, ordering from or praising oneself.
     */
    private int guideId;
    // 获取详细预约信息
    private OrderDetail detail;
    private View footerView;//评价的footerview

    //--------------分页-----------分页加载
    private int pageSize = 5;
    /**
     * One-based page number. The footer click raises it, and a failed request lowers it again.
     */
    private int currentPage = 1;
    //---------------分页-----------分页加载
    private boolean isFavorite;
    @Override
    protected int initLayout() {
        return R.layout.activity_looktour;
    }
    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Must be read before any request below, since every request is keyed by this id.
        guideId = getIntent().getIntExtra("guideId", 0);
        ivUserIcon = (ImageView) findViewById(R.id.ivUserIcon);
        ivSex = (ImageView) findViewById(R.id.ivSex);
        tvSignature = (TextView) findViewById(R.id.tvSignature);
        tvUserName = (TextView) findViewById(R.id.tvUserName);
        tvageGroup = (TextView) findViewById(R.id.tvageGroup);
        tvregion = (TextView) findViewById(R.id.tvregion);
        tvfavCount = (TextView) findViewById(R.id.tvfavCount);
        tvpraiseCount = (TextView) findViewById(R.id.tvpraiseCount);
        layoutCount = (LinearLayout) findViewById(R.id.layoutCount);
        ivLevel = (ImageView) findViewById(R.id.ivLevel);
        ivScore = (ImageView) findViewById(R.id.ivScore);
        ivIdentity = (ImageView) findViewById(R.id.ivIdentity); // 身份
        // Installs a fresh OrderDetail in the application manager and keeps a reference to it, so
        // each visit starts an order with default fields. Because sercieid starts at its default,
        // the order button refuses to proceed until the service request fills it.
        getApplicationManager().setOrderDetail(new OrderDetail());
        detail = getApplicationManager().getOrderDetail();
        //经验值
        tvjy = (TextView) findViewById(R.id.tv);
        //评论数量
        tvEvaluateCount = (TextView) findViewById(R.id.tvEvaluateCount);
        ((LinearLayout) findViewById(R.id.layxiny)).setVisibility(View.VISIBLE);
        ((LinearLayout) findViewById(R.id.layage)).setVisibility(View.GONE);
        ((LinearLayout) findViewById(R.id.laydy)).setVisibility(View.GONE);
        ((FrameLayout) findViewById(R.id.flyhui)).setVisibility(View.VISIBLE);
        ((FrameLayout) findViewById(R.id.flyfu)).setVisibility(View.GONE);
        ivFocus=(ImageView) findViewById(R.id.ivFocus);

        tabHost=(TabHost) findViewById(R.id.tabhost);
        // setup() has to run before addTab when the TabHost is looked up by id instead of being
        // hosted by a TabActivity.
        tabHost.setup();
        LayoutInflater inflater=LayoutInflater.from(this);
        // With a non-null root, LayoutInflater.inflate attaches the layout and returns the root,
        // so v1.findViewById and v2.findViewById search both tab layouts alike.
        v1=inflater.inflate(R.layout.tabjs, tabHost.getTabContentView());
        v2 = inflater.inflate(R.layout.tabfw, tabHost.getTabContentView());
        tvEvaCount = (TextView) v2.findViewById(R.id.tvEvaCount);
        //顶部服务标题
        tvServiceName = (TextView) v2.findViewById(R.id.tvServiceName);
        //订单的单位
        tvUnit = (TextView) v2.findViewById(R.id.tvUnit);
        //订单数量
        tvOrderNumber = (TextView) v2.findViewById(R.id.tvOrderNumber);
        tvomment = (TextView) v2.findViewById(R.id.tvcomment);
        //评论内容
        evaListView = (MyListView) v2.findViewById(R.id.evaListView);
        region = (TextView) v1.findViewById(R.id.tvregion);
        ageGroup = (TextView) v1.findViewById(R.id.tvageGroup);
        buxian = (TextView) v1.findViewById(R.id.buxian);
        tvAreaName = (TextView) v2.findViewById(R.id.tvAreaName);
        //个人相册
        gridgv = (MyGridView) v1.findViewById(R.id.gridgv);
        // setContent uses the ids layjs and layfw, which must exist inside the two layouts
        // inflated above. Adding "tabjs" first makes it the tab shown at start.
        tabHost.addTab(tabHost.newTabSpec("tabjs").setIndicator("地主介绍").setContent(R.id.layjs));
        tabHost.addTab(tabHost.newTabSpec("tabfw").setIndicator("服务项目").setContent(R.id.layfw));
        //文本延伸
        tvIntroduceShort=(TextView) v1.findViewById(R.id.buxian1);
        tvIntroduceFull=(TextView) v1.findViewById(R.id.xians);
        ibExpand=(ImageButton) v1.findViewById(R.id.downjt1);
        ibCollapse=(ImageButton) v1.findViewById(R.id.topjt2);
        // ibExpand hides tvIntroduceShort and shows tvIntroduceFull; ibCollapse reverses it. Exactly
        // one text and one arrow are visible at a time.
        ibExpand.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                tvIntroduceShort.setVisibility(View.GONE);
                tvIntroduceFull.setVisibility(View.VISIBLE);
                ibExpand.setVisibility(View.GONE);
                ibCollapse.setVisibility(View.VISIBLE);

            }
        });
        ibCollapse.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                tvIntroduceShort.setVisibility(View.VISIBLE);
                tvIntroduceFull.setVisibility(View.GONE);
                ibExpand.setVisibility(View.VISIBLE);
                ibCollapse.setVisibility(View.GONE);

            }
        });
        //服务图片
        gallery = (Gallery) v2.findViewById(R.id.gallery);
        // Gallery positions index servicePicList directly, because imagesAdapter is built on that
        // same list.
        gallery.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getApplicationContext(), BigImageActivity.class);
                String url = servicePicList.get(position).photo;
                intent.putExtra("url", url);
                startActivity(intent);
            }
        });
        imagesAdapter = new ImagesAdapter(this, servicePicList);
        gallery.setAdapter(imagesAdapter);
        final ImageButton tvjian=(ImageButton) v2.findViewById(R.id.tvjianh);
        final ImageButton tvjia=(ImageButton) v2.findViewById(R.id.tvjiah);
        // Minus never goes below zero. For example, "2" becomes 1 and "0" stays 0. Both click
        // handlers parse the counter text with Integer.parseInt, so the text must always hold a
        // plain integer.
        tvjian.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                tvjian.setBackgroundResource(R.drawable.jil);
                tvjia.setBackgroundResource(R.drawable.jiah);
                String tvNumber = tvOrderNumber.getText().toString();
                int count = Integer.parseInt(tvNumber);
                if (count >= 1) {
                    count--;
                }
                tvOrderNumber.setText(String.valueOf(count));
            }
        });
        // Plus raises any non-negative count by one, for example 0 to 1. It also swaps both button
        // backgrounds to the opposite pair from the ones the minus button sets.
        tvjia.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {// 添加
                tvjia.setBackgroundResource(R.drawable.jialan);
                tvjian.setBackgroundResource(R.drawable.jianhui);
                String tvNumber = tvOrderNumber.getText().toString();
                int count = Integer.parseInt(tvNumber);
                if (count >= 0) {
                    count++;
                }
                tvOrderNumber.setText(String.valueOf(count));
            }
        });

        //--------立刻预订
        TextView qubuy = (TextView) findViewById(R.id.qubuy);
        qubuy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String tvNumber = tvOrderNumber.getText().toString();
                // The count comes from the on-screen counter, not from a field, so it reflects
                // every plus and minus click since the screen opened.
                int count = Integer.parseInt(tvNumber);
                // Reads the signed-in user's own guideId through SPUtils, with -1 passed as the
                // default. The comparison below unboxes it to int.
                Integer myGuideId = (Integer) SPUtils.get(getApplicationContext(), "guideId", -1);
                // The checks run in this order: login first, then buying one's own service, then
                // an empty count, then a service not loaded. Only the last branch writes into detail.
                if (!isLogin()) {
                    T.showShort(getApplicationContext(), "你还没有登录");
                    startActivity(Login.class);
                } else if (guideId == myGuideId) {
                    T.showShort(getApplicationContext(), "不能购买自己的服务");
                } else if (count == 0) {
                    T.showShort(getApplicationContext(), "你还没有选择服务项目");
                } else if (detail.sercieid == 0) {
                    T.showShort(getApplicationContext(), "服务项目加载失败");
                } else {
                    // Price, unit and service id are written into detail only when the service
                    // tab's request succeeds; until then the branch above stops the order.
                    detail.count = count;
                    detail.serviceName = tvServiceName.getText().toString();
                    detail.guideId = guideId;
                    Intent i = new Intent(Looktour.this, Buyserv.class);
                    startActivity(i);
                }
            }
        });
        //--------快聊
        TextView tvChat = (TextView) findViewById(R.id.lianxiby);
        // Chat opens only for a logged-in user who is not this guide, and only once imid holds a
        // real id. Otherwise the click is ignored without a message.
        tvChat.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Integer myGuideId = (Integer) SPUtils.get(getApplicationContext(), "guideId", -1);
                if (!isLogin()) {
                    T.showShort(getApplicationContext(), "你还没有登录");
                    startActivity(Login.class);
                } else if (guideId == myGuideId) {
                    T.showShort(getApplicationContext(), "不能联系自己");
                } else if (!TextUtils.isEmpty(imid) && !"null".equals(imid)) {
                    Intent i = new Intent(Looktour.this, ChatActivity.class);
                    i.putExtra("userId", imid);
                    startActivity(i);
                }
            }
        });

        //--------直拨电话
        TextView tvCall = (TextView) findViewById(R.id.calltour);
        // Opens a centered confirmation popup before dialing. The screen is dimmed while it is
        // shown, and the dimming is undone when the popup closes.
        tvCall.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                LayoutInflater inflater = LayoutInflater.from(Looktour.this);
                View contentView = inflater.inflate(R.layout.callphone, null);
                final PopupWindow pw = new PopupWindow(contentView,
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, true);
                pw.setFocusable(true);
                // PopupWindow needs a background drawable for outside touches and the back key to
                // dismiss it. Those dismissals and the cancel button all pass through the dismiss
                // listener below.
                pw.setBackgroundDrawable(new BitmapDrawable());
                // Dims the whole activity window to half opacity. It must be restored to 1 in
                // onDismiss, or the screen would stay dimmed after the popup closes.
                backgroundAlpha(0.5f);
                pw.showAtLocation(view, Gravity.CENTER, 0, 0);
                // 监听窗口是否消失，来改变屏幕的透明度
                pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        backgroundAlpha(1f);
                    }
                });
                // 隐藏
                ImageView cancel = (ImageView) contentView
                        .findViewById(R.id.cancel);
                cancel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pw.dismiss();
                    }
                });
                ImageView callp = (ImageView) contentView
                        .findViewById(R.id.callp);
                callp.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ACTION_DIAL only opens the dialer with the number filled in; the user
                        // still has to place the call.
                        Intent intent = new Intent(
                                Intent.ACTION_DIAL, Uri.parse("tel:4000000000"));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                });
            }

            // Declared on the anonymous listener but changes the activity's window attributes, so
            // the dimming covers the whole screen and not just the popup.
            public void backgroundAlpha(float bgAlpha) {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = bgAlpha; //0.0-1.0
                getWindow().setAttributes(lp);
            }
        });

        tabHost.setOnTabChangedListener(new OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {
                // The service request runs each time the tab changes to "tabfw". Every success
                // overwrites the price, service id and unit in detail and refills the picture
                // list.
                if (tabId.equals("tabfw")) {
                    requestIml.serviceDetail(guideId, new RequestListener<ServiceDetail>() {
                        @Override
                        public void success(ServiceDetail t) {
                            //添加前,先清楚集合数据,避免重复添加
                            servicePicList.clear();
                            //服务标题
                            tvServiceName.setText(TextUtils.isEmpty(t.name) ? "服务无名称" : t.name);
                            //价格/单位
                            tvUnit.setText(t.price + "/" + t.unit);
                            //价格
                            detail.price = t.price;
                            //服务id
                            detail.sercieid = t.id;
                            //单位
                            detail.unit = t.unit;
                            tvAreaName.setText("服务范围: " + isEmpty(t.areaName));
                            //备注
                            tvomment.setText(TextUtils.isEmpty(t.comment) ? "服务无备注" : t.comment);
                            //添加图片集合
                            for (ServicePicList sp : t.servicePicList) {
                                servicePicList.add(sp);
                            }
                            // Preselects a middle picture. For example, 2 or 3 pictures select
                            // index 1, and 4 or more select index 1 and then index 2, so index 2
                            // is the final selection.
                            if (servicePicList.size() > 1) {
                                gallery.setSelection(1);
                            }
                            if (servicePicList.size() > 3) {
                                gallery.setSelection(2);
                            }
                            //图片数据
                            imagesAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void error(String error) {
                        }
                    });
                }
            }
        });

        // Follows or unfollows depending on isFavorite. The icon and flag change only when the
        // server answers true; a false answer or an error keeps the old state and shows a failure
        // toast.
        ivFocus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Integer myGuideId = (Integer) SPUtils.get(getApplicationContext(), "guideId", -1);
                if (!isLogin()) {
                    T.showShort(getApplicationContext(), "你还没有登录");
                    startActivity(Login.class);
                } else if (guideId == myGuideId) {
                    T.showShort(getApplicationContext(), "不能关注自己");
                } else if (isFavorite) {
                    requestIml.cancelFocus("" + guideId, new RequestListener<Boolean>() {
                        @Override
                        public void success(Boolean t) {
                            if (t) {
                                T.showShort(getApplicationContext(), "取消关注");
                                ivFocus.setBackgroundResource(R.drawable.no_focus);
                                isFavorite = false;
                            } else {
                                T.showShort(getApplicationContext(), "取消关注失败");
                            }
                        }
                        @Override
                        public void error(String error) {
                            T.showShort(getApplicationContext(), "取消关注失败" );
                        }
                    });
                } else {
                    requestIml.focus("" + guideId, new RequestListener<Boolean>() {
                        @Override
                        public void success(Boolean t) {
                            if (t) {
                                T.showShort(getApplicationContext(), "关注成功");
                                ivFocus.setBackgroundResource(R.drawable.focus);
                                isFavorite = true;
                            } else {
                                T.showShort(getApplicationContext(), "关注失败");
                            }
                        }
                        @Override
                        public void error(String error) {
                            T.showShort(getApplicationContext(), "关注失败" );
                        }
                    });
                }

            }
        });
    }
    
    @Override
    protected void initDatas() {
        // The grid adapter is attached before the request so that the success callback only has to
        // append to guidePicList and notify. This uses gridgv, so initViews must have run first.
        picAdapter = new PicAdapter(this, guidePicList, R.layout.gridviewimg);
        gridgv.setAdapter(picAdapter);
        requestIml.guideDetail(guideId, new RequestListener<Guide>() {
            @Override
            public void success(Guide t) {
                ImageLoader.getInstance().displayImage(t.guideLogo, ivUserIcon);
                tvSignature.setText(TextUtils.isEmpty(t.signature) ? "该用户没有填写个性签名!" : t.signature);
                tvUserName.setText(TextUtils.isEmpty(t.nickname) ? "无名氏" : t.nickname);
                // A sex of 0 picks nan_icon, and any other value picks nv_icon.
                if (t.sex == 0) {
                    ivSex.setBackgroundResource(R.drawable.nan_icon);
                } else {
                    ivSex.setBackgroundResource(R.drawable.nv_icon);
                }
                // doneTaskTimes feeds both this experience text and the task badge in setLevel.
                tvjy.setText("经验值: " + t.doneTaskTimes + "次");
                setLevel(t);
                //年龄组
                tvageGroup.setText(TextUtils.isEmpty(t.ageGroup) ? "保密" : t.ageGroup);
                //地区
                tvregion.setText(TextUtils.isEmpty(t.region) ? "保密" : t.region);
                //内容年龄组
                ageGroup.setText(TextUtils.isEmpty(t.ageGroup) ? "保密" : t.ageGroup);
                //地区
                region.setText(TextUtils.isEmpty(t.region) ? "保密" : t.region);
                //获赞
                tvfavCount.setText(String.valueOf(t.favCount));
                //点赞
                tvpraiseCount.setText(String.valueOf(t.praiseCount));
                //个人介绍
                tvIntroduceShort.setText(isEmpty(t.introduce));
                // tvIntroduceShort and tvIntroduceFull hold the same introduction. The two arrow buttons
                // only swap which one is visible.
                tvIntroduceFull.setText(isEmpty(t.introduce));
                //评价数量
                tvEvaluateCount.setText(String.valueOf(t.evaluateCount));
                // Stored for the chat button; see the "null" check there.
                imid = String.valueOf(t.imid);
                if (!TextUtils.isEmpty(t.nickname)) {
                    detail.nickname = t.nickname;
                }
                if (!TextUtils.isEmpty(t.guideLogo)) {
                    detail.logo = t.guideLogo;
                }
                // Only 0 and 1 are handled. Any other value leaves the icon as laid out and
                // isFavorite at its previous value, which is false at first.
                switch ( t.isFavorite) { //  0 已经关注   1 未关注
                    case 0:
                        ivFocus.setBackgroundResource(R.drawable.focus);
                        isFavorite = true;
                        break;
                    case 1:
                        ivFocus.setBackgroundResource(R.drawable.no_focus);
                        isFavorite = false;
                        break;
                }
                //图片数据
                for (GuidePicList gp : t.guidePicList) {
                    guidePicList.add(gp);
                }
                picAdapter.notifyDataSetChanged();
            }

            @Override
            public void error(String error) {
                System.out.println(error);

            }
        });
        // Keeps the grid from taking focus when the page first lays out.
        gridgv.setFocusable(false);
    }
    
    /**
     * Sets ivLevel from the credit value and adds level badges to layoutCount. For example, a
     * credit of 100 falls in 50–149, so ivLevel shows creditlevel3, and in 86–106, so three lv2
     * images are added.
     */
    protected void setLevel(Guide info) {

        //信用等级
        int creditLevel = info.guideCreditLevel;
        // A credit below 50 leaves ivLevel unchanged.
        if (creditLevel >= 50 && creditLevel < 150) {
            ivLevel.setBackgroundResource(R.drawable.creditlevel3);
        } else if (creditLevel >=  150 && creditLevel < 1500) {
            ivLevel.setBackgroundResource(R.drawable.creditlevel2);
        } else if (creditLevel >=  1500) {
            ivLevel.setBackgroundResource(R.drawable.creditlevel1);
        }

        //信誉等级
        if (creditLevel >=  3 && creditLevel <= 5) {
            setCreditLevel(1, R.drawable.lv1);
        } else if (creditLevel >=  6 && creditLevel <= 16) {
            setCreditLevel(2, R.drawable.lv1);
        } else if (creditLevel >=  17 && creditLevel <=27) {
            setCreditLevel(3, R.drawable.lv1);
        } else if (creditLevel >=  28 && creditLevel <= 38) {
            setCreditLevel(4, R.drawable.lv1);
        } else if (creditLevel >=  39 && creditLevel <= 50) {
            setCreditLevel(5, R.drawable.lv1);
        } else if (creditLevel >=  51 && creditLevel <= 65) {
            setCreditLevel(1, R.drawable.lv2);
        } else if (creditLevel >=  66 && creditLevel <= 85) {
            setCreditLevel(2, R.drawable.lv2);
        } else if (creditLevel >=  86 && creditLevel <= 106) {
            setCreditLevel(3, R.drawable.lv2);
        } else if (creditLevel >=  107 && creditLevel <= 130) {
            setCreditLevel(4, R.drawable.lv2);
        } else if (creditLevel >=  131 && creditLevel <= 150) {
            setCreditLevel(5, R.drawable.lv2);
        } else if (creditLevel >=  151 && creditLevel <= 251) {
            setCreditLevel(1, R.drawable.lv3);
        } else if (creditLevel >=  252 && creditLevel <= 452) {
            setCreditLevel(2, R.drawable.lv3);
        } else if (creditLevel >=  453 && creditLevel <= 650) {
            setCreditLevel(3, R.drawable.lv3);
        } else if (creditLevel >=  651 && creditLevel <= 850) {
            setCreditLevel(4, R.drawable.lv3);
        } else if (creditLevel >=  851 && creditLevel <= 1500) {
            setCreditLevel(5, R.drawable.lv3);
        }

        //=====完成任务次数等级
        int score = info.doneTaskTimes;
        // The band limits double from 3 up to 96, and 97 or more is the top band. For example, 10
        // tasks falls in 7–12 and shows vip_icon3. A negative value leaves ivScore as it was.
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
    }
    /**
     * Creates i new ImageViews with the given background and appends them to layoutCount. An i of
     * 0 or less adds nothing.
     */
    private void setCreditLevel(int i, int resid) { for (int j = 0; j < i; j++) {
        ImageView imageView = new ImageView(this);
        imageView.setBackgroundResource(resid);
        layoutCount.addView(imageView);
    }
    }
    @Override
    protected void initEvent() {
        // The evaluation adapter wraps evaluateList, which getData appends to, so one adapter
        // serves every loaded page.
        evaAdapter = new EvaAdapter(this, evaluateList, R.layout.item_eva);
        evaListView.setAdapter(evaAdapter);
        footerView = LayoutInflater.from(this).inflate(R.layout.xlistview_footer, null);
        // The footer is a tap target for loading the next page. getData decides whether it is
        // visible.
        evaListView.addFooterView(footerView);
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page number is raised before the request. A failed request rolls it back.
                currentPage++;
                getData();
            }
        });
        // Loads page 1. Later pages come only from footer clicks.
        getData();
        evaListView.setFocusable(false);
        gridgv.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent(getApplicationContext(), BigImageActivity.class);
                        String url = guidePicList.get(position).photo;
                        intent.putExtra("url", url);
                        startActivity(intent);
            }

        });
    }

    /**
     * Requests one page of evaluations for this guide and appends it to evaluateList. Pages are
     * never cleared, so the list grows with each successful request.
     */
    private void getData() {
        requestIml.evaluateList(guideId, pageSize, currentPage, new RequestListener<Ealuate>() {
            @Override
            public void success(Ealuate t) {
                    for (EvaluateList e : t.evaluateList) {
                        evaluateList.add(e);
                    }
                    // The test uses the total number loaded so far, not the size of this page.
                    // With pageSize 5, a first page of 3 hides the footer, while 5 on page 1
                    // followed by 2 on page 2 (7 in total) keeps it visible.
                    if (evaluateList.size() > pageSize -1) {
                        footerView.setVisibility(View.VISIBLE);
                    } else {
                        footerView.setVisibility(View.GONE);
                    }
                    evaAdapter.notifyDataSetChanged();
                    // The header shows how many evaluations have been loaded so far, not the
                    // server's total, which the header count from guideDetail shows instead.
                    if (evaluateList.size() > 0) {
                        tvEvaCount.setText("评论：共" + evaluateList.size() + "条");
                    } else {
                        tvEvaCount.setText("暂无评价" );
                    }
            }
            @Override
            public void error(String error) {
                currentPage--;
            }
        });
    }
    /**
     * Binds one evaluation row: the reviewer's avatar, name, date, text, an optional reply, and a
     * score label. Its button opens Master with the reviewer's userId.
     */
    class EvaAdapter extends CommonAdapter<EvaluateList> {
        public EvaAdapter(Context context, List<EvaluateList> datas, int layoutId) {
            super(context, datas, layoutId);
        }

        @Override
        public void convert(ViewHolder holder, final EvaluateList t) {
            ImageView ivEva = holder.getView(R.id.ivEva);
            ImageView ivEvaIcon = holder.getView(R.id.ivEvaIcon);
            TextView tvEva = holder.getView(R.id.tvEva);
            // When there is no logo, the pending load is cancelled and the image cleared, so a
            // recycled row does not keep the previous reviewer's avatar.
            if (!TextUtils.isEmpty(t.userLogo)) {
                ImageLoader.getInstance().displayImage(t.userLogo, ivEvaIcon, displayImageOptions);
            } else {
                ImageLoader.getInstance().cancelDisplayTask(ivEvaIcon);
                ivEvaIcon.setImageDrawable(null);
            }
            TextView tvCreateAt = holder.getView(R.id.tvCreateAt);
            tvCreateAt.setText(Looktour.this.isEmpty(t.createAt));
            TextView tvName = holder.getView(R.id.tvName);
            tvName.setText(Looktour.this.isEmpty(t.userName));
            TextView tvEvaluation = holder.getView(R.id.tvEvaluation);
            tvEvaluation.setText(Looktour.this.isEmpty(t.evaluation));
            TextView tvReplyTime = holder.getView(R.id.tvReplyTime);
            TextView tvReply = holder.getView(R.id.tvReply);
            LinearLayout layoutReply = holder.getView(R.id.layoutReply);
            // The reply block is shown or hidden on every bind, since recycled rows may carry the
            // previous row's visibility.
            if (!TextUtils.isEmpty(t.reply)) {
                layoutReply.setVisibility(View.VISIBLE);
                tvReplyTime.setText(Looktour.this.isEmpty(t.replyAt));
                tvReply.setText(Looktour.this.isEmpty(t.reply));
            } else {
                layoutReply.setVisibility(View.GONE);
            }

            // Only scores 0, 3 and 5 are mapped. Any other score sets neither the label nor the
            // icon, so a recycled row keeps whatever it showed before.
            switch (t.score) {
                case 0:
                    ivEva.setBackgroundResource(R.drawable.bit_eav);
                    tvEva.setText("差评");
                    break;
                case 3:
                    tvEva.setText("中评");
                    ivEva.setBackgroundResource(R.drawable.middle_eav);
                    break;
                case 5:
                    tvEva.setText("好评");
                    ivEva.setBackgroundResource(R.drawable.good_eav);
                    break;
            }

            Button lookYouke = holder.getView(R.id.lookYouke);
            lookYouke.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(Looktour.this, Master.class);
                    i.putExtra("userId", t.userId);
                    startActivity(i);
                }
            });
        }
//------------------个人相册
    }
    /**
     * Binds one photo in the guide's album with its date and praise count. Tapping the praise area
     * sends a praise through PraiseIntentService.
     */
    class PicAdapter extends CommonAdapter<GuidePicList> {
        public PicAdapter(Context context, List<GuidePicList> datas, int layoutId) {
            super(context, datas, layoutId);
        }
        @Override
        public void convert(ViewHolder holder, final GuidePicList t) {
            final ImageView ivZanfav = holder.getView(R.id.ivZanfav);//获赞
            // Every bind resets the praise icon to huixi and the count to t.praiseCount. A local
            // increment lives only in the TextView, so a rebound row shows the model values again.
            ivZanfav.setBackgroundResource(R.drawable.huixi);
            ImageView imageView = holder.getView(R.id.ivGridViewImg);
            TextView tvDate = holder.getView(R.id.tvDate);
            final TextView tvFavCount = holder.getView(R.id.tvFavCount);
            final LinearLayout layzan = holder.getView(R.id.layzan);

            if (!TextUtils.isEmpty(t.photo)) {
                ImageLoader.getInstance().displayImage(t.photo, imageView, displayImageOptions);
            }
            tvDate.setText(Looktour.this.isEmpty(t.creatAt) );
            tvFavCount.setText(String.valueOf(t.praiseCount));

            layzan.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Integer myGuideId = (Integer) SPUtils.get(getApplicationContext(), "guideId", -1);
                    if (!isLogin()) {
                        T.showShort(getApplicationContext(), "你还没有登录");
                        startActivity(Login.class);
                    } else if (guideId == myGuideId) {
                        T.showShort(getApplicationContext(), "不能赞自己");
                    } else {
                        ivZanfav.setBackgroundResource(R.drawable.zan_fav);
                        // If the displayed count is not a number, the parse failure is swallowed
                        // and counting restarts from 0, so the row then shows 1.
                        String s = tvFavCount.getText().toString();
                        int favCount = 0;
                        try {
                            favCount = Integer.parseInt(s);
                        } catch (Exception e) {

                        }
                        // Blocks further clicks on this row until the delayed runnable below
                        // re-enables it after 60*100 = 6000 ms.
                        layzan.setClickable(false);
                        favCount++;
                        tvFavCount.setText(favCount+"");// 点赞后获赞数加1
                        // Passes types 0, the picture's picId and a praiseCount of 1 as extras to
                        // PraiseIntentService; the screen does not wait for a result.
                        Intent intent = new Intent(getApplicationContext(), PraiseIntentService.class);
                        intent.putExtra("types", 0);
                        intent.putExtra("picid", t.picId );
                        intent.putExtra("praiseCount", 1);
                        startService(intent);
                        // 一段时间后才允许再次点赞
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                layzan.setClickable(true);
                            }
                        }, 60*100);
                    }
                }
            });
        }
    }
}
