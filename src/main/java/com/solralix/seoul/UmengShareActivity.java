/*
 * Base activity that registers WeChat, WeChat Moments, QQ, QZone and Sina handlers with one Umeng
 * social service in onCreate, then offers share methods that each build a platform-specific
 * content object, set it as the service's share media and post it straight to that platform. Most
 * platforms have a URL-image form and a Bitmap form, and the Bitmap forms also take a callback
 * that hears when posting starts and completes. Subclasses must let onCreate run before any share
 * call, because mController is only assigned there, and SSO login results return through
 * onActivityResult.
 */
package com.solralix.seoul;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.solralix.commontools.dLog;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public class UmengShareActivity extends StatisticsBaseActivity{
	
	/**
	 * Shared by every share method; each call replaces the service's share media, so the last
	 * setShareMedia before directShare decides what gets posted.
	 */
	private UMSocialService mController;
	
	
	ProgressDialog progressDialog;
	
	
	public static final String SHARE_TYPE_FROM_EXTERNAL = "share_type_from_external";
	
	/**
	 * Share target codes for callers; the methods here pick the platform by which method is
	 * called, not from these values.
	 */
	public static final int TYPE_SHARE_QQ = 1;
	public static final int TYPE_SHARE_WX = 2;
	public static final int TYPE_SHARE_WX_CIRCLE = 3;
	public static final int TYPE_SHARE_QQ_ZONE = 4;
	
	
	
	/**
	 * Values for the mode argument; shareToQQ compares against SHARE_QQ_WEB, while shareToWx tests
	 * against the literal 1, which equals SHARE_WX_PIC.
	 */
	public static final int SHARE_WX_WEB = 0;
	public static final int SHARE_WX_PIC = 1;
	public static final int SHARE_CICLE_WEB = 2;
	public static final int SHARE_CICLE_PIC = 3;
	public static final int SHARE_QQ_WEB = 5;
	public static final int SHARE_QQ_PIC = 6;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assigned first because every share method and onActivityResult read mController.
		mController = UMServiceFactory.getUMSocialService("com.umeng.share");
		prepaWeiXin();
		prepareQQ();//友盟QQ分享实现
		
		// Putting the Sina handler on the controller config lets onActivityResult find it by
		// request code when Sina authorization returns.
		mController.getConfig().setSsoHandler(new SinaSsoHandler());

	}
	
	/**
	 * 微信分享认证设置
	 */
	public void prepaWeiXin(){
		
		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(this,"YOUR_WEIXIN_APP_ID","YOUR_WEIXIN_APP_SECRET");
		// Registering with the SDK makes the WEIXIN platform used by shareToWx available.
		wxHandler.addToSocialSDK();
		
		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(this,"YOUR_WEIXIN_APP_ID","YOUR_WEIXIN_APP_SECRET");
		// A second handler flagged for Moments; it backs the WEIXIN_CIRCLE shares.
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
		
	}
	/**
	 * 分享到微信
	 * @param mode 1:图片分享,其他:网页分享
	 */
	public void shareToWx(int mode,String content,
			String title,String url,String ImageUrl){
		
		// 设置微信好友分享内容
		WeiXinShareContent weixinContent = new WeiXinShareContent();

		// With mode 1 (picture share) no body text is set, so only title, link and image go out;
		// any other mode, such as 0, also carries content.
		if(mode!=1)
			weixinContent.setShareContent(content);
		weixinContent.setTitle(title);
		weixinContent.setTargetUrl(url);
		weixinContent.setShareImage(getImage(ImageUrl));
		mController.setShareMedia(weixinContent);
		directShare(SHARE_MEDIA.WEIXIN, null);
	}
	public void shareToWx(int mode,String content,
			String title,String url,Bitmap bitmap,final CommonShareActivity.ClearPicCacheCallback cleanCallback){
		
		// 设置微信好友分享内容
		WeiXinShareContent weixinContent = new WeiXinShareContent();

		// The Bitmap form does not read mode or content; the title doubles as body text.
		weixinContent.setShareContent(title);
		weixinContent.setTitle(title);
		weixinContent.setTargetUrl(url);
		weixinContent.setShareImage(getImage(bitmap));
		mController.setShareMedia(weixinContent);
		directShare(SHARE_MEDIA.WEIXIN, cleanCallback);
	}

	
	/**
	 * The mode argument is not read here; content is set as body text whatever its value.
	 */
	public void shareToWxCicle(int mode,String content, 
			String title,String url, String ImageUrl){
		
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareContent(content);
		// 设置朋友圈title
		circleMedia.setTitle(title);
		circleMedia.setShareImage(getImage(ImageUrl));
		circleMedia.setTargetUrl(url);
		mController.setShareMedia(circleMedia);
		
		directShare(SHARE_MEDIA.WEIXIN_CIRCLE, null);
	
	}
	/**
	 * Bitmap form: title doubles as body text and the callback is passed on to directShare.
	 */
	public void shareToWxCicle(int mode,String content, 
			String title,String url, Bitmap file,final  CommonShareActivity.ClearPicCacheCallback cleanCallback){
		
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareContent(title);
		// 设置朋友圈title
		circleMedia.setTitle(title);
		circleMedia.setShareImage(getImage(file));
		circleMedia.setTargetUrl(url);
		mController.setShareMedia(circleMedia);
		
		directShare(SHARE_MEDIA.WEIXIN_CIRCLE, cleanCallback);
	
	}
	
	/**
	 * A null URL falls back to the bundled default share image, so an image is returned every
	 * time; an empty string is not treated as missing.
	 */
	private UMImage getImage(String url){
		UMImage umImage;
		if(url == null)umImage = new UMImage(this, R.mipmap.default_share_img); 
		else umImage = new UMImage(this,url); 
		return umImage;
	}
	/**
	 * Same fallback for a null Bitmap; this overload never returns null either.
	 */
	private UMImage getImage(Bitmap bitmap){
		UMImage umImage;
		if(bitmap == null)umImage = new UMImage(this, R.mipmap.default_share_img); 
		else umImage = new UMImage(this, bitmap); 
		return umImage;
	}
	
	
	/**
	 * QQ and QZone handlers use the same app ID and key, and both must be registered before QQ or
	 * QZONE shares.
	 */
	private void prepareQQ(){
		// 参数1为当前Activity， 参数2为开发者在QQ互联申请的APP ID，参数3为开发者在QQ互联申请的APP kEY.
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this,"YOUR_QQ_APP_ID",
				"YOUR_QQ_APP_KEY");
		qqSsoHandler.addToSocialSDK();
		// 参数1为当前Activity， 参数2为开发者在QQ互联申请的APP ID，参数3为开发者在QQ互联申请的APP kEY.
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(this,
				"YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		qZoneSsoHandler.addToSocialSDK();
	}
	
	/**
	 * QQ分享
	 * @param mode
	 * @param content
	 * @param title
	 * @param url
	 * @param ImageUrl
	 */
	public void shareToQQ(int mode,String content,String title,String url ,String ImageUrl){
		QQShareContent qqShareContent = new QQShareContent();
		// Only SHARE_QQ_WEB (5) adds body text; SHARE_QQ_PIC (6) or any other value sends title,
		// image and link only.
		if(mode == SHARE_QQ_WEB)
			qqShareContent.setShareContent(content);
		// 设置分享内容，跳转URL，分享图片
		
		qqShareContent.setTitle(title);
		
		qqShareContent.setShareImage(getImage(ImageUrl));
		qqShareContent.setTargetUrl(url);
		mController.setShareMedia(qqShareContent);
		
		directShare(SHARE_MEDIA.QQ, null);
		
	}
	public void shareToQQ(int mode,String content,String title,String url ,Bitmap bitmap,final CommonShareActivity.ClearPicCacheCallback cleanCallback){
		QQShareContent qqShareContent = new QQShareContent();
		// Bitmap form ignores mode and content and uses the title as body text.
		qqShareContent.setShareContent(title);
		// 设置分享内容，跳转URL，分享图片
		
		qqShareContent.setTitle(title);
		
		qqShareContent.setShareImage(getImage(bitmap));
		qqShareContent.setTargetUrl(url);
		mController.setShareMedia(qqShareContent);
		
		directShare(SHARE_MEDIA.QQ, cleanCallback);
		
	}
	
	
	/**
	 * QQ空间分享
	 * @param content
	 * @param title
	 * @param url
	 * @param ImageUrl
	 */
	public void shareToQQZone(String content,String title,String url ,String ImageUrl){
		// QZone has no mode: content, link, title and image are all set each time.
		QZoneShareContent qzone = new QZoneShareContent();
		//设置分享内容
		qzone.setShareContent(content);
		//设置点击消息的跳转URL
		qzone.setTargetUrl(url);
		//设置分享内容的标题
		qzone.setTitle(title);
		//设置分享图片
		qzone.setShareImage(getImage(ImageUrl));
		mController.setShareMedia(qzone);
		directShare(SHARE_MEDIA.QZONE, null);

	}
	
	/**
	 * 新浪微博分享
	 */
	public void shareToSina(String content,String title,String url ,String ImageUrl){
		SinaShareContent sinaContent = new SinaShareContent();
		sinaContent.setTitle(title);
		sinaContent.setTargetUrl(url);
		// Body text is plain concatenation: title "Hi", content "there" and image URL "u" give
		// "Hi，thereu"; a null part appears as the text null.
		sinaContent.setShareContent(title + "，" + content + ImageUrl );
		UMImage image = getImage(ImageUrl);
		// getImage never returns null, so this branch sets the image every time.
		if(image!=null)
			sinaContent.setShareImage(image);
		
		mController.setShareMedia(sinaContent);
		
		
		directShare(SHARE_MEDIA.SINA, null);
	}
	/**
	 * The shareQqPic argument and content are not read, and no body text is set.
	 */
	public void shareToSina(int shareQqPic, String content, String title,
			String url, Bitmap bitmap, final CommonShareActivity.ClearPicCacheCallback cleanCallback) {
		SinaShareContent sinaContent = new SinaShareContent();
		sinaContent.setTitle(title);
		sinaContent.setTargetUrl(url);
		UMImage image = getImage(bitmap);
		if(image!=null)
			sinaContent.setShareImage(image);
		
		mController.setShareMedia(sinaContent);
		
		
		directShare(SHARE_MEDIA.SINA, cleanCallback);
		
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Hands an SSO login result to the handler registered for this request code; codes with no
		// registered handler pass through untouched.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode) ;
		if(ssoHandler != null){
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		
	}

	
    /**
     * Posts the current share media to the platform without a chooser; the optional callback hears
     * shareStart when posting begins and clearCallback when it ends.
     */
    private void directShare(SHARE_MEDIA platform,final CommonShareActivity.ClearPicCacheCallback cleanCallback) {
        mController.directShare(this, platform, new SocializeListeners.SnsPostListener() {
            @Override
            public void onStart() {
				dLog.i("share", "share start");
				if(cleanCallback!=null){
					cleanCallback.shareStart();
				}
            }
            @Override
            public void onComplete(SHARE_MEDIA platform, int eCode,
                    SocializeEntity entity) {
            	
				// Runs on success and failure alike, since eCode is not checked.
				if(cleanCallback!=null){
					cleanCallback.clearCallback();
				}
            	
            }
            
        });
    }

	

}
