/*
 * Keeps the app's fixed strings as static fields: remote endpoint addresses, local folder names,
 * and a few IDs and action tokens. Most endpoints join BASE_URL or BASE_PIC_URL with a module
 * path, and some spell their host out in full. Every value is set once when the class initializes,
 * top to bottom. Final fields holding constant expressions are copied into calling classes at
 * compile time. Non-final fields are read at run time, and any code can reassign them.
 */
package com.solralix.local;

import java.io.File;

public class Constants {
	/**
	 * This is a compile-time constant, so every BASE_URL + path expression below is also one. Java
	 * rejects a forward reference by simple name in a static initializer, so any field built from
	 * this has to stay below this line.
	 */
	public static final String BASE_URL = "https://api.starclub.example";
	/**
	 * Second host. The fields built on it, the /encode and /auth paths and NOTIFY_PIC_SUCCEED,
	 * keep pointing here whatever BASE_URL holds.
	 */
	public static final String BASE_PIC_URL = "http://upload.starclub.example";
	
	public final static String EXTERNALPATH = "xfan";
	public final static String EXTERNALPICPATH="tmp";
	public static String PNAME = "";
	/**
	 * Takes the String that WritePidConfig.WRITE_PID refers to when Constants initializes. Strings
	 * are immutable, so reassigning either field later leaves the other unchanged.
	 */
	public static String PID = WritePidConfig.WRITE_PID;
	public static String BASE_PICTURE_URL = "";
	/**
	 * Joined with no separator, this gives "xfanV", a sibling folder name beside "xfan" rather
	 * than a folder inside it.
	 */
	public final static String EXTERNALVIDEOPATH = EXTERNALPATH	+ "V";
	/**
	 * File.separator is read when the class loads, giving "xfan/download" where the separator is
	 * "/" and "xfan\download" where it is a backslash. The result is a relative path, not tied to
	 * any root.
	 */
	public final static String EXTERNALDOWNLOADPATH = EXTERNALPATH
			+ File.separator + "download";

	/**
	 * A plain token rather than an address. It is non-final, so any code can overwrite it at run
	 * time.
	 */
	public static String LOGIN_OUT_ACTION = "ftuan_app_login_out";
	/**
	 * Spelled out with its own host, so it does not follow BASE_URL.
	 */
	public static String SHARE_ANALYTICS_URL = "http://stat.starclub.example/stats/index.php"; // 分享时的服务器分析地址

	
	/**************动子接口*******************/
	public static String CREATE_TEXT_PLANET = BASE_URL + "/m0/homeland/v/add.json";//创建星球
	public static String CHECK_CREATE_STATE = BASE_URL +"/m0/homeland/v/check.json";//判断能否创建星球
	public static String CHECK_CREATE_NAME = BASE_URL + "/m0/homeland/v/check-homelandname.json";//检测星球名唯一性
	public static String EARTH_LABEL_LIST =BASE_URL + "/m0/tag/list.json";//星球标签列表
	/**
	 * The ${planettype} segment is ordinary text here, not Java interpolation. It survives into
	 * any URL built from this field unless something replaces it. Note the lowercase spelling,
	 * since other fields use ${planetType} or {planetType}, and replacing one spelling leaves the
	 * others untouched.
	 */
	public static String TEXT_PLANET_CARD = BASE_URL + "/m1/house/${planettype}/list.json";//文字卡片列表
	public static String TEXT_PIC_PLANET_CARD = BASE_URL + "/m2/house/${planettype}/list-pic-text.json";//图文卡片列表
	public static String FIND_DOMAIN_LIST = BASE_URL + "/m0/homeland/list.json";//可建星球列表
	public static String MINE_DOMAIN_LIST=BASE_URL + "/m0/homeland/v/go-homeland-list.json";//创建的星球列表
	public static String DOMAIN_LIST_HER=BASE_URL+"/m0/homeland/go-homeland-list.json";//创建的星球列表  other
	public static String MINE_FOUND_DOMAIN_LIST = BASE_URL + "/m0/homeland/v/my-homeland.json";//我创建的星球列表
	public static String UPDATE_USER_INFO = BASE_URL + "/m0/user/v/update.json";//更新用户信息
	public static final String MODIFY_PLANET_LOGO = BASE_URL + "/m0/homeland/v/update-homeland-logo.json";//修改星球的logo
	public static final String PLANET_LOGO_IMGS = BASE_URL + "/m0/homelandicon/list.json";//星球头像列表
	public static String MODIFY_DOMAIN_INFO = BASE_URL + "/m0/homeland/v/update-homeland";//修改星球信息
	public static String INIT_APP = BASE_URL + "/m0/init/init-app.json";//初始化应用

	
	
