/*
 * Shows one order's details and offers only the actions allowed in its current status. On every
 * resume it fetches the order, either by order number when opened from a notification (forcing the
 * tourist view) or by id with the stored user type. setStatus then picks the title, labels and
 * visible buttons, and setValue fills the fields, totals the price and caches the order in the
 * application manager, where PayActivity reads it. The click handlers in initEvent read the
 * buttons' current labels to decide what to do, so each label set in setStatus must match a string
 * tested there. type 0 or 1 decides which party's name and id are shown and passed on.
 */
package com.quarotia.ts;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quarotia.ts.domain.OrderDetail;
import com.quarotia.ts.net.RequestListener;
import com.quarotia.ts.tool.DoubleTool;
import com.quarotia.ts.tool.SPUtils;
import com.quarotia.ts.tool.T;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 个人中心，订单详情
 *
 */
public class Paidorder2 extends BaseActivity {

    /**
     * 返回
     *
     * @param v
     */
    public void paidfanhui(View v) {
        finish();
    }

    private ImageView ivOrderIcon;
    private TextView tvorderNo;
    private TextView tvcreateAt;
    private TextView tvGuideName;
    private TextView tvServiceName;
    private TextView tvUnit;
    private TextView tvPhone;
    private TextView tvCounts;
    private TextView tvCouponAmount;
    private TextView tvMsg;
    private TextView tvMoneys;

    private TextView fukuanTitleText;
    private TextView tvPaySuccess;

    /**
     * The labels of these buttons double as the action keys that the listeners in initEvent
     * compare against.
     */
    private Button btnOrderleft;
    private Button btnOrderRight;
    /**
     * Assigned only when refund inflates its popup; its listener dismisses that popup.
     */
    private Button btnhl;


    @Override
    protected int initLayout() {
        return R.layout.activity_paidorder2;
    }

    /**
     * 当前订单编号
     */
    private String orderNo;

    private ScrollView svLayout;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        ivOrderIcon = (ImageView) findViewById(R.id.ivOrderIcon);
        tvorderNo = (TextView) findViewById(R.id.tvorderNo);
        tvcreateAt = (TextView) findViewById(R.id.tvcreateAt);
        tvGuideName = (TextView) findViewById(R.id.tvGuideName);
        tvServiceName = (TextView) findViewById(R.id.tvServiceName);
        tvUnit = (TextView) findViewById(R.id.tvUnit);
        tvPhone = (TextView) findViewById(R.id.tvPhone);
        tvCounts = (TextView) findViewById(R.id.tvCounts);
        tvCouponAmount = (TextView) findViewById(R.id.tvCouponAmount);
        tvMsg = (TextView) findViewById(R.id.tvMsg);
        tvMoneys = (TextView) findViewById(R.id.tvMoneys);
        fukuanTitleText = (TextView) findViewById(R.id.fukuanTitleText);
        tvPaySuccess = (TextView) findViewById(R.id.tvPaySuccess);
        btnOrderleft = (Button) findViewById(R.id.btnOrderleft);
        btnOrderRight = (Button) findViewById(R.id.btnOrderRight);
        layoutTuiKuan = (LinearLayout) findViewById(R.id.layoutTuiKuan);

