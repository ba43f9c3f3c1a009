/*
 * A small stand-in for JPush's JPushInterface, written for this project. There is no push server:
 * it holds the intent actions and extras that the app's receiver reads, and setAliasAndTags keeps
 * the alias and tags in SharedPreferences and answers code 0 on the main thread.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;

public class JPushInterface {

	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
	public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";

	private JPushInterface() {
	}

	/** Usage statistics of a screen in the real SDK; nothing to do here. */
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	/** A null alias or tags leaves the kept value unchanged. */
	public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
									   final TagAliasCallback callback) {
		SharedPreferences.Editor editor = context
				.getSharedPreferences("jpush", Context.MODE_PRIVATE).edit();
		if (alias != null) {
			editor.putString("alias", alias);
		}
		if (tags != null) {
			editor.putStringSet("tags", tags);
		}
		editor.commit();
		// Always answers code 0 locally without any server, unlike JPush, whose answer comes from
		// its server and can be an error code.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.gotResult(0, alias, tags);
			}
		});
	}
}