	public static String MINE_CARD_LIST= BASE_URL + "/m0/house/v/my-house.json";
	public static String MINE_CARD_LIST_NEW = BASE_URL + "/m0/house/v/my-housev2.json";
	public static String TOP_CARD_LIST = BASE_URL + "/m0/house/headlines-list.json"; //推荐卡片列表
	public static String MINE_ATTENTION_LIST=BASE_URL +"/m0/follow/v/list.json";//关注的星球
	public static String ATTENTION_DOMAIN=BASE_URL +"/m0/follow/v/followed.json";//关注星球
	public static String CANNEL_ATTENTION_DOMAIN=BASE_URL +"/m0/follow/v/cancel-followed.json";//取消关注星球
	public static String MINE_BLACK_LIST=BASE_URL;//屏蔽列表
	public static String MINE_INFO=BASE_URL+"/m0/user/v/user-info.json";//我的用户信息
	public static  String CARD_LIST_HER=BASE_URL+"/m1/house/other-house.json";//Ta的卡片列表 other
	public static String CARD_LIST_HER_NEW = BASE_URL + "/m0/house/other-housev2.json";//Ta的卡片列表 other
	public static  String USERINFO_HER=BASE_URL+"/m0/user/user-info.json";//Ta的用户信息 other
	public static final String USER_FOLLOW_URL = BASE_URL + "/m0/follow-user/v/follow.json";//关注用户
	public static final String USER_CANCEL_FOLLOW_URL = BASE_URL + "/m0/follow-user/v/cancel-follow.json";//取消关注用户
	public static final String GET_INTERST_RECOMM = BASE_URL + "/m0/homeland/recommendListV2.json";//取出推荐星球列表
	public static String MINE_LIKE = BASE_URL + "/m0/house/v/list-laudv2.json";//我赞的列表
	public static String GOOD_CARD = BASE_URL + "/m0/house/v/${planettype}/add-laud.json"; // 点赞
	public static String CACEL_GOOD_CARD = BASE_URL + "/m0/house/v/${planettype}/cancel-laud.json"; // 取消点赞

    
    //微信APPID
    public static final String WX_APP_ID = "";//这里请填入微信的APPID
    
    //星粉团PID
    public static final String XFANS_PID = "1008";

    
    /** 优酷开放平台授权地址  适用客户端 */
    public static final String YOUKU_AUTH="https://openapi.youku.com/v2/oauth2/authorize?";
    public static final String YOUKU_REDIRECT_LOGIN = BASE_URL+"/m0/user/youku-login.json";
	public static String  PHONE_LOGIN =  BASE_URL + "/m0/user/mobile-login.json";
	public static String  QQ_LOGIN =  BASE_URL + "/m0/user/qq-login.json";
	public static String  SINA_WX_LOGIN =  BASE_URL + "/m0/user/xlwb-wx-login.json";
	public static String  LOGIN_OUT =  BASE_URL + "/m0/user/quitlogin.json";
	public static String POST_TEXT_CARD = BASE_URL + "/m1/house/v/${planettype}/add.json";
	public static String POST_PIC_TEXT_CARD = BASE_URL + "/m2/house/v/${planettype}/add-text-picture.json"; //图文卡 已废
	public static String GET_AUTH_CODE = BASE_URL + "/m0/message/sendmsm.json";//公共发送验证码

