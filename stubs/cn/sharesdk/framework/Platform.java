/*
 * A small stand-in for ShareSDK's Platform, written for this project. No network and no client
 * app: showUser signs in to the device's local account of this platform (kept in its PlatformDb)
 * and share sends nothing; both then call the listener's onComplete on the main thread.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {

	private static final int ACTION_USER_INFOR = 8;
	private static final int ACTION_SHARE = 9;

	private final String name;
	private final PlatformDb db;
	private PlatformActionListener listener;

	protected Platform(Context context, String name) {
		this.name = name;
		this.db = new PlatformDb(context, name);
	}

	public String getName() {
		return name;
	}

	public PlatformDb getDb() {
		return db;
	}

	/** True while the platform holds a signed-in account. */
	public boolean isValid() {
		return db.getUserId() != null;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/** Chooses between the client app (SSO) and web sign-in; the stand-in uses neither. */
	public void SSOSetting(boolean disabled) {
	}

	/** Signs in (account null: the device's own account) and answers onComplete. */
	public void showUser(String account) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				db.signIn();
				if (listener != null) {
					// The result map is always empty here, while ShareSDK's showUser hands
					// onComplete the user's profile fields read from the platform.
					listener.onComplete(Platform.this, ACTION_USER_INFOR, new HashMap<String, Object>());
				}
			}
		});
	}

	public void share(ShareParams params) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
				}
			}
		});
	}

	public void removeAccount() {
		db.removeAccount();
	}

	public void removeAccount(boolean removeCookie) {
		// removeCookie is ignored in this stub; ShareSDK also clears the platform's stored web
		// cookies when it is true.
		db.removeAccount();
	}

	public static class ShareParams {

		private final HashMap<String, Object> params = new HashMap<String, Object>();

		public void setTitle(String title) {
			params.put("title", title);
		}

		public void setTitleUrl(String titleUrl) {
			params.put("titleUrl", titleUrl);
		}

		public void setText(String text) {
			params.put("text", text);
		}

		public void setImageUrl(String imageUrl) {
			params.put("imageUrl", imageUrl);
		}

		public void setSite(String site) {
			params.put("site", site);
		}

		public void setSiteUrl(String siteUrl) {
			params.put("siteUrl", siteUrl);
		}

		public void setUrl(String url) {
			params.put("url", url);
		}

		public void setShareType(int shareType) {
			params.put("shareType", shareType);
		}
	}
}
