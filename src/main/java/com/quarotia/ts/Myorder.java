/*
 * Lists the user's orders for one category, chosen by the "status" intent extra, with paging and
 * deletion. Each onResume resets to page 1 of 5 items and calls orderList, which clears taskList
 * and refills it. Load-more calls refresh, which moves to the next page and appends to taskList.
 * Both paths enable load-more only when a response holds at least pageSize items, and they swap
 * between the list and the empty layout. OrderAdapter renders the shared taskList and opens the
 * detail screen for a row. After a successful delete it reloads every loaded page in one request.
 */
package com.quarotia.ts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarotia.ts.domain.OrderList;
import com.quarotia.ts.domain.TaskList;
import com.quarotia.ts.net.RequestListener;
import com.quarotia.ts.refresh.XListView;
import com.quarotia.ts.tool.CommonAdapter;
import com.quarotia.ts.tool.SPUtils;
import com.quarotia.ts.tool.T;
import com.quarotia.ts.tool.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的订单列表分类
 */
public class Myorder extends BaseActivity {

	private XListView orderListView;// listView对应布局
	private LinearLayout layoutNoOrderList;// 无数据布局
	private ImageView ivHintOrder;// 图片显示

	/**
	 * Page size, 5 from each resume. A delete reloads all loaded pages as one page of
	 * pageSize * currentPage. It also sets the threshold at which load-more is enabled.
	 */
	private int pageSize = 5;// 每页条数
	private int currentPage = 1;// 当前页数

	/**
	 * The default 1 is overwritten in initViews by the intent extra, which falls back to 0 when
	 * absent.
	 */
	private int status = 1;// 订单类型
	/**
	 * Read from SPUtils key "type" and passed to the list requests and to the delete request.
	 */
	private int type;

	private List<TaskList> taskList = new ArrayList<TaskList>();// 订单信息列表
	private TextView titletext;// 标题布局
	private OrderAdapter orderAdapter;// 订单适配器
	
	public void orderfan(View v){
		finish();
	}