	//接口
	public static String INIT_DEVICE = BASE_URL + "/m0/init/init-user-device.json"; //初始化设备
	public static String GET_PLANETINFO = BASE_URL + "/m0/homeland/see-homeland";//获取星球信息
	public static String BANNER_LIST = BASE_URL + "/m0/banner/list.json";//广告位
	/**
	 * Here the placeholder is {planetType}, with no dollar sign, and it fills the module number
	 * itself. Replacing it with 5 gives a path starting /m5/house/v/delete.json, so the one
	 * constant serves every module.
	 */
	public static String DELETE_CARD = BASE_URL + "/m{planetType}/house/v/delete.json";//删除卡片(含用户卡片删除)
	public static String REPORT_CARD = BASE_URL + "/m0/report/v/report.json";//卡片举报
	public static String PLACARD_FIND_HEAD = BASE_URL + "/m0/placard/list.json";//广告位
	public static String TOP_NEWS = BASE_URL + "/m0/top/list.json";//头条新闻 已废
    /**
     * Shares its path with MODIFY_DOMAIN_INFO but ends in .json, so the two fields hold different
     * strings.
     */
    public static final String MODIFITION_ADD_AUTH = BASE_URL + "/m0/homeland/v/update-homeland.json";
	//头条星球
	public static String HEAD_LINE = BASE_URL + "/m0/top/list.json";//头条新 已废

	public static String SEARCH_DOMAIN = BASE_URL + "/m0/homeland/search.json";
	public static String VOICE_CARD_LIST = BASE_URL +"/m4/audio/list.json";
	public static String AUDIO_PUBLIC_URL = BASE_URL + "/m4/audio/v/pub.json";
	public static String VIDEO_CARD_LIST = BASE_URL +"/m5/video/list.json";
	public static String VIDEO_ENCODE_LIST = BASE_URL +"/encode/video.json";
	/**
	 * Same /encode/video.json path as VIDEO_ENCODE_LIST, but joined onto BASE_PIC_URL, so it
	 * addresses the second host.
	 */
	public static final String VIDEO_SUCCESS_FOR_IMAGE = BASE_PIC_URL+"/encode/video.json";
	public static String VIDEO_PUBLIC_URL = BASE_URL + "/m5/video/v/pub.json";
	public static String AUDIO_TRAN_CODE = BASE_PIC_URL + "/encode/audio";
	public static final String PLANET_LIST = BASE_URL +"/m0/planet/list.json";
	// 推荐星球
	public static String RECOMMEND_DOMAIN_URL = "https://api.starclub.example/m0/homeland/recommendlist.json";
	
