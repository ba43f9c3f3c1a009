/*
 * Shows a paged list of evaluations left on the user's orders. Each evaluation can carry a reply,
 * and each row opens a reply screen or an order screen. onResume fetches page 1 through
 * requestIml.myEaluateList and replaces the contents of evaluateLists. Pull-up load-more in
 * initEvent fetches the next page and appends it. Both paths share evaluateLists, which is the
 * adapter's backing list, and both choose between the list view and the empty-state layout. The
 * success callbacks decide whether load-more stays available, based on how many entries a page
 * returned.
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
import com.quarotia.ts.tool.SPUtils;
import com.quarotia.ts.tool.ViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class Disscuss1 extends BaseActivity {
	private XListView backOrderListView;
	private LinearLayout layoutNoOrderList;
	private int type;
	/**
	 * Rows asked for per request; onResume sets it back to 5 before each first-page load.
	 */
	private int pageSize = 5;
	/**
	 * 1-based page index. onResume resets it to 1, onLoadMore raises it before sending, and a
	 * failed load-more lowers it again.
	 */
	private int currentPage = 1;
	private EaluateAdapter ealuateAdapter;
	/**
	 * The same list object is handed to the adapter at construction, so clearing or adding here
	 * changes what the rows show once notifyDataSetChanged runs.
	 */
	private List<EvaluateList> evaluateLists = new ArrayList<>();
	@Override
	protected int initLayout() {
		return R.layout.activity_disscuss1;
	}
	public void discussfh(View v) {
		finish();
	}
	@Override
	protected void initViews(Bundle savedInstanceState) {
		type = (int) SPUtils.get(this, "type", 0);
		backOrderListView = (XListView) findViewById(R.id.backOrderListView);
		// Load-more starts disabled; the success callbacks turn it on only once a page brings
		// more than four entries.
		backOrderListView.setPullLoadEnable(false);
		layoutNoOrderList = (LinearLayout) findViewById(R.id.layoutNoOrderList);
		ealuateAdapter = new EaluateAdapter(this, evaluateLists, R.layout.item_myealuate);
		backOrderListView.setAdapter(ealuateAdapter);
	}

	@Override
	protected void initDatas() {
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Every resume restarts from the first page. Coming back from Reply_comment therefore
		// reloads the list, and a newly posted reply appears.
		currentPage = 1;
		pageSize = 5;
		requestIml.myEaluateList(pageSize, currentPage, 50001, new RequestListener<Ealuate>() {

			@Override
			public void success(Ealuate ealuates) {
				// Clearing first makes a resume replace the list rather than append a second copy
				// of page 1.
				evaluateLists.clear();
				if (ealuates != null)
				{			
					List<EvaluateList> evaluateList = ealuates.evaluateList;
					for (EvaluateList el : evaluateList)
					{
						evaluateLists.add(el);
					}
					if (evaluateLists.size()>0)
					{
						backOrderListView.setVisibility(View.VISIBLE);
						layoutNoOrderList.setVisibility(View.GONE);
						// Because the list was just cleared, its size equals the page size. A full
						// page of 5 enables load-more, while 3 entries disables it because no
						// further page is expected.
						if (evaluateLists.size() > 4)
						{
							backOrderListView.setPullLoadEnable(true);
						}else
						{
							backOrderListView.setPullLoadEnable(false);
						}
					}else
					{
						layoutNoOrderList.setVisibility(View.VISIBLE);
						backOrderListView.setVisibility(View.GONE);
					}				
				}else
				{
					layoutNoOrderList.setVisibility(View.VISIBLE);
					backOrderListView.setVisibility(View.GONE);
				}
				ealuateAdapter.notifyDataSetChanged();
			}

			@Override
			public void error(String errormsg) {
				// A failed first-page load only swaps visibility; whatever evaluateLists still
				// holds is hidden, not cleared.
				layoutNoOrderList.setVisibility(View.VISIBLE);
				backOrderListView.setVisibility(View.GONE);
			}
		});
	}
	/**
	 * Binds one evaluation per row; CommonAdapter supplies the ViewHolder through which convert
	 * looks up each child view.
	 */
	class EaluateAdapter extends CommonAdapter<EvaluateList>{

		public EaluateAdapter(Context context, List<EvaluateList> datas,
				int layoutId) {
			super(context, datas, layoutId);
		}

		@Override
		public void convert(ViewHolder holder, final EvaluateList t) {
			LinearLayout layoutReply = holder.getView(R.id.layoutReply);
			ImageView ivEvaScore = holder.getView(R.id.ivEvaScore);
			ImageView ivEalIcon = holder.getView(R.id.ivEalIcon);
			TextView tvEalName = holder.getView(R.id.tvEalName);
			TextView tvEalMsg = holder.getView(R.id.tvEalMsg);
			TextView tvEalTime = holder.getView(R.id.tvEalTime);
			TextView tvEalReply = holder.getView(R.id.tvEalReply);
			TextView tvEalReplyTime = holder.getView(R.id.tvEalReplyTime);
			// When there is no logo, any pending image load is cancelled and the drawable is
			// cleared. This keeps a row view that is being reused from showing another user's
			// icon.
			if (!TextUtils.isEmpty(t.userLogo)) {
				ImageLoader.getInstance().displayImage(t.userLogo,
						ivEalIcon, displayImageOptions);	
			} else {
				ImageLoader.getInstance().cancelDisplayTask(ivEalIcon);
				ivEalIcon.setImageDrawable(null);
			}
			tvEalName.setText(Disscuss1.this.isEmpty(t.userName));
			tvEalMsg.setText(Disscuss1.this.isEmpty(t.evaluation));
			tvEalTime.setText(Disscuss1.this.isEmpty(t.createAt));	
			final Button btnReplyComment = holder.getView(R.id.btnReplyComment);		
			// An evaluation with a reply shows the reply block and hides the reply button; without
			// one, only the button is shown so the reply can be written.
			if (!TextUtils.isEmpty(t.reply))
			{
				btnReplyComment.setVisibility(View.GONE);
				layoutReply.setVisibility(View.VISIBLE);
				tvEalReply.setText(Disscuss1.this.isEmpty(t.reply));
				tvEalReplyTime.setText(Disscuss1.this.isEmpty(t.replyAt));
			}else
			{
				btnReplyComment.setVisibility(View.VISIBLE);
				layoutReply.setVisibility(View.GONE);
			}
			final Button btnLookOrder = holder.getView(R.id.btnLookOrder);
			btnReplyComment.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {

					Intent intent = new Intent(Disscuss1.this, Reply_comment.class);
					// Reply_comment receives orderId converted to a String, whereas Paidorder2
					// below receives the field's own type, so each receiver must read the extra
					// with the matching getter.
					intent.putExtra("orderId", t.orderId+"");
					context.startActivity(intent);
				
				}
			});
			btnLookOrder.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, Paidorder2.class);
					intent.putExtra("orderId", t.orderId);
					intent.putExtra("status", t.status);
					startActivity(intent);
				}
			});
			// Only scores 0, 5 and 3 map to a badge image; any other score sets no background on
			// ivEvaScore.
			switch (t.score) {
			case 0:
				ivEvaScore.setBackgroundResource(R.drawable.bit_eav);
				break;
			case 5:
				ivEvaScore.setBackgroundResource(R.drawable.good_eav);

				break;
			case 3:
				ivEvaScore.setBackgroundResource(R.drawable.middle_eav);

				break;
			default:
				break;
			}
		}
	}
	/**
	 * Ends both the pull-down and pull-up indicators and stamps the header's refresh time with a
	 * fixed label.
	 */
	private void onLoad() {
		backOrderListView.stopRefresh();
		backOrderListView.stopLoadMore();
		backOrderListView.setRefreshTime("刚刚");
	}

	@Override
	protected void initEvent() {
		backOrderListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				
				// Pull-down refresh fetches nothing; it just closes the indicator, and data is
				// reloaded only in onResume.
				onLoad();
			}

			@Override
			public void onLoadMore() {
				// The page number advances before the request, so the next pull asks for the page
				// after this one; a failed request steps it back.
				currentPage++;
				requestIml.myEaluateList(pageSize, currentPage, 50001, new RequestListener<Ealuate>() {

					@Override
					public void success(Ealuate ealuates) {
						if (ealuates != null)
						{	
							
							List<EvaluateList> evaluateList = ealuates.evaluateList;
							for (EvaluateList el : evaluateList)
							{
								evaluateLists.add(el);
							}
							if (evaluateLists.size()>0)
							{
								backOrderListView.setVisibility(View.VISIBLE);
								layoutNoOrderList.setVisibility(View.GONE);
								// This test uses the size of the page just received, not the
								// total. With 10 entries already loaded and a page of 3 arriving,
								// load-more is turned off.
								if (evaluateList.size() > 4)
								{
									backOrderListView.setPullLoadEnable(true);
								}else
								{
									backOrderListView.setPullLoadEnable(false);
								}
							}else
							{
								layoutNoOrderList.setVisibility(View.VISIBLE);
								backOrderListView.setVisibility(View.GONE);
							}				
						}else
						{
							layoutNoOrderList.setVisibility(View.VISIBLE);
							backOrderListView.setVisibility(View.GONE);
						}
						ealuateAdapter.notifyDataSetChanged();
					}

					@Override
					public void error(String errormsg) {
						// Stepping back means the next pull asks for the same page again instead
						// of skipping it.
						currentPage--;
					}
				});
			
				// Runs right after the request is sent, not in its callbacks, so the indicator
				// closes before the new page arrives.
				onLoad();
			}

		});
	}
}
