/*
 * A small stand-in for ShareSDK's WeChat platform, written for this project (see
 * cn.sharesdk.framework.Platform for what it does).
 */
package cn.sharesdk.wechat.friends;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {

	public static final String NAME = "Wechat";

	public Wechat(Context context) {
		super(context, NAME);
	}
}
