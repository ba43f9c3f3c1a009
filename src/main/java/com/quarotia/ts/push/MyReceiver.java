/*
 * Handles push broadcasts. A custom message is forwarded as an in-app broadcast, but only while
 * MainActivity is in front. Tapping a notification whose JSON extras carry an order number opens
 * that order's detail screen. Every other action is ignored.
 */
package com.quarotia.ts.push;

import org.json.JSONException;
import org.json.JSONObject;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.quarotia.ts.MainActivity;
import com.quarotia.ts.Paidorder2;
import com.quarotia.ts.domain.PushMessage;
import com.quarotia.ts.tool.beans.BeanUtils;

/**
 * 极光推送接收器: 点开订单通知时打开订单详情; 自定义消息在主页前台时转给主页.
 */
public class MyReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// A broadcast with no extras carries nothing to act on.
		if (bundle == null) {
			return;
		}
		String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
		if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			// Messages that arrive while MainActivity is not in front are dropped.
			if (MainActivity.isForeground) {
				Intent msgIntent = new Intent(MainActivity.MESSAGE_RECEIVED_ACTION);
				// Restricting the package keeps the forwarded broadcast inside this app.
				msgIntent.setPackage(context.getPackageName());
				msgIntent.putExtra(MainActivity.KEY_MESSAGE,
						bundle.getString(JPushInterface.EXTRA_MESSAGE));
				if (!ExampleUtil.isEmpty(extras)) {
					msgIntent.putExtra(MainActivity.KEY_EXTRAS, extras);
				}
				context.sendBroadcast(msgIntent);
			}
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())
				&& !ExampleUtil.isEmpty(extras)) {
			PushMessage message;
			try {
				// Extras that are not valid JSON end handling silently.
				message = BeanUtils.json2Bean(PushMessage.class, new JSONObject(extras));
			} catch (JSONException e) {
				return;
			}
			// 订单通知: 按订单号打开订单详情
			if (!ExampleUtil.isEmpty(message.orderNo)) {
				Intent i = new Intent(context, Paidorder2.class);
				i.putExtra("notifition", true);
				i.putExtra("orderNo", message.orderNo);
				// NEW_TASK is needed to start a screen from a receiver's context. CLEAR_TOP reuses
				// an existing Paidorder2 in the task and closes the screens above it.
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(i);
			}
		}
	}
}
