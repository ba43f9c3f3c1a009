/*
 * Shows a pushed message in a list with two tabs. initDatas reads the JPush alert text from the
 * launching intent's extras into datas as one entry. If that read throws, it fills ten blank
 * entries instead. Both tabs build a new adapter over the same datas list and differ only in row
 * layout and tab colors. Pull-to-refresh just stops the indicators and fetches nothing.
 */
package com.quarotia.ts;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.quarotia.ts.domain.SimpleMode;
import com.quarotia.ts.refresh.XListView;
import com.quarotia.ts.tool.CommonAdapter;
import com.quarotia.ts.tool.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的消息
 * 
 */
public class MyMessage extends BaseActivity{

	private TextView tvmsgLeft;
	private LinearLayout layoutmsg;
	private ImageView ivMsg;
	private XListView msgListView;
	private TextView tvmsgRight;
	/**
	 * Shared by the initial adapter and both tab adapters, so switching tabs never changes the
	 * rows, only how they look.
	 */
	private List<SimpleMode> datas = new ArrayList<SimpleMode>();
	
	@Override
	protected int initLayout() {
		return R.layout.activity_my_message;
	}
	
	public void msgfan(View v){
		finish();
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		//查找对话框布局
		tvmsgLeft = (TextView) findViewById(R.id.tvmsgLeft);
		tvmsgRight = (TextView) findViewById(R.id.tvmsgRight);
		layoutmsg = (LinearLayout) findViewById(R.id.layoutmsg);
		ivMsg = (ImageView) findViewById(R.id.ivMsg);
		msgListView = (XListView) findViewById(R.id.msgListView);
		// Load-more is turned off; pull-to-refresh stays available.
		msgListView.setPullLoadEnable(false);
		
	}

	@Override
	protected void initDatas() {

		//取推送消息内容，失败时填充空消息
		try {
			Intent intent = getIntent();
			if(intent!=null){
			// With no extras, getExtras returns null and the next line throws, so control goes to
			// the catch block.
			Bundle bundle = getIntent().getExtras();
			String content = bundle.getString(JPushInterface.EXTRA_ALERT);
			datas.add(new SimpleMode(content, 0));
			}
		} catch (Exception e) {
			// Fallback: ten entries with empty text and second argument 1, while a real message
			// uses 0.
			for (int i = 0; i < 10; i++) {
				datas.add(new SimpleMode("", 1));
			}
		}
		
		
		// The first adapter uses the same mydialogue row layout as the left tab.
		msgListView.setAdapter(new CommonAdapter<SimpleMode>(this, datas,
				R.layout.mydialogue) {

			@Override
			public void convert(ViewHolder holder, SimpleMode t) {
				TextView tvMessage = holder.getView(R.id.tvMessage);
				tvMessage.setText(t.getPath());
			}
		});
	}

	@Override
	protected void initEvent() {
		//对话框绑定点击事件
		tvmsgLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				//左边的选项
				layoutmsg.setBackgroundResource(R.drawable.conpon_left);
				tvmsgLeft.setTextColor(Color.WHITE);
				tvmsgRight.setTextColor(Color.parseColor("#6EBDFC"));
					// Each tap builds a fresh adapter over the unchanged datas list.
					msgListView.setAdapter(new CommonAdapter<SimpleMode>(MyMessage.this, datas,
							R.layout.mydialogue) {

						@Override
						public void convert(ViewHolder holder, SimpleMode t) {
							TextView tvMessage = holder.getView(R.id.tvMessage);
							tvMessage.setText(t.getPath());
						}
					});
			}
		});
		
		tvmsgRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				//右边的选项
				//系统信息
				layoutmsg.setBackgroundResource(R.drawable.conpon_right);
				tvmsgRight.setTextColor(Color.WHITE);
				tvmsgLeft.setTextColor(Color.parseColor("#6EBDFC"));
					msgListView
							.setAdapter(new CommonAdapter<SimpleMode>(
									MyMessage.this,
									datas,
									R.layout.sysmsg) {

								@Override
								public void convert(ViewHolder holder,
										SimpleMode t) {
									TextView tvMessage = holder
											.getView(R.id.tvMessage);
									tvMessage.setText(t.getPath());
								}
							});
			}
		});
		// Both callbacks only end the pull animations, because there is no data source to reload.
		msgListView.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				onLoad();
			}
			
			@Override
			public void onLoadMore() {
				onLoad();
			}
		});
		
	}
	
	/**
	 * Stops both the refresh and load-more indicators and sets the refresh time label to "刚刚".
	 */
	private void onLoad() {
		msgListView.stopRefresh();
		msgListView.stopLoadMore();
		msgListView.setRefreshTime("刚刚");
	}



}
