/*
 * Signs the user in either with a phone number and password or through a third-party account, then
 * logs the same account into the Easemob chat service. Each entry point sets the shared type code
 * (10001 phone, 10002 WeChat, 10003 Sina Weibo, 10004 QQ) and the openId, logo and nickname fields
 * before calling the private login(). That method sends them with username and password to
 * requestIml. On server success the User goes to the application manager, phone logins also save
 * their credentials, loginIM starts the chat login and the activity finishes. Third-party results
 * come back through handler, so login() runs on the thread the activity was built on.
 */
package com.quarotia.ts;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chatuidemo.db.UserDao;
import com.easemob.chatuidemo.utils.CommonUtils;
import com.quarotia.ts.core.ApplicationManager;
import com.quarotia.ts.core.Constants;
import com.quarotia.ts.domain.User;
import com.quarotia.ts.net.RequestListener;
import com.quarotia.ts.tool.CommonAdapter;
import com.quarotia.ts.tool.SPUtils;
import com.quarotia.ts.tool.T;
import com.quarotia.ts.tool.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 登陆界面
 * 
 * */
public class Login extends BaseActivity {
	private EditText edUserName, edPwd;
	private ListView lvcount;
	List<CountryName> list = new ArrayList<CountryName>();
	private Button btncouncom;
	private View contentView;
	private boolean isExit;
	private LinearLayout logincou;
	/**
	 * Third-party user id. It stays empty for phone logins and is sent with every login request.
	 */
	private String openId = "";
	private TextView tvtlog;
	/**
	 * Login type code sent to the server. login(View) and each third-party button set it before
	 * logging in, and success() checks it to decide whether to save credentials.
	 */
	private String type = "10001";
	private String logo = "";
	private String nickname = "";
	/**
	 * Number exactly as typed, without the area-code prefix that may be added to username. This is
	 * the value saved under "phone".
	 */
	private String phone;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				PlatformDb platDB = (PlatformDb) msg.obj;
				platDB.exportData();
				System.out.println("----" + platDB.getUserGender());
				System.out.println("----" + platDB.getUserIcon());
				System.out.println("----" + platDB.getUserId());
				System.out.println("----" + platDB.getUserName());
				openId = platDB.getUserId();
				SPUtils.put(Login.this, "openId", openId);
				logo = platDB.getUserIcon();
				nickname = platDB.getUserName();
				// login() sends the openId, logo and nickname copied above, together with the type
				// set by the button that started authorization.
				login();
			}
		};
	};

	/**
	 * Back action. When the activity was opened with isExit true, the whole app exits and the
	 * saved phone and password are blanked, so onResume no longer prefills them.
	 */
	public void lofan(View v) {
		if (isExit) {
			getApplicationManager().appExit();
			SPUtils.put(this, "phone", "");
			SPUtils.put(this, "pswd", "");
			finish();
		} else {
			finish();
		}

	}

	/**
	 * 忘记密码按钮事件
	 * 
	 * @param v
	 */
	public void wangjipwd(View v) {
		Intent i = new Intent(this, SeekPwd.class);
		startActivity(i);
	}

	public void Rester(View v) {
		Intent i = new Intent(this, Register.class);
		startActivity(i);
	}

	private String username = "";
	private String password = "";

	/**
	 * 登录按钮事件
	 * 
	 * @param view
	 */
	public void login(View view) {
		type = "10001";
		username = edUserName.getText().toString().trim();
		password = edPwd.getText().toString().trim();
		if (TextUtils.isEmpty(username)) {
			T.showShort(Login.this, "请输入用户名");
		} else if (TextUtils.isEmpty(password)) {
			T.showShort(Login.this, "请输入密码");
		} else {
			phone = username;
			// 非 +86 区号时把区号数字拼在用户名前面
			String zone = tvtlog.getText().toString();
			// Example: zone "+852" and typed "12345678" give username "85212345678". Zone "+86",
			// or a zone without "+", leaves the username as typed.
			if (!zone.contains("+86")) {
				if (zone.contains("+")) {
					String z = zone.replace("+", "");
					username = z + username;
				}
			}
			login();
		}
	}

	/**
	 * 登录接口
	 */
	private void login() {
		requestIml.login(username, password, openId, type, logo, nickname,
				new RequestListener<User>() {

					@Override
					public void success(User t) {

						T.showShort(Login.this, "登录成功");
						getApplicationManager().setUser(t);
						// Only phone logins save phone and password; onResume reads them back into
						// the fields next time.
						if (type.equals("10001")) {
							SPUtils.put(getApplicationContext(), "phone", phone);
							SPUtils.put(getApplicationContext(), "pswd",
									password);
						}
						// The chat login completes asynchronously, so finish() follows at once
						// without waiting for its result.
						loginIM(t.imid, t.impwd);
						finish();
					}

					@Override
					public void error(String error) {
						T.showShort(Login.this, "登录失败");
					}
				});
	}

	/**
	 * 登录环信
	 * 
	 * @param currentUsername
	 * @param currentPassword
	 */
	private void loginIM(final String currentUsername,
			final String currentPassword) {
		// 登陆前把用户名密码保存到application
		ApplicationManager.getInstance().setUserName(currentUsername);
		ApplicationManager.getInstance().setPassword(currentPassword);

		// The credentials were stored above, so they stay in the application manager even when
		// this early return skips the chat login.
		if (!CommonUtils.isNetWorkConnected(this)) {
			Toast.makeText(this, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
			return;
		}
		EMChatManager.getInstance().login(currentUsername, currentPassword,
				new EMCallBack() {// 回调
					@Override
					public void onSuccess() {
						ApplicationManager.getInstance().setUserName(
								currentUsername);
						ApplicationManager.getInstance().setPassword(
								currentPassword);
						// Records in preferences whether the chat login succeeded; onError writes
						// false to the same key.
						SPUtils.put(getApplicationContext(), Constants.IM_LOGIN, true);
						System.out.println("im 登录成功  用户名:" + currentUsername);

						// Any exception while loading groups, conversations or contacts logs out
						// of chat and returns before the nickname update below.
						try {
							// ** 第一次登录或者之前logout后再登录，加载所有本地群和回话
							// **
							// 手动加载所有群组到内存，如果群组较多，需要显示加载进度条，避免进入主页面卡顿
							EMGroupManager.getInstance().loadAllGroups();
							EMChatManager.getInstance().loadAllConversations();
							// 初始化好友列表
							initializeContacts();

						} catch (Exception e) {
							e.printStackTrace();
							// 取好友或者群聊失败，不让进入主页面
							runOnUiThread(new Runnable() {
								public void run() {
									ApplicationManager.getInstance().logout(
											null);
									Toast.makeText(
											getApplicationContext(),
											R.string.login_failure_failed,
											Toast.LENGTH_LONG).show();
								}
							});
							System.out
									.println("im 取好友或者群聊失败，不让进入主页面");

							return;
						}
						// 更新当前用户的nickname 此方法的作用是在ios离线推送时能够显示用户nick
						boolean updatenick = EMChatManager.getInstance()
								.updateCurrentUserNick(
										ApplicationManager.currentUserNick
												.trim());
						// A failed nickname update is only logged; the chat login still counts as
						// successful.
						if (!updatenick) {
							Log.e("LoginActivity",
									"update current user nick fail");
						}
					}

					@Override
					public void onProgress(int progress, String status) {
					}

					@Override
					public void onError(int code, String message) {
						System.out.println("im 登录失败  用户名:" + currentUsername);
						SPUtils.put(getApplicationContext(), Constants.IM_LOGIN, false);
					}
				});
	}

	/**
	 * 初始化好友
	 */
	private void initializeContacts() {

		// Builds the two fixed entries shown in the contact list and writes them with UserDao.
		// They are keyed by username, so each appears once; no real contacts are added here.
		Map<String, com.easemob.chatuidemo.domain.User> userlist = new HashMap<String, com.easemob.chatuidemo.domain.User>();
		// 添加user"申请与通知"
		com.easemob.chatuidemo.domain.User newFriends = new com.easemob.chatuidemo.domain.User();
		newFriends.setUsername("item_new_friends");
		String strChat = getResources().getString(R.string.Application_and_notify);
		newFriends.setNick(strChat);
		userlist.put("item_new_friends", newFriends);
		// 添加"群聊"
		com.easemob.chatuidemo.domain.User groupUser = new com.easemob.chatuidemo.domain.User();
		String strGroup = getResources().getString(R.string.group_chat);
		groupUser.setUsername("item_groups");
		groupUser.setNick(strGroup);
		groupUser.setHeader("");
		userlist.put("item_groups", groupUser);
		// 存入db
		UserDao dao = new UserDao(Login.this);
		List<com.easemob.chatuidemo.domain.User> users = new ArrayList<com.easemob.chatuidemo.domain.User>(userlist.values());
		dao.saveContactList(users);
	}

	@Override
	protected int initLayout() {
		return R.layout.activity_login;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		// The country-picker view is inflated once and reused by every popup. lvcount and
		// btncouncom live inside it, not in the activity layout.
		contentView = LayoutInflater.from(this).inflate(R.layout.country, null);
		edUserName = (EditText) findViewById(R.id.edUserName);// 用户名
		edPwd = (EditText) findViewById(R.id.edPwd);// 密码
		tvtlog = (TextView) findViewById(R.id.tvtlog);// 号码前面加号
		lvcount = (ListView) contentView.findViewById(R.id.lvcount);// 国家码
		btncouncom = (Button) contentView.findViewById(R.id.btncouncom);
		logincou = (LinearLayout) findViewById(R.id.logincou); // 点击
		// Set by the caller. When true, back and lofan exit the whole app and clear saved
		// credentials, and login2other removes stored third-party authorization.
		isExit = getIntent().getBooleanExtra("isExit", false);
		String arr[] = getResources().getStringArray(R.array.councitys);	
		for(int i=0;i<arr.length;i++){
			// Each entry must have the form name,number; an entry without a comma throws on
			// strArr[1].
			String  strArr[] =arr[i].split(",");
			String counName=strArr[0];
			String  numBer=strArr[1];
			CountryName country=new CountryName();
			country.counname=counName;
			country.counnum=numBer;
			list.add(country);
		}
		
		lvcount.setAdapter(new CommonAdapter<CountryName>(this,
				list,
				R.layout.item_country) {

			@Override
			public void convert(ViewHolder holder, CountryName t) {
				TextView textView = holder.getView(R.id.tvCountry);
				textView.setText(t.counname);
			}
		});
		logincou.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// A new popup is built on each tap around the shared contentView. The window dims
				// to half opacity while it shows and returns to full opacity on dismiss.
				final PopupWindow pw = new PopupWindow(contentView,
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
						true);
				pw.setFocusable(true);
				pw.setBackgroundDrawable(new BitmapDrawable());
				backgroundAlpha(0.5f);
				pw.showAtLocation(v, Gravity.CENTER, 0, 0);
				pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						backgroundAlpha(1);
					}
				});
				// Rebound on every open so the button dismisses the popup just created rather than
				// an earlier one.
				btncouncom.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						pw.dismiss();
					}
				});
			}

			// Changes the alpha of the whole activity window, which dims everything behind the
			// popup.
			private void backgroundAlpha(float f) {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = f;
				getWindow().setAttributes(lp);
			}

		});
	}

	@Override
	protected void initDatas() {

	}

	@Override
	protected void initEvent() {
		lvcount.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Picking a country only updates the prefix text that login(View) reads; the popup
				// is not dismissed here.
				CountryName cn = list.get(position);
				tvtlog.setText("+" + cn.counnum);
			}
		});

	}

	/**
	 * 微信登陆
	 * 
	 * @param view
	 */

	public void weixiLogin(View view) {
		type = "10002";
		login2other(Wechat.NAME);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Prefills the form each time the activity comes back, so values blanked by lofan or the
		// back key show up empty.
		String username = (String) SPUtils.get(this, "phone", "");
		String password = (String) SPUtils.get(this, "pswd", "");
		edUserName.setText(username);
		edPwd.setText(password);
		// Falls back to "+86" when no area code is stored, which leaves usernames unprefixed.
		String areaCode = (String) SPUtils.get(getApplicationContext(),
				"areacode", "+86");
		tvtlog.setText(areaCode);
	}

	/**
	 * QQ登陆
	 * 
	 * @param view
	 */
	public void qqLogin(View view) {
		type = "10004";
		login2other(QQ.NAME);
	}

	/**
	 * 新浪微博登陆
	 * 
	 * @param view
	 */
	public void sinaLogin(View view) {
		type = "10003";
		login2other(SinaWeibo.NAME);
	}

	/**
	 * 第三方登陆
	 * 
	 * @param loginName
	 */
	public void login2other(String loginName) {
		Platform plat = ShareSDK.getPlatform(this, loginName);
		authorize(plat);
		// With isExit set, the stored authorization is removed right after authorize has started.
		if (isExit) {
			plat.removeAccount(); // 清除第三方授权数据
		}
	}

	private void authorize(final Platform plat) {
		if (plat == null) {
			return;
		}
		// A valid authorization with a known user id skips the third-party screens and logs in at
		// once. logo and nickname then keep whatever values the fields already hold.
		if (plat.isValid()) {
			String userId = plat.getDb().getUserId();
			if (userId != null) {
				System.out.println("name  " + plat.getName() + "userid  "
						+ userId);
				openId = userId;
				SPUtils.put(this, "openId", userId);
				login();
				return;
			}
		}
		plat.setPlatformActionListener(new PlatformActionListener() {
			public void onError(Platform platform, int action, Throwable t) {
				System.out.println("login ... onError " + t.toString());
			}

			@Override
			public void onComplete(Platform platform, int arg1,
					HashMap<String, Object> res) {
				// Reads the database from plat rather than from the platform argument. It is
				// passed to handler with what 0, the only value handleMessage acts on.
				PlatformDb platDB = plat.getDb();// 获取平台数据DB
				platDB.exportData();
				System.out.println("----" + platDB.getUserGender());
				System.out.println("----" + platDB.getUserIcon());
				System.out.println("----" + platDB.getUserId());
				System.out.println("----" + platDB.getUserName());
				System.out.println("----" + plat.getName());
				// 交给主线程继续登录
				Message msg = new Message();
				msg.obj = platDB;
				msg.what = 0;
				handler.sendMessage(msg);
				System.out.println("login ... onComplete ");
			}

			@Override
			public void onCancel(Platform platform, int action) {
				System.out.println("login ... onCancel " + action);
				// Clearing the account after a cancel makes the next attempt start a fresh
				// authorization.
				plat.removeAccount(); // 清除第三方授权数据
			}
		});
		plat.SSOSetting(true); // 设置false表示使用SSO授权方式
		// Asks the platform for the current user's profile, authorizing first when needed. The
		// outcome arrives in one of the listener methods above.
		plat.showUser(null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Same exit path as lofan. super.onKeyDown still runs afterwards, and without isExit the
		// back key behaves normally.
		if (keyCode == KeyEvent.KEYCODE_BACK && isExit) {
			getApplicationManager().appExit();
			SPUtils.put(this, "phone", "");
			SPUtils.put(this, "pswd", "");
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
