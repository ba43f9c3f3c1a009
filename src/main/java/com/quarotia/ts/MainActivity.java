/*
 * Drives the app's home screen. It logs in with stored credentials and then signs into the chat
 * SDK, loads a rotating banner and a paged list of ShowList entries, and lets the user flip
 * between a tourist view and a landlord view whose profile data comes from guideInfo. State lives
 * in fields shared by request callbacks and click handlers: currentPage, showList and picListType
 * steer the list and banner, while identityAuth, serviceSet, serviceindent and guideId, filled by
 * initBanYou, gate yulan. SPUtils preferences carry the login data, the current mode under "type",
 * the chat login flag and the one-time guide overlays across launches. Two broadcast receivers
 * registered in initViews and released in onDestroy show push messages as toasts and keep the
 * unread badge current. The side-menu handlers reset the menu icons, highlight their own entry and
 * open a screen, sending users who are not logged in, or who have no stored phone, to the login or
 * phone-binding screens.
 */
package com.quarotia.ts;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.bluemor.reddotface.view.DragLayout;
import com.bluemor.reddotface.view.DragLayout.DragListener;
import com.bluemor.reddotface.view.DragLayout.Status;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroupManager;
import com.easemob.chatuidemo.db.UserDao;
import com.easemob.chatuidemo.domain.User;
import com.easemob.chatuidemo.utils.CommonUtils;
import com.quarotia.ts.adapter.ViewPagerAdapter;
import com.quarotia.ts.core.ApplicationManager;
import com.quarotia.ts.core.Constants;
import com.quarotia.ts.domain.GuideInfo;
import com.quarotia.ts.domain.GuideShow;
import com.quarotia.ts.domain.ShowList;
import com.quarotia.ts.net.DownloadListener;
import com.quarotia.ts.net.RequestIml;
import com.quarotia.ts.net.RequestListener;
import com.quarotia.ts.net.XutilsRequest;
import com.quarotia.ts.push.ExampleUtil;
import com.quarotia.ts.service.PraiseIntentService;
import com.quarotia.ts.tool.AllHistoryIMUserName;
import com.quarotia.ts.tool.AppUtils;
import com.quarotia.ts.tool.CommonAdapter;
import com.quarotia.ts.tool.ImageHelper;
import com.quarotia.ts.tool.NotificationHelper;
import com.quarotia.ts.tool.SPUtils;
import com.quarotia.ts.tool.T;
import com.quarotia.ts.tool.ViewHolder;
import com.quarotia.ts.ui.AutoScrollViewPager;
import com.quarotia.ts.ui.MyListView;
import com.quarotia.ts.ui.Rotate3dAnimation;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends BaseActivity {

	private DragLayout dl;
	private ViewPagerAdapter adapter;
	private AutoScrollViewPager viewpager;
	private LinearLayout layoutBanYou;
	private TextView tvUserType;
	private ImageView ivScore, ivLevel, iv2, iv3, iv4, iv5,iv6,iv7, i1, fa, fengsi,
			ivAttention, we, frient, ban, iban;
	private TextView yan;
	private LinearLayout layoutCount, layoutImage;
	private TextView tvfavCount, tvpraiseCount, tvidentityAuth, tvserviceSet,
			tvtotalFund, tvPhone, tvServiceindent;
	private ImageView ivUserIcon,ivUserLogo,topImageView;
	private Button btnUserName;
	private ScrollView slmainLayout;
	private LinearLayout layoutYouke;
	private MyListView mianListView;
	private View footerView;
	/**
	 * Service scope from the last guideInfo result. "90001" is both the starting value and the
	 * value the code treats as not set, both for the tvServiceindent label and for the preview
	 * gate in yulan.
	 */
	private String serviceindent = "90001";
	/**
	 * One-based page index sent to guideShow. It is reset to 1 whenever the list is rebuilt, and
	 * the footer click increments it.
	 */
	private int currentPage = 1;
	/**
	 * Page size sent to guideShow. A page shorter than this is taken as the last one and hides the
	 * footer.
	 */
	private int pageSize = 5;
	/**
	 * Backing list of duideAdapter. Pages are appended to it, it is cleared when switching back to
	 * the tourist view, and item clicks index into it by position.
	 */
	private List<ShowList> showList = new ArrayList<ShowList>();
	private DuideAdapter duideAdapter;
	/**
	 * Id from the latest guideInfo result, passed on to Looktour by yulan.
	 */
	private int guideId;

	/**
	 * Sent to rotationPicList to pick the banner set: 0 in the tourist view, 1 in the landlord
	 * view. When the server returns no pictures or fails, the banner area is hidden only if this
	 * is 1.
	 */
	private int picListType = 0;
	/**
	 * Cached from guideInfo so that yulan can decide without a new request. It stays 0 until
	 * initBanYou succeeds.
	 */
	private int serviceSet;
	private int identityAuth;

	private View titleView;
	/**
	 * True only between onResume and onPause. Being static, it can be read from outside the
	 * activity without a reference to it.
	 */
	public static boolean isForeground = false;

	// 极光推送
	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	/**
	 * Receives the custom push action and shows the message as a toast. It is registered in
	 * initViews and unregistered in onDestroy.
	 */
	private MessageReceiver mMessageReceiver;

	/**
	 * Parity of this counter selects the view after the flip animation. It starts at 2, so the
	 * first toggle makes it 3 (odd) and switches to the landlord view, and the next makes it 4
	 * (even) and switches back.
	 */
	private int count = 2;
	/**
	 * sato0 shrinks the page horizontally to zero width around the parent's center, and sato1
	 * grows it back. Both run for 200 ms, and changeUserType swaps the content between them.
	 */
	private ScaleAnimation sato0;
	private ScaleAnimation sato1;
	private TextView main_unread_msg_number;// 显示未读消息条数
	/**
	 * Recounts unread chat messages whenever "com.quarotia.ts.newmsg" is broadcast, which onResume
	 * does on every resume.
	 */
	private NewMessageBroadcastReceiver messageBroadcastReceiver ;
	private LinearLayout layoutSearch;

	@Override
	protected int initLayout() {
		return R.layout.main_;
	}
	
	//恢复默认图标
	private void resetMenuIcon() {
		// Every side-menu handler calls this before highlighting its own pair of icons, so only
		// one entry looks selected at a time.
		i1.setBackgroundResource(R.drawable.order_up);
		fa.setBackgroundResource(R.drawable.coupon_ups);
		iv2.setBackgroundResource(R.drawable.jiantou);
		iv3.setBackgroundResource(R.drawable.jiantou);
		iv4.setBackgroundResource(R.drawable.jiantou);
		iv5.setBackgroundResource(R.drawable.jiantou);
		iv6.setBackgroundResource(R.drawable.jiantou);
		iv7.setBackgroundResource(R.drawable.jiantou);
		fengsi.setBackgroundResource(R.drawable.funs_up);
		ivAttention.setBackgroundResource(R.drawable.attention_up);
		we.setBackgroundResource(R.drawable.about_up);
		frient.setBackgroundResource(R.drawable.share_up);
		ban.setBackgroundResource(R.drawable.huijiqi);
		iban.setBackgroundResource(R.drawable.jiantou);
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		slmainLayout = (ScrollView) findViewById(R.id.slmainLayout);
		viewpager = (AutoScrollViewPager) findViewById(R.id.viewpager);
		layoutBanYou = (LinearLayout) findViewById(R.id.layoutBanYou);
		layoutYouke = (LinearLayout) findViewById(R.id.layoutYouke);
		tvUserType = (TextView) findViewById(R.id.tvUserType);
		mianListView = (MyListView) findViewById(R.id.mianListView);

		// Field suffixes do not follow the view ids: iv4 is bound to i6, iv5 to i7 and iv6 to i4.
		// Check the id before changing which icon a handler highlights.
		iv2 = (ImageView) findViewById(R.id.i2);
		iv3 = (ImageView) findViewById(R.id.i3);
		iv4 = (ImageView) findViewById(R.id.i6);
		iv5 = (ImageView) findViewById(R.id.i7);
		iv6 = (ImageView) findViewById(R.id.i4);
		iv7 = (ImageView) findViewById(R.id.iv7);
		i1 = (ImageView) findViewById(R.id.i1);
		fa = (ImageView) findViewById(R.id.fa);
		fengsi = (ImageView) findViewById(R.id.fengsi);
		ivAttention = (ImageView) findViewById(R.id.ivAttention);
		ban = (ImageView) findViewById(R.id.ban);
		iban = (ImageView) findViewById(R.id.iban);
		we = (ImageView) findViewById(R.id.we);
		frient = (ImageView) findViewById(R.id.frient);

		titleView = (View) findViewById(R.id.titleView);
		tvfavCount = (TextView) findViewById(R.id.fen);
		tvpraiseCount = (TextView) findViewById(R.id.zan1);
		tvidentityAuth = (TextView) findViewById(R.id.ren1);
		tvserviceSet = (TextView) findViewById(R.id.she);
		tvtotalFund = (TextView) findViewById(R.id.tvtotalFund);

		ivLevel = (ImageView) findViewById(R.id.yantu1);
		ivScore = (ImageView) findViewById(R.id.yantu);
		layoutCount = (LinearLayout) findViewById(R.id.layoutCount);
		yan = (TextView) findViewById(R.id.yan);
		tvPhone = (TextView) findViewById(R.id.hao);
		ivUserIcon = (ImageView) findViewById(R.id.ivUserIcon);
		btnUserName = (Button) findViewById(R.id.tv1);
		layoutImage=(LinearLayout)findViewById(R.id.layoutImage);
		ivUserLogo = (ImageView) findViewById(R.id.tu);
		topImageView = (ImageView) findViewById(R.id.ck);
		tvServiceindent = (TextView) findViewById(R.id.tvServiceindent);
		
		layoutSearch=(LinearLayout)findViewById(R.id.layoutSearch);
		
		main_unread_msg_number=(TextView)findViewById(R.id.main_unread_msg_number);

		// 是否开启沉浸式状态模式
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// The translucent status bar is requested only on KitKat and later, and titleView is
			// made visible only in that case.
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			titleView.setVisibility(View.VISIBLE);
		}

		// Both receivers registered in this method are released in onDestroy. The null checks
		// there cover the case where registration never ran.
		registerMessageReceiver(); // used for receive msg

		initDragLayout(); // 初始化侧滑菜单

		// The adapter wraps showList itself, so items appended by initListView show up after
		// notifyDataSetChanged without building a new adapter.
		duideAdapter = new DuideAdapter(this, showList,
				R.layout.item_banyou);
		mianListView.setAdapter(duideAdapter);

		// Clicking the footer loads the next page. initListView hides the footer once a short page
		// arrives, which stops further loads.
		footerView = LayoutInflater.from(this).inflate(
				R.layout.xlistview_footer, null);
		mianListView.addFooterView(footerView);

		footerView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				currentPage = currentPage + 1;
				initListView();
			}
		});

		// Starts the auto-login chain: the server login, then loginIM, then initializeContacts.
		// The results arrive in callbacks while the rest of the setup continues.
		login(); // 外部登录

		getApplicationManager().addActivity(this);

		// Scale parameters are fromX, toX, fromY, toY. Only the X scale changes, from 1 to 0 for
		// sato0 and from 0 to 1 for sato1, with the pivot at half the parent's width and height.
		sato0 = new ScaleAnimation(1.0f, 0.0f, 1.0f, 1.0f, ScaleAnimation.RELATIVE_TO_PARENT, 0.5f, ScaleAnimation.RELATIVE_TO_PARENT, 0.5f);
		sato1 = new ScaleAnimation(0.0f, 1.0f, 1.0f, 1.0f, ScaleAnimation.RELATIVE_TO_PARENT, 0.5f, ScaleAnimation.RELATIVE_TO_PARENT, 0.5f);
		sato0.setDuration(200);
		sato1.setDuration(200);
		
		//标记是否第一次进入
		SPUtils.put(getApplicationContext(), "isGuide", false);
		
		//添加首页引导
		addGuideView("isShowGuideView",R.drawable.showguide);
		
		// Refreshes the unread badge. The activity's own onResume broadcast triggers it, as do
		// senders elsewhere in the app that use the same action.
		registerNewMessageReceiver();
		
	}
	
	//消息未读广播
	private void registerNewMessageReceiver(){
		// The intent filter matches only the app's "com.quarotia.ts.newmsg" action. Priority 3
		// sets this receiver's place in ordered delivery of that action.
		messageBroadcastReceiver = new NewMessageBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter("com.quarotia.ts.newmsg");
		intentFilter.setPriority(3);
		registerReceiver(messageBroadcastReceiver, intentFilter);
	}
	
	/**
	 * Lays a full-screen image over the page until it is tapped. The tap removes the image and
	 * stores true under spname, so later calls with the same key do nothing. If the key's value is
	 * already true, or dl is missing, no overlay is added.
	 */
	private void addGuideView(final String spname,int resid){
		boolean showGuideView = (Boolean)SPUtils.get(this, spname, false);
		// The overlay goes into the FrameLayout that holds the drag layout, so it also covers the
		// side menu. If that parent is not a FrameLayout, nothing is shown and the flag stays
		// false.
		View view = getWindow().getDecorView().findViewById(R.id.dl);
		if(view != null && !showGuideView){
			ViewParent viewParent = view.getParent();
			if(viewParent instanceof FrameLayout){
				final FrameLayout frameLayout = (FrameLayout)viewParent;
				final ImageView guideImage = new ImageView(this);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT);
				guideImage.setLayoutParams(params);
				guideImage.setScaleType(ScaleType.FIT_XY);
				guideImage.setImageResource(resid);
				guideImage.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						frameLayout.removeView(guideImage);
						SPUtils.put(getApplicationContext(), spname, true);
					}
				});
				
				frameLayout.addView(guideImage);
			}
		}
	}
	
	private void test(){
		Intent intent = new Intent(this, PraiseIntentService.class);
		intent.putExtra("picid","13");
		intent.putExtra("praiseCount", 130);
		startService(intent);
	}
	
	
	private void registerConflictReceiver() {
		
	}
	
	//登录环信
	private void loginIM(String imid,String impwd){
		// Signs into the chat SDK with the IM account returned by the server login. IM_LOGIN
		// records the outcome, and msg_click reads it to decide between opening messages and
		// retrying this login.
		final String currentUsername = imid;
		final String currentPassword = impwd;
		// The credentials are saved before the network check, so msg_click can retry with them
		// even when this attempt stops at the offline toast.
		ApplicationManager.getInstance().setUserName(currentUsername);
		ApplicationManager.getInstance().setPassword(currentPassword);
		if (!CommonUtils.isNetWorkConnected(this)) {
			Toast.makeText(this, R.string.network_isnot_available,
					Toast.LENGTH_SHORT).show();
			return;
		}
		EMChatManager.getInstance().login(currentUsername, currentPassword,
				new EMCallBack() {
					
					@Override
					public void onSuccess() {
						ApplicationManager.getInstance().setUserName(currentUsername);
						ApplicationManager.getInstance().setPassword(currentPassword);
						SPUtils.put(getApplicationContext(), Constants.IM_LOGIN, true);
						System.out.println("im 登录成功  用户名:"+currentUsername);
						// Groups, then conversations, then placeholder contacts are loaded in that
						// order. Any exception ends the session, even though IM_LOGIN was already
						// set to true above.
						try {
							// ** 第一次登录或者之前logout后，加载所有本地群和回话
							EMGroupManager.getInstance().loadAllGroups();
							EMChatManager.getInstance().loadAllConversations();
							// 处理好友和群聊
							initializeContacts();
						} catch (Exception e) {
							e.printStackTrace();
							// 取好友或者群聊失败，不让进入主页面
							runOnUiThread(new Runnable() {
								public void run() {
									// The logout and the toast are posted to the UI thread because
									// a Toast needs a looper thread and the callback's thread is
									// not guaranteed.
									ApplicationManager.getInstance().logout(null);
									Toast.makeText(getApplicationContext(),
											R.string.login_failure_failed, Toast.LENGTH_LONG).show();
								}
							});
							System.out.println("im 取好友或者群聊失败，不让进入主页面");

							return;
						}// 更新当前用户的nickname
						// Pushes the app-wide nickname to the chat server after trimming it. A
						// failure is only logged and does not undo the login.
						boolean updatenick = EMChatManager.getInstance()
								.updateCurrentUserNick(
										ApplicationManager.currentUserNick
												.trim());
						if (!updatenick) {
							Log.e("LoginActivity", "update current user nick fail");
						}
						
					}

					@Override
					public void onProgress(int progress, String status) {

					}

					@Override
					public void onError(int code, String message) {
						System.out.println("im 登录失败  用户名:"+currentUsername);
						// With the flag false, the next msg_click retries loginIM with the saved
						// credentials instead of opening the message screen.
						SPUtils.put(getApplicationContext(), Constants.IM_LOGIN, false);
					}

				});
	}
	
	private void initializeContacts() {
		// Builds the two fixed list entries, the notification item and the group-chat item, keyed
		// by their username. Putting them in a map means each key occurs once before the list is
		// saved through UserDao.
		Map<String, User> userlist = new HashMap<String, User>();
		// 添加user"申请与通知"
		User newFriends = new User();
		newFriends.setUsername("item_new_friends");
		String strChat = getResources().getString(
				R.string.Application_and_notify);
		newFriends.setNick(strChat);

		userlist.put("item_new_friends", newFriends);
		// 添加"群聊"
		User groupUser = new User();
		String strGroup = getResources().getString(R.string.group_chat);
		groupUser.setUsername("item_groups");
		groupUser.setNick(strGroup);
		groupUser.setHeader("");
		userlist.put("item_groups", groupUser);

		// save existing contact list in db
		UserDao dao = new UserDao(this);
		List<User> users = new ArrayList<User>(userlist.values());
		dao.saveContactList(users);
	}

	// 自动登陆
	private void login() {
		// Reads the saved login. loginType defaults to "10001", which needs both the phone and the
		// password. The other listed types go through toLogon with the saved openId, and an
		// unknown type does nothing.
		String username = (String) SPUtils.get(this, "phone", "");
		String password = (String) SPUtils.get(this, "pswd", "");
		String openId = "";
		String type = (String) SPUtils.get(this, "loginType", "10001");
		String logo = "";
		String nickname = "";

		if ("10001".equals(type)) {
			if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
				requestIml.login(username, password, openId, type, logo,
						nickname, new RequestListener<com.quarotia.ts.domain.User>() {

							@Override
							public void success(com.quarotia.ts.domain.User t) {
								T.showShort(MainActivity.this, "登录成功");
								// The returned user becomes the app-wide login user, which
								// isLogin, onResume and initBanYou read later.
								getApplicationManager().setUser(t);
								btnUserName.setText(isEmpty(t.nickname));
								if (!TextUtils.isEmpty(t.logo)) {
									ImageLoader.getInstance().displayImage(
											t.logo, ivUserIcon,
											displayImageOptions);
									ImageLoader.getInstance().displayImage(
											t.logo, ivUserLogo,
											displayImageOptions);
									ImageLoader.getInstance().displayImage(
											t.logo, topImageView,
											displayImageOptions);
								}
								tvPhone.setText(isEmpty(t.phone));

								// The chat login uses the IM account from this response, not the
								// phone and password entered by the user.
								loginIM(t.imid, t.impwd);
							}

							@Override
							public void error(String error) {
								T.showShort(MainActivity.this, "登录失败");
							}
						});
			}
		} else if ("10002".equals(type)) { // qq登录
			toLogon(type);
		} else if ("10003".equals(type)) { // 微信登录
			toLogon(type);
		} else if ("10004".equals(type)) { // 新浪微博登录
			toLogon(type);
		}
	}

	// 第三方登陆改动
	private void toLogon(String type) {
		// Third-party login sends only the saved openId and the type. Without an openId no request
		// is made and the user stays logged out.
		String openid = (String) SPUtils.get(getApplicationContext(), "openId",
				"");
		if (!TextUtils.isEmpty(openid)) {
			requestIml.login("", "", openid, type, "", "",
					new RequestListener<com.quarotia.ts.domain.User>() {

						@Override
						public void success(com.quarotia.ts.domain.User t) {
							T.showShort(MainActivity.this, "登录成功");
							getApplicationManager().setUser(t);
							btnUserName.setText(isEmpty(t.nickname));
							if (!TextUtils.isEmpty(t.logo)) {
								ImageLoader.getInstance().displayImage(t.logo,
										ivUserIcon, displayImageOptions);
								ImageLoader.getInstance().displayImage(t.logo,
										ivUserLogo, displayImageOptions);
								ImageLoader.getInstance().displayImage(t.logo,
										topImageView, displayImageOptions);
							}
							tvPhone.setText(isEmpty(t.phone));
							loginIM(t.imid, t.impwd);
						}

						@Override
						public void error(String error) {
							T.showShort(MainActivity.this, "登录失败");
						}
					});
		}
	}

	private void initListView() {
		// Fetches page currentPage and appends it to showList, so callers must clear the list and
		// reset currentPage to 1 before reloading from the start.
		requestIml.guideShow(currentPage + "", pageSize + "",
				new RequestListener<GuideShow>() {

					@Override
					public void success(GuideShow gs) {
						if (gs != null) {
							List<ShowList> sl = gs.showList;
							for (ShowList s : sl) {
								showList.add(s);
							}
							// Example: with pageSize 5, a page of 5 keeps the footer visible so
							// another page can be asked for, while a page of 3 hides it.
							if (sl.size() < pageSize) {
								footerView.setVisibility(View.GONE);
							} else {
								footerView.setVisibility(View.VISIBLE);
							}
							duideAdapter.notifyDataSetChanged();
						}
					}

					@Override
					public void error(String error) {
						System.out.println(error);
					}
				});
		// Runs right after the request is issued, so a cleared showList empties the visible list
		// at once instead of waiting for the response.
		duideAdapter.notifyDataSetChanged();
	}

	private void initViewPager() {
		// The banner area is shown before loading, and the callbacks may hide it again in the
		// landlord view when there are no pictures.
		layoutImage.setVisibility(View.VISIBLE);
		// The callbacks add their image views to this list, which the adapter created below also
		// wraps, so notifying the adapter shows them.
		final List<View> views = new ArrayList<View>();
		requestIml.rotationPicList(picListType + "",
				new RequestListener<List<String>>() {

					@Override
					public void success(List<String> list) {
						// Each URL becomes one full-size image view whose picture is loaded
						// through ImageHelper.cacheImage.
						if(list.size()>0){
							for (int i = 0; i < list.size(); i++) {
								ImageView imageView = new ImageView(
										MainActivity.this);
								imageView.setScaleType(ScaleType.FIT_XY);
								ImageHelper.cacheImage(MainActivity.this,
										imageView, list.get(i));
								views.add(imageView);
							}
							adapter.notifyDataSetChanged();
						}else{
							// An empty result and a failed request end the same way: a single
							// empty_photo placeholder, with the whole banner hidden only when
							// picListType is 1.
							if(picListType==1){
								layoutImage.setVisibility(View.GONE);
							}else{
								layoutImage.setVisibility(View.VISIBLE);
							}
							ImageView imageView=new ImageView(MainActivity.this);
							imageView.setScaleType(ScaleType.FIT_XY);
							imageView.setBackgroundResource(R.drawable.empty_photo);
							views.add(imageView);
							adapter.notifyDataSetChanged();
						}
					}

					@Override
					public void error(String error) {
						if(picListType==1){
							layoutImage.setVisibility(View.GONE);
						}else{
							layoutImage.setVisibility(View.VISIBLE);
						}
						ImageView imageView=new ImageView(MainActivity.this);
						imageView.setScaleType(ScaleType.FIT_XY);
						imageView.setBackgroundResource(R.drawable.empty_photo);
						views.add(imageView);
						adapter.notifyDataSetChanged();
					}
				});
		// Each call replaces the pager's adapter with one over a fresh list, so the previous
		// banner images are dropped.
		adapter = new ViewPagerAdapter(views);
		viewpager.setAdapter(adapter);
		viewpager.startAutoScroll();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Each creation stores type 0, the tourist view, so onResume loads the landlord data only
	 * after the user has toggled modes. The method then loads the banner and the first list page
	 * and asks the server for updates.
	 */
	@Override
	protected void initDatas() {
		//默认游客
		SPUtils.put(this, "type", 0);
		
		// 处理viewpager
		initViewPager();
		// 处理listview
		currentPage = 1;
		initListView();
		
		//检查版本更新
		checkVersion();
	}

	private void initBanYou() {
		// Loads the landlord profile and fills the landlord panel. Only the first GuideInfo of the
		// list is used, and an empty list is shown as not logged in.
		requestIml.guideInfo(new RequestListener<List<GuideInfo>>() {

			@Override
			public void success(List<GuideInfo> guideInfos) {
				if (guideInfos.size() > 0) {
					GuideInfo info = guideInfos.get(0);
					// creditLevel drives two separate ladders. Example: 100 sets ivLevel to
					// creditlevel3 because it lies in 50 to 149, and it also falls in 86 to 106,
					// so three lv2 icons are drawn. Values below 3 leave the icon row unchanged,
					// and values above 1500 get creditlevel1 but no icon row.
					int creditLevel = info.creditLevel;
					if (creditLevel >= 50 && creditLevel < 150) {
						ivLevel.setBackgroundResource(R.drawable.creditlevel3);
					} else if (creditLevel >= 150 && creditLevel < 1500) {
						ivLevel.setBackgroundResource(R.drawable.creditlevel2);
					} else if (creditLevel >= 1500) {
						ivLevel.setBackgroundResource(R.drawable.creditlevel1);
					}
					//重新处理信用等级
					if (creditLevel >= 3 && creditLevel <= 5) { // 1星
						setCreditLevel(1, R.drawable.lv1);
					} else if (creditLevel >= 6 && creditLevel <= 16) { // 2星
						setCreditLevel(2, R.drawable.lv1);
					} else if (creditLevel >= 17 && creditLevel <= 27) { // 3星
						setCreditLevel(3, R.drawable.lv1);
					} else if (creditLevel >= 28 && creditLevel <= 38) { // 4星
						setCreditLevel(4, R.drawable.lv1);
					} else if (creditLevel >= 39 && creditLevel <= 50) { // 5星
						setCreditLevel(5, R.drawable.lv1);
					} else if (creditLevel >= 51 && creditLevel <= 65) { // 1月
						setCreditLevel(1, R.drawable.lv2);
					} else if (creditLevel >= 66 && creditLevel <= 85) { // 2月
						setCreditLevel(2, R.drawable.lv2);
					} else if (creditLevel >= 86 && creditLevel <= 106) { // 3月
						setCreditLevel(3, R.drawable.lv2);
					} else if (creditLevel >= 107 && creditLevel <= 130) { // 4月
						setCreditLevel(4, R.drawable.lv2);
					} else if (creditLevel >= 131 && creditLevel <= 150) { // 5月
						setCreditLevel(5, R.drawable.lv2);
					} else if (creditLevel >= 151 && creditLevel <= 251) { // 1钻
						setCreditLevel(1, R.drawable.lv3);
					} else if (creditLevel >= 252 && creditLevel <= 452) { // 2钻
						setCreditLevel(2, R.drawable.lv3);
					} else if (creditLevel >= 453 && creditLevel <= 650) { // 3钻
						setCreditLevel(3, R.drawable.lv3);
					} else if (creditLevel >= 651 && creditLevel <= 850) { // 4钻
						setCreditLevel(4, R.drawable.lv3);
					} else if (creditLevel >= 851 && creditLevel <= 1500) { // 5钻
						setCreditLevel(5, R.drawable.lv3);
					}
					
					// Score thresholds double at each step: 0, up to 3, 6, 12, 24, 48, 96, and
					// above. Example: a score of 10 gets vip_icon3. A negative score leaves the
					// current icon in place.
					int score = info.score;
					yan.setText("经验值: " + score + "次");
					if (score == 0) {
						ivScore.setBackgroundResource(R.drawable.vip_icon_un);
					} else if (score > 0 && score <= 3) {
						ivScore.setBackgroundResource(R.drawable.vip_icon1);
					} else if (score > 3 && score <= 6) {
						ivScore.setBackgroundResource(R.drawable.vip_icon2);
					} else if (score > 6 && score <= 12) {
						ivScore.setBackgroundResource(R.drawable.vip_icon3);
					} else if (score > 12 && score <= 24) {
						ivScore.setBackgroundResource(R.drawable.vip_icon4);
					} else if (score > 24 && score <= 48) {
						ivScore.setBackgroundResource(R.drawable.vip_icon5);
					} else if (score > 48 && score <= 96) {
						ivScore.setBackgroundResource(R.drawable.vip_icon6);
					} else if (score > 96) {
						ivScore.setBackgroundResource(R.drawable.vip_icon7);
					}

					// These values are kept in fields so that yulan can check them later without
					// another request.
					guideId = info.id;
					tvPhone.setText(getApplicationManager().getLoginUser().phone);
					tvpraiseCount.setText(info.praiseCount + "赞");
					tvfavCount.setText(info.favCount + "粉丝");
					tvtotalFund.setText(info.totalFund + "");
					// Status codes 0, 1 and 2 each get a label. Any other code leaves the previous
					// text in place.
					identityAuth = info.identityAuth;
					switch (info.identityAuth) {
					case 0:
						tvidentityAuth.setText("未认证");
						break;
					case 1:
						tvidentityAuth.setText("审核中");
						break;
					case 2:
						tvidentityAuth.setText("已认证");
						break;

					}
					serviceSet = info.serviceSet;
					switch (info.serviceSet) {
					case 0:
						tvserviceSet.setText("未设置");
						break;
					case 1:
						tvserviceSet.setText("已设置");
						break;
					}
					//设置service
					serviceindent = info.serviceScope;
					// A missing serviceScope from the server would make this call throw, so the
					// scope is expected to be present.
					if(serviceindent.equals("90001")){
						tvServiceindent.setText("未设置");
					}else{
						tvServiceindent.setText(isEmpty(serviceindent));
					}
					
					
					//添加地主引导页面
					if(info.identityAuth != 2 || info.serviceSet != 1 || info.serviceScope.equals("90001")){
						// The landlord guide is shown while authentication, service setup or
						// service scope is incomplete. initViews stores false under "isGuide" on
						// every creation, so a guide tapped away earlier can show again after the
						// activity is recreated.
						addGuideView("isGuide", R.drawable.isguide);
					}
					

				} else {
					T.showShort(MainActivity.this, "你还没有登录..");
				}
			}

			@Override
			public void error(String error) {
				System.out.println(error);
			}

		});
	}

	/**
	 * Replaces the icon row with num copies of resid. Example: a count of 3 leaves exactly three
	 * icons, whatever was drawn before.
	 */
	private void setCreditLevel(int num, int resid) {
		layoutCount.removeAllViews();
		for (int i = 0; i < num; i++) {
			ImageView imageView = new ImageView(this);
			imageView.setBackgroundResource(resid);
			layoutCount.addView(imageView);
		}
	}

	/**
	 * Logged-in users get the shrink animation, and its end listener switches the view based on
	 * the new parity of count. Users who are not logged in are sent to Login, and count is left
	 * unchanged.
	 */
	public void changeUserType(final View view) {
		if (isLogin()) {
			if (count % 2 == 0) {
				slmainLayout.startAnimation(sato0);
			} else {
				slmainLayout.startAnimation(sato0);
			}
			count++;
		} else {
			T.showShort(this, "你还没有登录呢 ,快去登录吧 !");
			startActivity(Login.class);
		}

		// A new listener is set on the shared sato0 on every call, replacing the previous one.
		sato0.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				slmainLayout.startAnimation(sato1);
				// In the tourist view, banner type 0 is loaded, the list is cleared and reloaded
				// from page 1, search is shown, and "type" is stored as 0.
				if (count % 2 == 0) {
					picListType = 0;
					initViewPager();
					showList.clear();
					currentPage = 1;
					initListView();

					layoutSearch.setVisibility(View.VISIBLE);
					
					tvUserType.setText("我是游客");
					layoutBanYou.setVisibility(View.GONE);
					layoutYouke.setVisibility(View.VISIBLE);
					mianListView.setFocusable(false);
					SPUtils.put(MainActivity.this, "type", 0);
				} else {
					// In the landlord view, the landlord banner and profile are loaded and the
					// service is started to update coordinates. "type" is stored as 1, so onResume
					// reloads the profile later.
					picListType = 1;
					initViewPager();
					initBanYou();

					updateRealCoord();
					layoutSearch.setVisibility(View.INVISIBLE);
					tvUserType.setText("我是地主");
					layoutBanYou.setVisibility(View.VISIBLE);
					layoutYouke.setVisibility(View.GONE);
					SPUtils.put(MainActivity.this, "type", 1);
				}
			}
		});
	}

	@Override
	protected void initEvent() {
		// Adapter positions map one-to-one onto showList because the list has no header. Each
		// entry is passed to Tourshow as Serializable.
		mianListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i = new Intent(MainActivity.this, Tourshow.class);
				i.putExtra("showList", (Serializable) showList.get(position));
				startActivity(i);
			}
		});
	}

	private void initDragLayout() {
		// The listener callbacks are empty. The menu is opened and closed only through toggleMenu.
		dl = (DragLayout) findViewById(R.id.dl);
		dl.setDragListener(new DragListener() {
			@Override
			public void onOpen() {
			}
			@Override
			public void onClose() {
			}
			@Override
			public void onDrag(float percent) {
			}
		});

	}

	// 更新地主的经纬度坐标
	public void updateRealCoord() {
		// The intent carries types=1 to PraiseIntentService. It is started each time the landlord
		// view is entered.
		Intent intent = new Intent(getApplicationContext(),
				PraiseIntentService.class);
		intent.putExtra("types", 1);
		startService(intent);
	}

	@Override
	protected void onResume() {
		// The flag is set before the superclass and the push SDK resume, so it is already true
		// during the rest of this method.
		isForeground = true;
		super.onResume();
		JPushInterface.onResume(this);
		// 侧滑菜单显示用户电话和头像
		com.quarotia.ts.domain.User t = getApplicationManager().getLoginUser();
		// Refreshes the drawer's name and avatars from the current login user, since a screen
		// opened from here may have changed them.
		if (t != null) {
			btnUserName.setText(t.nickname);
			ImageLoader.getInstance().displayImage(t.logo, ivUserIcon,
					displayImageOptions);
			ImageLoader.getInstance().displayImage(t.logo, ivUserLogo,
					displayImageOptions);
			ImageLoader.getInstance().displayImage(t.logo, topImageView,
					displayImageOptions);
		}

		// Only type 1 reloads the landlord profile on return. In the tourist view nothing is
		// fetched here.
		int type = (Integer) SPUtils.get(this, "type", 0);
		switch (type) {
		case 1:
			initBanYou();
			break;
		}
		
		// Broadcasts the new-message action so the activity's own receiver recounts unread
		// messages whenever the page comes back.
		Intent intent = new Intent("com.quarotia.ts.newmsg");
		sendBroadcast(intent);
		
		// Posted so that loading the chat history into memory runs after onResume returns instead
		// of inside it.
		new Handler().post(new Runnable() {
			
			@Override
			public void run() {
				RequestIml iml = new RequestIml(MainActivity.this);
				iml.addAllChatListToRAM(AllHistoryIMUserName.loadConversationsWithRecentChat());
				System.out.println("添加好友信息");
			}
		});
		
		
	}

	@Override
	protected void onPause() {
		isForeground = false;
		super.onPause();
		JPushInterface.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		// Both receivers are unregistered here, matching their registration in initViews.
		if(mMessageReceiver != null)
			unregisterReceiver(mMessageReceiver);
		if(messageBroadcastReceiver != null){
			unregisterReceiver(messageBroadcastReceiver);
		}
		super.onDestroy();
	}

	// for receive customer msg from jpush server
	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the custom push action is handled. The message and the optional extras are
			// joined into one toast.
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				String messge = intent.getStringExtra(KEY_MESSAGE);
				String extras = intent.getStringExtra(KEY_EXTRAS);
				StringBuilder showMsg = new StringBuilder();
				showMsg.append("message : " + messge + "\n");
				if (!ExampleUtil.isEmpty(extras)) {
					showMsg.append("extras : " + extras + "\n");
				}
				setCostomMsg(showMsg.toString());
			}
		}
	}

	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// SYSTEM_HIGH_PRIORITY sets this receiver's place in ordered delivery of the push action.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		registerReceiver(mMessageReceiver, filter);
	}

	private void setCostomMsg(String msg) {
		T.showShort(this, msg);
	}

	public void toggleMenu(View view) {
		// Only the fully open and fully closed states toggle. Any other status leaves the menu as
		// it is.
		if (dl.getStatus() == Status.Close) {
			dl.open();
		} else if (dl.getStatus() == Status.Open) {
			dl.close();
		}
	}

	public void info(View view) {
		Intent i = new Intent();
		// Goes to WhoText2 when a user is logged in, and to Login otherwise. login(View) below
		// does the same.
		if (getApplicationManager().getLoginUser() != null) {
			i.setClass(this, WhoText2.class);
		} else {
			i.setClass(this, Login.class);
		}
		startActivity(i);
	}

	public void oder(View view) { // 我的订单
		// The order entry highlights i1 and iv2 before the login and phone checks, so it looks
		// selected even when the user is redirected.
		resetMenuIcon();
		i1.setBackgroundResource(R.drawable.order_down);
		iv2.setBackgroundResource(R.drawable.leftzuoj);
		if (isLogin()) {
			// Orders need both a login and a saved phone. Without a phone the user is sent to
			// Bingphone.
			if(isPhone()){
				Intent i = new Intent(this, WhoText3.class);
				startActivity(i);
			}else{
				startActivity(Bingphone.class);
			}
		} else {
			T.showShort(this, "你还没有登录呢 ,快去登录吧 !");
			startActivity(Login.class);
		}
	}

	public void favor(View view) { // 我的赞赏
		resetMenuIcon();
		fa.setBackgroundResource(R.drawable.coupon_downs);
		iv3.setBackgroundResource(R.drawable.leftzuoj);
		if (isLogin()) {
			Intent i = new Intent(this, WhoText4.class);
			startActivity(i);
		} else {
			T.showShort(this, "你还没有登录呢 ,快去登录吧 !");
			startActivity(Login.class);
		}
	}

	public void fans(View view) { // 我的粉丝
		resetMenuIcon();
		fengsi.setBackgroundResource(R.drawable.funs_down);
		iv4.setBackgroundResource(R.drawable.leftzuoj);
		if (isLogin()) {
			Intent i = new Intent(this, Tour_MyFans.class);
			startActivity(i);
		} else {
			T.showShort(this, "你还没有登录呢 ,快去登录吧 !");
			startActivity(Login.class);
		}
	}

	public void login(View view) {
		Intent i = new Intent();
		if (getApplicationManager().getLoginUser() != null) {
			i.setClass(this, WhoText2.class);
		} else {
			i.setClass(this, Login.class);
		}
		startActivity(i);
	}

	public void Idcard(View v) { // 身份认证
		if(isPhone()){
			Intent i = new Intent(this, IdentityAC.class);
			startActivity(i);
		}else{
			startActivity(Bingphone.class);
		}
	}

	/**
	 * Checks the same "phone" preference that the auto-login reads as its username.
	 */
	private boolean isPhone() {
		String phone = (String)SPUtils.get(getApplicationContext(), "phone", "");
		return !TextUtils.isEmpty(phone);
	}


	public void myauto(View v) { // 我的关注
		resetMenuIcon();
		ivAttention.setBackgroundResource(R.drawable.attention_down);
		iv5.setBackgroundResource(R.drawable.leftzuoj);
		if (isLogin()) {
			Intent i = new Intent(this, MyAttention.class);
			startActivity(i);
		} else {
			T.showShort(this, "你还没有登录呢 ,快去登录吧 !");
			startActivity(Login.class);
		}
	}

	public void servicef(View v) { // 接单设置
		if(isPhone()){
			Intent i = new Intent(this, Myservice.class);
			startActivity(i);
		}else{
			startActivity(Bingphone.class);
		}
	}

	public void about(View v) {
		resetMenuIcon();
		we.setBackgroundResource(R.drawable.about_down);
		iv6.setBackgroundResource(R.drawable.leftzuoj);
		Intent i = new Intent(this, AboutActivity.class);
		startActivity(i);
	}

	public void share(View v) {
		resetMenuIcon();
		frient.setBackgroundResource(R.drawable.share_down);
		iv7.setBackgroundResource(R.drawable.leftzuoj);
		Intent i = new Intent(this, ShareActivity.class);
		startActivity(i);
	}

	public void fuwu_click(View v) { // 国内服务
		if(isPhone()){
			Intent i = new Intent(this, Inland.class);
			startActivity(i);
		}else{
			startActivity(Bingphone.class);
		}
	}

	public void pingjia_click(View v) {
		if(isPhone()){
			Intent i = new Intent(this, Mypingjia.class);
			startActivity(i);
		}else{
			startActivity(Bingphone.class);
		}
	}

	public void yulan(View v) {
		// The preview opens only when authentication is 2, service setup is 1 and a scope is set.
		// Example: authentication 2 with service setup 0 skips the two toasts and opens IdcardNo.
		if (identityAuth == 2 && serviceSet == 1 && !serviceindent.equals("90001")) {
			Intent i = new Intent(this, Looktour.class);
			i.putExtra("guideId", guideId);
			startActivity(i);
		} else if (identityAuth == 0) {
			T.showShort(this, "请去身份认证!");
		} else if (identityAuth == 1) {
			T.showShort(this, "地主身份审核中,请等待审核结果!");
		} else {
			Intent i = new Intent(this, IdcardNo.class);
			startActivity(i);
		}
	}

	public void alipys(View v) {
		if(isPhone()){
			Intent i = new Intent(this, Alipay.class);
			startActivity(i);
		}else{
			startActivity(Bingphone.class);
		}
	}

	public void shouyi_onclick(View v) {
		if(isPhone()){
			Intent i = new Intent(this, MyIncome.class);
			startActivity(i);
		}else{
			startActivity(Bingphone.class);
		}
	}

	public void msg_click(View v) {
		if (isLogin()) {
			// IM_LOGIN is written by loginIM's callbacks, so it is false until a chat login
			// succeeds.
			boolean isImLogin = (Boolean) SPUtils.get(getApplicationContext(), Constants.IM_LOGIN, false);
			if(isImLogin){
				startActivity(MessageActivity.class);
			}else{
				String currentUsername = ApplicationManager.getInstance().getUserName();
				String currentPassword = ApplicationManager.getInstance().getPassword();
				// The retry uses the credentials saved by the last loginIM call. If there are
				// none, the tap does nothing.
				if(!TextUtils.isEmpty(currentUsername) && !TextUtils.isEmpty(currentPassword)){
					loginIM(currentUsername, currentPassword);
					T.showShort(getApplicationContext(), "聊天功能故障,正在重新登录!");
				}
				
			}
		} else {
			T.showShort(this, "你还没有登录呢 ,快去登录吧 !");
			startActivity(Login.class);
		}
	}

	public void sousuo_oclick(View v) {
		Intent i = new Intent(this, Searchcity.class);
		startActivity(i);
	}

	public void search(View view) {
		Intent i = new Intent(this, SearchActivity.class);
		startActivity(i);
	}

	/**
	 * Counts back presses within a two-second window. 1 means the next press only warns.
	 */
	private int keyDownBackCount = 1;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The first press shows the warning, and a second press within two seconds finishes
			// the activity.
			if (keyDownBackCount == 1) {
				T.showShort(this, "再按一次退出程序");
			} else if (keyDownBackCount >= 2) {
				finish();
			}
			keyDownBackCount++;

			// Each press starts its own thread, which sleeps two seconds and then resets the
			// counter to 1, so a slow second press only warns again.
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						Thread.sleep(2 * 1000);
						keyDownBackCount = 1;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}).start();
			// Returning true consumes the back key, so the default handling never finishes the
			// activity on the first press.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void niupy(View v) { // 牛品
				Intent i = new Intent(this, LookBtour.class);
		startActivity(i);
	}

	public void sea(View v) {
		Intent i = new Intent(this, OverseasActivity.class);
		startActivity(i);
	}

	public void good(View v) {
		Intent i = new Intent(this, GoodThing.class);
		startActivity(i);
	}

	/**
	 * Filled by checkVersion when the server returns a download address. An empty value means
	 * there is no update to download.
	 */
	private String downloadUrl = "";

	public void banben(View v) { // 版本
		resetMenuIcon();
		ban.setBackgroundResource(R.drawable.lanjiqi);
		iban.setBackgroundResource(R.drawable.leftzuoj);

		// The download starts only after checkVersion has stored an address. Otherwise the user is
		// told the version is current.
		if (!TextUtils.isEmpty(downloadUrl)) {
			// 状态栏通知
			T.showShort(this, "下载");
			Notification notification = NotificationHelper.getInstance()
					.showNotification(this,
							getResources().getString(R.string.app_name),
							"正在下载", null, 999);
			XutilsRequest request = new XutilsRequest(this);
			// The package is saved as goshowyou.apk under Constants.SAVE_PATH, and the
			// notification built above is handed to the request to track the download.
			request.download(this, downloadUrl, Constants.SAVE_PATH + "goshowyou.apk",
					notification, new DownloadListener() {

						@Override
						public void downloadSuccess(String info) {
							System.out.println(info);
							T.showShort(getApplicationContext(), info);
						}

						@Override
						public void downloadError(String error) {
							T.showShort(getApplicationContext(), error);
						}
					});
		} else {
			Toast.makeText(getApplicationContext(), "当前已经是最新版本",
					Toast.LENGTH_SHORT).show();
		}
	}
	
	//检查版本更新
	private void checkVersion(){
		// Sends the installed version name to the server. The literal string "null" in the reply
		// means no update, and any other reply is kept as the download address.
		requestIml.checkVersion(AppUtils.getVersionName(this), new RequestListener<String>() {
			
			@Override
			public void success(String t) {
				if(t.equals("null")){
					Toast.makeText(getApplicationContext(), "当前已经是最新版本",
							Toast.LENGTH_SHORT).show();
				}else{
					downloadUrl = t;
				}
			}
			
			@Override
			public void error(String error) {
				
			}
		});
	}
	

	/**
	 * Binds one ShowList per row from the item_banyou layout, showing the nickname, signature and
	 * avatar.
	 */
	class DuideAdapter extends CommonAdapter<ShowList> {

		public DuideAdapter(Context context, List<ShowList> datas, int layoutId) {
			super(context, datas, layoutId);
		}

		@Override
		public void convert(ViewHolder holder, ShowList t) {
			ImageView ivGuideIcon = holder.getView(R.id.ivGuideIcon);
			TextView tvGuideName = holder.getView(R.id.tvGuideName);
			TextView tvGuideIntroduce = holder.getView(R.id.tvGuideIntroduce);
			tvGuideName.setText(isEmpty(t.nickname));
			tvGuideIntroduce.setText(isEmpty(t.signature));
			// With no logo, the pending load is cancelled and the image cleared, so a reused row
			// does not keep the avatar of the entry it showed before.
			if (!TextUtils.isEmpty(t.logo)) {
				ImageLoader.getInstance().displayImage(t.logo, ivGuideIcon,
						displayImageOptions);
			} else {
				ImageLoader.getInstance().cancelDisplayTask(ivGuideIcon);
				ivGuideIcon.setImageDrawable(null);
			}
		}
	}
	
	/**
	 * Adds up the unread counts of all conversations and shows the total on the badge. Example:
	 * two conversations with 2 and 3 unread show "5", and a total of 0 hides the badge.
	 */
	private class NewMessageBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			int msgCount=0;
			List<EMConversation> conversations = AllHistoryIMUserName.getAllConversations();
			for (EMConversation emConversation : conversations) {
				msgCount+=emConversation.getUnreadMsgCount();
			}
			
			//更新红点显示
			if(msgCount>0){
				main_unread_msg_number.setText(""+msgCount);
				main_unread_msg_number.setVisibility(View.VISIBLE);
			}else{
				main_unread_msg_number.setVisibility(View.GONE);
			}

			System.out.println("新消息来了  : "+msgCount+"条");
		}
	}

	// 动画排@do_not_use
	class RotateToTheFirstImageViewAnimationListener implements
			AnimationListener {

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Completes the flip by rotating the page from 90 to 0 degrees about its center over
			// 500 ms, then loads the tourist list the same way as changeUserType.
			float centerX = slmainLayout.getWidth() / 2.0f;
			float centerY = slmainLayout.getHeight() / 2.0f;
			Rotate3dAnimation rotation = new Rotate3dAnimation(90, 0, centerX,
					centerY, 310.0f, false);
			rotation.setDuration(500);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new AccelerateInterpolator());
			slmainLayout.startAnimation(rotation);

			// This listener sets picListType to 1 while showing the tourist view, so its banner
			// request differs from the one changeUserType makes for that view.
			picListType = 1;
			initViewPager();

			showList.clear();
			currentPage = 1;
			initListView();

			tvUserType.setText("我是游客");
			layoutBanYou.setVisibility(View.GONE);
			layoutYouke.setVisibility(View.VISIBLE);
			mianListView.setFocusable(false);
			SPUtils.put(MainActivity.this, "type", 0);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

	}

	// 动画排@do_not_use
	class RotateToTheSecondImageViewAnimationListener implements
			AnimationListener {
		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Rotates the page from 270 to 360 degrees about its center and then loads the
			// landlord data, storing "type" 1 as changeUserType does.
			float centerX = slmainLayout.getWidth() / 2.0f;
			float centerY = slmainLayout.getHeight() / 2.0f;
			Rotate3dAnimation rotation = new Rotate3dAnimation(270, 360,
					centerX, centerY, 310.0f, false);
			rotation.setDuration(500);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new AccelerateInterpolator());
			slmainLayout.startAnimation(rotation);

			picListType = 0;
			initViewPager();
			initBanYou();

			updateRealCoord();

			tvUserType.setText("我是地主");
			layoutBanYou.setVisibility(View.VISIBLE);
			layoutYouke.setVisibility(View.GONE);
			SPUtils.put(MainActivity.this, "type", 1);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

	}

}
