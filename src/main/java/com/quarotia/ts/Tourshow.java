/*
 * Shows one published item passed in as the serialized showList extra: profile text, a logo, a
 * strip of thumbnails parsed from its JSON picture list, and a large image that steps through
 * photos fetched separately by requestIml.getList. The index field selects the large image's
 * photo. Both left and right move it, and every display takes it modulo the photo count, so it
 * stays in range even while photos are still loading. If the picture list cannot be parsed, the
 * strip falls back to three bundled images. call opens Looktour for the item's userId.
 */
package com.quarotia.ts;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarotia.ts.domain.PhotoList;
import com.quarotia.ts.domain.ShowList;
import com.quarotia.ts.net.RequestListener;
import com.quarotia.ts.tool.ImageHelper;
import com.quarotia.ts.tool.ScreenUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class Tourshow extends BaseActivity {

	private ShowList showList;
	private ImageView iv;
	private TextView tvname;
	private TextView tvSignature;
	private TextView tvHeight;
	private TextView tvWeight;
	private TextView tvAge;
	private TextView tvTime;
	private TextView tvshowContent;
	private ImageView ivIcon;
	private LinearLayout layoutBottomPic;
	/**
	 * Position of the large image in photoLists; it can grow past the list size because every read
	 * reduces it modulo the size.
	 */
	private int index=0;
	private List<PhotoList> photoLists = new ArrayList<PhotoList>();
	private String phone;

	@Override
	protected int initLayout() {
		return R.layout.activity_tourshow;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		iv=(ImageView) findViewById(R.id.ing);
		tvSignature = (TextView) findViewById(R.id.tvSignature);
		tvHeight = (TextView) findViewById(R.id.tvHeight);
		tvWeight = (TextView) findViewById(R.id.tvWeight);
		tvAge = (TextView) findViewById(R.id.tvAge);
		tvTime = (TextView) findViewById(R.id.tvTime);
		tvshowContent = (TextView) findViewById(R.id.tvshowContent);
		ivIcon = (ImageView) findViewById(R.id.ivIcon);
		layoutBottomPic = (LinearLayout) findViewById(R.id.layoutBottomPic);
		tvname = (TextView) findViewById(R.id.tvname);
		
	}
	public void left(View v){
		// Stepping left from 0 wraps to the last photo. On an empty list it stays 0, so the
		// index is never negative when the photos arrive.
		if(index==0){
			index=Math.max(photoLists.size()-1,0);
		}else{
			index--;
		}
		if(photoLists.size()>0){
			ImageHelper.cacheImage(this,iv,photoLists.get(index%photoLists.size()).photo);
		}
		
	}

	public void right(View v){
		// The index grows without bound; with 3 photos, index 4 shows photo 4 % 3 = 1.
		index++;
		if(photoLists.size()>0){
			ImageHelper.cacheImage(this,iv,photoLists.get(index%photoLists.size()).photo);
		}
	}
	/**
	 * 初始化默认图片
	 */
	private int[] initImages = new int[] {R.drawable.goo1s, R.drawable.goo2s, R.drawable.goo3s };
	
	@Override
	protected void initDatas() {
		// The activity must be started with a ShowList stored under the key showList.
		showList=(ShowList) getIntent().getSerializableExtra("showList");
		tvname.setText(isEmpty(showList.nickname));
		tvSignature.setText(showList.signature);
		tvHeight.setText("Height:"+showList.height);
		tvWeight.setText("Weight:"+showList.weight);
		tvAge.setText("Age:"+showList.age);
		tvTime.setText(showList.publishTime);
		tvshowContent.setText(showList.showContent);
		ImageLoader.getInstance().displayImage(showList.logo, ivIcon);
		try {
			// showPicList must be the text of a JSON array; the string form of each element is
			// used as an image URI.
			JSONArray array=new JSONArray(showList.showPicList);
			ImageView ivPic=null;
			for(int i=0;i<array.length();i++){
				View layoutPic=LayoutInflater.from(this).inflate(R.layout.item_imageview, null);
				ivPic=(ImageView) layoutPic.findViewById(R.id.ivSear);
				ViewGroup.LayoutParams layoutParams = ivPic.getLayoutParams();
				int screenWidth = ScreenUtils.getScreenWidth(this);
				// Three thumbnails fit across the screen width, each reduced by 50: a width of
				// 1080 gives 1080 / 3 - 50 = 310, a 310 by 310 square.
				int width=(screenWidth /3)-50;
				layoutParams.height=width;
				layoutParams.width=width;
				ImageLoader.getInstance().displayImage(array.get(i).toString(),ivPic,displayImageOptions);
				layoutBottomPic.addView(layoutPic);	
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// When the picture list cannot be parsed, the strip shows the default images instead.
			setInitImage();
		}
		// Photos for the large image come from a separate request keyed by the item's userId; on
		// error photoLists stays empty, so left and right show nothing.
		requestIml.getList(showList.userId, 2, new RequestListener<List<PhotoList>>() {

			@Override
			public void success(List<PhotoList> t) {
				// Photos are appended, and index may have moved on before they arrived, so it is
				// taken modulo the size as in left and right.
				for (PhotoList pl : t) {
					photoLists.add(pl);
				}
				if(photoLists.size()>0){
					ImageHelper.cacheImage(getApplicationContext(),iv,photoLists.get(index%photoLists.size()).photo);
				}
			}

			@Override
			public void error(String error) {

			}
		});

	
	}
	/**
	 * Replaces the thumbnail strip with the bundled drawables, which are set as view backgrounds
	 * rather than loaded through ImageLoader.
	 */
	private void setInitImage() {
		layoutBottomPic.removeAllViews();
		for (int i = 0; i < initImages.length; i++) {
			View view = LayoutInflater.from(this).inflate(R.layout.item_imageview, null);
			ImageView ivPic = (ImageView) view.findViewById(R.id.ivSear);
			ivPic.setBackgroundResource(initImages[i]);
			layoutBottomPic.addView(view);
		}		
	}

	@Override
	protected void initEvent() {
	}
	
	//联系导游
	public void call(View view){
		// Does nothing until initDatas has set showList.
		if(showList!=null){
			Intent i=new Intent(this, Looktour.class);
			i.putExtra("guideId", showList.userId);
			startActivity(i);
		}
	}
	
	
}
