/*
 * Holds the event-name strings used as analytics keys for login, content sharing and liking, and
 * image downloading and browsing.
 */
package com.solralix.seoul.wxapi;

public class AnaltyticsKey {

	//登陆
	public static final String LOGIN = "login";

	//分享
	public static final String CONTENT_SHARE = "content_share";

	//赞
	public static final String CONTENT_LIKE = "content_like";

	//图片下载
	public static final String IMAGE_DOWNLOAD = "image_download";

	//图片浏览
	public static final String IMAGE_BROWSER = "image_browser";

}
