/*
 * Presents a menu of twenty destinations. Each handler starts Goodthings with an int extra "type"
 * from 1 to 20, and Goodthings uses that number to pick the title and page to show. The handlers
 * are public void methods that take a View, the signature Android requires for methods named in a
 * layout's onClick attribute. Each tap starts a new Goodthings instance.
 */
package com.quarotia.ts;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

public class Gocouneat extends BaseActivity {
	private WebView webview1;

	@Override
	protected int initLayout() {
		return R.layout.activity_gocouneat;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {

	}

	@Override
	protected void initDatas() {

	}

	@Override
	protected void initEvent() {

	}

	/**
	 * Closes this menu and returns to the launching screen.
	 */
	public void gowebfan(View v) {
		finish();
	}

	/**
	 * Type 1 is the first case in Goodthings' switch. Each handler below uses the next number, so
	 * the order here must stay aligned with those cases.
	 */
	public void aodaly(View v) {
		Intent intent = new Intent(this, Goodthings.class);
		intent.putExtra("type", 1);
		startActivity(intent);
	}

	public void deguo(View v) {
		Intent intent = new Intent(this, Goodthings.class);
		intent.putExtra("type", 2);
		startActivity(intent);
	}

	public void faguo(View v) {
		Intent intent = new Intent(this, Goodthings.class);
		intent.putExtra("type", 3);
		startActivity(intent);
	}

	public void helan(View v) {
		Intent intent = new Intent(this, Goodthings.class);
		intent.putExtra("type", 4);
		startActivity(intent);
	}

	public void jianada(View v) {
		Intent intent = new Intent(this, Goodthings.class);
		intent.putExtra("type", 5);
		startActivity(intent);
	}

	/**
	 * The number passed, not the method name, decides which page Goodthings loads; here 6 selects
	 * its sixth case.
	 */
	public void maerdf(View v) {
		Intent intent = new Intent(this, Goodthings.class);
		intent.putExtra("type", 6);
		startActivity(intent);
	}

	public void malaixy(View v) {
		Intent intent = new Intent(this, Goodthings.class);
		intent.putExtra("type", 7);
		startActivity(intent);
	}

	public void meiguo(View v) {
		Intent intent = new Intent(this, Goodthings.class);
		intent.putExtra("type", 8);
		startActivity(intent);
	}

	public void ruishi(View v) {
		Intent intent = new Intent(this, Goodthings.class);
		intent.putExtra("type", 9);
		startActivity(intent);
	}

	public void xibany(View v) {
		Intent intent = new Intent(this, Goodthings.class);
		intent.putExtra("type", 10);
		startActivity(intent);
	}

	public void yidali(View v) {
		Intent intent = new Intent(this, Goodthings.class);
		intent.putExtra("type", 11);
		startActivity(intent);
	}

	public void yinguo(View v) {
		Intent intent = new Intent(this, Goodthings.class);
		intent.putExtra("type", 12);
		startActivity(intent);
	}

	public void hanguo(View v) {
		Intent intent = new Intent(this, Goodthings.class);
		intent.putExtra("type", 13);
		startActivity(intent);
	}

	public void riben(View v) {
		Intent intent = new Intent(this, Goodthings.class);
		intent.putExtra("type", 14);
		startActivity(intent);
	}

	/**
	 * Type 15; changing a number here without changing the matching case in Goodthings would open
	 * a different page.
	 */
	public void taiguo(View v) {
		Intent intent = new Intent(this, Goodthings.class);
		intent.putExtra("type", 15);
		startActivity(intent);
	}

	public void hongkong(View v) {
		Intent intent = new Intent(this, Goodthings.class);
		intent.putExtra("type", 16);
		startActivity(intent);
	}

	public void xinjiapo(View v) {
		Intent intent = new Intent(this, Goodthings.class);
		intent.putExtra("type", 17);
		startActivity(intent);
	}

	public void yindunxy(View v) {
		Intent intent = new Intent(this, Goodthings.class);
		intent.putExtra("type", 18);
		startActivity(intent);
	}

	public void xinxilan(View v) {
		Intent intent = new Intent(this, Goodthings.class);
		intent.putExtra("type", 19);
		startActivity(intent);
	}

	/**
	 * 20 is the highest case Goodthings handles. Any number outside 1–20 would reach its default
	 * branch and show an empty WebView.
	 */
	public void feiji(View v) {
		Intent intent = new Intent(this, Goodthings.class);
		intent.putExtra("type", 20);
		startActivity(intent);
	}
}
