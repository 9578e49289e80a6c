/*
 * Configures the Umeng social SDK for WeChat, WeChat Moments, QQ and QZone and sets the media a
 * share will carry. The constructor obtains the "com.umeng.share" service, and the prepare methods
 * register each platform's handler with the SDK. Each shareTo method builds that platform's
 * content object and sets it as the controller's share media, so the last call made decides what
 * is shared. getImage supplies the picture for every share.
 */
package com.solralix.utils;

import android.app.Activity;

import com.solralix.X1038.R;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public class UmengShareUtils {

	private Activity mContext;
	private UMSocialService mController;
	
	/* 分享到微信好友的web地址样式*/
	public static final int SHARE_WX_WEB = 0;
	/* 分享到微信好友的单纯图片样式*/
	public static final int SHARE_WX_PIC = 1;
	/* 分享到微信朋友圈的web样式*/
	public static final int SHARE_CICLE_WEB = 2;
	/* 分享到微信朋友圈的图片样式*/
	public static final int SHARE_CICLE_PIC = 3;
	/* 分享到QQ好友的web样式*/
	public static final int SHARE_QQ_WEB = 5;
	/* 分享到QQ好友的图片样式*/
	public static final int SHARE_QQ_PIC = 6;

	
	/**
	 * The Activity is kept for building handlers and images; the service is looked up by its
	 * descriptor string.
	 */
	public UmengShareUtils(Activity context){
		
		this.mContext = context;
		mController = UMServiceFactory.getUMSocialService("com.umeng.share");
		
	}

	
	/**
	 * 微信的适配
	 */
	public void prepaWeiXin() {

	        String appid = "YOUR_WEIXIN_APP_ID";

	        // Two handlers are registered with the same credentials, and the second is switched to
	        // Moments with setToCircle.
	        UMWXHandler wxHandler = new UMWXHandler(mContext,appid,"YOUR_WEIXIN_APP_SECRET");
		wxHandler.addToSocialSDK();

		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(mContext,appid,
				"YOUR_WEIXIN_APP_SECRET");
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
	}

	/**
	 * 分享到微信好友
	 * SHARE_WX_WEB 表示分享网页样式
	 * SHARE_WX_PIC表示分享图片样式
	 */
	public void shareToWx(int model,String shareContent, String title,
			String targetUrl, String imgUrl) {
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		// Only the picture style omits the text; any other model value, unknown ones included, is
		// treated as the web style.
		if(model!=SHARE_WX_PIC)
			{
			weixinContent.setShareContent(shareContent);
			}
		weixinContent.setTitle(title);
		weixinContent.setTargetUrl(targetUrl);
		weixinContent.setShareImage(getImage(imgUrl));
		mController.setShareMedia(weixinContent);
	}

	/**
	 * 分享到微信朋友圈
	 * SHARE_CICLE_WEB表示分享网页样式到朋友圈
	 * SHARE_CICLE_PIC表示分享图片到朋友圈
	 */
	public void shareToWxCicle(int model,String shareContent, String title,
			String targetUrl, String imgUrl) {
		CircleShareContent circleMedia = new CircleShareContent();
		// In picture style both text and title are left unset, whereas shareToWx always sets the
		// title.
		if(model!=SHARE_CICLE_PIC)
		{
			circleMedia.setShareContent(shareContent);
			circleMedia.setTitle(title);
		}
		
		circleMedia.setShareImage(getImage(imgUrl));
		circleMedia.setTargetUrl(targetUrl);
		mController.setShareMedia(circleMedia);
	}

	/**
	 * A null URL falls back to the app icon drawable; any other string is passed to UMImage as
	 * given.
	 */
	private UMImage getImage(String imageUrl) {

		 UMImage umImage;
		 if (imageUrl==null) {
			 umImage = new UMImage(mContext, R.drawable.icon);
		 } else{
			 umImage = new UMImage(mContext, imageUrl);
		 }

		return umImage;

	}
	
	/*
	 * for qq的适配
	 */
	private void prepareQQ(){
		
		String appId = "YOUR_QQ_APP_ID";
	    String key = "YOUR_QQ_APP_KEY";
	    
	    // 添加QQ支持
	    UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(mContext, appId, key);
	    qqSsoHandler.addToSocialSDK();

	    // 添加QZone平台
	    QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(mContext, appId, key);
	    qZoneSsoHandler.addToSocialSDK();
	    
	    
	}
	
	/*
	 * 分享到QQ好友
	 */
	public void shareToQQ(int model,String shareContent,String title,String targetUrl,String imgUrl){
		QQShareContent qqShareContent = new QQShareContent();
		// Unlike the WeChat methods, text is set only for SHARE_QQ_WEB, so any other model, not
		// just SHARE_QQ_PIC, shares without text.
		if(model==SHARE_QQ_WEB){
			qqShareContent.setShareContent(shareContent);
		}
		qqShareContent.setTitle(title);
		qqShareContent.setShareImage(getImage(imgUrl));
		qqShareContent.setTargetUrl(targetUrl);
		mController.setShareMedia(qqShareContent);
		
	}
	public void shareToQQZone(String shareContent,String title,String targetUrl,String imgUrl){
		// QZone takes no style argument and always sets text, URL, title and image.
		QZoneShareContent qzone = new QZoneShareContent();
		qzone.setShareContent(shareContent);
		qzone.setTargetUrl(targetUrl);
		qzone.setTitle(title);
		qzone.setShareImage(getImage(imgUrl));
		mController.setShareMedia(qzone);
		
	}
}
