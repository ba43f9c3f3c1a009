/*
 * Shared configuration: the server base URL, preference keys, a storage path and upload folder
 * names, plus two helpers that build request URLs from the base URL.
 */
package com.quarotia.ts.core;

import android.content.Context;
import android.text.TextUtils;

import com.quarotia.ts.tool.SDCardUtils;
import com.quarotia.ts.tool.SPUtils;

public class Constants {

	/**
	 * Read once, when the class loads, from the ts.server.url system property, falling back to the
	 * built-in default; that default ends with a slash, so paths passed to the helpers should not
	 * start with one.
	 */
	public static final String HEAD_URL = System.getProperty("ts.server.url", "http://api.tour.example/ts/");

	public static final String JSESSIONID = "jsessionid";
	public static final String USERID = "userid";

	public static final String LAT = "latitude";
	public static final String LNG = "longitude";

	public static final String AREACODE = "areacode";

	public static final String CHARSET = "utf-8";
	
	//开关参数
	public static final String IM_LOGIN="imLogin";
	// 文件路径
	public static final String SAVE_PATH = SDCardUtils.getSDCardPath();
	
	/* 公钥 */
	public static final String PUBLIC_KEY_STR = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCDTA1rwquRj5w8Oo5vOVpt65OUntPbpHKJorg61Zd+qb2oD8Tzf1fPK2gUdfQulSRYYeZSZSV3QERuclNthL2FBC07IvtN1m+ZJNi4txrOMJ4evKL5kO6QGtWsl3k9gJtRscPYhA/R6yNkgHVTTjlBiMmuXXeh0HNn1KG4xBpJyQIDAQAB";

	/* 7牛地址 */
	public static final String QINIU = "http://cdn.tour.example/@";

	//图片
	public static final String IDENTIFICATION = "/identification/";
	//导游照片
	public static final String USERPHOTO = "/userPhoto/";
	//导游头像
	public static final String USERLOGO = "/userLogo/";
	//导游服务
	public static final String DUIDESERVERSETTING = "/guideServerSetting/";
	
	
	
	// 手机号
	public static final String PHONE = "phone";
	// 用户类型
	public static final String USER_TYPE = "type";
	// 登录方式
	public static final String LOGIN_TYPE = "loginType";
	// 第三方id
	public static final String OPENID = "openId";

	// 导游id
	public static final String DUIDEID = "guideId";
	/**
	 * 密码
	 */
	public static final String PSWD = "pswd";

	/**
	 * Throws even on reflective creation, because the class only holds static members.
	 */
	private Constants() {
		throw new UnsupportedOperationException("不能初始化");
	}

	public static String getServerRequestPath(Context mContext, String str) {
		// Reads the stored session id through SPUtils under the JSESSIONID key, with an empty
		// string as the default when nothing is stored.
		String jsessionid = (String) SPUtils.get(mContext,
				Constants.JSESSIONID, "");
		// An empty or null value is replaced by a fixed literal, so the built URL always has a
		// non-empty session segment.
		if (TextUtils.isEmpty(jsessionid)) {
			jsessionid = "abcd";
		}
		// Example: str "user/login" with the stored session "X1" gives HEAD_URL +
		// "user/login;jsessionid=X1".
		return HEAD_URL + str + ";jsessionid=" + jsessionid;
	}

	/**
	 * Plain concatenation with no session segment; str is appended unchanged.
	 */
	public static String getServerPath(String str) {
		return HEAD_URL + str;
	}

}
