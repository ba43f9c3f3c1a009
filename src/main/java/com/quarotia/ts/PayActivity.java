/*
 * Lets the user pay for the order that Paidorder2 cached in the application manager. initViews
 * fills the summary from that shared OrderDetail and closes the screen if there is none. pay asks
 * for one of two methods, requests a charge for the order id and hands the returned JSON to the
 * payment entry activity inside this package. onActivityResult reads the outcome: on success it
 * reports the payment with the charge's order number, clears the cached coupon and reopens the
 * order screen. On cancel it reopens the order screen directly, and on failure the user stays here
 * to try again.
 */
package com.quarotia.ts;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quarotia.ts.domain.OrderDetail;
import com.quarotia.ts.net.RequestListener;
import com.quarotia.ts.tool.DoubleTool;
import com.quarotia.ts.tool.T;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付界面
 */
public class PayActivity extends BaseActivity {


    private TextView tvGuidename;
    private TextView tvServiceName;
    private TextView tvPrice;
    private TextView tvOrdercount;
    private TextView tvMoney;
    private ImageView ivGuideIcon;
    private TextView tvMsg;
    private TextView tvmon;

    private String orderId;

    /**
     * Dialog entries; the index the user taps picks the way code sent to getCharge.
     */
    private String names[] = {"支付宝支付", "微信支付"};
    /**
     * Way code for entry 0; entry 1 uses 8882.
     */
    private String way = "8881";
    private double money;

    @Override
    protected int initLayout() {
        return R.layout.activity_pay;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Order id as a decimal string, as Paidorder2 passes it. Integer.parseInt turns it back
        // into an int when returning and throws for anything else.
        orderId = getIntent().getStringExtra("orderId");

        ivGuideIcon = (ImageView) findViewById(R.id.ivGuideIcon);
        tvGuidename = (TextView) findViewById(R.id.tvGuidename);
        tvServiceName = (TextView) findViewById(R.id.tvServiceName);
        tvPrice = (TextView) findViewById(R.id.tvPrice);
        tvOrdercount = (TextView) findViewById(R.id.tvOrdercount);
        tvMoney = (TextView) findViewById(R.id.tvMoney);
        tvMsg = (TextView) findViewById(R.id.tvMsg);
        tvmon=(TextView)findViewById(R.id.tvmon);
        // 设置数据
        OrderDetail detail = getApplicationManager().getOrderDetail();
        if (detail != null) {
            if (!TextUtils.isEmpty(detail.logo))
                ImageLoader.getInstance().displayImage(detail.logo, ivGuideIcon, displayImageOptions);
            tvGuidename.setText("地主: " + isEmpty(detail.nickname));
            tvServiceName.setText(isEmpty(detail.serviceName));
            tvPrice.setText(detail.price + "/天");
            tvOrdercount.setText(detail.count + "");
            money = detail.count * detail.price;
            tvMsg.setText(detail.msg);
            tvmon.setText(detail.couponAmount);
            // Example: count 2, price 100 and coupon "30" show 200 - 30 = 170. A coupon that
            // cannot be parsed subtracts nothing.
            double discount=0;
            try {
                discount=Double.parseDouble(detail.couponAmount);
            }catch (Exception e){

            }
            tvMoney.setText("支付金额：￥" + DoubleTool.DoubleFormat(detail.count * detail.price-discount));
        } else {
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

    /**
     * 点击支付按钮
     *
     * @param view
     */
    public void pay(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(PayActivity.this);
        builder.setItems(names, new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the index into names. The choice is stored in way so that
                // paySuccessByPhone later reports the same method.
                switch (which) {
                    case 0:
                        way = "8881";
                        break;
                    case 1:
                        way = "8882";
                        break;

                    default:
                        break;
                }
                requestIml.getCharge(way, orderId, new RequestListener<JSONObject>() {

                    @Override
                    public void success(JSONObject t) {
                        try {
                            // Kept in a field for paySuccessByPhone once the payment result
                            // arrives; a response without it leaves an empty order number.
                            orderNo = t.getString("orderNo");
                        } catch (JSONException e) {
                            orderNo = "";
                            e.printStackTrace();
                        }

                        Intent intent = new Intent();
                        String packageName = getPackageName();
                        ComponentName componentName = new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity");
                        intent.setComponent(componentName);
                        // The whole charge JSON is passed as text under this extra key.
                        intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", t.toString());
                        // REQUEST_CODE_PAYMENT is how onActivityResult recognizes this result.
                        startActivityForResult(intent, REQUEST_CODE_PAYMENT);
                    }

                    @Override
                    public void error(String error) {
                        T.showShort(getApplicationContext(), "支付失败");
                    }
                });
            }
        });
        builder.show();
    }

    private String orderNo;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //支付页面返回处理
        if (requestCode == REQUEST_CODE_PAYMENT) {
            if (resultCode == RESULT_OK) {
                // The extras are read only when resultCode is RESULT_OK, so data is expected to be
                // present there.
                String result = data.getExtras().getString("pay_result");
                /* 处理返回值
                 * "success" - payment succeed
				 * "fail"    - payment failed
				 * "cancel"  - user canceled
				 */
                String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
                Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
                // Only the three listed result values are handled; any other value just shows its
                // toast.
                if (result.equals("success")) {
                    requestIml.paySuccessByPhone(orderNo, way, new RequestListener<Boolean>() {

                        @Override
                        public void success(Boolean t) {
                            // A false result shows nothing and leaves the user on this screen.
                            if (t) {
                                // Clears the coupon on the shared order, so later reads of it show
                                // no discount.
                                getApplicationManager().getOrderDetail().couponAmount = "0";
                                T.showShort(getApplicationContext(), "支付成功");
                                Intent i = new Intent(PayActivity.this, Paidorder2.class);
                                i.putExtra("orderId", Integer.parseInt(orderId));
                                startActivity(i);
                                finish();
                            }
                        }

                        @Override
                        public void error(String error) {
                            T.showShort(getApplicationContext(), "支付结果提交失败");
                        }
                    });
                } else if (result.equals("cancel")) {
                    T.showShort(getApplicationContext(), "你已取消支付");
                    //用户取消支付，就push回订单页面
                    Intent i = new Intent(this, Paidorder2.class);
                    i.putExtra("orderId", Integer.parseInt(orderId));
                    startActivity(i);
                    finish();
                } else if (result.equals("fail")) {
                    T.showShort(getApplicationContext(), "支付失败");
                    //支付失败，用户停留在付款页面，可以选择是否重新付款支付
                }
            } else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(this, "User canceled", Toast.LENGTH_SHORT).show();
            } else if (resultCode == 2) {
                Toast.makeText(this, "An invalid Credential was submitted.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Must match the code given to startActivityForResult and checked in onActivityResult.
     */
    private int REQUEST_CODE_PAYMENT = 0;

    public void back(View v) {
        finish();
    }
}