        btnCall = (Button) findViewById(R.id.btnCall);
        svLayout = (ScrollView) findViewById(R.id.svLayout);
        // -1 when no id extra was passed; in that case the id lookup in onResume sends "-1".
        orderId = getIntent().getIntExtra("orderId", -1);
        // When true, onResume looks the order up by the orderNo extra instead of by orderId.
        isnotifition = getIntent().getBooleanExtra("notifition", false);
        // Stored user type, default 0. Values 0 and 1 swap the name label and which id is sent to
        // the profile screens.
        type = (Integer) SPUtils.get(this, "type", 0);
        getIntent().getIntExtra("status", -1);
    }

    private boolean isnotifition;
    /**
     * Phone number of the last loaded order, used by the dial action of btnCall.
     */
    private String phone;
    /**
     * guideId and userId come from the loaded order and are sent to the profile screens and to the
     * cancel and finish requests.
     */
    private int guideId;
    private int userId;
    private Button btnCall;
    private int type;
    /**
     * Starts as the intent extra and is replaced in setValue by the loaded order's id, which every
     * later action sends.
     */
    private int orderId;
    private LinearLayout layoutTuiKuan;


    @Override
    protected void initDatas() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every return to the screen, so the order is reloaded after the payment,
        // review or cancel screens close. It relies on orderId, isnotifition and type having been
        // set in initViews.
        if (isnotifition) {
            String orderno = getIntent().getStringExtra("orderNo");
            // Opening from a notification always uses the tourist view, and this also changes the
            // type used by later clicks and reloads.
            type = 1;
            requestIml.getOrderByOrderNO(orderno, 1, new RequestListener<OrderDetail>() {

                @Override
                public void success(OrderDetail t) {
                    // setStatus runs before setValue, so visibility and labels are fixed before
                    // the fields are filled.
                    setStatus(t.status);
                    setValue(t);

                }

                // Failures are ignored, and the views keep whatever the layout or the previous
                // load left in them.
                @Override
                public void error(String error) {

                }
            });
        } else {
            // The id is sent as text, together with the current user type.
            requestIml.orderDetail(orderId + "", type, new RequestListener<OrderDetail>() {

                @Override
                public void success(OrderDetail t) {
                    setStatus(t.status);
                    setValue(t);
                }

                @Override
                public void error(String error) {

                }
            });
        }


    }

    /**
     * Fills every field from the loaded order and records the order number, id, phone, guideId and
     * userId that the button handlers need.
     */
    protected void setValue(OrderDetail t) {
        ImageLoader.getInstance().displayImage(t.logo, ivOrderIcon, displayImageOptions);
        // type 0 uses the 地主 label and type 1 the 游客名称 label; any other type leaves the layout's
        // text.
        switch (type) {
            case 0:
                tvGuideName.setText("地主:" + isEmpty(t.nickname));
                break;
            case 1:
                tvGuideName.setText("游客名称:" + isEmpty(t.nickname));
                break;
            default:
                break;
        }

        // Kept for finishService, which sends it together with the id.
        orderNo = t.orderNo;
        tvorderNo.setText("订单编号:" + isEmpty(t.orderNo));
        tvPaySuccess.setText("交易完成:" + isEmpty(t.endAt));
        tvcreateAt.setText("下单时间:" + isEmpty(t.createAt));
        tvServiceName.setText(isEmpty(t.serviceName));
        // isEmpty receives the already joined string, so it never sees the separate price or unit
        // fields.
        tvUnit.setText(isEmpty("¥" + t.price + "/" + t.unit));
        phone = t.phone;
        tvPhone.setText(isEmpty(t.phone));
        // The count is turned into text first, so isEmpty is never given a null here.
        tvCounts.setText(isEmpty(t.count + ""));

        tvCouponAmount.setText(isEmpty(t.couponAmount));
        tvMsg.setText(isEmpty(t.msg));


        // Overwrites the intent's id with the server's one, which is also how the notification
        // path, having no id extra, gets an id.
        orderId = t.orderId;
        double discount = 0;
        // A missing or non-numeric couponAmount is caught and leaves discount at 0.
        try {
            discount = Double.parseDouble(t.couponAmount);
        } catch (Exception e) {
        }
        if (discount > t.price * t.count) {
            tvMoneys.setText((t.price * t.count) + "");
        } else {
            // Example: price 100, count 2 and coupon "30" give 200 - 30 = 170, which is passed
            // through DoubleTool.DoubleFormat before display.
            tvMoneys.setText(String.valueOf(DoubleTool.DoubleFormat(t.price * t.count - discount)));
        }

        guideId = t.guideId;
        userId = t.userId;
        // PayActivity builds its screen from this cached order and closes if none has been set.
        getApplicationManager().setOrderDetail(t);

    }

    /**
     * Maps the server's status code to the title, button labels and visibility. -1 and any code
     * other than 0, 1, 2, 3, 6 or 7 show an invalid-status toast and close the screen.
     */
    private void setStatus(int status) {
        switch (status) {
            case -1://订单状态无效
                T.showShort(this.getApplicationContext(), "订单状态无效");
                finish();
                break;
            case 0://待付款
                fukuanTitleText.setText("待付款订单详情");
                tvPaySuccess.setVisibility(View.GONE);
                btnOrderleft.setText("取消订单");
                tvPhone.setVisibility(View.GONE);
                // With this label, btnCall opens the guide page instead of dialing.
                btnCall.setText("查看地主");
                btnCall.setVisibility(View.VISIBLE);
                btnOrderRight.setText("去付款");
                break;
            case 1://已付款
                fukuanTitleText.setText("已付款订单详情");
                tvPaySuccess.setVisibility(View.GONE);
                btnCall.setText("拨号");
                btnCall.setVisibility(View.VISIBLE);
                btnOrderleft.setText("申请退款");
                btnOrderRight.setText("完成订单");
                // For paid orders, type 0 offers only a refund and shows the refund area. Type 1
                // turns the left button into a profile link and keeps 完成订单 on the right.
                switch (type) {
                    case 0:
                        btnOrderleft.setText("申请退款");
                        btnOrderRight.setVisibility(View.GONE);
                        layoutTuiKuan.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        btnOrderleft.setText("查看小主");
                        btnOrderleft.setVisibility(View.VISIBLE);
                        layoutTuiKuan.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
                break;
            case 2://待评价
                fukuanTitleText.setText("待评价订单详情");
                btnCall.setVisibility(View.GONE);
                btnOrderleft.setText("评价伴游");
                btnOrderRight.setVisibility(View.GONE);
                break;
            case 3://待回复评论
                fukuanTitleText.setText("待回评订单详情");
                btnCall.setVisibility(View.GONE);
                btnOrderleft.setText("回复评论");
                btnOrderRight.setVisibility(View.GONE);
                break;
            case 6://已完成
                fukuanTitleText.setText("已完成订单详情");
                btnCall.setText("拨号");
                btnCall.setVisibility(View.VISIBLE);
                btnOrderleft.setText("查看小主");
                btnOrderRight.setVisibility(View.GONE);
                break;
            case 7://已取消
                fukuanTitleText.setText("已取消订单详情");
                btnCall.setVisibility(View.GONE);
                tvPaySuccess.setVisibility(View.GONE);
                btnOrderleft.setText("查看小主");
                btnOrderRight.setVisibility(View.GONE);
                break;
            default:
                T.showShort(this.getApplicationContext(), "订单状态无效");
                finish();
                break;
        }
    }

    @Override
    protected void initEvent() {
        // An unmatched label does nothing, so any new status label needs a branch here.
        btnOrderleft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String text = btnOrderleft.getText().toString();
                if (text.equals("取消订单")) {
                    cancelOrder();
                } else if (text.equals("申请退款")) {
                    refund(v);
                } else if (text.equals("查看小主")) {
                    Intent intent = new Intent(getApplicationContext(), Master.class);
                    // type 0 opens the guide's profile and type 1 the user's; any other type
                    // starts Master with no userId extra.
                    switch (type) {
                        case 0:
                            intent.putExtra("userId", guideId);
                            break;
                        case 1:
                            intent.putExtra("userId", userId);
                            break;
                        default:
                            break;
                    }
                    startActivity(intent);
                } else if (text.equals("回复评论")) {
                    Intent intent = new Intent(getApplicationContext(), Reply_comment.class);
                    // Reply_comment receives the id as a string, while Sendpingjia below receives
                    // it as an int.
                    intent.putExtra("orderId", orderId + "");
                    startActivity(intent);
                } else if (text.equals("评价伴游")) {
                    Intent intent = new Intent(getApplicationContext(), Sendpingjia.class);
                    intent.putExtra("orderId", orderId);
                    startActivity(intent);
                }
            }
        });
        btnOrderRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String text = btnOrderRight.getText().toString();
                if (text.equals("完成订单")) {
                    finishService();
                } else if (text.equals("去付款")) {
                    Intent intent = new Intent(getApplicationContext(), PayActivity.class);
                    // Passed as a string; PayActivity parses it back to an int when it returns
                    // here.
                    intent.putExtra("orderId", orderId + "");
                    startActivity(intent);
                }
            }
        });
        btnCall.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Any other label, including 拨号, dials the phone number of the loaded order.
                if (btnCall.getText().toString().equals("查看地主")) {
                    Intent intent = new Intent(getApplicationContext(), Looktour.class);
                    // Both cases use the same guideId key, but type 1 puts userId in it.
                    switch (type) {
                        case 0:
                            intent.putExtra("guideId", guideId);
                            break;
                        case 1:
                            intent.putExtra("guideId", userId);
                            break;
                        default:
                            break;
                    }
                    startActivity(intent);
                } else {
                    // ACTION_DIAL only opens the dialer with the number filled in; the user still
                    // places the call.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * 完成订单
     */
    protected void finishService() {
        // A true result toasts and closes the screen. A false result or a network error only
        // toasts failure and keeps the screen open.
        requestIml.finishService(orderId, userId, type, orderNo, new RequestListener<Boolean>() {

            @Override
            public void success(Boolean t) {
                if (t) {
                    T.showShort(getApplicationContext(), "成功,游客回复之后就可以进行回评了!");
                    finish();
                } else {
                    T.showShort(getApplicationContext(), "失败");
                }
            }

            @Override
            public void error(String error) {
                T.showShort(getApplicationContext(), "失败");
            }
        });
    }

    /**
     * 取消订单的网络请求
     */
    protected void cancelOrder() {
        // Sends guideId, where finishService sends userId. A true result closes the screen, and
        // anything else only toasts a failure.
        requestIml.cancelOrder(orderId, guideId, type, new RequestListener<Boolean>() {

            @Override
            public void success(Boolean t) {
                if (t) {
                    T.showShort(getApplicationContext(), "订单取消成功");
                    finish();
                } else {
                    T.showShort(getApplicationContext(), "订单取消失败");
                }
            }

            @Override
            public void error(String error) {
                T.showShort(getApplicationContext(), "订单取消失败");
            }
        });
    }

    /**
     * 申请退款
     *
     * @param v
     */
    @SuppressLint("NewApi")
    protected void refund(View v) {
        // Shows a hint popup without sending any request. The window is dimmed to half opacity
        // while the popup is open, and the dismiss listener restores full opacity however the
        // popup is closed.
        View contentView = LayoutInflater.from(this).inflate(R.layout.hint_call_me, null);
        btnhl = (Button) contentView.findViewById(R.id.btnhl);
        // The final true makes the popup focusable, so it takes key and outside-touch events.
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);

        popupWindow.setBackgroundDrawable(new BitmapDrawable());// 这样设置就可以点击外部关闭popupWindow啦。
        backgroundAlpha(0.5f);
        popupWindow.showAtLocation(contentView, Gravity.CENTER, 0, 0);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
        btnhl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha
     */
    public void backgroundAlpha(float bgAlpha) {
        // Alpha applies to the whole activity window: 0.5 dims it under the popup and 1 restores
        // it.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        getWindow().setAttributes(lp);

    }


}
