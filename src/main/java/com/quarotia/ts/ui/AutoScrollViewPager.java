/*
 * Advances one page per INTERVAL through a Runnable that reposts itself; with 3 pages, page 2 goes
 * to (2+1)%3 = 0.
 */
package com.quarotia.ts.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 自动轮播的 ViewPager: startAutoScroll 后每隔 INTERVAL 毫秒翻到下一页, 末页之后回到第一页.
 */
public class AutoScrollViewPager extends ViewPager {
	public static final long INTERVAL = 3000;

	private final Runnable next = new Runnable() {
		@Override
		public void run() {
			PagerAdapter adapter = getAdapter();
			if (adapter != null && adapter.getCount() > 1) {
				setCurrentItem((getCurrentItem() + 1) % adapter.getCount());
			}
			// Reposts even when there is no adapter or only one page, so scrolling resumes once
			// pages are added.
			postDelayed(this, INTERVAL);
		}
	};

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void startAutoScroll() {
		// Removing first keeps repeated calls from stacking several timers.
		removeCallbacks(next);
		postDelayed(next, INTERVAL);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Detaching stops the loop, and only another startAutoScroll restarts it.
		removeCallbacks(next);
		super.onDetachedFromWindow();
	}
}
