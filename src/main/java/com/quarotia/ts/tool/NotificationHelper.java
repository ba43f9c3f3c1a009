/*
 * Builds and posts an ongoing download notification whose custom layout holds a text line and a
 * progress bar that starts at 0 of 100. A single shared instance keeps the NotificationManager.
 * showNotification must run first, because it fetches and stores the manager that getManager later
 * returns. Callers then change the returned notification's contentView and post it again under the
 * same id.
 */
package com.quarotia.ts.tool;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.widget.RemoteViews;

import com.quarotia.ts.R;

/**
 * 状态栏通知 (下载进度).
 */
public class NotificationHelper {
	private static final String CHANNEL_ID = "download";
	private static final NotificationHelper INSTANCE = new NotificationHelper();

	private NotificationManager manager;

	private NotificationHelper() {
	}

	public static NotificationHelper getInstance() {
		return INSTANCE;
	}

	/** 通知管理器, showNotification 之前为 null */
	public NotificationManager getManager() {
		return manager;
	}

	/**
	 * 显示一条自定义布局(标题文字 + 进度条)的通知并返回它, 以便调用者更新 contentView 后再次 notify.
	 */
	@SuppressWarnings("deprecation")
	public Notification showNotification(Context context, String title,
			String text, PendingIntent contentIntent, int id) {
		manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// Android O and later require a channel, so each call registers the "download" channel
		// with the title as its name and low importance.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					title, NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		RemoteViews views = new RemoteViews(context.getPackageName(),
				R.layout.notification_download);
		views.setTextViewText(R.id.tv_custom_content, text);
		views.setProgressBar(R.id.downloadProgress, 100, 0, false);
		builder.setSmallIcon(android.R.drawable.stat_sys_download)
				.setContentTitle(title).setContentText(text).setTicker(text)
				.setOngoing(true).setContent(views).setContentIntent(contentIntent);
		Notification notification = builder.build();
		// Also assigned directly, so the returned object's contentView is the very RemoteViews
		// instance the caller updates before notifying again.
		notification.contentView = views;
		manager.notify(id, notification);
		return notification;
	}
}
