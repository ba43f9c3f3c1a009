/*
 * Wraps each server endpoint the app calls in one method that builds a string-to-string parameter
 * map, resolves the endpoint path through Constants and hands both to one shared XutilsRequest.
 * The reply arrives on an anonymous callback, which turns it into a domain bean via
 * BeanUtils.json2Bean, a list, a string or a boolean, and forwards that to the caller's
 * RequestListener through success or error. Two callback styles are used. HttpRequestCallBack
 * subclasses receive a result that the code casts to the class passed in. Raw
 * RequestCallBack<String> subclasses parse the success/message envelope themselves and dismiss the
 * shared dialog. Login also stores the user in ApplicationManager and SPUtils, sets a push alias
 * and loads recent chat contacts through getNicknameLogo.
 */
package com.quarotia.ts.net;

import android.content.Context;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.easemob.chatuidemo.db.UserDao;
import com.quarotia.ts.core.ApplicationManager;
import com.quarotia.ts.core.Constants;
import com.quarotia.ts.domain.Auth;
import com.quarotia.ts.domain.City;
import com.quarotia.ts.domain.Coupon;
import com.quarotia.ts.domain.CradInfo;
import com.quarotia.ts.domain.Ealuate;
import com.quarotia.ts.domain.Fund;
import com.quarotia.ts.domain.Funs;
import com.quarotia.ts.domain.Guide;
import com.quarotia.ts.domain.GuideInfo;
import com.quarotia.ts.domain.GuideShow;
import com.quarotia.ts.domain.ImInfo;
import com.quarotia.ts.domain.OrderDetail;
import com.quarotia.ts.domain.OrderInfo;
import com.quarotia.ts.domain.OrderList;
import com.quarotia.ts.domain.PhotoList;
import com.quarotia.ts.domain.PushMessage;
import com.quarotia.ts.domain.Scenic;
import com.quarotia.ts.domain.ScenicDetail;
import com.quarotia.ts.domain.ServiceDetail;
import com.quarotia.ts.domain.User;
import com.quarotia.ts.domain.UserDetail;
import com.quarotia.ts.tool.AllHistoryIMUserName;
import com.quarotia.ts.tool.RSAHelper;
import com.quarotia.ts.tool.SPUtils;
import com.quarotia.ts.tool.T;
import com.quarotia.ts.tool.beans.BeanUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestIml {
	/**
	 * One XutilsRequest serves every call on this instance, so its state is shared between calls.
	 * Several methods call setShow(false) and none in this class calls setShow(true). Every raw
	 * callback reads getShowDialog() from this same object.
	 */
	private XutilsRequest request;
	/**
	 * Kept for the life of the instance and passed to every send, every SPUtils write and every
	 * T.showShort call, and to UserDao when contacts are saved.
	 */
	private Context context;

	/**
	 * Both fields come from the one context given here, so the XutilsRequest and every callback
	 * built later work against the same Context.
	 */
	public RequestIml(Context context) {
		request = new XutilsRequest(context);
		this.context = context;
	}

	/**
	 * 获取旅游路线轮播图+主页导游大图
	 * 
	 * @param type
	 */
	public void rotationPicList(final String type,
			final RequestListener<List<String>> listener) {
		// Fetches the picture strings for the given type and hands them to the listener as a list.
		// setShow(false) runs before send and is not undone here. The reply's rotationPicList
		// array is copied element by element. A reply such as
		// {"rotationPicList":["a.jpg","b.jpg"]} therefore yields a two-element list. A missing key
		// goes to onFailure, which passes e.toString() to listener.error.
		request.setShow(false);
		// Created per call and filled only inside onSuccess, so each call gives its listener a
		// fresh list.
		final List<String> list = new ArrayList<String>();
		final Map<String, String> params = new HashMap<String, String>();
		params.put("type", type);
		// The path is relative. This call resolves it with getServerPath, which takes no context,
		// unlike the calls below that use getServerRequestPath.
		String url = "mainUserPage/rotationPicList.json";
		request.send(context, Constants.getServerPath(url), params,
				new HttpRequestCallBack(context, request, JSONObject.class) {
					@Override
					public void onSuccess(Object object) {
						JSONObject jo = (JSONObject) object;
						JSONArray array;
						try {
							array = jo.getJSONArray("rotationPicList");
							for (int i = 0; i < array.length(); i++) {

								// Each element is cast to String, so the array is expected to hold
								// only strings.
								String pic = (String) array.get(i);
								list.add(pic);
							}

						} catch (JSONException e) {
							e.printStackTrace();
							// Calling the callback's own onFailure reuses the single error path.
							// Without the return below, listener.success would also fire, with a
							// partly filled list.
							onFailure(e.toString());
							return;
						}

						// Reached only after every element was copied, so the listener never
						// receives a partial list from this method.
						listener.success(list);
					}

					@Override
					public void onFailure(String code) {
						listener.error(code);
					}
				});

	}

	/**
	 * mainUserPage/scenicList.json
	 * 
	 * @param type
	 *            0全部1国内2国外
	 * @param currentPage
	 *            当前页数
	 * @param pageSize
	 *            每页显示条数
	 * @param listener
	 */
	public void scenicList(int type, int currentPage, int pageSize,
			final RequestListener<Scenic> listener) {

		// Requests one page of scenic entries. The three ints are sent as decimal strings, so
		// scenicList(1, 2, 10, l) sends type=1, currentPage=2, pageSize=10. The whole reply object
		// is mapped onto a single Scenic bean and passed on as is.
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", String.valueOf(type));
		params.put("currentPage", String.valueOf(currentPage));
		params.put("pageSize", String.valueOf(pageSize));
		String url = "mainUserPage/scenicList.json";
		request.send(context, Constants.getServerPath(url), params,
				new HttpRequestCallBack(context, request, JSONObject.class) {
					@Override
					public void onSuccess(Object result) {
						// The result is cast to JSONObject to match the class given to
						// HttpRequestCallBack. json2Bean does the field mapping.
						Scenic scenic = BeanUtils.json2Bean(Scenic.class,
								(JSONObject) result);
						listener.success(scenic);
					}

					@Override
					public void onFailure(String code) {
						listener.error(code);
					}
				});

	}

	/**
	 * 热门导游接口
	 * 
	 * @param currentPage
	 * @param pageSize
	 * @param listener
	 */
	public void guideShow(String currentPage, String pageSize,
			final RequestListener<GuideShow> listener) {
		// Unlike scenicList, the paging values arrive as strings and go into the map unchanged, so
		// a null argument becomes a null map value. setShow(false) runs first. The reply object
		// becomes one GuideShow bean.
		request.setShow(false);
		Map<String, String> params = new HashMap<String, String>();
		params.put("currentPage", currentPage);
		params.put("pageSize", pageSize);
		String url = "mainUserPage/guideShow.json";
		request.send(context, Constants.getServerPath(url), params,
				new HttpRequestCallBack(context, request, JSONObject.class) {
					@Override
					public void onSuccess(Object result) {
						System.out.println("result  ");

						GuideShow gs = BeanUtils.json2Bean(
								GuideShow.class, (JSONObject) result);
						listener.success(gs);
					}

					@Override
					public void onFailure(String code) {
						listener.error(code);
					}
				});
	}

	/**
	 * 景点详情
	 * 
	 * @param scenicId
	 * @param listener
	 */
	public void scenicDetail(String scenicId,
			final RequestListener<List<ScenicDetail>> listener) {
		// The reply is a single object, but the listener takes a List<ScenicDetail>. On success
		// the bean is therefore wrapped in a new list that always holds exactly one element.
		final List<ScenicDetail> scenicDetails = new ArrayList<ScenicDetail>();
		Map<String, String> params = new HashMap<String, String>();
		params.put("scenicId", scenicId);
		String url = "mainUserPage/scenicDetail.json";
		request.send(context, Constants.getServerPath(url), params,
				new HttpRequestCallBack(context, request, JSONObject.class) {
					@Override
					public void onSuccess(Object result) {
						System.out.println("result  ");
						ScenicDetail sd = BeanUtils.json2Bean(
								ScenicDetail.class, (JSONObject) result);
						scenicDetails.add(sd);
						listener.success(scenicDetails);
					}

					@Override
					public void onFailure(String code) {
						System.out.println("code  ");
						listener.error(code);
					}
				});

	}

	/**
	 * 登录
	 * 
	 * @param phone
	 * @param pwd
	 * @param openId
	 * @param type
	 *            1-APP 2-微信 3-微博 4-QQ
	 */
	public void login(String phone, String pwd, String openId, final String type, String logo, String nickname,
			final RequestListener<User> listener) {

		// Logs in with phone and password, or with openId. Phone and pwd pass through RSAHelper.mi
		// before sending, and openId does too, but only when it is non-empty. On success the user
		// and its ids are stored before the listener hears of it. The push alias and the recent
		// chat contacts are set up afterwards. logo and nickname are sent unchanged.
		String url = "user/login.json";
		Map<String, String> params = new HashMap<String, String>();
		params.put("phone", RSAHelper.mi(phone));
		params.put("pwd", RSAHelper.mi(pwd));
		// A null or empty openId sends an empty string. The openId key is thus always present, and
		// RSAHelper.mi is only called on a non-empty openId.
		String id = "";
		if (!TextUtils.isEmpty(openId)) {
			id = RSAHelper.mi(openId);
		}

		params.put("openId", id);
		params.put("type", type);
		params.put("logo", logo);
		params.put("nickname", nickname);
		request.send(context, Constants.getServerPath(url), params,
				new HttpRequestCallBack(context, request, JSONObject.class) {
					@Override
					public void onSuccess(Object result) {
						System.out.println("登录成功");
						User user = BeanUtils.json2Bean(User.class,
								(JSONObject) result);

						// Order matters: the user, session id and ids are saved before
						// listener.success, so code run from the listener can already read
						// ApplicationManager and the preferences.
						ApplicationManager.getApplicationManager().setUser(
								user);
						// user.jsessionid is saved under Constants.JSESSIONID. regist writes the
						// same key, so whichever of the two succeeded last decides the stored
						// value.
						SPUtils.put(context, Constants.JSESSIONID,
								user.jsessionid);
						// user.id is written under both userid and guideId, so after a login both
						// keys hold the same value.
						SPUtils.put(context, "userid", user.id);
						SPUtils.put(context, "guideId", user.id);
						// The type string from the call is saved as given, for example "1" for a
						// phone login, so later code can tell how the user signed in.
						SPUtils.put(context, "loginType", type);
						listener.success(user);
						// Runs after listener.success. An exception thrown from the listener would
						// skip the alias and contact loading below.
						setALias(context, user.jiguangid);

						// 加入所有最近聊天对象到内存
						String ids = AllHistoryIMUserName
								.loadConversationsWithRecentChat();
						addAllChatListToRAM(ids);

					}

					@Override
					public void onFailure(String error) {
						listener.error(error);
						System.out.println("登录失败");

					}
				});
	}

	/**
	 * 添加所有最近聊天对象到内存
	 */
	public void addAllChatListToRAM(String ids) {
		// Resolves nicknames and logos for the ids through getNicknameLogo. It then replaces the
		// contact list in ApplicationManager and writes the same users through UserDao. The ids
		// string is sent unchanged as the imid parameter. Null or empty ids skip the request and
		// leave existing contacts as they were. An error reply is only printed, which also leaves
		// them unchanged.
		final Map<String, com.easemob.chatuidemo.domain.User> userlist = new HashMap<String, com.easemob.chatuidemo.domain.User>();

		if (!TextUtils.isEmpty(ids)) {

			getNicknameLogo(ids, new RequestListener<List<ImInfo>>() {
				@Override
				public void success(List<ImInfo> t) {
					// Users are keyed by imid, so two entries with the same imid collapse into
					// one, the later replacing the earlier.
					for (ImInfo imInfo : t) {
						com.easemob.chatuidemo.domain.User user = new com.easemob.chatuidemo.domain.User();
						user.setUsername(imInfo.imid);
						user.setLogo(imInfo.logo);
						user.setNickname(imInfo.nickname);
						userlist.put(imInfo.imid, user);
					}
					// The in-memory list is set before the database write. If saving throws, the
					// contacts are already in ApplicationManager.
					ApplicationManager.getInstance().setContactList(userlist);
					System.out.println("添加成功");

					UserDao dao = new UserDao(context);
					// UserDao takes a list, so the map values are copied into a new ArrayList. An
					// empty reply passes an empty list to saveContactList.
					List<com.easemob.chatuidemo.domain.User> users = new ArrayList<com.easemob.chatuidemo.domain.User>(userlist.values());
					dao.saveContactList(users);
				}

				@Override
				public void error(String error) {
					System.out.println(error);

				}
			});

		}

	}

	/**
	 * 设置极光推送别名
	 * 
	 * @param context
	 * @param alias
	 */
	protected void setALias(Context context, String alias) {

		// Registers the alias with JPushInterface and passes null for the tags. The result arrives
		// later on TagAliasCallback. Code 0 counts as success; any other code only prints a
		// failure line. There is no retry and no report back to the caller. login passes
		// user.jiguangid here unchanged, null included.
		System.out.println("极光推送  alias : " + alias);

		JPushInterface.setAliasAndTags(context, alias, null,
				new TagAliasCallback() {

					@Override
					public void gotResult(int code, String alias, Set<String> tags) {
						switch (code) {
						case 0:
							System.out.println("极光推送设置Alias成功!");
							break;
						default:
							System.out.println("极光推送设置Alias失败!");
							break;
						}

					}
				});
	}

	/**
	 * Registers with a phone number, an SMS code and a password. Phone and pwd go through
	 * RSAHelper.mi; verifyCode is sent as entered. On success the plain pwd and the returned
	 * jsessionid are saved before listener.success(""), so the listener gets an empty string, not
	 * data. Every failure reaches the listener as error(""), which drops the server text.
	 */
	public void regist(String phone, String verifyCode, final String pwd,
			final RequestListener<String> listener) {
		String url = "user/regist.json";
		Map<String, String> params = new HashMap<String, String>();
		params.put("phone", RSAHelper.mi(phone));
		params.put("verifyCode", verifyCode);
		params.put("pwd", RSAHelper.mi(pwd));

		request.send(context, Constants.getServerPath(url), params,
				new HttpRequestCallBack(context, request, JSONObject.class) {
					@Override
					public void onSuccess(Object result) {
						try {
							JSONObject jsonObject = (JSONObject) result;
							// getString throws when jsessionid is missing. The catch then reports
							// error("") before anything is saved, so neither preference changes.
							String jsessionid = jsonObject
									.getString("jsessionid");
							// This is the unencoded value captured from the parameter, not the
							// RSAHelper.mi form that was sent.
							SPUtils.put(context, "pswd", pwd);
							SPUtils.put(context, Constants.JSESSIONID,
									jsessionid);

							listener.success("");
						} catch (JSONException e) {
							e.printStackTrace();
							listener.error("");
						}

					}

					@Override
					public void onFailure(String error) {
						listener.error("");
					}
				});
	}

	/**
	 * 获取验证码
	 * 
	 * @param phone
	 * @param type
	 *            验证码类型： 1：注册 2：修改密码
	 * @param channel
	 *            1 爱导游
	 * @param listener
	 */
	public void regist(String phone, String type, int channel,
			final RequestListener<String> listener) {
		// Same name as the registration method but a different signature: this overload requests a
		// verification code. Phone is sent as given, without RSAHelper.mi. The String reply is
		// passed on through toString().
		String url = "user/getCode4VerifyPhone.json";
		Map<String, String> params = new HashMap<String, String>();
		params.put("phone", phone);
		params.put("type", type);
		// Concatenation turns the int into text, so channel 1 is sent as "1".
		params.put("channel", channel + "");

		request.send(context, Constants.getServerPath(url), params,
				new HttpRequestCallBack(context, request, String.class) {
					@Override
					public void onSuccess(Object result) {
						listener.success(result.toString());

					}

					@Override
					public void onFailure(String error) {
						listener.error(error);

					}
				});
	}

	/**
	 * 重置密码
	 * 
	 * @param phone
	 * @param verifyCode
	 * @param pwd
	 */
	public void resetPwd(String phone, String verifyCode, final String pwd,
			final RequestListener<Boolean> listener) {
		// Resets the password in the raw callback style. It dismisses the dialog itself, parses
		// the envelope and then decides. A reply of {"success":true,...} calls
		// listener.success(true) and then stores the plain pwd under pswd. A reply of
		// {"success":false,"message":m} passes m to T.showShort and calls neither listener method,
		// so the caller hears nothing in that case.
		String url = "user/resetPwd.json";
		Map<String, String> params = new HashMap<String, String>();
		params.put("phone", RSAHelper.mi(phone));
		params.put("verifyCode", verifyCode);
		params.put("pwd", RSAHelper.mi(pwd));

		request.send(context, Constants.getServerPath(url), params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						// getShowDialog() may return null, so it is checked before dismiss, in the
						// failure path as well, so that both outcomes close any dialog first.
						if (request.getShowDialog() != null) {
							request.getShowDialog().dismiss();
						}
						JSONObject jsonObject;
						try {
							// info.result is the response body text. Raw callbacks parse it into a
							// JSONObject here themselves.
							jsonObject = new JSONObject(info.result);
							String message = jsonObject.getString("message");
							boolean success = jsonObject
									.getBoolean("success");
							if (success) {
								listener.success(success);
								// Stored after listener.success, so a listener that reads pswd at
								// once still sees the old value.
								SPUtils.put(context, "pswd", pwd);
							} else {
								T.showShort(context, message);
							}

						} catch (JSONException e) {
							e.printStackTrace();
							listener.error(e.toString());
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (request.getShowDialog() != null) {
							request.getShowDialog().dismiss();
						}
						// The transport message is dropped, so the listener always gets an empty
						// string here.
						listener.error("");

					}
				});
	}

	/**
	 * 获取卡券列表
	 * 
	 * @param pageSize
	 * @param currentPage
	 * @param type
	 * @param listener
	 */
	public void couponList(int pageSize, int currentPage, int type,
			final RequestListener<Coupon> listener) {
		// Sends page size, page number and type as decimal strings and maps the reply onto one
		// Coupon bean. Its path comes from getServerRequestPath, which also takes the context,
		// like the other account-bound calls below.
		String url = "coupon/couponList.json";
		Map<String, String> params = new HashMap<String, String>();
		params.put("pageSize", String.valueOf(pageSize));
		params.put("currentPage", String.valueOf(currentPage));
		params.put("type", String.valueOf(type));

		request.send(context, Constants.getServerRequestPath(context, url),
				params,
				new HttpRequestCallBack(context, request, JSONObject.class) {
					@Override
					public void onSuccess(Object result) {
						Coupon coupon = BeanUtils.json2Bean(Coupon.class,
								(JSONObject) result);
						listener.success(coupon);
					}

					@Override
					public void onFailure(String error) {
						listener.error(error);
					}
				});
	}

	/**
	 * Sends an empty parameter map and passes only the reply's content string to the listener. A
	 * reply without content is reported through onFailure with the JSONException text.
	 */
	public void aboutUs(final RequestListener<String> listener) {
		String url = "about/aboutUs.json";
		Map<String, String> params = new HashMap<String, String>();
		request.send(context, Constants.getServerPath(url), params,
				new HttpRequestCallBack(context, request, JSONObject.class) {
					@Override
					public void onSuccess(Object result) {
						JSONObject info = (JSONObject) result;
						try {
							listener.success(info.getString("content"));
						} catch (JSONException e) {
							e.printStackTrace();
							onFailure(e.toString());
						}
					}

					@Override
					public void onFailure(String error) {
						listener.error(error);
					}
				});
	}

	/**
	 * Asks for the reply as a String and parses it here as a JSON array. The body must therefore
	 * be a bare array such as ["a","b"], not an object. Each element is cast to String. A parse
	 * failure goes through onFailure, and the return stops success from also firing.
	 */
	public void hint(final RequestListener<List<String>> listener) {
		final List<String> list = new ArrayList<String>();
		String url = "search/hint.json";
		Map<String, String> params = new HashMap<String, String>();
		request.send(context, Constants.getServerPath(url), params,
				new HttpRequestCallBack(context, request, String.class) {

					@Override
					public void onSuccess(Object result) {
						try {
							// An object body such as {"list":[]} fails here with JSONException,
							// because the JSONArray constructor needs the text to start with an
							// array.
							JSONArray array = new JSONArray((String) result);
							for (int i = 0; i < array.length(); i++) {
								String key = (String) array.get(i);
								list.add(key);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							onFailure(e.toString());
							return;
						}
						listener.success(list);
					}

					@Override
					public void onFailure(String error) {
						listener.error(error);
					}
				});
	}

	/**
	 * 搜索
	 * @param keyword 关键字
	 * @param areaId 区域Id 0:全国  11：北京 12：上海 49：新疆
	 * @param sortType 排序方式（0：综合排序，1：价格降序，2：价格升序，5：距离降序，6：距离升序）
	 * @param pageSize 每页显示记录数
	 * @param currentPage 当前页
	 * @param lng 经度
	 * @param lat 纬度
	 * @param listener
	 */
	public void search(String keyword, String areaId, int sortType,
			int pageSize, int currentPage, double lng, double lat,
			final RequestListener<ScenicDetail> listener) {
		// Sends every argument as a string. lng and lat go through String.valueOf(double), which
		// gives "116.4" for 116.4 but switches to exponent form below 0.001, so 0.0005 is sent as
		// "5.0E-4". keyword and areaId go in unchanged, null included. The reply is mapped onto
		// one ScenicDetail bean, not a list.
		Map<String, String> params = new HashMap<String, String>();
		params.put("keyword", keyword);
		params.put("areaId", areaId);
		params.put("sortType", String.valueOf(sortType));
		params.put("pageSize", String.valueOf(pageSize));
		params.put("currentPage", String.valueOf(currentPage));
		params.put("lng", String.valueOf(lng));
		params.put("lat", String.valueOf(lat));

		String url = "search/search.json";
		request.send(context, Constants.getServerPath(url), params,
				new HttpRequestCallBack(context, request, JSONObject.class) {
					@Override
					public void onSuccess(Object result) {
						ScenicDetail sd = BeanUtils.json2Bean(
								ScenicDetail.class, (JSONObject) result);
						listener.success(sd);
					}

					@Override
					public void onFailure(String code) {
						listener.error(code);
					}
				});
	}

	/**
	 * Follows the given user, sending the userId argument under the guideId key. A reply of
	 * {"success":true} calls listener.success(true). On false the server message goes to
	 * T.showShort and the listener is not called. Transport failures pass msg to listener.error.
	 */
	public void focus(String userId, final RequestListener<Boolean> listener) {
		String url = "favorite/focus.json";
		Map<String, String> params = new HashMap<String, String>();
		params.put("guideId", userId);

		request.send(context, Constants.getServerRequestPath(context, url),
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						if (request.getShowDialog() != null) {
							request.getShowDialog().dismiss();
						}
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(info.result);
							// message is read before success, so a reply missing message throws
							// JSONException even when success is true. The listener then gets
							// error, not success. Every envelope parser in this class reads the
							// two in this order.
							String message = jsonObject.getString("message");
							boolean success = jsonObject
									.getBoolean("success");
							if (success) {
								listener.success(success);
							} else {
								T.showShort(context, message);
							}

						} catch (JSONException e) {
							e.printStackTrace();
							listener.error(e.toString());
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (request.getShowDialog() != null) {
							request.getShowDialog().dismiss();
						}
						listener.error(msg);
					}
				});

	}

	/**
	 * Same handling as focus for the cancelFocus endpoint: same guideId key, and a false success
	 * only reaches T.showShort, never the listener.
	 */
	public void cancelFocus(String userId, final RequestListener<Boolean> listener) {
		String url = "favorite/cancelFocus.json";
		Map<String, String> params = new HashMap<String, String>();
		params.put("guideId", userId);
		request.send(context, Constants.getServerRequestPath(context, url),
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						if (request.getShowDialog() != null) {
							request.getShowDialog().dismiss();
						}
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(info.result);
							String message = jsonObject.getString("message");
							boolean success = jsonObject
									.getBoolean("success");
							if (success) {
								listener.success(success);
							} else {
								T.showShort(context, message);
							}

						} catch (JSONException e) {
							e.printStackTrace();
							listener.error(e.toString());
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (request.getShowDialog() != null) {
							request.getShowDialog().dismiss();
						}
						listener.error(msg);
					}
				});

	}

	/**
	 * Fetches one page of fans and maps it onto a Funs bean. myFocus reads a different endpoint
	 * into the same Funs type, so both lists share one bean shape.
	 */
	public void myFuns(int pageSize, int currentPage,
			final RequestListener<Funs> listener) {
		String url = "favorite/myFuns.json";
		Map<String, String> params = new HashMap<String, String>();
		params.put("pageSize", String.valueOf(pageSize));
		params.put("currentPage", String.valueOf(currentPage));
		request.send(context, Constants.getServerRequestPath(context, url),
				params,
				new HttpRequestCallBack(context, request, JSONObject.class) {
					@Override
					public void onSuccess(Object result) {
						Funs f = BeanUtils.json2Bean(Funs.class,
								(JSONObject) result);
						listener.success(f);
					}

					@Override
					public void onFailure(String error) {
						listener.error(error);
					}
				});
	}

	/**
	 * Paged like myFuns, sending pageSize=10 and currentPage=1 as "10" and "1" for those values.
	 * The reply is mapped onto a Funs bean.
	 */
	public void myFocus(int pageSize, int currentPage,
			final RequestListener<Funs> listener) {
		String url = "favorite/myFocus.json";
		Map<String, String> params = new HashMap<String, String>();
		params.put("pageSize", String.valueOf(pageSize));
		params.put("currentPage", String.valueOf(currentPage));
		request.send(context, Constants.getServerRequestPath(context, url),
				params,
				new HttpRequestCallBack(context, request, JSONObject.class) {
					@Override
					public void onSuccess(Object result) {
						Funs f = BeanUtils.json2Bean(Funs.class,
								(JSONObject) result);
						listener.success(f);
					}

					@Override
					public void onFailure(String error) {
						listener.error(error);

					}
				});
	}

	/**
	 * Sends userId unchanged and maps the reply object onto a UserDetail bean for the listener.
	 */
	public void userDetail(String userId,
			final RequestListener<UserDetail> listener) {
		String url = "userShow/userDetail.json";
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		request.send(context, Constants.getServerRequestPath(context, url),
				params,
				new HttpRequestCallBack(context, request, JSONObject.class) {
					@Override
					public void onSuccess(Object result) {
						UserDetail ud = BeanUtils.json2Bean(UserDetail.class,
								(JSONObject) result);
						listener.success(ud);
					}

					@Override
					public void onFailure(String error) {
						listener.error(error);
					}
				});
	}

	/**
	 * Sends an empty parameter map and passes only the reply's logo string to the listener. A
	 * reply without logo is reported through listener.error with the exception text.
	 */
	public void uploadLogo(final RequestListener<String> listener) {
		String url = "userInfo/uploadLogo.json";
		Map<String, String> params = new HashMap<String, String>();
		request.send(context, Constants.getServerRequestPath(context, url),
				params,
				new HttpRequestCallBack(context, request, JSONObject.class) {
					@Override
					public void onSuccess(Object result) {
						JSONObject jsonObject;
						try {
							jsonObject = (JSONObject) result;
							String logo = jsonObject.getString("logo");
							listener.success(logo);
						} catch (JSONException e) {
							e.printStackTrace();
							listener.error(e.toString());
						}
					}

					@Override
					public void onFailure(String error) {
						listener.error(error);

					}
				});
	}

	/**
	 * Sends the profile fields. sex becomes text by concatenation, so 2 is sent as "2", and the
	 * strings go in unchanged. Unlike most Boolean calls here, the listener always receives the
	 * success flag, false included, and the message is shown only after that.
	 */
	public void editInfo(String nickname, int sex, String signature,
			String ageGroup, String region, String logo, String introduce,
			final RequestListener<Boolean> listener) {
		String url = "userInfo/editInfo.json";
		Map<String, String> params = new HashMap<String, String>();
		params.put("nickname", nickname);
		params.put("sex", sex + "");
		params.put("signature", signature);
		params.put("ageGroup", ageGroup);
		params.put("region", region);
		params.put("logo", logo);
		params.put("introduce", introduce);
		request.send(context, Constants.getServerRequestPath(context, url),
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						if (request.getShowDialog() != null) {
							request.getShowDialog().dismiss();
						}
						try {
							JSONObject jsonObject = new JSONObject(info.result);
							boolean success = jsonObject
									.getBoolean("success");
							// Fires before message is read. A reply of {"success":false} with no
							// message therefore calls listener.success(false), then getString
							// throws and listener.error also fires.
							listener.success(success);
							if (!success) {
								T.showShort(context,
										jsonObject.getString("message"));
							}

						} catch (JSONException e) {
							e.printStackTrace();
							listener.error(e.toString());
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (request.getShowDialog() != null) {
							request.getShowDialog().dismiss();
						}
						listener.error(msg);

					}
				});

	}

	/**
	 * Wraps the single User bean from the reply in a one-element list, as scenicDetail, guideInfo
	 * and orderInfo do. Nothing here writes it to ApplicationManager.
	 */
	public void getInfo(final RequestListener<List<User>> listener) {
		final List<User> details = new ArrayList<User>();
		String url = "userInfo/getInfo.json";
		Map<String, String> params = new HashMap<String, String>();
		request.send(context, Constants.getServerRequestPath(context, url),
				params,
				new HttpRequestCallBack(context, request, JSONObject.class) {
					@Override
					public void onSuccess(Object result) {
						User ud = BeanUtils.json2Bean(User.class,
								(JSONObject) result);
						details.add(ud);
						listener.success(details);
					}

					@Override
					public void onFailure(String error) {
						listener.error(error);
					}
				});
	}

	/**
	 * Like uploadLogo but reads photoUrl. Its JSONException path calls listener.error directly
	 * instead of going through onFailure, with the same result for the caller.
	 */
	public void uploadPhoto(final RequestListener<String> listener) {
		String url = "userInfo/uploadPhoto.json";
		Map<String, String> params = new HashMap<String, String>();
		request.send(context, Constants.getServerRequestPath(context, url),
				params,
				new HttpRequestCallBack(context, request, JSONObject.class) {
					@Override
					public void onSuccess(Object result) {
						JSONObject jsonObject;
						try {
							jsonObject = (JSONObject) result;
							String photoUrl = jsonObject.getString("photoUrl");
							listener.success(photoUrl);
						} catch (JSONException e) {
							e.printStackTrace();
							listener.error(e.toString());
						}
					}

					@Override
					public void onFailure(String error) {
						listener.error(error);
					}
				});
	}

	/**
	 * Calls setShow(false) before sending and wraps the single GuideInfo bean from the reply in a
	 * one-element list.
	 */
	public void guideInfo(final RequestListener<List<GuideInfo>> listener) {
		request.setShow(false);
		final List<GuideInfo> guideInfos = new ArrayList<GuideInfo>();
		String url = "guideMain/guideInfo.json";
		Map<String, String> params = new HashMap<String, String>();
		request.send(context, Constants.getServerRequestPath(context, url),
				params,
				new HttpRequestCallBack(context, request, JSONObject.class) {
					@Override
					public void onSuccess(Object result) {
						GuideInfo info = BeanUtils.json2Bean(GuideInfo.class,
								(JSONObject) result);
						guideInfos.add(info);
						listener.success(guideInfos);
					}

					@Override
					public void onFailure(String error) {
						listener.error(error);

					}
				});
	}

	/**
	 * Sends an empty parameter map and maps the reply object onto an Auth bean.
	 */
	public void authDetail(final RequestListener<Auth> listener) {

		String url = "auth/authDetail.json";
		Map<String, String> params = new HashMap<String, String>();
		request.send(context, Constants.getServerRequestPath(context, url),
				params,
				new HttpRequestCallBack(context, request, JSONObject.class) {
					@Override
					public void onSuccess(Object result) {
						Auth info = BeanUtils.json2Bean(Auth.class,
								(JSONObject) result);
						listener.success(info);
					}

					@Override
					public void onFailure(String error) {
						listener.error(error);

					}
				});
	}

	/**
	 * Sends an empty parameter map and maps the reply onto the CradInfo bean as that type is
	 * named.
	 */
	public void cardDetail(final RequestListener<CradInfo> listener) {
		String url = "payment/cardDetail.json";
		Map<String, String> params = new HashMap<String, String>();
		request.send(context, Constants.getServerRequestPath(context, url),
				params,
				new HttpRequestCallBack(context, request, JSONObject.class) {
					@Override
					public void onSuccess(Object result) {
						CradInfo info = BeanUtils.json2Bean(CradInfo.class,
								(JSONObject) result);
						listener.success(info);
					}

					@Override
					public void onFailure(String error) {
						listener.error(error);

					}
				});
	}

	/**
	 * Passes the reply object's toString() to the listener, which for a JSONObject is its compact
	 * JSON text. The caller thus receives the whole reply as a string and has to parse it again.
	 */
	public void identityUpload(final RequestListener<String> listener) {
		String url = "auth/identityUpload.json";
		Map<String, String> params = new HashMap<String, String>();
		request.send(context, Constants.getServerRequestPath(context, url),
				params,
				new HttpRequestCallBack(context, request, JSONObject.class) {
					@Override
					public void onSuccess(Object result) {
						listener.success(result.toString());
					}

					@Override
					public void onFailure(String error) {
						listener.error(error);

					}
				});
	}

	/**
	 * Sends type as decimal text and the other fields unchanged. The envelope is handled as in
	 * focus, so only a true success reaches listener.success.
	 */
	public void identityAuth(int type, String name, String identityNo,
			String picUrl, String cardType, final RequestListener<Boolean> listener) {
		String url = "auth/identityAuth.json";
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", String.valueOf(type));
		params.put("name", name);
		params.put("identityNo", identityNo);
		params.put("picUrl", picUrl);
		params.put("cardType", cardType);
		request.send(context, Constants.getServerRequestPath(context, url),
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						if (request.getShowDialog() != null) {
							request.getShowDialog().dismiss();
						}
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(info.result);

							String message = jsonObject.getString("message");
							boolean success = jsonObject
									.getBoolean("success");
							if (success) {
								listener.success(success);
							} else {
								T.showShort(context, message);
							}

						} catch (JSONException e) {
							e.printStackTrace();
							listener.error(e.toString());
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (request.getShowDialog() != null) {
							request.getShowDialog().dismiss();
						}
						listener.error(msg);

					}
				});
	}

	/**
	 * Reads totalFund as a double and returns it as text through String.valueOf, so a reply value
	 * of 100 arrives as "100.0" and 12.5 as "12.5". Every failure, network or parse, ends in
	 * listener.error(""), because onFailure drops its argument.
	 */
	public void myFund(final RequestListener<String> listener) {
		String url = "supFund/myFund.json";
		Map<String, String> params = new HashMap<String, String>();
		request.send(context, Constants.getServerRequestPath(context, url),
				params,
				new HttpRequestCallBack(context, request, JSONObject.class) {
					@Override
					public void onSuccess(Object result) {
						JSONObject jsonObject;
						try {
							jsonObject = (JSONObject) result;
							double totalFund = jsonObject
									.getDouble("totalFund");
							listener.success(String.valueOf(totalFund));
						} catch (JSONException e) {
							e.printStackTrace();
							onFailure(e.toString());
						}
					}

					@Override
					public void onFailure(String error) {
						listener.error("");
					}
				});
	}

	/**
	 * Sends an empty parameter map and maps the reply onto one Fund bean.
	 */
	public void myFundList(final RequestListener<Fund> listener) {
		String url = "guideFund/myFundList.json";
		Map<String, String> params = new HashMap<String, String>();
		request.send(context, Constants.getServerRequestPath(context, url),
				params,
				new HttpRequestCallBack(context, request, JSONObject.class) {
					@Override
					public void onSuccess(Object result) {
						Fund f = BeanUtils.json2Bean(Fund.class,
								(JSONObject) result);
						listener.success(f);
					}

					@Override
					public void onFailure(String error) {
						listener.error(error);
					}
				});
	}

	/**
	 * Sends the type, the coordinates and the parent and city strings. lng and lat use
	 * String.valueOf(double), as in search, with the same exponent form for very small values. The
	 * envelope is handled as in focus.
	 */
	public void position(int type, double lng, double lat, String parent,
			String city, final RequestListener<Boolean> listener) {
		String url = "serviceScope/position.json";
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", String.valueOf(type));
		params.put("lng", String.valueOf(lng));
		params.put("lat", String.valueOf(lat));
		params.put("parent", parent);
		params.put("city", city);

		request.send(context, Constants.getServerRequestPath(context, url),
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						if (request.getShowDialog() != null) {
							request.getShowDialog().dismiss();
						}
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(info.result);

							String message = jsonObject.getString("message");
							boolean success = jsonObject
									.getBoolean("success");
							if (success) {
								listener.success(success);

							} else {
								T.showShort(context, message);
							}

						} catch (JSONException e) {
							e.printStackTrace();
							listener.error(e.toString());

						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (request.getShowDialog() != null) {
							request.getShowDialog().dismiss();
						}
						listener.error(msg);
					}
				});
	}

	/**
	 * Uses getServerPath and expects a top-level JSON array. Each element becomes one City, so an
	 * empty array yields an empty list through success. If any element is not an object, the
	 * cities parsed so far are never delivered and the listener gets error with the exception
	 * text.
	 */
	public void cityList(final RequestListener<List<City>> listener) {

		final List<City> cities = new ArrayList<City>();
		String url = "serviceScope/cityList.json";
		Map<String, String> params = new HashMap<String, String>();
		request.send(context, Constants.getServerPath(url), params,
				new HttpRequestCallBack(context, request, JSONArray.class) {
					@Override
					public void onSuccess(Object result) {

						try {
							JSONArray array = (JSONArray) result;
							for (int i = 0; i < array.length(); i++) {
								// getJSONObject(i) throws when element i is not an object, which
								// ends the loop through the catch below.
								City city = BeanUtils.json2Bean(City.class,
										array.getJSONObject(i));
								cities.add(city);
							}
							listener.success(cities);

						} catch (JSONException e) {
							e.printStackTrace();
							listener.error(e.toString());

						}
					}

					@Override
					public void onFailure(String error) {
						listener.error(error);
					}
				});

	}

	/**
	 * Sends only cityId, as decimal text, and handles the envelope as focus does. message is
	 * declared outside the try but used only inside it.
	 */
	public void abroadPosition(int cityId, final RequestListener<Boolean> listener) {
		String url = "serviceScope/abroadPosition.json";
		Map<String, String> params = new HashMap<String, String>();
		params.put("cityId", String.valueOf(cityId));
		request.send(context, Constants.getServerRequestPath(context, url),
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						if (request.getShowDialog() != null) {
							request.getShowDialog().dismiss();
						}

						JSONObject jsonObject;
						String message;
						try {
							jsonObject = new JSONObject(info.result);
							message = jsonObject.getString("message");
							boolean success = jsonObject
									.getBoolean("success");
							if (success) {
								listener.success(success);

							} else {
								T.showShort(context, message);
							}

						} catch (JSONException e) {
							e.printStackTrace();
							listener.error(e.toString());
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (request.getShowDialog() != null) {
							request.getShowDialog().dismiss();
						}
						listener.error(msg);

					}

				});
	}

	/**
	 * Paged call whose reply maps onto Ealuate, the same bean that evaluateList fills with a
	 * guide's evaluations.
	 */
	public void myEaluateList(int pageSize, int currentPage, int type,
			final RequestListener<Ealuate> listener) {
		String url = "evaluate/myEaluateList.json";
		Map<String, String> params = new HashMap<String, String>();
		params.put("pageSize", String.valueOf(pageSize));
		params.put("currentPage", String.valueOf(currentPage));
		params.put("type", String.valueOf(type));
		request.send(context, Constants.getServerRequestPath(context, url),
				params,
				new HttpRequestCallBack(context, request, JSONObject.class) {
					@Override
					public void onSuccess(Object result) {
						Ealuate ealuate = BeanUtils.json2Bean(Ealuate.class,
								(JSONObject) result);
						listener.success(ealuate);
					}

					@Override
					public void onFailure(String error) {
						listener.error(error);

					}
				});
	}

	/**
	 * Sends guideId as decimal text and maps the reply onto a Guide bean.
	 */
	public void guideDetail(int guideId, final RequestListener<Guide> listener) {
		String url = "guideShow/guideDetail.json";
		Map<String, String> params = new HashMap<String, String>();
		params.put("guideId", String.valueOf(guideId));
		request.send(context, Constants.getServerRequestPath(context, url),
				params,
				new HttpRequestCallBack(context, request, JSONObject.class) {
					@Override
					public void onSuccess(Object result) {
						Guide g = BeanUtils.json2Bean(Guide.class,
								(JSONObject) result);
						listener.success(g);
					}

					@Override
					public void onFailure(String error) {
						listener.error(error);

					}
				});
	}

	/**
	 * Same guideId parameter as guideDetail, but the reply maps onto a ServiceDetail bean.
	 */
	public void serviceDetail(int guideId, final RequestListener<ServiceDetail> listener) {
		String url = "guideShow/serviceDetail.json";
		Map<String, String> params = new HashMap<String, String>();
		params.put("guideId", String.valueOf(guideId));
		request.send(context, Constants.getServerRequestPath(context, url),
				params,
				new HttpRequestCallBack(context, request, JSONObject.class) {
					@Override
					public void onSuccess(Object result) {
						ServiceDetail sd = BeanUtils.json2Bean(
								ServiceDetail.class, (JSONObject) result);
						listener.success(sd);
					}

					@Override
					public void onFailure(String error) {
						listener.error(error);

					}
				});
	}

	/**
	 * Sends serviceList as one parameter holding the array's compact text. A false success reaches
	 * the listener as error(message); a true one delivers the info string. A missing info or
	 * message falls to the JSONException path and is reported through listener.error. serviceList
	 * must not be null, since toString() runs before the request is built.
	 */
	public void createOrder(int guideId, int couponId, String msg,
			JSONArray serviceList, final RequestListener<String> listener) {
		String url = "userOrder/createOrder.json";
		Map<String, String> params = new HashMap<String, String>();
		params.put("guideId", String.valueOf(guideId));
		// Concatenation turns the int into text, so couponId 0 is sent as "0", not left out.
		params.put("couponId", couponId + "");
		params.put("msg", msg);
		// The array travels as literal text: [{"id":1}] becomes the parameter value "[{\"id\":1}]"
		// before any encoding by the request layer.
		params.put("serviceList", serviceList.toString());
		request.send(context, Constants.getServerRequestPath(context, url),
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						if (request.getShowDialog() != null) {
							request.getShowDialog().dismiss();
						}
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(info.result);
							// getBoolean throws when success is absent, which sends the reply to
							// the catch, not to either branch.
							if (jsonObject.getBoolean("success")) {
								listener.success(jsonObject.getString("info"));
							} else {
								listener.error(jsonObject.getString("message"));
							}

						} catch (JSONException e) {
							e.printStackTrace();
							listener.error(e.toString());
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (request.getShowDialog() != null) {
							request.getShowDialog().dismiss();
						}
						listener.error(msg);
					}
				});

	}

	/**
	 * Sends type as text and wraps the single OrderInfo bean from the reply in a one-element list.
	 */
	public void orderInfo(int type, final RequestListener<List<OrderInfo>> listener) {
		final List<OrderInfo> infos = new ArrayList<OrderInfo>();
		String url = "myOrder/orderInfo.json";
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", String.valueOf(type));

		request.send(context, Constants.getServerRequestPath(context, url),
				params,
				new HttpRequestCallBack(context, request, JSONObject.class) {
					@Override
					public void onSuccess(Object result) {
						OrderInfo info = BeanUtils.json2Bean(OrderInfo.class,
								(JSONObject) result);
						infos.add(info);
						listener.success(infos);
					}

					@Override
					public void onFailure(String error) {
						listener.error(error);
					}
				});
	}

	/**
	 * Sends status, page size, page number and type as decimal strings and maps the reply onto one
	 * OrderList bean.
	 */
	public void orderList(int status, int pageSize, int currentPage, int type,
			final RequestListener<OrderList> listener) {
		String url = "myOrder/orderList.json";
		Map<String, String> params = new HashMap<String, String>();
		params.put("status", String.valueOf(status));
		params.put("pageSize", String.valueOf(pageSize));
		params.put("currentPage", String.valueOf(currentPage));
		params.put("type", String.valueOf(type));
		request.send(context, Constants.getServerRequestPath(context, url),
				params,
				new HttpRequestCallBack(context, request, JSONObject.class) {
					@Override
					public void onSuccess(Object result) {
						OrderList info = BeanUtils.json2Bean(OrderList.class,
								(JSONObject) result);
						listener.success(info);
					}

					@Override
					public void onFailure(String error) {
						listener.error(error);
					}
				});
	}

	/**
	 * 订单详情
	 * 
	 * @param orderId
	 * @param type
	 *            1:游客端 2：导游端
	 * @param listener
	 */
	public void orderDetail(String orderId, int type,
			final RequestListener<OrderDetail> listener) {
		// Looks up an order by id and maps the reply onto OrderDetail. getOrderByOrderNO fills the
		// same bean type from an order number instead.
		String url = "myOrder/orderDetail.json";
		Map<String, String> params = new HashMap<String, String>();
		params.put("orderId", orderId);
		params.put("type", String.valueOf(type));
		request.send(context, Constants.getServerRequestPath(context, url),
				params,
				new HttpRequestCallBack(context, request, JSONObject.class) {
					@Override
					public void onSuccess(Object result) {
						OrderDetail info = BeanUtils.json2Bean(
								OrderDetail.class, (JSONObject) result);
						listener.success(info);
					}

					@Override
					public void onFailure(String error) {
						listener.error(error);
					}
				});
	}

	/**
	 * 取消订单
	 * 
	 * @param orderId
	 * @param guideId
	 * @param type
	 * @param listener
	 */
	public void cancelOrder(int orderId, int guideId, int type,
			final RequestListener<Boolean> listener) {
		// Sends orderId, guideId and type as decimal text. The envelope is handled as in focus, so
		// a false success only reaches T.showShort.
		String url = "operateOrder/cancelOrder.json";
		Map<String, String> params = new HashMap<String, String>();
		params.put("orderId", String.valueOf(orderId));
		params.put("guideId", String.valueOf(guideId));
		params.put("type", String.valueOf(type));
		request.send(context, Constants.getServerRequestPath(context, url),
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						if (request.getShowDialog() != null) {
							request.getShowDialog().dismiss();
						}
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(info.result);
							String message = jsonObject.getString("message");
							boolean success = jsonObject
									.getBoolean("success");
							if (success) {
								listener.success(success);
							} else {
								T.showShort(context, message);
							}

						} catch (JSONException e) {
							e.printStackTrace();
							listener.error(e.toString());
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (request.getShowDialog() != null) {
							request.getShowDialog().dismiss();
						}
						listener.error(msg);
					}
				});

	}

	/**
	 * Sends orderId and type as text. Only a true success reaches the listener.
	 */
	public void delOrder(int orderId, int type,
			final RequestListener<Boolean> listener) {
		String url = "operateOrder/delOrder.json";
		Map<String, String> params = new HashMap<String, String>();
		params.put("orderId", String.valueOf(orderId));
		params.put("type", String.valueOf(type));
		request.send(context, Constants.getServerRequestPath(context, url),
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						if (request.getShowDialog() != null) {
							request.getShowDialog().dismiss();
						}
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(info.result);
							String message = jsonObject.getString("message");
							boolean success = jsonObject
									.getBoolean("success");
							if (success) {
								listener.success(success);
							} else {
								T.showShort(context, message);
							}

						} catch (JSONException e) {
							e.printStackTrace();
							listener.error(e.toString());
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (request.getShowDialog() != null) {
							request.getShowDialog().dismiss();
						}
						listener.error(msg);
					}
				});
	}

	/**
	 * Sends orderId, userId and type as text and the order number unchanged. The envelope is
	 * handled as in focus.
	 */
	public void finishService(int orderId, int userId, int type,
			String orderNo, final RequestListener<Boolean> listener) {
		String url = "operateOrder/finishService.json";
		Map<String, String> params = new HashMap<String, String>();
		params.put("orderId", String.valueOf(orderId));
		params.put("userId", String.valueOf(userId));
		params.put("type", String.valueOf(type));
		// The key is spelled orderNO, with capital O and N, as in evaluate and paySuccessByPhone.
		// Map keys are case-sensitive, so a change in spelling changes what is sent.
		params.put("orderNO", orderNo);
		request.send(context, Constants.getServerRequestPath(context, url),
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						if (request.getShowDialog() != null) {
							request.getShowDialog().dismiss();
						}
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(info.result);
							String message = jsonObject.getString("message");
							boolean success = jsonObject
									.getBoolean("success");
							if (success) {
								listener.success(success);
							} else {
								T.showShort(context, message);
							}

						} catch (JSONException e) {
							e.printStackTrace();
							listener.error(e.toString());
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (request.getShowDialog() != null) {
							request.getShowDialog().dismiss();
						}
						listener.error(msg);
					}
				});
	}

	/**
	 * Sends guideId and paging values as text and maps the reply onto one Ealuate bean.
	 */
	public void evaluateList(int guideId, int pageSize, int currentPage,
			final RequestListener<Ealuate> listener) {
		String url = "guideShow/evaluateList.json";
		Map<String, String> params = new HashMap<String, String>();
		params.put("guideId", String.valueOf(guideId));
		params.put("pageSize", String.valueOf(pageSize));
		params.put("currentPage", String.valueOf(currentPage));
		request.send(context, Constants.getServerRequestPath(context, url),
				params,
				new HttpRequestCallBack(context, request, JSONObject.class) {
					@Override
					public void onSuccess(Object result) {
						Ealuate ealuate = BeanUtils.json2Bean(Ealuate.class,
								(JSONObject) result);
						listener.success(ealuate);
					}

					@Override
					public void onFailure(String error) {
						listener.error(error);
					}
				});

	}

	/**
	 * Requests a String reply and passes it on with a cast only, so the listener receives the body
	 * text as the callback delivers it.
	 */
	public void getToken(final RequestListener<String> listener) {
		Map<String, String> params = new HashMap<String, String>();
		String url = "upload/getToken.json";
		request.send(context, Constants.getServerRequestPath(context, url),
				params,
				new HttpRequestCallBack(context, request, String.class) {
					@Override
					public void onSuccess(Object result) {
						listener.success((String) result);
					}

					@Override
					public void onFailure(String error) {
						listener.error(error);
					}
				});
	}

	/**
	 * Sends orderId and the reply text unchanged. The envelope is handled as in focus.
	 */
	public void reply(String orderId, String reply,
			final RequestListener<Boolean> listener) {
		String url = "evaluate/reply.json";
		Map<String, String> params = new HashMap<String, String>();
		params.put("orderId", orderId);
		params.put("reply", reply);

		request.send(context, Constants.getServerRequestPath(context, url),
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						if (request.getShowDialog() != null) {
							request.getShowDialog().dismiss();
						}
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(info.result);

							String message = jsonObject.getString("message");
							boolean success = jsonObject
									.getBoolean("success");
							if (success) {
								listener.success(success);
							} else {
								T.showShort(context, message);
							}

						} catch (JSONException e) {
							e.printStackTrace();
							listener.error(e.toString());
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (request.getShowDialog() != null) {
							request.getShowDialog().dismiss();
						}
						listener.error(msg);
					}
				});

	}

	/**
	 * Sends name and account unchanged and type as decimal text. Only a true success reaches the
	 * listener.
	 */
	public void bindCard(String name, String account, int type,
			final RequestListener<Boolean> listener) {
		String url = "payment/bindCard.json";
		Map<String, String> params = new HashMap<String, String>();
		params.put("name", name);
		params.put("account", account);
		params.put("type", String.valueOf(type));
		request.send(context, Constants.getServerRequestPath(context, url),
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						if (request.getShowDialog() != null) {
							request.getShowDialog().dismiss();
						}
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(info.result);

							String message = jsonObject.getString("message");
							boolean success = jsonObject
									.getBoolean("success");
							if (success) {
								listener.success(success);
							} else {
								T.showShort(context, message);
							}

						} catch (JSONException e) {
							e.printStackTrace();
							listener.error(e.toString());
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (request.getShowDialog() != null) {
							request.getShowDialog().dismiss();
						}
						listener.error(msg);
					}
				});

	}

	/**
	 * 订单评价
	 * 
	 * @param orderId
	 * @param score
	 * @param ispraise
	 * @param evaluation
	 * @param guideId
	 * @param orderNo
	 * @param listener
	 */
	public void evaluate(String orderId, int score, int ispraise,
			String evaluation, String guideId, String orderNo,
			final RequestListener<Boolean> listener) {
		// Sends the evaluation fields. score and ispraise go as decimal text, and ispraise goes
		// under the key isPraise. The envelope is handled as in focus.
		String url = "operateOrder/evaluate.json";
		Map<String, String> params = new HashMap<String, String>();
		params.put("orderId", orderId);
		params.put("score", String.valueOf(score));
		params.put("isPraise", String.valueOf(ispraise));
		params.put("evaluation", evaluation);
		params.put("guideId", guideId);
		params.put("orderNO", orderNo);
		request.send(context, Constants.getServerRequestPath(context, url),
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						if (request.getShowDialog() != null) {
							request.getShowDialog().dismiss();
						}
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(info.result);

							String message = jsonObject.getString("message");
							boolean success = jsonObject
									.getBoolean("success");
							if (success) {
								listener.success(success);
							} else {
								T.showShort(context, message);
							}

						} catch (JSONException e) {
							e.printStackTrace();
							listener.error(e.toString());
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (request.getShowDialog() != null) {
							request.getShowDialog().dismiss();
						}
						listener.error(msg);
					}
				});
	}

	/**
	 * 点赞/取消点赞
	 * 
	 * @param picId
	 * @param praiseCount
	 * @param listener
	 */
	public void praisePic(String picId, int praiseCount,
			final RequestListener<Boolean> listener) {
		// Sends picId unchanged and praiseCount as text. Only a true success reaches the listener;
		// a false one only goes to T.showShort.
		String url = "userShow/praisePic.json";
		Map<String, String> params = new HashMap<String, String>();
		params.put("picId", picId);
		params.put("praiseCount", String.valueOf(praiseCount));
		request.send(context, Constants.getServerRequestPath(context, url),
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						if (request.getShowDialog() != null) {
							request.getShowDialog().dismiss();
						}
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(info.result);

							String message = jsonObject.getString("message");
							boolean success = jsonObject
									.getBoolean("success");
							if (success) {
								listener.success(success);
							} else {
								T.showShort(context, message);
							}

						} catch (JSONException e) {
							e.printStackTrace();
							listener.error(e.toString());
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (request.getShowDialog() != null) {
							request.getShowDialog().dismiss();
						}
						listener.error(msg);
					}
				});
	}

	/**
	 * Sends the logo string unchanged. The envelope is handled as in focus.
	 */
	public void updateLogo(String logo, final RequestListener<Boolean> listener) {
		String url = "photo/updateLogo.json";
		Map<String, String> params = new HashMap<String, String>();
		params.put("logo", logo);

		request.send(context, Constants.getServerRequestPath(context, url),
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						if (request.getShowDialog() != null) {
							request.getShowDialog().dismiss();
						}
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(info.result);

							String message = jsonObject.getString("message");
							boolean success = jsonObject
									.getBoolean("success");
							if (success) {
								listener.success(success);
							} else {
								T.showShort(context, message);
							}

						} catch (JSONException e) {
							e.printStackTrace();
							listener.error(e.toString());
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (request.getShowDialog() != null) {
							request.getShowDialog().dismiss();
						}
						listener.error(msg);
					}
				});
	}

	/**
	 * Lists photos of the given type through getServerRequestPath. The overload at the end adds
	 * userId and resolves through getServerPath. The reply must be a JSON array of objects, each
	 * mapped to PhotoList. A bad element goes through onFailure, so no partial list is delivered.
	 */
	public void getList(int type,final RequestListener<List<PhotoList>> listener) {
		final List<PhotoList> photoLists = new ArrayList<PhotoList>();
		String url = "photo/getList.json";
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", String.valueOf(type));
		request.send(context, Constants.getServerRequestPath(context, url),
				params,
				new HttpRequestCallBack(context, request, JSONArray.class) {
					@Override
					public void onSuccess(Object result) {
						
						try {
							JSONArray array=(JSONArray) result;
							for(int i=0;i<array.length();i++){
							// One bean per array element, in reply order, so the list index
							// matches the array index.
							PhotoList pl=BeanUtils.json2Bean(PhotoList.class, array.getJSONObject(i));
							photoLists.add(pl);
							}
							listener.success(photoLists);
						} catch (JSONException e) {
							e.printStackTrace();
							onFailure(e.toString());
						}
					}

					@Override
					public void onFailure(String error) {
						listener.error(error);
					}
				});
	}

	/**
	 * Sends the logo argument under the url key and keeps the key spelled squence. The String
	 * reply is passed through with a cast.
	 */
	public void upload(String logo, int type, int squence, final RequestListener<String> listener) {
		String url = "photo/upload.json";
		Map<String, String> params = new HashMap<String, String>();
		params.put("url", logo);
		params.put("type", String.valueOf(type));
		params.put("squence", String.valueOf(squence));
		
		request.send(context, Constants.getServerRequestPath(context, url),
				params,
				new HttpRequestCallBack(context, request, String.class) {
					@Override
					public void onSuccess(Object result) {
						listener.success((String)result);
					}

					@Override
					public void onFailure(String error) {
						listener.error(error);
					}
				});
	}

	/**
	 * Sends picId unchanged. The envelope is handled as in focus.
	 */
	public void delete(String picId, final RequestListener<Boolean> listener) {
		String url = "photo/delete.json";
		Map<String, String> params = new HashMap<String, String>();
		params.put("picId", picId);
		
		request.send(context, Constants.getServerRequestPath(context, url),
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						if (request.getShowDialog() != null) {
							request.getShowDialog().dismiss();
						}
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(info.result);

							String message = jsonObject.getString("message");
							boolean success = jsonObject
									.getBoolean("success");
							if (success) {
								listener.success(success);
							} else {
								T.showShort(context, message);
							}

						} catch (JSONException e) {
							e.printStackTrace();
							listener.error(e.toString());
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (request.getShowDialog() != null) {
							request.getShowDialog().dismiss();
						}
						listener.error(msg);
					}
				});
	}

	/**
	 * Sends the cityId argument under the areaId key. Only a true success reaches the listener.
	 */
	public void setArea(String cityId, final RequestListener<Boolean> listener) {
		String url = "serviceScope/setArea.json";
		Map<String, String> params = new HashMap<String, String>();
		params.put("areaId", cityId);
		request.send(context, Constants.getServerRequestPath(context, url),
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						if (request.getShowDialog() != null) {
							request.getShowDialog().dismiss();
						}
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(info.result);

							String message = jsonObject.getString("message");
							boolean success = jsonObject
									.getBoolean("success");
							if (success) {
								listener.success(success);
							} else {
								T.showShort(context, message);
							}

						} catch (JSONException e) {
							e.printStackTrace();
							listener.error(e.toString());
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (request.getShowDialog() != null) {
							request.getShowDialog().dismiss();
						}
						listener.error(msg);
					}
				});
	}

	/**
	 * Puts name, price, unit and comment into the map unchanged. price is already text, so its
	 * format is whatever the caller passes.
	 */
	public void set(String name, String unit, String price, String comment, final RequestListener<Boolean> listener) {
		String url = "guideService/set.json";
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("name", name);
		params.put("price", price);
		params.put("unit", unit);
		params.put("comment", comment);
		
		request.send(context, Constants.getServerRequestPath(context, url),
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						if (request.getShowDialog() != null) {
							request.getShowDialog().dismiss();
						}
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(info.result);

							String message = jsonObject.getString("message");
							boolean success = jsonObject
									.getBoolean("success");
							if (success) {
								listener.success(success);
							} else {
								T.showShort(context, message);
							}

						} catch (JSONException e) {
							e.printStackTrace();
							listener.error(e.toString());
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (request.getShowDialog() != null) {
							request.getShowDialog().dismiss();
						}
						listener.error(msg);
					}
				});
	}

	/**
	 * Sends the order fields, ints as decimal text and strings unchanged. The raw String reply
	 * goes to the listener, so the caller parses the created order, unlike createOrder, which
	 * extracts info.
	 */
	public void newOrder(int guideId, String guidePhone, String userPhone,
			int couponInfoId, String msg, String serviceId, int count,String serviceName,final RequestListener<String> listener) {
		String url = "operateOrder/newOrder.json";
		Map<String, String> params = new HashMap<String, String>();
		params.put("guideId", String.valueOf(guideId));
		params.put("guidePhone", guidePhone);
		params.put("userPhone", userPhone);
		params.put("couponInfoId", String.valueOf(couponInfoId));
		params.put("msg", msg);
		params.put("serviceId", serviceId);
		params.put("count", String.valueOf(count));
		params.put("serviceName", serviceName);
		request.send(context, Constants.getServerRequestPath(context, url),
				params, new HttpRequestCallBack(context,request,String.class) {

					@Override
					public void onSuccess(Object result) {
						listener.success((String)result);
					}

					@Override
					public void onFailure(String error) {
						listener.error(error);
					}
				});
	}

	/**
	 * Sends channel and orderId and passes the whole reply JSONObject to the listener without
	 * mapping it onto a bean.
	 */
	public void getCharge(String channel, String orderId, final RequestListener<JSONObject> listener) {
		String url = "pingpp/getCharge.json";
		Map<String, String> params = new HashMap<String, String>();
		params.put("channel", channel);
		params.put("orderId", orderId);
	
		request.send(context, Constants.getServerRequestPath(context, url),
				params,
				new HttpRequestCallBack(context, request, JSONObject.class) {

					@Override
					public void onSuccess(Object result) {
						listener.success((JSONObject)result);
					}

					@Override
					public void onFailure(String error) {
						listener.error(error);
					}
				});
	}
	
	/**
	 * Sends channel and the order number under orderNO. The envelope is handled as in focus.
	 */
	public void paySuccessByPhone(String orderNO, String channel, final RequestListener<Boolean> listener) {

		String url = "pingpp/paySuccessByPhone.json";
		Map<String, String> params = new HashMap<String, String>();
		params.put("channel", channel);
		params.put("orderNO", orderNO);

		request.send(context, Constants.getServerRequestPath(context, url),
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						if (request.getShowDialog() != null) {
							request.getShowDialog().dismiss();
						}
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(info.result);

							String message = jsonObject.getString("message");
							boolean success = jsonObject
									.getBoolean("success");
							if (success) {
								listener.success(success);
							} else {
								T.showShort(context, message);
							}

						} catch (JSONException e) {
							e.printStackTrace();
							listener.error(e.toString());
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (request.getShowDialog() != null) {
							request.getShowDialog().dismiss();
						}
						listener.error(msg);
					}
				});
	}

	/**
	 * The coordinates arrive as strings and are sent unchanged. Unlike position and search, no
	 * double formatting happens here.
	 */
	public void updateRealCoord(String lng, String lat, final RequestListener<Boolean> listener) {
		String url = "userInfo/updateRealCoord.json";
		Map<String, String> params = new HashMap<String, String>();
		params.put("lng", lng);
		params.put("lat", lat);

		request.send(context, Constants.getServerRequestPath(context, url),
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						if (request.getShowDialog() != null) {
							request.getShowDialog().dismiss();
						}
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(info.result);

							String message = jsonObject.getString("message");
							boolean success = jsonObject
									.getBoolean("success");
							if (success) {
								listener.success(success);
							} else {
								T.showShort(context, message);
							}

						} catch (JSONException e) {
							e.printStackTrace();
							listener.error(e.toString());
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (request.getShowDialog() != null) {
							request.getShowDialog().dismiss();
						}
						listener.error(msg);
					}
				});
	}

	/**
	 * Phone passes through RSAHelper.mi; the code does not. As in editInfo, a false success also
	 * reaches the listener: after T.showShort gets the message, listener.success(false) is called,
	 * so the caller hears back either way.
	 */
	public void bandPhone(String phone, String code, final RequestListener<Boolean> listener) {
		String url = "user/bandPhone.json";
		Map<String, String> params = new HashMap<String, String>();
		params.put("phone", RSAHelper.mi(phone));
		params.put("verifyCode", code);

		request.send(context, Constants.getServerRequestPath(context, url),
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						if (request.getShowDialog() != null) {
							request.getShowDialog().dismiss();
						}
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(info.result);

							String message = jsonObject.getString("message");
							boolean success = jsonObject
									.getBoolean("success");
							if (success) {
								listener.success(success);
							} else {
								T.showShort(context, message);
								// Called after T.showShort, so the message is shown before the
								// listener runs.
								listener.success(false);
							}

						} catch (JSONException e) {
							e.printStackTrace();
							listener.error(e.toString());
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (request.getShowDialog() != null) {
							request.getShowDialog().dismiss();
						}
						listener.error(msg);
					}
				});
	}

	/**
	 * Looks up display data for the ids in the imid parameter and expects a top-level array, each
	 * element mapped to ImInfo. addAllChatListToRAM uses it during login. An empty array gives an
	 * empty list, and addAllChatListToRAM then sets an empty contact map.
	 */
	public void getNicknameLogo(String imid, final RequestListener<List<ImInfo>> listener) {

		final List<ImInfo> imInfos = new ArrayList<ImInfo>();
		String url = "im/getNicknameLogo.json";
		Map<String, String> params = new HashMap<String, String>();
		params.put("imid", imid);
		request.send(context, Constants.getServerRequestPath(context, url), params,
				new HttpRequestCallBack(context, request, JSONArray.class) {
					@Override
					public void onSuccess(Object result) {
						
						try {
							JSONArray array=(JSONArray) result;
							for(int i=0;i<array.length();i++){
								// A non-object element throws here, and the catch hands the
								// exception text to onFailure.
								ImInfo imInfo=BeanUtils.json2Bean(ImInfo.class, array.getJSONObject(i));
								imInfos.add(imInfo);
							}
							listener.success(imInfos);
						} catch (JSONException e) {
							e.printStackTrace();
							onFailure(e.toString());
						}
					}

					@Override
					public void onFailure(String error) {
						listener.error(error);
					}
				});
	}
	
	
	/**
	 * 分享页面链接
	 * @param type 1:旅途导游官网 2：游客好评榜3，签名名片页 4：申请导游5：附近导游6：最美日签
	 * @param listener
	 */
	public void sharePage(int type,final RequestListener<String> listener){
		// Sends type as text through getServerPath, without the context, and passes the String
		// reply through.
		String url="common/sharePage.json";
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", String.valueOf(type));
		request.send(context, Constants.getServerPath(url), params, new HttpRequestCallBack(context,request,String.class) {
			@Override
			public void onSuccess(Object result) {
				listener.success((String)result);
			}
			@Override
			public void onFailure(String error) {
				listener.error(error);
			}
		});
	}

	/**
	 * 检测更新
	 * @param version
	 * @param listener
	 */
	public void checkVersion(String version,final RequestListener<String> listener){
		// Sends version unchanged through getServerPath and hands the raw String reply to the
		// caller to read.
		String url="common/checkVersion.json";
		Map<String, String> params = new HashMap<String, String>();
		params.put("version", version);
		request.send(context, Constants.getServerPath(url), params, new HttpRequestCallBack(context,request,String.class) {
			@Override
			public void onSuccess(Object result) {
				listener.success((String)result);
			}
			@Override
			public void onFailure(String error) {
				listener.error(error);
			}
		});
	}
	/**
	 * 获取消息列表
	 * @param listener
	 */
	public void msgList(final RequestListener<List<PushMessage>> listener) {
		// Expects a top-level array, each element mapped to PushMessage. A parse failure goes
		// through onFailure, so no partial list is delivered.
		String url="jpush/msgList.json";
		final List<PushMessage> messages=new ArrayList<PushMessage>();
		final Map<String, String> params = new HashMap<String, String>();
		request.send(context, Constants.getServerRequestPath(context, url), params,
				new HttpRequestCallBack(context, request, JSONArray.class) {
					@Override
					public void onSuccess(Object result) {
						
						JSONArray array=(JSONArray) result;
						try {
							for(int i=0;i<array.length();i++){
								// One bean per element, in reply order. An empty array yields an
								// empty list through success.
								PushMessage message=BeanUtils.json2Bean(PushMessage.class,array.getJSONObject(i));
								messages.add(message);
							}
							listener.success(messages);
						} catch (JSONException e) {
							e.printStackTrace();
							onFailure(e.toString());
						}
					}

					@Override
					public void onFailure(String error) {
						listener.error(error);
					}
				});
		
		
	}
	/**
	 * 删除消息
	 * @param msgId
	 * @param listener
	 */
	public void delMsg(String msgId,final RequestListener<Boolean> listener){
		// Sends msgId unchanged. Only a true success reaches the listener.
		String url="jpush/delMsg.json";
		
		final Map<String, String> params = new HashMap<String, String>();
		params.put("msgId", msgId);
		request.send(context, Constants.getServerRequestPath(context, url), params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						if (request.getShowDialog() != null) {
							request.getShowDialog().dismiss();
						}
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(info.result);

							String message = jsonObject.getString("message");
							boolean success = jsonObject
									.getBoolean("success");
							if (success) {
								listener.success(success);
							} else {
								T.showShort(context, message);
							}

						} catch (JSONException e) {
							e.printStackTrace();
							listener.error(e.toString());
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (request.getShowDialog() != null) {
							request.getShowDialog().dismiss();
						}
						listener.error(msg);
					}
				});
	}
	/**
	 * 根据订单号查询订单详情
	 * @param orderNO 订单号
	 * @param type 1:游客端 2：导游端
	 * @param listener
	 */
	public void getOrderByOrderNO(String orderNO, int type,final RequestListener<OrderDetail> listener) {
		// Sends the order number under orderNO and type as text, and maps the reply onto the same
		// OrderDetail bean as orderDetail.
		String url="myOrder/getOrderByOrderNO.json";
		Map<String, String> params = new HashMap<String, String>();
		params.put("orderNO", orderNO);
		params.put("type",String.valueOf(type));
		request.send(context, Constants.getServerRequestPath(context, url),
				params,
				new HttpRequestCallBack(context, request, JSONObject.class) {
					@Override
					public void onSuccess(Object result) {
						OrderDetail info = BeanUtils.json2Bean(
								OrderDetail.class, (JSONObject) result);
						listener.success(info);
					}

					@Override
					public void onFailure(String error) {
						listener.error(error);
					}
				});
	}
	/**
	 * Differs from the getList(int, ...) overload only in sending userId and in resolving the path
	 * with getServerPath instead of getServerRequestPath. The parsing is the same.
	 */
	public void getList(int userId, int type,final RequestListener<List<PhotoList>> listener) {
		final List<PhotoList> photoLists = new ArrayList<PhotoList>();
		String url = "photo/getList.json";
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", String.valueOf(userId));
		params.put("type", String.valueOf(type));
		request.send(context, Constants.getServerPath(url),
				params,
				new HttpRequestCallBack(context, request, JSONArray.class) {
					@Override
					public void onSuccess(Object result) {
						
						try {
							JSONArray array=(JSONArray) result;
							for(int i=0;i<array.length();i++){
								PhotoList pl=BeanUtils.json2Bean(PhotoList.class, array.getJSONObject(i));
								photoLists.add(pl);
							}
							listener.success(photoLists);
						} catch (JSONException e) {
							e.printStackTrace();
							onFailure(e.toString());
						}
					}

					@Override
					public void onFailure(String error) {
						listener.error(error);
					}
				});
	}
}
