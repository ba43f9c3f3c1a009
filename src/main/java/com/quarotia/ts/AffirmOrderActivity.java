/*
 * Shows the order held by the application manager so the user can confirm it, lets the user pick
 * one unused coupon from a paged list, and submits the order with a message. onResume resets the
 * shown total to count times price, clears any chosen coupon and reloads page one of the coupons;
 * the list footer fetches the following pages. CouponAdapter adds each row's CheckBox to boxs, and
 * the confirm button reads the ticked box's tag to take its amount off money. pay may first show a
 * one-time explanation popup, then calls newOrder, which needs a stored user phone and a non-empty
 * message and, on success, opens PayActivity with the returned order id.
 */
package com.quarotia.ts;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quarotia.ts.domain.Coupon;
import com.quarotia.ts.domain.CouponList;
import com.quarotia.ts.domain.OrderDetail;
import com.quarotia.ts.net.RequestListener;
import com.quarotia.ts.tool.CommonAdapter;
import com.quarotia.ts.tool.DoubleTool;
import com.quarotia.ts.tool.SPUtils;
import com.quarotia.ts.tool.T;
import com.quarotia.ts.tool.ViewHolder;
import com.quarotia.ts.ui.MyListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 校阅订单
 */
public class AffirmOrderActivity extends BaseActivity {
	private ImageView ivGuideIcon;//导游图标
	private TextView tvPhone, tvGuidename, tvServiceName, tvPrice, tvOrdercount, tvMoney, tvmon;
	private EditText etMessage;
	private LinearLayout laydi, lvqued,noCoupon;
	private Button btndi,conls;
	private ImageView jiantop, jiandown;
	private TextView tvInputNumber;
	/**
	 * Filled by CouponAdapter.convert with each row's CheckBox; the click handlers loop over it to
	 * untick the others and to read the chosen amount from the tag.
	 */
	private List<CheckBox> boxs = new ArrayList<CheckBox>();
	/**
	 * Set once in initViews to count * price, e.g. 3 * 50.0 = 150.0; the confirm button subtracts
	 * a coupon from it, and the footer and onResume show it again.
	 */
	private double money; // 如果没有优惠券 则默认为 这个金额

	/**
	 * Two coupons per request; a page that returns fewer than this hides the load-more footer.
	 */
	private int pageSize = 2; // 每页查询条数(默认查询);
	private int currentPage = 1; // 当前页(默认查询)
	private int type = 0; // 未使用

	/**
	 * 0 means no coupon. A row click sets it, onResume and the footer reset it, and newOrder sends
	 * it.
	 */
	private int couponInfoId = 0;// 优惠券主键ID
	private MyListView myListView;
	private View footer;
	/**
	 * The same list object is handed to the adapter, so appending to it and calling
	 * notifyDataSetChanged refreshes the rows.
	 */
	private List<CouponList> clist = new ArrayList<CouponList>();
	private CouponAdapter couponAdapter;

	@Override
	protected int initLayout() {
		return R.layout.activity_affirm_order_main;
	}