	@Override
	protected int initLayout() {
		return R.layout.activity_myorder;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {

		// 查找对应控件
		layoutNoOrderList = (LinearLayout) findViewById(R.id.layoutNoOrderList);
		orderListView = (XListView) findViewById(R.id.orderListView);
		ivHintOrder = (ImageView) findViewById(R.id.ivHintOrder);
		orderListView.setPullLoadEnable(false);
		titletext = (TextView) findViewById(R.id.titletext);
		// 根据传递过来的status显示在各个页面
		status = getIntent().getIntExtra("status", 0);
		// Only 0, 1, 2, 6, 7 and 8 set a title and hint image; any other status leaves the
		// layout's defaults.
		switch (status) {
		case 0:
			titletext.setText("待付款的订单");
			ivHintOrder.setBackgroundResource(R.drawable.wait_pay);
			break;
		case 1:
			titletext.setText("已付款的订单");
			ivHintOrder.setBackgroundResource(R.drawable.yet_money);
			break;
		case 2:
			titletext.setText("待评价的订单");
			ivHintOrder.setBackgroundResource(R.drawable.wait_eva);
			break;
		case 6:
			titletext.setText("已完成的订单");
			ivHintOrder.setBackgroundResource(R.drawable.yet_order);
			break;
		case 7:
			titletext.setText("已取消的订单");
			ivHintOrder.setBackgroundResource(R.drawable.cancel_order);
			break;
		case 8:
			titletext.setText("全部的订单");
			ivHintOrder.setBackgroundResource(R.drawable.all_order);
			break;
		default:
			break;
		}
		type = (Integer) SPUtils.get(Myorder.this, "type", 0);
		// The adapter is bound once to taskList; later requests mutate that same list and call
		// notifyDataSetChanged.
		orderAdapter = new OrderAdapter(Myorder.this, taskList,
				R.layout.item_order_list);
		orderListView.setAdapter(orderAdapter);
	}

	@Override
	protected void onResume() {
		// 恢复数据
		super.onResume();
		// Undoes any pageSize enlarged by a delete: after deleting on page 3, pageSize was 15, and
		// resuming sets it back to 5.
		pageSize = 5;
		currentPage = 1;
		orderList(type);
	}

	private void orderList(int type) {
		requestIml.orderList(status, pageSize, currentPage, type,
				new RequestListener<OrderList>() {

					@Override
					public void success(final OrderList orderLists) {
						// Cleared first, even when the response is null, so stale orders never
						// remain after a reload.
						taskList.clear();
						if (orderLists != null) {
							List<TaskList> tl = orderLists.orderList;
							for (TaskList t : tl) {
								taskList.add(t);
							}
							// size > pageSize - 1 means at least pageSize items: with pageSize 5,
							// 5 items enable load-more and 4 disable it.
							if (taskList.size() > pageSize - 1) {
								orderListView.setPullLoadEnable(true);
							} else {
								orderListView.setPullLoadEnable(false);
							}
							if (taskList.size() > 0) {
								layoutNoOrderList.setVisibility(View.GONE);
								orderListView.setVisibility(View.VISIBLE);
							} else {
								layoutNoOrderList.setVisibility(View.VISIBLE);
								orderListView.setVisibility(View.GONE);
							}
						} else {
							orderListView.setVisibility(View.GONE);
							layoutNoOrderList.setVisibility(View.VISIBLE);
						}

						// Called on a null response too, so the cleared list is reflected in the
						// view.
						orderAdapter.notifyDataSetChanged();
					}

					@Override
					public void error(String error) {
						// taskList is left as it was, but the list is hidden behind the empty
						// layout.
						orderListView.setVisibility(View.GONE);
						layoutNoOrderList.setVisibility(View.VISIBLE);
					}
				});

	}

	@Override
	protected void initDatas() {
		
	}

	@Override
	protected void initEvent() {
		// Enabled here; each later load response then sets it again from its item count.
		orderListView.setPullLoadEnable(true);
		orderListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// Pulling down only stops the indicator; data reloads happen in onResume.
				onLoad();
			}

			@Override
			public void onLoadMore() {
				// refresh only starts an asynchronous request, so onLoad stops the indicator
				// before that response arrives.
				refresh();
				onLoad();
			}
		});

	}

	private void refresh() {
		// The page counter advances before the request and steps back if the request fails.
		currentPage++;
		requestIml.orderList(status, pageSize, currentPage, type,
				new RequestListener<OrderList>() {

					@Override
					public void success(OrderList orderLists) {
						if (orderLists != null) {
							List<TaskList> tl = orderLists.orderList;
							for (TaskList t : tl) {
								taskList.add(t);
							}
							// Uses this page's size alone: a second page of 3 with pageSize 5
							// disables load-more.
							if (tl.size() > pageSize - 1) {
								orderListView.setPullLoadEnable(true);
							} else {
								orderListView.setPullLoadEnable(false);
							}
							if (taskList.size() > 0) {
								layoutNoOrderList.setVisibility(View.GONE);
								orderListView.setVisibility(View.VISIBLE);
							} else {
								layoutNoOrderList.setVisibility(View.VISIBLE);
								orderListView.setVisibility(View.GONE);
							}
						} else {
							orderListView.setVisibility(View.GONE);
							layoutNoOrderList.setVisibility(View.VISIBLE);
						}

						orderAdapter.notifyDataSetChanged();
					}

					@Override
					public void error(String error) {
						// Earlier pages stay visible; the empty layout appears only if nothing has
						// been loaded.
						currentPage--;
						if (taskList.size() == 0) {
							orderListView.setVisibility(View.GONE);
							layoutNoOrderList.setVisibility(View.VISIBLE);
						}
					}
				});
	}

	private void onLoad() {
		orderListView.stopRefresh();
		orderListView.stopLoadMore();
		orderListView.setRefreshTime("刚刚");
	}

	/**
	 * 
	 *订单适配器类
	 */
	class OrderAdapter extends CommonAdapter<TaskList> {

		public OrderAdapter(Context context, List<TaskList> datas, int layoutId) {
			super(context, datas, layoutId);
		}

		@Override
		public void convert(ViewHolder holder, final TaskList t) {
			//初始化控件
			TextView tvCreateAt = holder.getView(R.id.tvCreateAt);
			tvCreateAt.setText(Myorder.this.isEmpty(t.createAt));
			TextView tvserviceName = holder.getView(R.id.tvserviceName);
			tvserviceName.setText("服务项目: " + Myorder.this.isEmpty(t.serviceName));
			TextView tvPrice = holder.getView(R.id.tvPrice);
			// Price and unit are concatenated directly, so a null unit would appear as the text
			// "null".
			tvPrice.setText("¥" + t.price + "/" + t.unit);
			TextView tvCount = holder.getView(R.id.tvCount);
			tvCount.setText("数量/" + t.count);
			ImageView ivCancel = holder.getView(R.id.ivCancel);
			TextView tvState = holder.getView(R.id.tvState);
			final Button btnOrderDetail = holder
					.getView(R.id.btnOrderDetail);

			// Statuses 0 to 3 hide the delete icon, and 6 and 7 show it; any other status leaves
			// the text and icon unchanged.
			switch (t.status) {
			case 0:
				tvState.setText("待完成");
				btnOrderDetail.setText("查看详情");
				ivCancel.setVisibility(View.GONE);
				break;
			case 1:
				tvState.setText("已付款");
				btnOrderDetail.setText("查看详情");
				ivCancel.setVisibility(View.GONE);
				break;
			case 2:
				tvState.setText("待评价");
				btnOrderDetail.setText("查看详情");
				ivCancel.setVisibility(View.GONE);
				break;
			case 3:
				tvState.setText("待回评");
				btnOrderDetail.setText("查看详情");
				ivCancel.setVisibility(View.GONE);
				break;
			case 6:
				tvState.setText("已完成");
				btnOrderDetail.setText("查看详情");
				ivCancel.setVisibility(View.VISIBLE);
				break;
			case 7:
				tvState.setText("已取消");
				btnOrderDetail.setText("查看详情");
				ivCancel.setVisibility(View.VISIBLE);
				break;

			default:
				break;
			}

			//按钮绑定事件（查看详情、去评价、待回评后者跳转去回评界面）
			btnOrderDetail.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The action is chosen by the button's current text, which the switch above
					// sets.
					String btnStr = btnOrderDetail.getText().toString();
					if (btnStr.equals("查看详情")) {
						Intent intent = new Intent(Myorder.this, Paidorder2.class);
						// The all-orders view (8) passes each row's own status; any other category
						// passes the list's status.
						if (status == 8) {
							intent.putExtra("status", t.status);
						} else {
							intent.putExtra("status", status);
						}
						intent.putExtra("orderId", t.orderId);
						context.startActivity(intent);
					} else if (btnStr.equals("去评价")) {
						Intent intent = new Intent(getApplicationContext(),
								Sendpingjia.class);
						intent.putExtra("orderId", t.orderId);
						startActivity(intent);

					} else if (btnStr.equals("待回评")) {
						Intent intent = new Intent(getApplicationContext(),
								Reply_comment.class);
						// This screen receives orderId as a String, while the other two receive it
						// unconverted.
						intent.putExtra("orderId", t.orderId + "");
						startActivity(intent);
					}

				}
			});
            //删除订单绑定监听事件
			ivCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// The current type is sent along with the order id.
					requestIml.delOrder(t.orderId, type,
							new RequestListener<Boolean>() {

								@Override
								public void success(Boolean deleted) {
									// On success the list reloads every page loaded so far as
									// one page, replacing taskList.
									if (deleted) {
										T.showShort(getApplicationContext(),
												"订单删除成功");
										// Example: with pageSize 5 and currentPage 3, the reload
										// asks for page 1 with 15 items, so all loaded rows stay
										// in view.
										pageSize *= currentPage;
										currentPage = 1;
										orderList(type);
									} else {
										T.showShort(getApplicationContext(),
												"订单删除失败");
									}
								}

								@Override
								public void error(String error) {
									T.showShort(getApplicationContext(),
											"订单删除失败");
								}
							});
				}
			});
		}
	}

}