	//新项目接口
	public static  String BIND_PHONE = BASE_URL + "/m0/user/v/bind-mobile.json";//手机绑定
	public static  String ARTICLE_LIST_URL = BASE_URL + "/m3/house/${planettype}/list-article.json";
	/**
	 * Holds only a path, with no host and no module segment, unlike the fields around it. It has
	 * to be joined onto a host and module prefix before it can be requested. CARD_UNTOP_URL below
	 * works the same way.
	 */
	public static String CARD_TOP_URL = "/house/v/top.json";
	public static String CARD_UNTOP_URL = "/house/v/untop.json";
	/**
	 * Uses {planetType}, with no dollar sign, inside the path after /house/v/. Code that
	 * substitutes ${planettype} will not touch this field or the next one.
	 */
	public static String RECOMMEND_TOP_CARD = BASE_URL + "/m0/house/v/{planetType}/add-headlines.json"; //推荐卡片
	public static String CANCEL_RECOMMEND_TOP_CARD = BASE_URL + "/m0/house/v/{planetType}/delete-headlines.json"; //取消推荐卡片
	/**
	 * The placeholder ${planetType} forms part of the module segment. With 3 in its place the path
	 * begins /m3/house/house-detail.json.
	 */
	public static final String GET_CARD_INFO = BASE_URL + "/m${planetType}/house/house-detail.json"; //卡片详情
	public static final String GET_CLASSFY = BASE_URL + "/m0/classify/gain-classify"; //获取分类
	public static String GET_CLASSIFY_LIST = BASE_URL + "/m0/classify/gain-classify.json"; //获取分类列表
	public static final String HOMELAND_NEW_LIST = BASE_URL + "/m0/homeland/listV2.json"; //星球列表
	public static final String HOMELAND_RANK_LIST = BASE_URL + "/m0/homeland/rank-list.json"; //星球排行列表
	public static String GET_EACH_CLASSIFY_DOMAIN_LIST = "https://api.starclub.example/m0/classify/gain-classfiy-homeland.json";//排行榜星球列表 已废
	/**
	 * Same text as GET_EACH_CLASSIFY_DOMAIN_LIST, but this one is final, so callers compiled
	 * against it carry the value inlined.
	 */
	public static final String ACTION_MAIN_LIST = "https://api.starclub.example/m0/classify/gain-classfiy-homeland.json";//排行榜星球列表
	public static final String RECOMMONED_URL = "https://api.starclub.example/m0/follow/recommend-schedule-list.json";//我关注的星球和用户的日程
	// 行程安排信息列表接口
	public static final String SCHEDULE_INFO_LIST = "https://api.starclub.example/m11/schedule/list.json";
	//增加或更新日程
	public static final String CREATE_SCHEDULE = "https://api.starclub.example/m11/schedule/v/add-or-update.json";
	public static final String RECOMMON_PLANT_URL = "https://api.starclub.example/m0/homeland/v/recommend-homeland.json";//设置推荐
	public static final String CANCEL_RECOMMON_PLANT_URL = "https://api.starclub.example/m0/homeland/v/cancel-recommend-homeland.json";//取消推荐
	public static final String CREATE_SIGN_DOMAIN_URL ="https://api.starclub.example/m0/homeland/v/add-sign-homeland.json";//创建签到
	public static final String UPDATE_SIGN_DOMAIN_URL ="https://api.starclub.example/m0/homeland/v/update-sign-homeland.json";//更新签到
	/**
	 * Ends in "?", so parameters appended straight after it form the query string. Adding another
	 * "?" would make it part of the first parameter name. LOCATION_LIST_ACTIVES and the later
	 * fields that end in "?" behave the same way.
	 */
	public static final String CREATE_ACTIVE_DOMAIN ="https://api.starclub.example/m0/homeland/v/add-schedule-homeland.json?";//创建活动
	public static final String LOCATION_LIST_ACTIVES = BASE_URL+"/m0/homeland/lat-lng-list.json?"; //当前用户定位获取星球列表
	public static final String SCHDULE_INVISITE_LIST_URL="https://api.starclub.example/m11/schedule/v/my-schedule.json";//行程列表
	public static final String PUBLISH_SCHEDULE_URL="https://api.starclub.example/m11/house/v/add.json";
	public static final String HOMELAND_MAIL_LIST_URL="https://api.starclub.example/m11/schedule/contacts.json";//通讯录列表
	public final static String HOMELAND_MAIL_ADD_URL="https://api.starclub.example/m11/schedule/v/add-card.json";//加入名片
	public final static String HOMELAND_MAIL_SEARCH_URL="https://api.starclub.example/m11/schedule/v/search-card.json";//搜索名片
	public final static String HOMELAND_MAIL_SELECT_ADD_URL="https://api.starclub.example/m11/schedule/v/select-card.json";//选择名片提交
	public final static String HOMELAND_MAIL_UPDATE_URL="https://api.starclub.example/m0/user/v/add-card.json";//更新护照名片信息
	public final static String HOMELAND_MAIL_AUTH_URL="https://api.starclub.example/m11/schedule/v/auth-guest.json";//认证嘉宾
	public final static String DELETE_SCHEDULE="https://api.starclub.example/m11/schedule/v/delete.json";//删除成功的日程
	public final static String APPLY_GUEST="https://api.starclub.example/m11/schedule/v/apply-guest.json";//点击申请成为嘉宾 接口
	public final static String GUEST_PERMISSION="https://api.starclub.example/m11/schedule/v/guest-permission.json";//监听申请者请求
	public static final String MAIN_ACTION_WEB_URL = "https://api.starclub.example/m11/schedule/index.html";
	public static final String ACTION_LIST_WEB = "https://api.starclub.example/m11/schedule/index-list.html";

