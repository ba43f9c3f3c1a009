/*
 * A small stand-in for ShareSDK, written for this project. There is no network: a platform signs
 * in to a stable local account of this device and shares without sending anything (see Platform).
 */
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {

	private static Context context;

	private ShareSDK() {
	}

	public static void initSDK(Context context) {
		ShareSDK.context = context.getApplicationContext();
	}

	public static Platform getPlatform(Context context, String name) {
		initSDK(context);
		return getPlatform(name);
	}

	/** Needs initSDK (or getPlatform(Context, String)) first; null for an unknown name. */
	public static Platform getPlatform(String name) {
		if (Wechat.NAME.equals(name)) {
			return new Wechat(context);
		} else if (WechatMoments.NAME.equals(name)) {
			return new WechatMoments(context);
		} else if (SinaWeibo.NAME.equals(name)) {
			return new SinaWeibo(context);
		} else if (QQ.NAME.equals(name)) {
			return new QQ(context);
		} else if (QZone.NAME.equals(name)) {
			return new QZone(context);
		}
		return null;
	}
}
