/*
 * Holds app-wide state for the process: the logged-in user, the order being booked, the IM
 * credentials and contacts, and the screens to close on exit. onCreate publishes the singleton and
 * initialises the image loader and the IM SDK before any screen starts. logout ends only the IM
 * session. appExit closes the screens, calls logout, and then drops the user and the order.
 */
package com.quarotia.ts.core;

import android.app.Activity;
import android.app.Application;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.quarotia.ts.domain.OrderDetail;
import com.quarotia.ts.domain.User;
import com.quarotia.ts.tool.SPUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The application: holds the logged-in user, the order being booked, the IM login and the open
 * screens, and sets up the image loader and the IM before any screen runs.
 */
public class ApplicationManager extends Application {

	/**
	 * Set in onCreate, which runs before any screen, so both static getters return this object
	 * from then on.
	 */
	private static ApplicationManager instance;

	/** The logged-in user's nickname for the IM. */
	public static String currentUserNick = "";

	private User user;
	private OrderDetail orderDetail;
	private String userName;
	private String password;
	private Map<String, com.easemob.chatuidemo.domain.User> contactList;
	/**
	 * Screens added here stay referenced until appExit closes them.
	 */
	private final List<Activity> activities = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// The image loader must be set up before any displayImage call, such as the ones in
		// ImageHelper and MessageActivity.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		EMChat.getInstance().init(this);
	}

	public static ApplicationManager getApplicationManager() {
		return instance;
	}

	public static ApplicationManager getInstance() {
		return instance;
	}

	/** The logged-in user, null when logged out. */
	public User getLoginUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public OrderDetail getOrderDetail() {
		return orderDetail;
	}

	public void setOrderDetail(OrderDetail orderDetail) {
		this.orderDetail = orderDetail;
	}

	/** IM user name (imid). */
	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	/** IM password. */
	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setContactList(Map<String, com.easemob.chatuidemo.domain.User> contactList) {
		this.contactList = contactList;
	}

	/** Logs out of the IM; callback may be null. */
	public void logout(EMCallBack callback) {
		// Forgets the cached contacts and saves the logged-out flag in preferences before the SDK
		// logout, which reports to the callback.
		contactList = null;
		SPUtils.put(this, Constants.IM_LOGIN, false);
		EMChatManager.getInstance().logout(callback);
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	/** Closes every added screen, logs out of the IM and forgets the user and the order. */
	public void appExit() {
		for (Activity activity : activities) {
			activity.finish();
		}
		// Clearing after finishing drops the references so the closed screens can be collected.
		activities.clear();
		logout(null);
		// Cleared after logout, so getLoginUser returns null once the app has exited.
		user = null;
		orderDetail = null;
	}
}