	public static final String ACTION_DUB_PUBLISH_SUCCESS = BASE_URL +"action_dub_publish_success";
	public final static String GET_ACTION_DATA = "https://api.starclub.example/m11/house/list.json";
	
	
	/**************记者接口*******************/
	public static final String GET_AREA = BASE_URL + "/m0/homeland/searcharea"; 	//返回省市区列表
	public static final String JOIN_TRIBE = BASE_URL +"/m0/follow/v/confirm-followedV2.json";  //点击加入部落
	
	
	
	
	
	/****************引导页**************/
	public static final String ACCEPT_CLOCK = BASE_URL + "/m0/follow/v/confirm-followed.json";	//同意进群
	
	/****************信息部落***********/
	public static final String GET_GROUP_ATTENTION_MEMBER = BASE_URL +"/m0/follow/get-chat-of-user.json";//获取部落的成员
	public static final String JUDGE_IN_TRIBE = BASE_URL + "/m0/tribe/v/check-join-tribe.json";//判断是否加入部落
	public static final String JOIN_CHAT_GROUP = BASE_URL +"/m0/tribe/v/join-tribe.json";//点击加入聊天部落
	
	
	//----------------助手--------------------------
	public static final String PUSH_PLAY = BASE_URL+"/m9/house/v/add-house.json";//对外直播仅供助手使用
	/**
	 * These auth and upload fields are built on BASE_PIC_URL, so they stay on the second host
	 * while most feature endpoints use BASE_URL.
	 */
	public static final String GET_VIDEO_KEY_AND_TOKEN = BASE_PIC_URL+"/auth/video.json";
	public static final String GET_AUDIO_KEY_AND_TOKEN = BASE_PIC_URL+"/auth/get.json";//自己接口
	public static final String GET_FILE_KEY_AND_TOKEN = BASE_PIC_URL+"/auth/file.json";
	public static final String GET_PIC_MID = BASE_PIC_URL+"/auth/img.json";
	public static final String NOTIFY_PIC_SUCCEED = BASE_PIC_URL+"/upload/updatepicturebyid.json";
	
	//----------------专栏gif音频---------------------
	public static String GIF_VOICE_LIST = BASE_URL+"/m7/dub/list.json";
	
	//----------------配音---------------------------
	public static String GET_VOICE_CHANGE_TYPES = BASE_URL+"/m4/audio/distortion.json";
	public static String GET_VOICE_GIF_LIST = BASE_URL + "/m7/dub/gallery.json";
	public static String PUBLISH_VOICE_GIF_URL = BASE_URL + "/m7/dub/v/pub.json";

	//----------------投票---------------------------
	public static String PUSH_VOTE = BASE_URL+"/m6/house/v/add.json";
	public static String VOTE_LIST = BASE_URL+"/m6/house/list.json";
	public static String VOTE_STATE_REQUEST = BASE_URL+"/m6/house/v/vote.json";
	
