/*
 * A small stand-in for ShareSDK's QQ platform, written for this project (see
 * cn.sharesdk.framework.Platform for what it does).
 */
package cn.sharesdk.tencent.qq;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {

	public static final String NAME = "QQ";

	public QQ(Context context) {
		super(context, NAME);
	}
}
