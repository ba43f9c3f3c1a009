/*
 * Displays the notice text passed in the intent extra "msg" in one text view; it loads no data,
 * sets no listeners, and back simply finishes the activity.
 */
package com.quarotia.ts;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * 系统消息-系统公告
 *
 */
public class SystemInfo extends BaseActivity
{
	private String msg;
	private TextView tvmsgInfo;

	@Override
	protected int initLayout()
	{
		return R.layout.activity_system_info;
	}

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		msg = getIntent().getStringExtra("msg");
		tvmsgInfo=(TextView) findViewById(R.id.tvmsgInfo);
		tvmsgInfo.setText(isEmpty(msg));
	}

	@Override
	protected void initDatas()
	{

	}

	@Override
	protected void initEvent()
	{

	}
	/**
	 * 返回
	 * @param view
	 */
	public void back(View view)
	{
		finish();
	}

}
