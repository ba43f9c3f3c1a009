/*
 * Base screen that fixes the creation order for every subclass. onCreate binds the shared
 * ApplicationManager, creates a RequestIml and placeholder image options, sets the layout from
 * initLayout, and then calls initViews, initDatas and initEvent in that order. Subclasses can
 * therefore use requestIml and displayImageOptions inside any hook, and can find views from
 * initViews onward.
 */
package com.quarotia.ts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.quarotia.ts.core.ApplicationManager;
import com.quarotia.ts.net.RequestIml;
import com.lidroid.xutils.ViewUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public abstract class BaseActivity extends Activity {

	private ApplicationManager applicationManager;
	
	protected RequestIml requestIml;
	protected DisplayImageOptions displayImageOptions;

	protected abstract int initLayout();

	protected abstract void initViews(Bundle savedInstanceState);

	protected abstract void initDatas();

	protected abstract void initEvent();
	
	protected ApplicationManager getApplicationManager() {
		return applicationManager;
	}
	
	protected boolean isLogin() {
		// Logged in means ApplicationManager currently returns a non-null login user.
		return applicationManager.getLoginUser() != null ;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast requires the app's Application class to be ApplicationManager; any other class
		// makes onCreate throw ClassCastException.
		applicationManager = (ApplicationManager) getApplication();
		ViewUtils.inject(this);
		requestIml = new RequestIml(this);
		displayImageOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.empty_photo)
				.showImageOnFail(R.drawable.empty_photo)
				.showStubImage(R.drawable.empty_photo).build();
		setContentView(initLayout());
		initViews(savedInstanceState);
		initDatas();
		initEvent();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	protected void startActivity(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}
	/**
	 * 把字符为null、""或"null"的字符串变成""
	 */
	public String isEmpty(String info){
		// Returns "" for null, "" or the literal text "null"; anything else, such as " null" with
		// a space, comes back unchanged.
		if("".equals(info)){
			info="";
		}else if(TextUtils.isEmpty(info)){
			info="";
		}else if(info.equals("null")){
			info="";
		}
		return info;
	}
}