	//---------------BICKER---------------------------
	public static String BICKER_CARD_LIST = BASE_URL+"/m8/argue/list.json";
	public static String PUBLISH_BICKER = BASE_URL+"/m8/argue/v/pub.json";
	public static final String GET_BICKER_INFO_URL = BASE_URL+"/m8/argue/house.json";
	public static final String GET_BICKER_DETAIL_ARGUE_LIST = BASE_URL+"/m8/argue/argueList.json";
	public static final String PUBLISH_BICKER_ARGUE = BASE_URL+"/m8/argue/v/pubArgue.json";
	public static final String PRAISE_OR_NOT_ARGUE = BASE_URL+"/m8/argue/v/laud.json";
	public static final String DELETE_BICKER_ARGUE = BASE_URL+"/m8/house/v/del-argue";
	public static final String ARGUE_TOP_LIST = BASE_URL+"/m8/argue/argue-top.json";
	
	
	//----------------扫一扫---------------------------
	public static final String GET_ORDER_INFO = BASE_URL + "/account/v/recharge.json?";
	/**pid 每接入一个渠道都有唯一一个ID*/
	public static final String KP_PID = "1001";
	/**打赏地址*/
	public static final String YUE_JIAN_CARD_DETAIL_WEB_URL = "http://h5.starclub.example/m101/house/details.html";
	/**
	 * Like GET_ORDER_INFO above, this ends in "?", so query parameters go on directly with no
	 * separator of their own.
	 */
	public static final String SUBMIT_COMM_CARD = BASE_URL+"/m101/house/v/add.json?";
	
	//我的魔能，账户明细接口， 提现账户，提现记录接口
	public static final String GET_USER_ACCOUNT=BASE_URL+"/m0/account/v/balance.json?";
	//我的钱包
	public static final String ACCOUNT_DETIAL=BASE_URL+"/m0/account/v/to-water.html?";
	public static final String CASH_ACCOUNT=BASE_URL+"/m0/cash/v/to-cash.html?";
	
	
	//------------------------红包------------------------------------
	public static final String YUE_JIAN_COMMUNITY_WEB_URL = "http://h5.starclub.example/m101/house/to-community.html";
	public static final String YUE_JIAN_MAIN_PAGE_WEB_URL = "http://h5.starclub.example/m101/house/to-index.html";
	public static final String GET_RED_BAG = BASE_URL + "/m12/redpacket/v/gainredpacket.json";
	public static final String RED_BAG_DETAIL = "https://h5.starclub.example/m12/redpacket/gain-redPacket-info.html";
	public static final String CAN_GET_RED_BAG = BASE_URL + "/m12/redpacket/v/isreceive.json";

	public static final String SIGN_URL = BASE_URL+"/m12/house/v/add.json";
	
	public static final String COLCK_H5 = BASE_URL+"/m12/house/tohouse12list.html";
	public static final String COLCK_LEAVE = BASE_URL+"/m12/house/v/leave.json";
	
	/**
	 * The trailing "?" means ranking parameters are appended straight onto this string.
	 */
	public static final String KEEP_TIME_USER_LIST = BASE_URL+"/m12/house/rank-list.json?";//坚持时间的排行
	
	public static final String GET_CLOCK_STATU = BASE_URL+"/m12/house/check-status.json"; //获取有没有签到
	
	//-------------------------------竞猜----------------------------------------
	public static final String GUESS_CARD_LIST = BASE_URL+"/m9/house/list.json"; //获取卡牌信息
	public static final String GUESS_SAHRE_CALLBACK = BASE_URL + "/m9/house/v/callback.json"; //分享回调
	public static final String GUESS_CARD_ANSWER_LIST = BASE_URL + "/m9/house/v/answer-list.json"; //答案列表
	public static final String GUESS_STRONG_USER_LIST = BASE_URL + "/m9/house/v/rank-list.json"; //用户列表
	public static final String SUBMIT_GUESS_CONTEXT = BASE_URL +"/m9/house/v/add-answer.json"; //提交内容


	
	
    
}
