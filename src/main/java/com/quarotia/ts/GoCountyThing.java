/*
 * Shows one guide page in a WebView under a matching title, chosen by the int extra "type" (cases
 * 1–5). JavaScript is enabled before any page is loaded. GoodThing launches it with types 2 to 5.
 */
package com.quarotia.ts;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

public class GoCountyThing extends BaseActivity {
	private WebView webview;
	private TextView titweb;
	@Override
	protected int initLayout() {
		return R.layout.activity_go_county_thing;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		webview=(WebView) findViewById(R.id.webeat);
		titweb=(TextView) findViewById(R.id.titweb);
		WebSettings settings = webview.getSettings();
        //设置支持JavaScript
        settings.setJavaScriptEnabled(true);
        Intent intent=getIntent();
        // A missing extra yields -1. That hits the default branch, so nothing loads and the title
        // keeps the layout's text.
        int type=intent.getIntExtra("type", -1);
		switch (type) {
		case 1:
			titweb.setText("各国必备小吃");
			webview.loadUrl("http://mp.weixin.qq.com/s?__biz=MzA5OTg4NTU4MA==&mid=206257792&idx=1&sn=4e30e852a7288bfde473077592a42fcc#rd");
			break;
		case 2:
			titweb.setText("机场必备英语");
			webview.loadUrl("http://mp.weixin.qq.com/s?__biz=MzAxNjY1NzkzMQ==&mid=282913357&idx=1&sn=113264effb2d3ace6eb08e5b8fefd1f5#rd");
			break;
		case 3:
			titweb.setText("秀游必备神器");
			webview.loadUrl("http://mp.weixin.qq.com/s?__biz=MzAxNjY1NzkzMQ==&mid=282912851&idx=1&sn=91b2b5e6c0ebdea33cc89cdf708ea9ea&scene=18#rd ");	
		  break;
		case 4:
			titweb.setText("机场安检攻略");
			webview.loadUrl("http://mp.weixin.qq.com/s?__biz=MzAxNjY1NzkzMQ==&mid=282912541&idx=1&sn=fb0727eab3f1219cdf0ed430e2e001f5&scene=18#rd");
			break;
		case 5:
			titweb.setText("出国行李规定");
			webview.loadUrl("http://mp.weixin.qq.com/s?__biz=MzAxNjY1NzkzMQ==&mid=282912689&idx=1&sn=f4cdafe574e1cd68534682ac04629ec4#rd");
			break;
		default:
			break;
		}
		
	}


	@Override
	protected void initDatas() {
	
	}

	@Override
	protected void initEvent() {

	}
	/**
	 * Back handler; finishing simply returns to the screen that started this one.
	 */
	public void goweb(View v){
		finish();
	}
}
