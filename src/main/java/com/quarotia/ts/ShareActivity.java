/*
 * Shares an invitation link to one of four social platforms through ShareSDK. initDatas fetches
 * the link and fills the single shared params object sp with the title, text, image and link; if
 * the fetch fails, the screen closes. Choosing a radio button sets the share type on sp. For the
 * WeChat and QQ targets it then checks that the client app is installed. Finally it calls share
 * with a platform number, which selects the platform, attaches a listener and sends sp.
 */
package com.quarotia.ts;

import android.os.Bundle;
import android.widget.RadioGroup;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.quarotia.ts.net.RequestListener;
import com.quarotia.ts.tool.AppUtils;
import com.quarotia.ts.tool.T;

import java.util.HashMap;

public class ShareActivity extends BaseActivity
{
	private RadioGroup rgShare;
	/**
	 * One params object serves every platform; it is filled only when the sharePage reply arrives,
	 * so a choice made before then shares it without title, text or link.
	 */
	private SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
	private Platform pf = null;

	@Override
	protected int initLayout()
	{
		return R.layout.activity_share;
	}

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		rgShare = (RadioGroup) findViewById(R.id.rgShare);
		ShareSDK.initSDK(this);
	}

	@Override
	protected void initDatas()
	{
		requestIml.sharePage(1,new RequestListener<String>()
		{

			@Override
			public void success(String t)
			{
				
				sp.setTitle("跟谁游分享");
				sp.setTitleUrl(isEmpty(t)); // 标题的超链接
				sp.setText("“跟谁游”带你找回旅行的意义,世界辣么大,我想带你去装逼!!! ╮(╯▽╰)╭ ");
				sp.setImageUrl("http://cdn.example/system/system_picture/android/logo.png");
				sp.setSite("跟谁游");
				sp.setSiteUrl(isEmpty(t));
				sp.setUrl(isEmpty(t));
			}
			
			@Override
			public void error(String error)
			{
				// nothing to share without the link; the request has shown why
				finish();
			}
		});
		
		
	}

	@Override
	protected void initEvent()
	{

		
		
		
		rgShare.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rbShareMm:
					// Every choice sets share type 4 on the same params before sharing.
					sp.setShareType(4);
					String momentsPackage = "com.tencent.mm";
					boolean momentsInstalled = AppUtils.isAppInstalled(ShareActivity.this, momentsPackage);
					if (momentsInstalled) {
						T.showShort(ShareActivity.this, "正在启动微信");
						share(1);
					} else {
						T.showShort(ShareActivity.this, "你没有安装客户端程序");
					}
					break;
				case R.id.rbShareFriend:
					sp.setShareType(4);
					String friendsPackage = "com.tencent.mm";
					boolean friendsInstalled = AppUtils.isAppInstalled(ShareActivity.this, friendsPackage);
					if (friendsInstalled) {
						T.showShort(ShareActivity.this, "正在启动微信");
						share(3);
					} else {
						T.showShort(ShareActivity.this, "你没有安装客户端程序");
					}
					break;
				// Weibo is shared without checking for an installed client.
				case R.id.rbShareSina:
					sp.setShareType(4);
					share(4);//新浪  
					break;

				case R.id.rbShareQzone:
					sp.setShareType(4);
					String qzonePackage = "com.tencent.mobileqq";
					boolean qzoneInstalled = AppUtils.isAppInstalled(
							ShareActivity.this, qzonePackage);
					if (qzoneInstalled) {
						T.showShort(ShareActivity.this, "正在启动QQ");
						share(2);
					} else {
						T.showShort(ShareActivity.this, "你没有安装客户端程序");
					}
						break;
				default:
					break;
				}
			}
		});
	}

	/**
	 *  分享所选中的平台
	 * 
	 * @param which
	 * 
	 */
	private void share(int which) {
		// 1微信朋友圈，2QQ空间，3微信好友，4新浪微博
		ShareSDK.initSDK(this);
		// Numbers map as 1 moments, 2 QZone, 3 WeChat friends and 4 Weibo; any other value falls
		// back to WeChat friends.
		switch (which) {
		case 1:
			pf = ShareSDK.getPlatform(WechatMoments.NAME);// 微信朋友圈
			break;
		case 2:
			pf = ShareSDK.getPlatform(QZone.NAME);// QQ空间
			break;
		case 3:
			pf = ShareSDK.getPlatform(Wechat.NAME);// 朋友
			break;
		case 4:
			pf = ShareSDK.getPlatform(SinaWeibo.NAME);// 新浪
			pf.SSOSetting(true);
			break;
		default:
			pf = ShareSDK.getPlatform(Wechat.NAME);// 朋友
			break;
		}

		// pf is a field, so the callbacks and the share call below act on the platform chosen by
		// the latest call to share.
		pf.setPlatformActionListener(new PlatformActionListener() {

			@Override
			public void onError(Platform arg0, int arg1, Throwable throwable) {
				System.out.println("error " + throwable);
			}

			@Override
			public void onComplete(Platform arg0, int arg1,
					HashMap<String, Object> arg2) {
				pf.removeAccount(true);
				System.out.println("onComplete");
			}

			@Override
			public void onCancel(Platform arg0, int arg1) {
				System.out.println("onCancel");
			}
		});

		pf.share(sp);

	}
}
