/*
 * A ListView with pull-to-refresh and tap-to-load-more, built from a header TextView whose height
 * follows the drag and a footer TextView. onTouchEvent grows the header during a pull at the top
 * of the list. On release it either calls onRefresh, if the pull passed the threshold, or
 * collapses the header. The refreshing and loading flags block repeat calls until the owner calls
 * stopRefresh or stopLoadMore.
 */
package com.quarotia.ts.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、点击底部加载更多的 ListView. 头部和底部各是一个 TextView.
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener listener;
	private final TextView headerText;
	private final TextView footerText;
	private final int threshold;
	/**
	 * -1 means no drag is being tracked.
	 */
	private float lastY = -1;
	private boolean refreshing;
	private boolean loading;
	private boolean pullLoadEnable = true;
	private String refreshTime;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 60 dp in pixels; at density 3.0 that is 180 px.
		threshold = (int) (60 * context.getResources().getDisplayMetrics().density);

		LinearLayout header = new LinearLayout(context);
		headerText = new TextView(context);
		headerText.setGravity(Gravity.CENTER);
		header.addView(headerText, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0));
		// Not selectable, so taps on the header are not list item clicks.
		addHeaderView(header, null, false);

		LinearLayout footer = new LinearLayout(context);
		footerText = new TextView(context);
		footerText.setGravity(Gravity.CENTER);
		footerText.setPadding(0, threshold / 4, 0, threshold / 4);
		footerText.setText("查看更多");
		footerText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The loading flag makes repeated taps call onLoadMore once, until stopLoadMore
				// resets it.
				if (pullLoadEnable && !loading) {
					loading = true;
					footerText.setText("正在加载...");
					if (listener != null) {
						listener.onLoadMore();
					}
				}
			}
		});
		footer.addView(footerText, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		addFooterView(footer, null, false);
	}

	public void setXListViewListener(IXListViewListener l) {
		listener = l;
	}

	/** 底部"查看更多"是否显示 */
	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		footerText.setVisibility(enable ? View.VISIBLE : View.GONE);
		if (!enable) {
			stopLoadMore();
		}
	}

	public void stopRefresh() {
		// Cleared before the height change so the header text falls back to the pull prompt.
		refreshing = false;
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		loading = false;
		footerText.setText("查看更多");
	}

	public void setRefreshTime(String time) {
		refreshTime = time;
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerText
				.getLayoutParams();
		// Negative heights from an upward drag are clamped to 0.
		lp.height = Math.max(height, 0);
		headerText.setLayoutParams(lp);
		// The text says refreshing, release-to-refresh past the threshold, or pull-to-refresh
		// otherwise.
		String state = refreshing ? "正在刷新..." : lp.height > threshold ? "松开刷新数据"
				: "下拉刷新";
		headerText.setText(refreshTime == null ? state : state + "\n上次更新时间: "
				+ refreshTime);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Read before the switch, so ACTION_UP judges the last height that ACTION_MOVE set.
		int height = headerText.getLayoutParams().height;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (lastY < 0) {
				// Starts tracking on a move when no down event was recorded.
				lastY = ev.getRawY();
			}
			float dy = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			if (!refreshing && getFirstVisiblePosition() == 0
					&& (height > 0 || dy > 0)) {
				// Damped by 1.8; for example, a 90 px drag adds 50 px of header.
				setHeaderHeight((int) (height + dy / 1.8f));
				// Keeps the list pinned at the top while the header resizes.
				setSelection(0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			if (!refreshing && height > 0) {
				// At a threshold of 180 px, releasing at 200 starts a refresh and holds the header
				// at 180; releasing at 150 collapses it.
				if (height > threshold) {
					refreshing = true;
					setHeaderHeight(threshold);
					if (listener != null) {
						listener.onRefresh();
					}
				} else {
					setHeaderHeight(0);
				}
			}
			break;
		default:
			break;
		}
		// The event always goes on to the ListView, so normal scrolling and clicks still work.
		return super.onTouchEvent(ev);
	}
}
