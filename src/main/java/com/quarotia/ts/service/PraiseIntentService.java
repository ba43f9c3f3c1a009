/*
 * Runs one-off background requests on the IntentService worker thread, chosen by the "types"
 * extra. Type 0 praises a photo, and type 1 reports the newest last-known device location after
 * saving it in preferences. lastKnownLocation picks the freshest fix among the enabled providers.
 */
package com.quarotia.ts.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.quarotia.ts.core.Constants;
import com.quarotia.ts.net.RequestIml;
import com.quarotia.ts.net.RequestListener;
import com.quarotia.ts.tool.SPUtils;

/**
 * 后台请求: "types"=0 给照片点赞 (extras "picid", "praiseCount");
 * "types"=1 上报设备最近位置并保存到 Constants.LAT / Constants.LNG.
 */
public class PraiseIntentService extends IntentService {

	public PraiseIntentService() {
		super("PraiseIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Returns without work when the system delivers a null intent.
		if (intent == null) {
			return;
		}
		RequestIml requestIml = new RequestIml(getApplicationContext());
		RequestListener<Boolean> listener = new RequestListener<Boolean>() {
			@Override
			public void success(Boolean data) {
			}

			@Override
			public void error(String result) {
			}
		};
		// A missing "types" extra counts as 0, the praise request.
		switch (intent.getIntExtra("types", 0)) {
		case 0:
			requestIml.praisePic(intent.getStringExtra("picid"),
					intent.getIntExtra("praiseCount", 1), listener);
			break;
		case 1:
			Location location = lastKnownLocation();
			// Without any known fix, nothing is saved or sent.
			if (location != null) {
				String lat = String.valueOf(location.getLatitude());
				String lng = String.valueOf(location.getLongitude());
				SPUtils.put(this, Constants.LAT, lat);
				SPUtils.put(this, Constants.LNG, lng);
				// updateRealCoord takes longitude before latitude.
				requestIml.updateRealCoord(lng, lat, listener);
			}
			break;
		default:
			break;
		}
	}

	/** 已启用的定位方式中最新的一次位置, 没有时为 null */
	private Location lastKnownLocation() {
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		// Without location permission, a SecurityException ends the scan. The method then returns
		// whatever was found before the exception, or null.
		try {
			// Only enabled providers are asked.
			for (String provider : lm.getProviders(true)) {
				Location l = lm.getLastKnownLocation(provider);
				// Keeps the newest fix; for example, a network fix from 1 minute ago beats a GPS
				// fix from 10 minutes ago.
				if (l != null && (best == null || l.getTime() > best.getTime())) {
					best = l;
				}
			}
		} catch (SecurityException e) {
			// 未授予定位权限
		}
		return best;
	}
}
