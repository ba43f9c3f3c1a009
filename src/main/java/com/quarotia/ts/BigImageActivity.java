/*
 * Full-screen image viewer: initViews reads the "url" extra and loads it into a PhotoView with the
 * base class's placeholder options.
 */
package com.quarotia.ts;

import android.os.Bundle;
import android.text.TextUtils;

import com.easemob.chatuidemo.widget.photoview.PhotoView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class BigImageActivity extends BaseActivity{
	private PhotoView image;
	
	@Override
	protected int initLayout() {
		return R.layout.activity_big_image;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		image=(PhotoView) findViewById(R.id.image);
		String url=getIntent().getStringExtra("url");
		// With a missing or empty "url" extra nothing is loaded, and the view stays as laid out.
		if(!TextUtils.isEmpty(url)){
			ImageLoader.getInstance().displayImage(url, image, displayImageOptions);
		}
	}

	@Override
	protected void initDatas() {
		

	}

	@Override
	protected void initEvent() {
		

	}

}
