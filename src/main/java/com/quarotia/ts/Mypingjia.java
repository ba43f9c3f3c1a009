/*
 * Lists the signed-in user's evaluations, fetched by requestIml.myEaluateList with code 50002 and
 * five items a page. The boolean "isOrder" extra switches the title, and when it is true both
 * loads keep only entries whose reply is empty. onResume reloads page 1 into evaluateLists.
 * Load-more raises currentPage, appends through showListView, and lowers it again on error.
 * EaluateAdapter renders that same list and sends a reply to Reply_comment and an order to
 * Paidorder2.
 */
package com.quarotia.ts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarotia.ts.domain.Ealuate;
import com.quarotia.ts.domain.EvaluateList;
import com.quarotia.ts.net.RequestListener;
import com.quarotia.ts.refresh.XListView;
import com.quarotia.ts.tool.CommonAdapter;
import com.quarotia.ts.tool.ViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的评价
 * @ClassName: Mypingjia 
 */
public class Mypingjia extends BaseActivity{

	/**
	 * The View parameter fits Android's signature for a layout onClick handler, and the handler
	 * only finishes the activity.
	 */
	public void pingfan(View v){
		finish();
	}

	/**
	 * Read once in initViews from the intent, defaulting to false when the extra is absent.
	 */
	private boolean isOrder;
	private ImageView ivEaluate;
	private TextView tvTitle;
	private XListView ealuateListView;
	private EaluateAdapter ealuateAdapter;
	/**
	 * onResume resets this to 5, and both requests pass it unchanged.
	 */
	private int pageSize = 5;
	/**
	 * Starts each onResume at 1, is raised before each load-more request, and is lowered again if
	 * that request fails.
	 */
	private int currentPage = 1;
	/**
	 * The one list instance the adapter holds, so loads must clear or append to it rather than
	 * assign a new list.
	 */
	private List<EvaluateList> evaluateLists=new ArrayList<EvaluateList>();
	
	@Override
	protected int initLayout() {
		return R.layout.activity_mypingjia;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		tvTitle=(TextView) findViewById(R.id.tvTitle);
		ealuateListView=(XListView) findViewById(R.id.ealuateListView);
		// Load-more stays off until a first response decides whether enough rows came back.
		ealuateListView.setPullLoadEnable(false);
		ivEaluate=(ImageView) findViewById(R.id.ivEaluate);
		
		isOrder=getIntent().getBooleanExtra("isOrder", false);
		if(isOrder){
			tvTitle.setText("待回评的订单");
		}else{
			tvTitle.setText("我的评价");
		}
		
	}

