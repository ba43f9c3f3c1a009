/*
 * A small stand-in for ShareSDK's Sina Weibo platform, written for this project (see
 * cn.sharesdk.framework.Platform for what it does).
 */
package cn.sharesdk.sina.weibo;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {

	public static final String NAME = "SinaWeibo";

	public SinaWeibo(Context context) {
		super(context, NAME);
	}
}