	@Override
	protected void initViews(final Bundle savedInstanceState) {
		tvmon=(TextView)findViewById(R.id.tvmon);
		tvInputNumber = (TextView) findViewById(R.id.tvInputNumber);// 输入字数提示
		lvqued=(LinearLayout)findViewById(R.id.lvqued);// 使用优惠券布局
		jiantop=(ImageView)findViewById(R.id.topjian1);
		jiandown=(ImageView)findViewById(R.id.downjian1);
		conls=(Button)findViewById(R.id.conls);

		ivGuideIcon = (ImageView) findViewById(R.id.ivGuideIcon);
		tvGuidename = (TextView) findViewById(R.id.tvGuidename);
		tvServiceName = (TextView) findViewById(R.id.tvServiceName);
		tvPrice = (TextView) findViewById(R.id.tvPrice);
		tvOrdercount = (TextView) findViewById(R.id.tvOrdercount);
		tvMoney = (TextView) findViewById(R.id.tvMoney);
		etMessage = (EditText) findViewById(R.id.etMessage);
		noCoupon = (LinearLayout) findViewById(R.id.noCoupon);
		myListView = (MyListView) findViewById(R.id.couponListView);// 优惠券列表
		// The order comes from the application manager; if it is null the screen shows a toast and
		// finishes.
		OrderDetail order = getApplicationManager().getOrderDetail();
		
		// The coupon list and its confirm bar start hidden; tapping jiantop expands them.
		myListView.setVisibility(View.GONE);
		lvqued.setVisibility(View.GONE);
		
		
		footer = LinearLayout.inflate(this, R.layout.xlistview_footer, null);
		footer.setVisibility(View.GONE);
		// The footer is added before initDatas sets the adapter, which older ListView versions
		// require. It starts hidden, shows once a full page has come, and loads more coupons when clicked.
		myListView.addFooterView(footer);
		laydi = (LinearLayout) findViewById(R.id.laydi);
		btndi = (Button) findViewById(R.id.btndi);
		tvPhone = (TextView) findViewById(R.id.tvPhone);

		if (order != null) {
			if (!TextUtils.isEmpty(order.logo)) {
				ImageLoader.getInstance().displayImage(order.logo, ivGuideIcon, displayImageOptions);
			}
			tvGuidename.setText("地主: " + isEmpty(order.nickname));
			tvServiceName.setText(isEmpty(order.serviceName));
			tvPrice.setText(order.price + "/" + isEmpty(order.unit));
			tvOrdercount.setText(order.count + "");
			// The label uses DoubleTool formatting, e.g. 3 * 49.5 gives 148.5; later updates print
			// the raw double instead.
			tvMoney.setText("支付金额：￥" + DoubleTool.DoubleFormat(order.count * order.price));
			money = order.count * order.price;

			if (!TextUtils.isEmpty(order.phone)) {
				tvPhone.setText("联系电话: " + order.phone);
			}

		} else {
			T.showShort(this, "订单异常");
			finish();
		}
		
		// The confirm button collapses the list and shows the ticked coupon's amount and the
		// reduced total, e.g. money 150 and tag "20" show 130, while a tag of "200" shows 0.
		conls.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				lvqued.setVisibility(View.GONE);
				tvmon.setVisibility(View.VISIBLE);
				myListView.setVisibility(View.GONE);
				for(CheckBox box : boxs){
					if(box.isChecked()){
						tvmon.setText("¥"+box.getTag()+"元");
						String str=(String)box.getTag();
						double money1 = 0;
						try {
							// If the tag does not parse, money1 stays 0 and the total is shown
							// unchanged.
							money1 = Double.parseDouble(str);
						} catch (Exception e) {
						}
						if(money>money1){
							tvMoney.setText("支付金额：￥"+(money-money1));
						}else{
							tvMoney.setText("支付金额：￥"+0);
						}
					}
				}
			}
		});
		
		// Expands the coupon list; the confirm bar is shown only when at least one coupon has
		// loaded.
		jiantop.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				jiantop.setVisibility(View.GONE);
				jiandown.setVisibility(View.VISIBLE);
				if(clist.size()>0){
					lvqued.setVisibility(View.VISIBLE);
				}else{
					lvqued.setVisibility(View.GONE);
				}
				myListView.setVisibility(View.VISIBLE);
			}
		});
		
		jiandown.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				jiantop.setVisibility(View.VISIBLE);
				jiandown.setVisibility(View.GONE);
				lvqued.setVisibility(View.GONE);
				myListView.setVisibility(View.GONE);
				
			}
		});

		
		// Load more also drops the chosen coupon, because couponList unticks every box; the total
		// and discount labels go back to the undiscounted values.
		footer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				tvMoney.setText("支付金额：￥"+money);
				tvmon.setText("¥"+0+"元");
				
				getApplicationManager().getOrderDetail().couponAmount ="0";
				
				// The page is advanced before the request; the error callback steps it back so the
				// same page is retried next time.
				currentPage++;
				couponList();
				couponInfoId = 0;
			}
		});

	}

	@Override
	protected void initDatas() {

		// Built after initViews has added the footer, and bound to clist.
		couponAdapter = new CouponAdapter(this, clist, R.layout.coupon_item);
		myListView.setAdapter(couponAdapter);
		
	}

	/**
	 * Runs on every return to the screen, for example after Bingphone, so the coupon choice and
	 * paging always restart from page one.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		tvMoney.setText("支付金额：￥"+money);
		tvmon.setText("¥"+0+"元");

		OrderDetail order = getApplicationManager().getOrderDetail();
		couponInfoId = 0;
		order.couponAmount ="0";
		// Cleared first so that reloading page one does not duplicate rows already in the list.
		clist.clear();

		pageSize = 2;
		currentPage = 1;
		couponList();
	}

	/**
	 * 使用优惠券列表
	 */
	private void couponList() {
		// Results are appended to clist. A null result or an error leaves the list unchanged; an
		// error also steps currentPage back. Both callers drop the chosen coupon, so no box stays
		// ticked or highlighted.
		for (CheckBox box : boxs) {
			box.setChecked(false);
			box.setBackgroundResource(R.drawable.coupon_keydown);
		}
		// Asks for page currentPage of size pageSize with the given type; the callbacks update
		// clist and the footer.
		requestIml.couponList(pageSize, currentPage, type, new RequestListener<Coupon>() {

			@Override
			public void success(Coupon t) {
				if (t != null) {
					List<CouponList> cl = t.couponList;
					for (CouponList c : cl) {
						clist.add(c);
					}
					// With pageSize 2, two results keep the footer visible and one or zero hide
					// it; a full last page leaves it shown until the next fetch comes back short.
					footer.setVisibility(cl.size() < pageSize ? View.GONE : View.VISIBLE);
					couponAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void error(String error) {
				currentPage--;
			}
		});
	}

	@Override
	protected void initEvent() {

		// 点击EditText 多为留言
		etMessage.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			// The first focus change registers a layout listener on laydi so btndi is scrolled above
			// the keyboard; it stays for every later layout.
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// 键盘弹起控制
				controlKeyboardLayout(laydi, btndi);
				v.setOnFocusChangeListener(null);
			}
		});


		etMessage.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString();
				// Remaining count is 100 minus the current length, e.g. 30 characters shows 70.
				tvInputNumber.setText("还可以输入" + (100 - str.length()) + "字");
			}
		});

		
	}

	/**
	 * 立即支付
	 */
	public void pay(View v) {

		// 提示说明 SharedPreferences存储
		boolean hint = (Boolean) SPUtils.get(this, "hint", true);

		// 首次登陆显示说明
		if (hint) {
			// Shown only while the "hint" preference is true, which is its default when unset.
			View contentView = LayoutInflater.from(AffirmOrderActivity.this).inflate(R.layout.hint_pay, null);
			final PopupWindow pw = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
			pw.setFocusable(true);
			pw.setBackgroundDrawable(new BitmapDrawable());

			// Dims the window to half opacity while the popup is open; the dismiss listener
			// restores full opacity.
			backgroundAlpha(0.5f);

			pw.showAtLocation(v, Gravity.CENTER, 0, 0);

			pw.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {

					backgroundAlpha(1f);

				}
			});

			Button btnNext = (Button) contentView.findViewById(R.id.btnNext);
			Button btnZd = (Button) contentView.findViewById(R.id.btnzd);

			// This button continues and stores hint = false so the popup is not shown again; btnZd
			// continues without changing the preference.
			btnNext.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					pw.dismiss();
					newOrder();
					SPUtils.put(AffirmOrderActivity.this, "hint", false);
				}
			});

			btnZd.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					pw.dismiss();
					newOrder();
				}
			});
		} else {
			newOrder();
		}

	}

	/**
	 * 新建订单
	 */
	public void newOrder() {

		// Reads the shared order and the couponInfoId chosen on this screen.
		OrderDetail order = getApplicationManager().getOrderDetail();
		int guideId = order.guideId;
		String guidePhone = isEmpty(order.phone);
		String userPhone = (String) SPUtils.get(this, "phone", "");
		String msg = etMessage.getText().toString().trim();
		String serviceId =order.sercieid+"";
		int count = order.count;
		String serviceName = order.serviceName;


		// Without a stored phone the user is sent to Bingphone; on return, onResume clears the
		// coupon choice.
		if (TextUtils.isEmpty(userPhone)) {
			T.showShort(getApplicationContext(), "你的手机号码为空,绑定手机号码后享受下单服务");
			Intent i = new Intent(getApplicationContext(), Bingphone.class);
			startActivity(i);

		} else if (TextUtils.isEmpty(msg)) {
			T.showShort(getApplicationContext(), "输入留言消息");
		} else {
			
			// The message is kept on the shared order before the request is sent.
			order.msg=msg;
			requestIml.newOrder(guideId,guidePhone,userPhone,couponInfoId,msg,serviceId,count,serviceName,
					new RequestListener<String>() {

						@Override
						public void success(String t) {
							// A non-empty response is taken as the new order id and passed to
							// PayActivity.
							if (!TextUtils.isEmpty(t)) {
								T.showShort(getApplicationContext(), "订单创建成功");
								Intent i = new Intent(AffirmOrderActivity.this,PayActivity.class);
								i.putExtra("orderId", t);
								startActivity(i);
								// Finishing here means going back from the payment screen does not
								// return to this form.
								finish();
							} else {
								T.showShort(getApplicationContext(), "订单创建失败");
							}
						}

						@Override
						public void error(String error) {
							T.showShort(getApplicationContext(), "订单创建失败");
						}
					});
		}
	}

	public void back(View v) {
		finish();
	}

	/**
	 * 控制键盘弹起视角
	 * 
	 * @param root
	 *            被控制的View 始终不被键盘遮挡
	 * @param scrollToView
	 *            滑动到的View,要求这个View需要是上面那个View的子类
	 */
	private void controlKeyboardLayout(final View root, final View scrollToView) {
		// The listener runs on every layout pass of root for the life of the view, not only once.
		root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect rect = new Rect();
				// 获取root在窗体的可视区域
				root.getWindowVisibleDisplayFrame(rect);
				
				// 获取root在窗体的不可视区域高度(被其他View遮挡的区域高度)
				int rootInvisibleHeight = root.getRootView().getHeight() - rect.bottom;
				
				// 若不可视区域高度大于100，则键盘显示
				if (rootInvisibleHeight > 100) {
					// Scroll distance is the bottom of scrollToView minus the visible bottom, e.g.
					// top y 1100 and height 150 against rect.bottom 1200 give 50, lifting it just
					// above the keyboard.
					int[] location = new int[2];
					
					// 获取scrollToView在窗体的坐标
					scrollToView.getLocationInWindow(location);
					
					// 计算root滚动高度，使scrollToView在可见区域
					int srollHeight = (location[1] + scrollToView.getHeight()) - rect.bottom;
					root.scrollTo(0, srollHeight);
				} else {
					// 键盘隐藏
					root.scrollTo(0, 0);
				}
			}
		});
	}

	/**
	 * 设置添加屏幕的背景透明度
	 * 
	 */
	public void backgroundAlpha(float bgAlpha) {

		// Changes the alpha of the whole activity window, from 0.0 to 1.0.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().setAttributes(lp);

	}

	/**
	 * Binds each coupon row: amount and usage time text, plus a CheckBox that takes part in single
	 * selection.
	 */
	class CouponAdapter extends CommonAdapter<CouponList> {

		public CouponAdapter(Context context, List<CouponList> datas, int layoutId) {
			super(context, datas, layoutId);
		}

		@Override
		public void convert(ViewHolder holder, final CouponList t) {

			TextView tvCouponMoney = holder.getView(R.id.tvCouponMoney);
			TextView tvCouponUserTime = holder.getView(R.id.tvCouponUserTime);
		

			tvCouponMoney.setText(t.amount+"");
			tvCouponUserTime.setText(t.useTime);

			final CheckBox cbCheck = holder.getView(R.id.cbCheck);

			// Every bind resets the background to the unselected drawable, since a row view can be
			// reused for another coupon.
			cbCheck.setBackgroundResource(R.drawable.coupon_keydown);
			
			// The tag carries the amount that the confirm button parses into the discount.
			cbCheck.setTag(t.amount);
			 // Each bind appends the box, so the list grows with every row that is bound.
			 boxs.add(cbCheck);
			 // Only one coupon is selected. All boxes get the unselected background and only this
			 // one stays ticked; it is highlighted and its id and amount are stored on the shared order.
			 cbCheck.setOnClickListener(new View.OnClickListener() {
				    @Override
				    public void onClick(View v) {
				    	for(CheckBox box : boxs){
				    		box.setBackgroundResource(R.drawable.coupon_keydown);
				    		box.setChecked(box == cbCheck);
				    	}
				    	OrderDetail detail=getApplicationManager().getOrderDetail();
				    	couponInfoId=t.couponId;
				    	detail.couponAmount=t.amount;
				    	cbCheck.setBackgroundResource(R.drawable.coupon_keyup);
				    }
				});

		}

	}

}