	@Override
	protected void initDatas() {
		// The adapter is built around evaluateLists itself, so notifyDataSetChanged reflects later
		// edits to that list.
		ealuateAdapter=new EaluateAdapter(this, evaluateLists, R.layout.item_myealuate);
		ealuateListView.setAdapter(ealuateAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including on returning from the reply or order screens, so the
		// list always restarts at page 1.
		currentPage = 1;
		pageSize = 5;
		requestIml.myEaluateList(pageSize, currentPage, 50002, new RequestListener<Ealuate>() {
			
			@Override
			public void success(Ealuate t) {
				// Clearing happens only once a response arrives, so old rows stay until then. On
				// error the list is never cleared, only hidden.
				evaluateLists.clear();
				if(t!=null){
					List<EvaluateList> evaluateList = t.evaluateList;
					for (EvaluateList evaluateList2 : evaluateList) {
						if(isOrder){
							if(TextUtils.isEmpty(evaluateList2.reply)){
								evaluateLists.add(evaluateList2);
							}
						}else{
							evaluateLists.add(evaluateList2);
						}
					}
					if(evaluateLists.size()>0){
						ealuateListView.setVisibility(View.VISIBLE);
						ivEaluate.setVisibility(View.GONE);
						// This counts the filtered list. For example, if 5 entries come back with
						// isOrder true and 2 have replies, 3 are kept and load-more is turned off.
						if (evaluateLists.size() > 4) {
							ealuateListView.setPullLoadEnable(true);
						} else {
							ealuateListView.setPullLoadEnable(false);
						}
					}else{
						ivEaluate.setVisibility(View.VISIBLE);
						ealuateListView.setVisibility(View.GONE);
					}
				}else{
					ivEaluate.setVisibility(View.VISIBLE);
					ealuateListView.setVisibility(View.GONE);
				}
				// Called on both the null and non-null paths because the list was already cleared
				// above.
				ealuateAdapter.notifyDataSetChanged();
			}
			
			@Override
			public void error(String error) {
				// Shows the empty-state image but leaves evaluateLists and load-more as they were.
				ivEaluate.setVisibility(View.VISIBLE);
				ealuateListView.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * 显示ListView布局
	 */
	private void showListView() {
		// Appends the page at currentPage to the existing list without clearing it first, with the
		// same filter as onResume.
		requestIml.myEaluateList(pageSize, currentPage, 50002, new RequestListener<Ealuate>() {
			
			@Override
			public void success(Ealuate t) {
				if(t!=null){
					List<EvaluateList> evaluateList = t.evaluateList;
					for (EvaluateList evaluateList2 : evaluateList) {
						if(!isOrder || TextUtils.isEmpty(evaluateList2.reply)){
							evaluateLists.add(evaluateList2);
						}
					}
					if(evaluateLists.size()>0){
						ealuateListView.setVisibility(View.VISIBLE);
						ivEaluate.setVisibility(View.GONE);
						// This counts the page that came back: a full page of 5 keeps load-more
						// enabled, a shorter one turns it off.
						if (evaluateList.size() > 4) {
							ealuateListView.setPullLoadEnable(true);
						} else {
							ealuateListView.setPullLoadEnable(false);
						}
					}else{
						ivEaluate.setVisibility(View.VISIBLE);
						ealuateListView.setVisibility(View.GONE);
					}
				}else{
					ivEaluate.setVisibility(View.VISIBLE);
					ealuateListView.setVisibility(View.GONE);
				}
				ealuateAdapter.notifyDataSetChanged();
			}
			
			@Override
			public void error(String error) {
				// Undoing the increment makes the next load-more ask for the same page again.
				currentPage--;
			}
		});
	}

	/**
	 * 上拉加载下拉刷新的时候调用
	 */
	private void onLoad() {
		// Stops both the header and footer spinners and stamps the refresh label.
		ealuateListView.stopRefresh();
		ealuateListView.stopLoadMore();
		ealuateListView.setRefreshTime("刚刚");
	}

	@Override
	protected void initEvent() {
		// 设置Xlistview的上拉下拉监听
		ealuateListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh fetches nothing here and only ends the spinner; data reloads
				// only in onResume.
				onLoad();
			}

			@Override
			public void onLoadMore() {
				currentPage++;
				showListView();
				// This runs right after the request starts, without waiting for its callback, so
				// the footer spinner stops before the page arrives.
				onLoad();
			}
		});
	}

	class EaluateAdapter extends CommonAdapter<EvaluateList>{

		public EaluateAdapter(Context context, List<EvaluateList> datas,int layoutId) {
			super(context, datas, layoutId);
		}

		@Override
		public void convert(ViewHolder holder, final EvaluateList t) {
			// Rows are reused by the list, so each visibility below is set on both branches to
			// clear the previous row's state.
			LinearLayout layoutReply=holder.getView(R.id.layoutReply);
			ImageView ivEvaScore=holder.getView(R.id.ivEvaScore);
			ImageView ivEalIcon=holder.getView(R.id.ivEalIcon);
			TextView tvEalName=holder.getView(R.id.tvEalName);
			TextView tvEalMsg=holder.getView(R.id.tvEalMsg);
			TextView tvEalTime=holder.getView(R.id.tvEalTime);
			TextView tvEalReply=holder.getView(R.id.tvEalReply);
			TextView tvEalReplyTime=holder.getView(R.id.tvEalReplyTime);
			
			// The image is only requested when userLogo is non-empty, and there is no other
			// branch.
			if(!TextUtils.isEmpty(t.userLogo)){
				ImageLoader.getInstance().displayImage(t.userLogo, ivEalIcon, displayImageOptions);
			}
			tvEalName.setText(isEmpty(t.userName));
			tvEalMsg.setText(isEmpty(t.evaluation));
			tvEalTime.setText(isEmpty(t.createAt));
			
			Button btnReplyComment=holder.getView(R.id.btnReplyComment);
			// An existing reply hides the reply button and shows the reply block; otherwise the
			// reverse.
			if(!TextUtils.isEmpty(t.reply)){
				btnReplyComment.setVisibility(View.GONE);
				layoutReply.setVisibility(View.VISIBLE);
				tvEalReply.setText(t.reply);
				tvEalReplyTime.setText(isEmpty(t.replyAt));
			}else{
				btnReplyComment.setVisibility(View.VISIBLE);
				layoutReply.setVisibility(View.GONE);
			}
			Button btnLookOrder=holder.getView(R.id.btnLookOrder);
			btnReplyComment.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(Mypingjia.this,Reply_comment.class);
					// Reply_comment receives orderId as a String, while Paidorder2 below receives
					// the raw t.orderId.
					intent.putExtra("orderId", String.valueOf(t.orderId));
					context.startActivity(intent);
				}
			});
			btnLookOrder.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i = new Intent(context,Paidorder2.class);
					i.putExtra("orderId",t.orderId);
					i.putExtra("status",t.status);
					startActivity(i);
				}
			});
			
			// Only scores 0, 3 and 5 pick a drawable; any other value leaves the background as it
			// was.
			switch (t.score) {
			case 0:
				ivEvaScore.setBackgroundResource(R.drawable.bit_eav);
				break;
			case 3:
				ivEvaScore.setBackgroundResource(R.drawable.middle_eav);
				break;
			case 5:
				ivEvaScore.setBackgroundResource(R.drawable.good_eav);
				break;

			default:
				break;
			}
		}
		
	}

	
	
}
