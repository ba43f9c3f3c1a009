/*
 * Shows one destination page in a WebView with a title, chosen by the int extra "type" that
 * Gocouneat sends (cases 1–20). Settings are configured before loading, and the title and URL are
 * set together in one switch branch. Everything happens in initViews, so the page starts loading
 * as soon as the activity is created.
 */
package com.quarotia.ts;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

public class Goodthings extends BaseActivity {
	private WebView webview1;
	private TextView titweb1;

	@Override
	protected int initLayout() {
		return R.layout.activity_goodthings;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		webview1=(WebView) findViewById(R.id.webeat1);
		titweb1=(TextView) findViewById(R.id.titweb1);
		 // JavaScript is switched on before loadUrl so scripts run on the very first load.
		 WebSettings settings = webview1.getSettings();
	        //设置支持JavaScript
	        settings.setJavaScriptEnabled(true);
		Intent intent=getIntent();
		// With no extra the default is -1, which falls through to the default branch. The WebView
		// stays blank and the title keeps its layout text.
		int type=intent.getIntExtra("type", -1);
		// Case numbers follow the order of Gocouneat's handlers, from aodaly as 1 to feiji as 20.
		switch (type) {
		case 1:
			titweb1.setText("澳大利亚");
			webview1.loadUrl("http://mp.weixin.qq.com/s?__biz=MzAxNjY1NzkzMQ==&mid=282979994&idx=1&sn=c5527042d9d5cd36c3bbfbd39fbac792#rd");
			break;
		case 2:
			titweb1.setText("德国");
			webview1.loadUrl("http://mp.weixin.qq.com/s?__biz=MzAxNjY1NzkzMQ==&mid=282914135&idx=1&sn=61b1b24f2327b8ffad9e872365e7e79c#rd");
			break;
		case 3:
			titweb1.setText("法国");
			webview1.loadUrl("http://mp.weixin.qq.com/s?__biz=MzAxNjY1NzkzMQ==&mid=282914212&idx=1&sn=8e284072fa64ebe9c28efdd1da1b9fc7#rd");
			break;
		case 4:
			titweb1.setText("荷兰");
			webview1.loadUrl("http://mp.weixin.qq.com/s?__biz=MzAxNjY1NzkzMQ==&mid=282974279&idx=1&sn=4c20516107777d79f302a5933025be85#rd");
			break;
		case 5:
			titweb1.setText("加拿大");
			webview1.loadUrl("http://mp.weixin.qq.com/s?__biz=MzAxNjY1NzkzMQ==&mid=282974362&idx=1&sn=23e5310b41bf43de2ff6efb7723cd339#rd");
			break;
		case 6:
			titweb1.setText("马尔代夫");
			webview1.loadUrl("http://mp.weixin.qq.com/s?__biz=MzAxNjY1NzkzMQ==&mid=282908179&idx=1&sn=975c78619bafd854c50d1add2173328f#rd");
			break;
		case 7:
			titweb1.setText("马来西亚");
			webview1.loadUrl("http://mp.weixin.qq.com/s?__biz=MzAxNjY1NzkzMQ==&mid=282977604&idx=1&sn=b0b417186a88f5f72b627bc7ae18ce13#rd");
			break;
		case 8:
			titweb1.setText("美国");
			webview1.loadUrl("http://mp.weixin.qq.com/s?__biz=MzAxNjY1NzkzMQ==&mid=282974406&idx=1&sn=23c69c37a8e160539bbadd05db72b5fa#rd");
			break;
		case 9:
			titweb1.setText("瑞士");
			webview1.loadUrl("http://mp.weixin.qq.com/s?__biz=MzAxNjY1NzkzMQ==&mid=282981811&idx=1&sn=59f0c371eb295622d0cf8cde31204144#rd");
			break;
		case 10:
			titweb1.setText("西班牙");
			webview1.loadUrl("http://mp.weixin.qq.com/s?__biz=MzAxNjY1NzkzMQ==&mid=282974235&idx=1&sn=65cdce793d0742677c7fef8cb3645658#rd");
			break;
		case 11:
			titweb1.setText("意大利");
			webview1.loadUrl("http://mp.weixin.qq.com/s?__biz=MzAxNjY1NzkzMQ==&mid=282914420&idx=1&sn=b0ba64a4f10a50657ea8bd95264aaab0#rd");
			break;
		case 12:
			titweb1.setText("英国");
			webview1.loadUrl("http://mp.weixin.qq.com/s?__biz=MzAxNjY1NzkzMQ==&mid=282914303&idx=1&sn=4ada2b628eb845b046f2c3ec404e9c8d#rd");
			break;
		case 13:
			titweb1.setText("韩国");
			webview1.loadUrl("http://mp.weixin.qq.com/s?__biz=MzAxNjY1NzkzMQ==&mid=282914472&idx=1&sn=631a6cc854c7aaca1fda48e4a5e16549#rd");
			break;
		case 14:
			titweb1.setText("日本");
			webview1.loadUrl("http://mp.weixin.qq.com/s?__biz=MzAxNjY1NzkzMQ==&mid=282915496&idx=1&sn=ebc16277abcdc81137ba92d9ffffe84d#rd");
			break;
		case 15:
			titweb1.setText("泰国");
			webview1.loadUrl("http://mp.weixin.qq.com/s?__biz=MzAxNjY1NzkzMQ==&mid=282906659&idx=1&sn=d3c86c093afb1549bdbb404fac40ba4c#rd");
			break;
		case 16:
			titweb1.setText("香港");
			webview1.loadUrl("http://mp.weixin.qq.com/s?__biz=MzAxNjY1NzkzMQ==&mid=282911917&idx=1&sn=b088b7e15cd25c9b4dd007f319258a20#rd");
			break;
		case 17:
			titweb1.setText("新加坡");
			webview1.loadUrl("http://mp.weixin.qq.com/s?__biz=MzAxNjY1NzkzMQ==&mid=282908382&idx=1&sn=f3c959780b121b096c530f5c764a2966#rd");
			break;
		case 18:
			titweb1.setText("印度尼西亚");
			webview1.loadUrl("http://mp.weixin.qq.com/s?__biz=MzAxNjY1NzkzMQ==&mid=282978756&idx=1&sn=348398a478c417758e52f217928d6d57#rd");
			break;
		case 19:
			titweb1.setText("新西兰");
			webview1.loadUrl("http://mp.weixin.qq.com/s?__biz=MzAxNjY1NzkzMQ==&mid=282980667&idx=1&sn=176608770de692d2839f48b64e0554b5#rd");
			break;
		case 20:
			titweb1.setText("斐济");
			webview1.loadUrl("http://mp.weixin.qq.com/s?__biz=MzAxNjY1NzkzMQ==&mid=283006745&idx=1&sn=2bf871130ec1a45add57aff15d11a65f#rd");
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
	 * Back handler that finishes this page and returns to the destination menu.
	 */
	public void eatfan(View v){
		finish();
	}
}
