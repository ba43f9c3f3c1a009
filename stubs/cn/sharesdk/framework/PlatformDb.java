/*
 * A small stand-in for ShareSDK's PlatformDb, written for this project: the signed-in account of
 * one platform, kept in SharedPreferences. The account id is the platform name and an id made once
 * for this install, so signing in again gives the same account. The stand-in has no profile, so
 * name, icon and gender are empty.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import java.util.UUID;

public class PlatformDb {

	private final String platformName;
	private final SharedPreferences device;
	private final SharedPreferences account;

	PlatformDb(Context context, String platformName) {
		this.platformName = platformName;
		this.device = context.getSharedPreferences("sharesdk", Context.MODE_PRIVATE);
		this.account = context.getSharedPreferences("sharesdk_" + platformName, Context.MODE_PRIVATE);
	}

	void signIn() {
		String deviceId = device.getString("deviceId", null);
		if (deviceId == null) {
			deviceId = UUID.randomUUID().toString().replace("-", "");
			device.edit().putString("deviceId", deviceId).commit();
		}
		account.edit().putString("userID", platformName + "_" + deviceId).commit();
	}

	void removeAccount() {
		account.edit().clear().commit();
	}

	/** The account as JSON text. */
	public String exportData() {
		return new JSONObject(account.getAll()).toString();
	}

	/** Null when not signed in. */
	public String getUserId() {
		return account.getString("userID", null);
	}

	public String getUserName() {
		return "";
	}

	public String getUserIcon() {
		return "";
	}

	public String getUserGender() {
		return "";
	}
}
