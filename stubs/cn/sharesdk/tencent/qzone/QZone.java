/*
 * A small stand-in for ShareSDK's QZone platform, written for this project (see
 * cn.sharesdk.framework.Platform for what it does).
 */
package cn.sharesdk.tencent.qzone;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class QZone extends Platform {

	public static final String NAME = "QZone";

	public QZone(Context context) {
		super(context, NAME);
	}
}
