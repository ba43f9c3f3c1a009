/*
 * Checks the share screen opened from the home side menu: the link it prepares and the platform
 * each of its four buttons selects. field reads the screen's private sp and pf fields, and the
 * params map inside sp, by reflection. The first test installs the two client packages in
 * Robolectric's package manager so that every button goes ahead. The second leaves them
 * uninstalled, so the three buttons needing a client only toast and pf stays null.
 */
package com.quarotia.ts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** 分享给好友 (ShareActivity): the sharePage link, shared to four platforms through the ShareSDK stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest extends AppTest {
	/**
	 * The order matters: index i here belongs to the same button as names[i] and toasts[i] in the
	 * first test.
	 */
	private static final int[] BUTTONS = { R.id.rbShareMm, R.id.rbShareFriend, R.id.rbShareSina, R.id.rbShareQzone };

	/** The screen keeps what it shares in private fields (sp, pf) and the stand-in's ShareParams in a map. */
	private static Object field(Object o, String name) {
		try {
			// getDeclaredField looks only at the object's own class, so the field must be declared
			// there and not in a superclass.
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			// A renamed or missing field fails the test as an assertion instead of leaking a
			// checked exception.
			throw new AssertionError(e);
		}
	}

	/** Opens 分享给好友 from the home screen's side menu. */
	private static ShareActivity openShare() {
		MainActivity main = TestServer.startHome().get();
		((View) main.findViewById(R.id.frient).getParent()).performClick();
		return TestServer.nextScreen(main, ShareActivity.class);
	}

	@Test
	public void sharesTheLinkToEachPlatform() {
		for (String app : new String[] { "com.tencent.mm", "com.tencent.mobileqq" }) {
			PackageInfo info = new PackageInfo();
			info.packageName = app;
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		}
		ShareActivity share = openShare();
		@SuppressWarnings("unchecked")
		final Map<String, Object> params = (Map<String, Object>) field(field(share, "sp"), "params");
		// The share parameters are filled after the screen starts, so the test waits for url
		// before comparing.
		TestServer.waitFor(() -> params.containsKey("url"));
		assertEquals(TestServer.get().baseUrl() + "share/index.html?type=1", params.get("url"));
		assertEquals(params.get("url"), params.get("titleUrl"));

		String[] names = { WechatMoments.NAME, Wechat.NAME, SinaWeibo.NAME, QZone.NAME };
		// A null entry means no toast at all after the reset; only the Sina Weibo button shows
		// none here.
		String[] toasts = { "正在启动微信", "正在启动微信", null, "正在启动QQ" };
		for (int i = 0; i < BUTTONS.length; i++) {
			// an account signed in beforehand: the screen removes it once the share completes
			final Platform platform = ShareSDK.getPlatform(share, names[i]);
			// showUser(null) signs the platform in; once it is valid, the later wait for !isValid
			// proves the screen completed the share and removed the account.
			platform.showUser(null);
			TestServer.waitFor(platform::isValid);
			// Resetting first means only this button's toast is compared, not one left from the
			// previous loop pass.
			ShadowToast.reset();
			share.findViewById(BUTTONS[i]).performClick();
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
			assertEquals(names[i], ((Platform) field(share, "pf")).getName());
			TestServer.waitFor(() -> !platform.isValid());
		}
	}

	@Test
	public void weChatAndQqNotInstalledToast() {
		ShareActivity share = openShare();
		for (int id : new int[] { R.id.rbShareMm, R.id.rbShareFriend, R.id.rbShareQzone }) {
			ShadowToast.reset();
			share.findViewById(id).performClick();
			assertEquals("你没有安装客户端程序", ShadowToast.getTextOfLatestToast());
		}
		// None of the three taps chose a platform.
		assertNull(field(share, "pf"));
	}
}
