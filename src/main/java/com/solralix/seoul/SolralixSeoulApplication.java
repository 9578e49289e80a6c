/*
 * Application subclass that, at process start, reads device identifiers and screen metrics, starts
 * the Alibaba media SDK, binds IM UI customizations and sends an init request whose callback
 * begins login. Login takes one of three paths: a stored uid and token checked through a profile
 * request, a first-run device registration, or a direct IM login keyed by imsi, imei or a
 * timestamp; each successful path ends in initYWIMKit, which logs into IM and blocks tribe
 * conversations. The upload helpers share a two-step flow: ask an auth endpoint for a media key
 * and token, then hand the file to MediaService with a TokenGenerator that returns that token.
 * Shared state lives in static fields read by later callbacks, so a new upload call replaces the
 * key, token and task id an earlier one stored.
 */
package com.solralix.seoul;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Environment;
import android.support.multidex.MultiDex;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.mobileim.IYWLoginService;
import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMCore;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.YWLoginParam;
import com.alibaba.mobileim.aop.AdviceBinder;
import com.alibaba.mobileim.aop.PointCutEnum;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.contact.IYWContactHeadClickCallback;
import com.alibaba.mobileim.contact.IYWContactService;
import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.lib.presenter.conversation.TribeConversation;
import com.alibaba.mobileim.tribe.IYWTribeService;
import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.callback.InitResultCallback;
import com.alibaba.sdk.android.media.MediaService;
import com.alibaba.sdk.android.media.upload.TokenGenerator;
import com.alibaba.sdk.android.media.upload.UploadListener;
import com.alibaba.sdk.android.media.upload.UploadOptions;
import com.alibaba.sdk.android.media.upload.UploadPolicy;
import com.alibaba.wxlib.util.SysUtil;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.solralix.commontools.dLog;
import com.solralix.entity.ExpandMainInfo;
import com.solralix.entity.MailCard;
import com.solralix.entity.UserInfo;
import com.solralix.entity.Version;
import com.solralix.fragment.MineFragment;
import com.solralix.fragment.PhotoPostFragment;
import com.solralix.local.Constants;
import com.solralix.local.SharePrefrenceUtils;
import com.solralix.local.UserInfoSharePrefrence;
import com.solralix.media.MediaUtils.MediaInfo;
import com.solralix.request.BaseJsonRequest;
import com.solralix.request.InitRequest;
import com.solralix.utils.AliNotify;
import com.solralix.utils.AliUIListOperation;
import com.solralix.utils.AliUIReset;
import com.solralix.utils.AliWxChattingUI;
import com.solralix.utils.AliWxUI;
import com.solralix.utils.BitmapUtil;
import com.solralix.utils.FileUploadListener;
import com.solralix.utils.HttpUtil;
import com.solralix.utils.LoginHelper;
import com.solralix.utils.NetUtil;
import com.solralix.utils.Utils;
import com.lling.photopicker.PhotoPickerApplication;
import com.squareup.picasso.Transformation;
import com.umeng.analytics.MobclickAgent;
import com.yixia.camera.VCamera;
import com.yixia.camera.util.DeviceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Holds process-wide state in static fields filled from onCreate and from network callbacks; every
 * static helper reads app, so none of them may run before onCreate has assigned it.
 */
public class SolralixSeoulApplication extends PhotoPickerApplication {

    /**
     * Set first thing in onCreate and used as the Context by every static helper, AQuery request
     * and SDK init call below.
     */
    public static SolralixSeoulApplication app;

    public static String mapApiKey = "";

    /**
     * Default used only until initScreenSize overwrites it with the real display width; after that
     * swap it always holds the shorter side.
     */
    public static int screenWidth = 720;

    /**
     * Default until initScreenSize runs, after which it always holds the longer side of the
     * display, even in landscape.
     */
    public static int screenHight = 1140;

    public static float density = 1.0f;

    public static Version version;

    public static Resources resources;

    /**
     * Starts as an empty object and is replaced as a whole on a successful uid/token login; upload
     * and profile requests read its uid and token.
     */
    public static UserInfo userInfo = new UserInfo();

    public static List<ExpandMainInfo> tabs = new ArrayList<ExpandMainInfo>();

    /**
     * Token from the most recent picture or audio/video auth response; the TokenGenerators read
     * this field when the SDK asks, not when they are created, so they always return the latest
     * value.
     */
    private static String token = "";

    /**
     * With an unbounded LinkedBlockingQueue the pool adds threads beyond the core size of 1 only
     * when the queue rejects a task, which never happens, so submitted tasks run one at a time in
     * submission order.
     */
    public static ExecutorService executorService = new ThreadPoolExecutor(1, 10, 0,
            TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<Runnable>());

    public static String netType;

    /**
     * The same key is passed to YWAPI.init, to the IM kit lookup and to createIMCore; all three
     * must match for one account.
     */
    public static final String ALI_APPKEY = "YOUR_ALI_APPKEY";

    public static YWIMKit mIMKit;

    public static YWIMCore mImCore;

    /**
     * Media key from the latest auth response; each upload method clears it before sending its
     * request, so callers see null until a new response arrives.
     */
    public static String uploadMid;

    /**
     * Filled by initPhoneInfo; used as a fallback IM login id when no stored login exists.
     */
    public static String imei;

    /**
     * initPhoneInfo guarantees a non-empty value: the subscriber id, else the device id, else a
     * generated string.
     */
    public static String imsi;

    public static MailCard card;
    /**
     * Every IM login uses this single password together with the prefixed user id built in
     * initYWIMKit.
     */
    public static final String DEVICE_LOGIN_PASSWORD = "YOUR_DEVICE_LOGIN_PASSWORD";


    public static MediaService mediaService;

    public static IYWTribeService mIYWTribeService;

    public static MediaService audioService;

    /**
     * Picasso transformation that returns a rounded copy of the bitmap; Picasso expects the source
     * to be recycled when a different bitmap is returned, which transform does.
     */
    public static Transformation mCircleTransformation = new Transformation() {
        @Override
        public Bitmap transform(Bitmap source) {
            Bitmap bmp = BitmapUtil.getRoundedCornerBitmap(source);
            // Recycling is guarded so a null source or one that is already recycled does not
            // throw.
            if (source != null && !source.isRecycled()) {
                source.recycle();
            }
            return bmp;
        }

        @Override
        public String key() {
            return "";
        }
    };
    /**
     * Created lazily by getDefaultTracker and reused afterwards.
     */
    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();

        // Must come before the init calls below, because initPhoneInfo, initScreenSize,
        // initAlibaba and initApp all read the static app field.
        app = this;
        resources = getResources();

        initPhoneInfo();
        initScreenSize();
        initAlibaba();
        setAppInfo();
        // Only sends the init request; user login and Umeng setup happen later in its callback,
        // after the steps below have run.
        initApp();
        // Registers the classes the IM SDK calls at each pointcut to customize chatting,
        // conversation list and notification behaviour; binding happens in every process, before
        // YWAPI.init.
        AdviceBinder.bindAdvice(PointCutEnum.CHATTING_FRAGMENT_POINTCUT,
                AliWxUI.class);
        AdviceBinder.bindAdvice(PointCutEnum.CHATTING_FRAGMENT_UI_POINTCUT,
                AliWxChattingUI.class);
        AdviceBinder.bindAdvice(PointCutEnum.CONVERSATION_FRAGMENT_UI_POINTCUT,
                AliUIReset.class);
        AdviceBinder.bindAdvice(PointCutEnum.CONVERSATION_FRAGMENT_POINTCUT,
                AliUIListOperation.class);
        AdviceBinder.bindAdvice(PointCutEnum.NOTIFICATION_POINTCUT,
                AliNotify.class);


        // Records the network state once at startup; it is not refreshed here when connectivity
        // changes.
        netType = NetUtil.getInstance(this).getNetState();

        mapApiKey = Utils.getMapApiKey();
        try {
            // SysUtil needs the application set before its process checks below can be answered.
            SysUtil.setApplication(this);
            // Only the main process initializes IM; the TCMS service process is deliberately
            // skipped and any other process falls through both branches without init.
            if (SysUtil.isTCMSServiceProcess(this)) {
                // the TCMS service process needs no IM initialization
            } else if (SysUtil.isMainProcess(app)) {
                YWAPI.init(app, ALI_APPKEY);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized so two threads asking at once cannot each create a tracker; the first call
     * builds it with exception reporting, advertising id collection and auto activity tracking on.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker("UA-XXXXXXXX-X");
            mTracker.enableExceptionReporting(true);
            mTracker.enableAdvertisingIdCollection(true);
            mTracker.enableAutoActivityTracking(true);
        }
        return mTracker;
    }

    /**
     * Normalizes to portrait: if started in landscape at 1920 by 1080, height 1080 is below width
     * 1920, so the swap stores width 1080 and height 1920.
     */
    private void initScreenSize() {
        density = app.getResources().getDisplayMetrics().density;
        screenWidth = app.getResources().getDisplayMetrics().widthPixels;
        screenHight = app.getResources().getDisplayMetrics().heightPixels;
        if (screenHight < screenWidth) {
            int tempInt = screenHight;
            screenHight = screenWidth;
            screenWidth = tempInt;
        }
    }

    /**
     * Builds a device key in three steps: the subscriber id, else the device id when the
     * subscriber id is null or blank, else the current millis joined with a random double, so imsi
     * is never empty afterwards.
     */
    private static void initPhoneInfo() {
        TelephonyManager telephonyManager = (TelephonyManager) app
                .getSystemService(Context.TELEPHONY_SERVICE);
        imsi = telephonyManager.getSubscriberId();
        imei = telephonyManager.getDeviceId();

        // Blank values count as missing because trim is applied before the length check.
        if (imsi == null || imsi.trim().length() == 0) {
            imsi = imei;
        }

        if (TextUtils.isEmpty(imsi)) {
            imsi = String.valueOf(System.currentTimeMillis()) + Math.random();
        }
    }

    /**
     * Reads the image's dimensions without loading pixels, asks the picture auth endpoint for a
     * key and token, and on status 200 starts the MediaService upload with the given listener.
     */
    public static void uplodPicWithMid(final File file, String ext, final UploadListener listener) {

        if (file == null || !file.exists()) return;
        long startTime = System.currentTimeMillis();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds, decodeFile fills only outWidth and outHeight and returns no
        // bitmap, so large images cost no memory here.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        // A file BitmapFactory cannot read as an image leaves the bounds at zero or below, so it
        // fails before any request is made.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            listener.onUploadFailed(null, null);
            return;
        }
        // Cleared so no stale key from an earlier upload is seen while this request is in flight.
        uploadMid = null;
        String url = "http://upload.media-host.example/auth/img.json";

        HashMap<String, String> map = new HashMap<>();

        map.put("ext", ext);
        map.put("size", String.valueOf(file.length()));
        map.put("height", String.valueOf(options.outHeight));
        map.put("width", String.valueOf(options.outWidth));

        // Appends the map's entries as query parameters to the auth URL.
        url = HttpUtil.buildURL(map, url);

        final long finalStartTime = startTime;
        // This callback only reports failure when no object came back or the status is not 200;
        // the success path runs in parse on the request object passed last.
        new AQuery(app).ajax(url, BaseJsonRequest.class, new AjaxCallback<BaseJsonRequest>() {
            @Override
            public void callback(String url, BaseJsonRequest object, AjaxStatus status) {
                if (object == null || object.getStatus() != 200) {
                    listener.onUploadFailed(null, null);
                }
            }
        }, new BaseJsonRequest() {

            @Override
            public void parse(JSONObject json) {
                // Fills status and availableJsonObject from the response before they are read
                // below.
                parseBaseConstructure(json);
                Utils.googleMathEvent(finalStartTime, "http://upload.media-host.example/auth/img.json");
                if (status == 200) {
                    // Both values are stored statically so the TokenGenerator and callers can read
                    // them after this method has returned.
                    SolralixSeoulApplication.token = availableJsonObject.optString("token");
                    SolralixSeoulApplication.uploadMid = availableJsonObject.optString("key");
                    SolralixSeoulApplication.mediaService = MediaService.getInstance();
                    SolralixSeoulApplication.mediaService.asyncInit(SolralixSeoulApplication.app, new TokenGenerator() {

                        @Override
                        public String generateToken(UploadPolicy uploadPolicy) {
                            return SolralixSeoulApplication.token;
                        }
                    });
                    // Starts the upload right after asyncInit; the listener passed by the caller
                    // receives the SDK's progress and result events.
                    SolralixSeoulApplication.mediaService.upload(file, listener);
                }
            }
        });

    }

    /**
     * Audio upload from a file plus caller-supplied duration, rate and wave; it sends these with
     * the user's uid and token to the auth endpoint, then uploads under the returned key.
     */
    public static void uploadAudioWithMid(final File file,
                                          String ext,
                                          String duration,
                                          String rate,
                                          String wave,
                                          final UploadListener listener) {
        // File.length returns 0 for a missing file as well as an empty one, so both cases show the
        // toast and report failure.
        if (file.length() == 0) {
            Toast.makeText(app, "语音为空", Toast.LENGTH_SHORT).show();
            listener.onUploadFailed(null, null);
            return;
        }
        uploadMid = null;
        // Clearing token as well as uploadMid makes the emptiness check in the callback depend
        // only on this request's response.
        token = null;
        String url = "https://upload.media-host.example/auth/get.json";

        HashMap<String, String> map = new HashMap<>();

        map.put("ext", ext);
        map.put("size", String.valueOf(file.length()));
        map.put("duration", duration);
        map.put("rate", rate);
        map.put("uid", userInfo.getUid());
        map.put("token", userInfo.getToken());
        map.put("wave", wave);


        url = HttpUtil.buildURL(map, url);
        dLog.i("uploadAudioWithMid", file.getPath());
        new AQuery(app).ajax(url, BaseJsonRequest.class, new AjaxCallback<BaseJsonRequest>() {
            @Override
            public void callback(String url, BaseJsonRequest object, AjaxStatus status) {
                // Lets AQuery's default handling run before the response is inspected.
                super.callback(url, object, status);
                if (object != null && object.getStatus() == 200) {

                    // Key and token are read only when the parsed response carries an available
                    // object; otherwise both stay null from the reset above.
                    if (object.getAvailableJsonObject() != null) {
                        uploadMid = object.getAvailableJsonObject().optString("key");
                        token = object.getAvailableJsonObject().optString("token");
                    }
                    // The upload starts only when both a key and a token came back.
                    if (!TextUtils.isEmpty(uploadMid) && !TextUtils.isEmpty(token)) {
                        audioService = MediaService.getInstance();
                        audioService.asyncInit(app, new TokenGenerator() {

                            @Override
                            public String generateToken(UploadPolicy policy) {
                                return token;
                            }
                        });
                        // Uploads from the file's own folder with the largest possible block size.
                        UploadOptions option = new UploadOptions.Builder()
                                .dir(file.getParent()).blockSize(Integer.MAX_VALUE)
                                .build();
                        // Stored so cancelVideoUpload can cancel this task later.
                        uploadTaskId = audioService.upload(file, option, listener);
                    }
                } else {
                    // The listener is null-checked only on this failure path; the success path
                    // passes it to the SDK unchecked.
                    if (listener != null) {
                        listener.onUploadFailed(null, null);
                    }
                }

            }
        }, new BaseJsonRequest() {
            @Override
            public void parse(JSONObject json) {
                parseBaseConstructure(json);
            }
        });
    }

    /**
     * Same flow as the file overload, but duration and bitrate come from the MediaInfo and a bad
     * argument throws instead of reaching the listener.
     */
    public static void uploadAudioWithMid(final MediaInfo mediaInfo,
                                          String ext,
                                          String wave,
                                          final UploadListener listener) {
        final long startTime = System.currentTimeMillis();
        // Null info, an empty path and a missing file each throw a RuntimeException, so callers
        // must validate before calling.
        if (mediaInfo == null) {
            throw new RuntimeException("上传媒体信息为 null");
        }

        String filePath = mediaInfo.getUrl();
        if (TextUtils.isEmpty(filePath)) {
            throw new RuntimeException("上传文件路径 null");
        }

        final File file = new File(filePath);

        if (!file.exists()) {
            throw new RuntimeException("上传文件不存在");
        }

        uploadMid = null;
        token = null;
        String url = "https://upload.media-host.example/auth/get.json";

        HashMap<String, String> map = new HashMap<>();

        map.put("ext", ext);
        map.put("size", String.valueOf(file.length()));
        map.put("duration", String.valueOf(mediaInfo.getDuration()));
        map.put("rate", String.valueOf(mediaInfo.getBitrate()));
        map.put("uid", userInfo.getUid());
        map.put("token", userInfo.getToken());
        map.put("wave", wave);


        url = HttpUtil.buildURL(map, url);
        dLog.i("uploadAudioWithMid", file.getPath());
        new AQuery(app).ajax(url, BaseJsonRequest.class, new AjaxCallback<BaseJsonRequest>() {
            @Override
            public void callback(String url, BaseJsonRequest object, AjaxStatus status) {
                super.callback(url, object, status);
                // Records the auth request's elapsed time from startTime on every response,
                // success or not.
                Utils.googleMathEvent(startTime, "http://upload.media-host.example/auth/get.json");
                if (object != null && object.getStatus() == 200) {

                    if (object.getAvailableJsonObject() != null) {
                        uploadMid = object.getAvailableJsonObject().optString("key");
                        token = object.getAvailableJsonObject().optString("token");
                    }
                    if (!TextUtils.isEmpty(uploadMid) && !TextUtils.isEmpty(token)) {
                        audioService = MediaService.getInstance();
                        audioService.asyncInit(app, new TokenGenerator() {

                            @Override
                            public String generateToken(UploadPolicy policy) {
                                return token;
                            }
                        });
                        UploadOptions option = new UploadOptions.Builder()
                                .dir(file.getParent()).blockSize(Integer.MAX_VALUE)
                                .build();
                        // Replaces any earlier task id, so cancelVideoUpload affects only the most
                        // recently started audio or video upload.
                        uploadTaskId = audioService.upload(file, option, listener);
                    }
                } else {
                    if (listener != null) {
                        listener.onUploadFailed(null, null);
                    }
                }

            }
        }, new BaseJsonRequest() {
            @Override
            public void parse(JSONObject json) {
                parseBaseConstructure(json);
            }
        });
    }

    /**
     * Video upload: validates the MediaInfo, asks the video auth endpoint for a key and token
     * using the clip's size, duration, bitrate and dimensions, then uploads under the returned
     * key.
     */
    public static void uploadVideoWithMid(final MediaInfo mediaInfo,
                                          final UploadListener listener) {
        long startTime = System.currentTimeMillis();
        if (mediaInfo == null) {
            throw new RuntimeException("上传媒体信息为 null");
        }

        String filePath = mediaInfo.getUrl();
        if (TextUtils.isEmpty(filePath)) {
            throw new RuntimeException("上传文件路径 null");
        }

        final File file = new File(filePath);

        // A missing file shows a toast asking to record again and returns without calling the
        // listener.
        if (!file.exists()) {
            Toast.makeText(app, "请重新录制", Toast.LENGTH_SHORT).show();
            return;
        }

        uploadMid = null;
        token = null;

        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        String duration = String.valueOf(mediaInfo.getDuration());
        // 得到视频的宽高
        String width = String.valueOf(mediaInfo.getWidth());
        String height = String.valueOf(mediaInfo.getHeight());

        String rate = String.valueOf(mediaInfo.getBitrate());
        // The frame rate sent is always 25 and the extension always mp4, whatever the recorded
        // file holds.
        String fps = String.valueOf(25);

        String url = "https://upload.media-host.example/auth/video.json";
        HashMap<String, String> map = new HashMap<>();

        map.put("ext", "mp4");
        map.put("size", String.valueOf(file.length()));
        map.put("duration", duration);
        map.put("rate", rate);
        map.put("width", width);
        map.put("height", height);
        map.put("uid", userInfo.getUid());
        map.put("token", userInfo.getToken());
        map.put("fps", fps);

        url = HttpUtil.buildURL(map, url);
        AQuery query = new AQuery(app);


        AjaxCallback<BaseJsonRequest> callback = new AjaxCallback<BaseJsonRequest>() {
            @Override
            public void callback(String url, BaseJsonRequest object, AjaxStatus status) {
                super.callback(url, object, status);
                Utils.googleMathEvent(startTime, "http://upload.media-host.example/auth/video.json");

                // On status 200 the key and token come from the parsed object; the upload starts
                // only if both are non-empty.
                if (object != null && object.getStatus() == 200) {
                    uploadMid = object.getAvailableJsonObject().optString("key");
                    token = object.getAvailableJsonObject().optString("token");
                    if (!TextUtils.isEmpty(uploadMid) && !TextUtils.isEmpty(token)) {
                        audioService = MediaService.getInstance();
                        audioService.asyncInit(app, new TokenGenerator() {

                            @Override
                            public String generateToken(UploadPolicy policy) {
                                return token;
                            }
                        });
                        UploadOptions option = new UploadOptions.Builder()
                                .dir(file.getParent()).blockSize(Integer.MAX_VALUE)
                                .build();
                        // Shares uploadTaskId with the audio uploads, so starting one replaces the
                        // other's id.
                        uploadTaskId = audioService.upload(file, option, listener);
                    }
                } else {
                    // Any missing object or non-200 status reports failure to the listener.
                    listener.onUploadFailed(null, null);
                }
            }
        };
        query.ajax(url, BaseJsonRequest.class, callback, new BaseJsonRequest() {
            @Override
            public void parse(JSONObject json) {
                parseBaseConstructure(json);
            }
        });
    }

    /**
     * Cancels the last audio or video upload task and clears its id, so a second call does
     * nothing; uploads started by uploadFile or uplodPicWithMid never set this id.
     */
    public static void cancelVideoUpload() {
        if (audioService != null && uploadTaskId != null) {
            audioService.cancelUpload(uploadTaskId);
            uploadTaskId = null;
        }
    }

    /**
     * Set by both audio overloads and by uploadVideoWithMid, read and cleared by
     * cancelVideoUpload.
     */
    private static String uploadTaskId = null;

    /**
     * Starts the Alibaba SDK asynchronously with debug output on; the result is only logged, and
     * each upload method runs MediaService.asyncInit itself before uploading.
     */
    private void initAlibaba() {
        AlibabaSDK.turnOnDebug();   // 在调试期，请打开此开关
        AlibabaSDK.asyncInit(app, new InitResultCallback() {
            @Override
            public void onSuccess() {
                // 初始化成功，可以调用MediaService进行后面的操作
                dLog.e("initAli", "init success");

            }

            @Override
            public void onFailure(int code, String message) {
                // 初始化失败，可以根据code和message判断失败原因
                dLog.e("initAli", "init fail, " + message + ", code = " + code);
            }
        });
    }

    /**
     * Reports a finished picture upload to the server: the media id as pid, height, width, size in
     * bytes and extension, with the user's uid and token; the outcome is sent to the callback from
     * parse.
     */
    public static void uplodSucceed(String mid, String h,
                                    String w, long s, String ext,
                                    final PhotoPostFragment.UpLoadSucceedCallback callback) {
        String url = "https://upload.media-host.example/upload/updatepicturebyid.json";
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", userInfo.getUid());
        map.put("token", userInfo.getToken());
        map.put("pid", mid);
        map.put("h", h);
        map.put("w", w);
        map.put("s", Long.toString(s));
        map.put("ext", ext);
        url = HttpUtil.buildURL(map, url);
        // A plain AjaxCallback is passed, so every decision is made in parse on the request
        // object.
        new AQuery(app).ajax(url, BaseJsonRequest.class, new AjaxCallback<BaseJsonRequest>(), new BaseJsonRequest() {

            @Override
            public void parse(JSONObject json) {
                parseBaseConstructure(json);
                // Status 200 calls successCallback; any other parsed status calls failedCallback,
                // and a null callback is skipped in both cases.
                if (status == 200) {
                    if (callback != null) {
                        callback.successCallback();
                    }
                } else {
                    if (callback != null) {
                        callback.failedCallback();
                    }
                }
            }
        });
    }

    /**
     * Chooses the login path from stored preferences: a saved uid and token are checked through
     * the profile request; without them, a first run registers the device, and later runs go
     * straight to IM with a device-based id.
     */
    public static void initUserInfo(AQuery mAQuery) {

        UserInfoSharePrefrence mPrefrence = UserInfoSharePrefrence.getInstance(app);
        String uid = mPrefrence.getUserUid();
        String token = mPrefrence.getUserToken();

        if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(token)) {
            loginByUidToken(mAQuery, uid, token);
            dLog.e("UserInfo", uid);
        } else {
            // The device is registered only while the first-run flag is set; importPhoneDevice
            // clears it only after a 200 response, so a failed registration is retried on the next
            // start.
            if (mPrefrence.isFirst()) {

                importPhoneDevice(mAQuery);
            } else {
                // Since initPhoneInfo leaves imsi non-empty, the imei and timestamp branches are
                // reached only if imsi was cleared afterwards.
                if (!TextUtils.isEmpty(imsi)) {
                    initYWIMKit(imsi);
                } else if (!TextUtils.isEmpty(imei)) {
                    initYWIMKit(imei);
                } else {
                    initYWIMKit(String.valueOf(System.currentTimeMillis()));
                }

            }
        }

    }

    /**
     * Checks a stored uid and token by fetching the user's profile; on status 200 it builds a
     * fresh UserInfo from the "data" object, keeps the stored token and logs into IM with the uid
     * from the response.
     */
    private static void loginByUidToken(AQuery mAQuery, final String uid, final String token) {
        final long startTime = System.currentTimeMillis();
        String url = Constants.MINE_INFO;
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", uid);
        map.put("token", token);
        url = HttpUtil.buildURL(map, url);
        dLog.e("UserInfoLogin", uid);
        mAQuery.ajax(url, BaseJsonRequest.class, new AjaxCallback<BaseJsonRequest>() {

            @Override
            public void callback(String url, BaseJsonRequest object, AjaxStatus status) {

                if (object != null && object.getStatus() == 200) {
                    dLog.e("UserInfo", "login secceed: " + uid);
                    // A new object is filled first and then assigned, so readers of the static
                    // field never see a half-filled user.
                    UserInfo userInfo = new UserInfo();
                    userInfo.fillThis(object.getAvailableJsonObject().optJSONObject("data"));
                    // The token is taken from preferences, not from the response, and is attached
                    // before the object is published.
                    userInfo.setToken(token);
                    SolralixSeoulApplication.userInfo = userInfo;
                    SolralixSeoulApplication.initYWIMKit(SolralixSeoulApplication.userInfo.getUid());
                }
                // The timing event is recorded whether or not the login succeeded.
                Utils.googleMathEvent(startTime, Constants.MINE_INFO);
            }

        }, new BaseJsonRequest() {
            @Override
            public void parse(JSONObject json) {
                parseBaseConstructure(json);
            }
        });
    }

    /**
     * Logs into IM with the user id prefixed by InitRequest.LOGIN_PRE, after setting
     * notifications, the tribe service and a head-click handler on the kit; a successful login
     * then creates the IM core, blocks tribe conversations, fetches tribes and broadcasts
     * "com.solralix.alilogin".
     */
    public static void initYWIMKit(final String userId) {

        final String uid = InitRequest.LOGIN_PRE + userId;
        mIMKit = (YWIMKit) YWAPI.getIMKitInstance(
                uid, ALI_APPKEY);
        mIMKit.setEnableNotification(true);

        mIYWTribeService = mIMKit.getTribeService();

        IYWContactService contactService = mIMKit.getContactService();
        contactService.setContactHeadClickCallback(new IYWContactHeadClickCallback() {
            @Override
            public Intent onShowProfileActivity(String s, String s1) {
                return null;
            }

            @Override
            public Intent onDisposeProfileHeadClick(Context context, String sUid, String sUname) {
                String uid;
                // Strips the prefix so the id matches the app's own uid; for example the prefix
                // followed by 42 becomes 42, and String.replace removes every occurrence of the
                // prefix, not only the leading one.
                if (!TextUtils.isEmpty(InitRequest.LOGIN_PRE) && sUid.startsWith(InitRequest.LOGIN_PRE)) {
                    uid = sUid.replace(InitRequest.LOGIN_PRE, "");
                } else {
                    uid = sUid;
                }
                // The intent carries the MineFragment class and an argument bundle under the
                // extras "fragment" and "bundle"; the SDK starts whatever intent this method
                // returns.
                Intent intent = new Intent(context, StubActivity.class);

                // request type 100 opens the own profile, 101 another user's profile
                if (userInfo.getUid().equals(uid)) {
                    Bundle bundle = new Bundle();
                    bundle.putInt(MineFragment.REQUEST_TYPE, 100);
                    bundle.putString(MineFragment.USER_ID, uid);
                    intent.putExtra("bundle", bundle);
                    intent.putExtra("fragment", MineFragment.class);

                } else {
                    Bundle bundle = new Bundle();
                    bundle.putInt(MineFragment.REQUEST_TYPE, 101);
                    bundle.putString(MineFragment.USER_ID, uid);
                    intent.putExtra("bundle", bundle);
                    intent.putExtra("fragment", MineFragment.class);
                }

                return intent;
            }
        });

        IYWLoginService loginService = mIMKit.getLoginService();
        YWLoginParam loginParam = YWLoginParam.createLoginParam(uid, DEVICE_LOGIN_PASSWORD);
        loginService.login(loginParam, new IWxCallback() {

            @Override
            public void onSuccess(Object... arg0) {
                dLog.e("loginBaicuan", "baichuan login success: " + uid);
                // A pending listener from LoginHelper runs once after login and is then cleared,
                // so a later login does not fire it again.
                if (LoginHelper.aliListener != null) {
                    LoginHelper.aliListener.onClick(null);
                    LoginHelper.aliListener = null;
                }
                // The IM core must exist before setGroup, which reads mImCore for the conversation
                // list.
                mImCore = YWAPI.createIMCore(uid, ALI_APPKEY);
                setGroup();
                SolralixSeoulApplication.mIMKit.getTribeService().getAllTribesFromServer(null);
                // Sent through LocalBroadcastManager, so only receivers inside this app hear that
                // IM login finished.
                LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.solralix.alilogin"));

            }

            @Override
            public void onProgress(int arg0) {
            }

            @Override
            public void onError(int errCode, String description) {
            }
        });
    }

    /**
     * Logs out of IM only when a kit was created; results are ignored, and mIMKit keeps its value
     * afterwards.
     */
    public static void WYLogout() {
        if (mIMKit != null) {
            IYWLoginService loginService = mIMKit.getLoginService();
            loginService.logout(new IWxCallback() {
                @Override
                public void onSuccess(Object... arg0) {
                }

                @Override
                public void onProgress(int arg0) {
                }

                @Override
                public void onError(int code, String message) {
                }
            });
        }
    }

    /**
     * Builds Constants.PNAME as "X", PID, "A_", version code, "_" and channel; with PID 1020,
     * version code 35 and channel A_001 it becomes X1020A_35_A_001.
     */
    public static void setAppInfo() {

        try {
            PackageManager packageManager = app.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(app.getPackageName(), 0);
            // PID 1031 is rewritten to 1020 before the name is built.
            if (Constants.PID.equals("1031")) {
                Constants.PID = "1020";
            }
            String aChannel = getChannel();
            Constants.PNAME = "X" + Constants.PID + "A_" + packInfo.versionCode +
                    "_" + aChannel;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the UMENG_CHANNEL manifest meta-data value; any exception, such as a missing package
     * or absent meta-data bundle, leaves the default A_001, while a bundle without that key yields
     * null.
     */
    public static String getChannel() {
        String path = "A_001";
        try {
            PackageManager packageManager = app.getPackageManager();
            ApplicationInfo appInfo = packageManager.getApplicationInfo(
                    app.getPackageName(),
                    PackageManager.GET_META_DATA);
            String apType = appInfo.metaData.getString("UMENG_CHANNEL");
            path = apType;
        } catch (Exception e) {
        }
        return path;
    }

    /**
     * Registers the device by imsi with platform 1; on status 200 it clears the first-run flag and
     * logs into IM with the imsi as user id, and on failure nothing changes.
     */
    private static void importPhoneDevice(AQuery aQuery) {
        final long startTime = System.currentTimeMillis();
        String url = Constants.INIT_DEVICE;
        HashMap<String, String> map = new HashMap<>();
        map.put("device", imsi);
        map.put("platform", "1");
        url = HttpUtil.buildURL(map, url);
        aQuery.ajax(url, BaseJsonRequest.class, new AjaxCallback<BaseJsonRequest>() {
            @Override
            public void callback(String url, BaseJsonRequest object, AjaxStatus status) {
                Utils.googleMathEvent(startTime, Constants.INIT_DEVICE);
                if (object != null && object.getStatus() == 200) {
                    UserInfoSharePrefrence.getInstance(app).setIsFirst(false);
                    initYWIMKit(imsi);
                }
            }
        }, new BaseJsonRequest() {
            @Override
            public void parse(JSONObject json) {
                parseBaseConstructure(json);
            }
        });
    }

    /**
     * Sends the init request with no parameters; its callback records timing, starts login through
     * initUserInfo and configures Umeng, whatever the response, even when no object came back.
     */
    public static void initApp() {
        final long startTime = System.currentTimeMillis();
        String url = Constants.INIT_APP;
        HashMap<String, String> map = new HashMap<>();
        url = HttpUtil.buildURL(map, url);
        Class requestClass = InitRequest.class;
        final AQuery aQuery = new AQuery(app);
        aQuery.ajax(url, requestClass, new AjaxCallback<InitRequest>() {
            @Override
            public void callback(String url, InitRequest object, AjaxStatus status) {
                Utils.googleMathEvent(startTime, Constants.INIT_APP);
                // The same AQuery instance is handed on so the login requests share it.
                initUserInfo(aQuery);
                // The Umeng key is read from preferences at callback time, after the init response
                // has been handled.
                String umengKey = SharePrefrenceUtils.getUMENGKEY();
                String channel = getChannel();
                dLog.i("channel", "channel:" + channel + " umeng key:" + umengKey);
                MobclickAgent.UMAnalyticsConfig config = new MobclickAgent.UMAnalyticsConfig(app, umengKey, channel);
                MobclickAgent.startWithConfigure(config);

            }
        }, new InitRequest());
    }

    /**
     * MultiDex.install runs here, before onCreate, so classes in secondary dex files can be loaded
     * by everything onCreate calls.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(base);
    }


    /**
     * Asks the update service about the given version; when the attachment's status is 2 or 3 it
     * opens the download dialog with the parsed Version, and any other status, missing attachment
     * or failed request does nothing.
     */
    public static void getUpdateInfo(String versionStr) {

        HashMap<String, String> paras = new HashMap<String, String>();
        String url = "http://api.update-host.example/packagemanager/versionupdateinfo.json";
        paras.put("version", versionStr);
        url = HttpUtil.buildURL(paras, url);
        AQuery query = new AQuery(app);
        query.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                if (object != null) {

                    int status_int = object.optInt("status");
                    if (status_int == 200) {
                        JSONObject object1 = object.optJSONObject("attachment");
                        if (object1 != null) {
                            version = new Version();
                            version.fillThis(object1);
                            if (version.getStatus() == 2 || version.getStatus() == 3) {
                                Intent i = new Intent(app, IGDialogDownloadNoBackground.class);
                                i.putExtra("version", version);
                                // FLAG_ACTIVITY_NEW_TASK is required because the activity is
                                // started from the Application context rather than an Activity.
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                                app.startActivity(i);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Sets the recorder's cache folder under the public DCIM directory, then turns on ffmpeg
     * logging and initializes the camera SDK, which must come after the path is set.
     */
    private static void initVideoRecorderParams() {
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // On ZTE devices without an existing DCIM folder, the path is rewritten from /sdcard/ to
        // /sdcard-ext/ before Camera/VCamera/ is appended.
        if (DeviceUtils.isZte()) {
            if (dcim.exists()) {
                VCamera.setVideoCachePath(dcim + "/Camera/VCamera/");
            } else {
                VCamera.setVideoCachePath(dcim.getPath().replace("/sdcard/", "/sdcard-ext/") + "/Camera/VCamera/");
            }
        } else {
            VCamera.setVideoCachePath(dcim + "/Camera/VCamera/");
        }
        // 开启log输出,ffmpeg输出到logcat
        VCamera.setDebugMode(true);
        // 初始化拍摄SDK，必须
        VCamera.initialize(app);
    }

    /**
     * Walks the IM core's conversation list and blocks every tribe conversation; mImCore must
     * already be created, which initYWIMKit ensures by calling this after createIMCore.
     */
    public static void setGroup() {
        IYWConversationService conversationService = mImCore
                .getConversationService();
        List<YWConversation> list = conversationService.getConversationList();
        for (int i = 0; i < list.size(); i++) {
            YWConversation conversation = list.get(i);
            YWConversationType type = conversation.getConversationType();
            if (type == YWConversationType.Tribe) {
                // The cast relies on the type check above; only tribe conversations reach it.
                TribeConversation mTribeConversation = (TribeConversation) conversation;
                lockTribe(mTribeConversation.getTribeId());
            }

        }

    }

    /**
     * Blocks the tribe with this id if the tribe service already knows it; an unknown id is
     * skipped, and the result callbacks ignore success and errors alike.
     */
    public static void lockTribe(long conversationId) {
        IYWTribeService mTribeService = mIMKit.getTribeService();
        final YWTribe tribe = mTribeService.getTribe(conversationId);
        if (tribe != null) {
            mTribeService.blockTribe(tribe, new IWxCallback() {
                @Override
                public void onSuccess(Object... result) {
                }

                @Override
                public void onProgress(int progress) {
                }

                @Override
                public void onError(int code, String info) {
                }

            });
        }
    }


    /**
     * Counterpart to lockTribe: unblocks a known tribe, skips an unknown id and ignores the
     * result.
     */
    public static void freeTribe(long conversationId) {
        IYWTribeService mTribeService = mIMKit.getTribeService();
        final YWTribe tribe = mTribeService.getTribe(conversationId);
        if (tribe != null) {
            mTribeService.unblockTribe(tribe, new IWxCallback() {
                @Override
                public void onSuccess(Object... result) {
                }

                @Override
                public void onProgress(int progress) {
                }

                @Override
                public void onError(int code, String info) {
                }

            });
        }
    }


    /**
     * Kept apart from token so a file upload's generator and an audio, video or picture upload's
     * generator each return their own value.
     */
    static String uploadFileToken = "";

    /**
     * Uploads any file: asks the file auth endpoint with its size, extension, name, type 0 and the
     * user's credentials, then starts the upload and reports the task id and media key to the
     * listener, in that order.
     */
    public static void uploadFile(File file, FileUploadListener listener) {
        long startTime = System.currentTimeMillis();
        // A null file throws; a missing file shows a toast and returns without calling the
        // listener.
        if (file == null) {
            throw new RuntimeException("上传文件为 null");
        }

        if (!file.exists()) {
            Toast.makeText(app, "上传文件不存在,请重新选择", Toast.LENGTH_SHORT).show();
            return;
        }

        // Reset so the check in the callback depends only on this request's token.
        uploadFileToken = "";

        String url = "https://upload.media-host.example/auth/file.json";
        HashMap<String, String> map = new HashMap<>();

        map.put("size", String.valueOf(file.length()));
        map.put("uid", userInfo.getUid());
        map.put("token", userInfo.getToken());
        map.put("ext", Utils.getSuffix(file.getPath()));
        map.put("name", file.getName());
        map.put("type", String.valueOf(0));

        url = HttpUtil.buildURL(map, url);
        AQuery query = new AQuery(app);

        final long finalStartTime = startTime;
        AjaxCallback<BaseJsonRequest> callback = new AjaxCallback<BaseJsonRequest>() {
            @Override
            public void callback(String url, BaseJsonRequest object, AjaxStatus status) {
                super.callback(url, object, status);
                Utils.googleMathEvent(finalStartTime, "http://upload.media-host.example/auth/file.json");
                if (object != null && object.getStatus() == 200) {
                    // The key stays local and reaches callers only through onPostUploadMid, unlike
                    // the other uploads, which store it in uploadMid.
                    String mid = object.getAvailableJsonObject().optString("key");
                    uploadFileToken = object.getAvailableJsonObject().optString("token");
                    if (!TextUtils.isEmpty(mid) && !TextUtils.isEmpty(uploadFileToken)) {
                        audioService = MediaService.getInstance();
                        audioService.asyncInit(app, new TokenGenerator() {

                            @Override
                            public String generateToken(UploadPolicy policy) {
                                return uploadFileToken;
                            }
                        });
                        UploadOptions option = new UploadOptions.Builder()
                                .dir(file.getParent()).blockSize(Integer.MAX_VALUE)
                                .build();
                        // This task id is not stored in uploadTaskId, so only the caller, through
                        // onPostTaskId, can cancel this upload.
                        String uploadFileTaskId = audioService.upload(file, option, listener);
                        dLog.i("upload", "upload filePath:" + file.getPath());
                        listener.onPostTaskId(uploadFileTaskId);
                        listener.onPostUploadMid(mid);
                    }
                } else {
                    // A missing object or non-200 status reports failure; a 200 response without
                    // both key and token starts nothing.
                    listener.onUploadFailed(null, null);
                }
            }
        };
        query.ajax(url, BaseJsonRequest.class, callback, new BaseJsonRequest() {
            @Override
            public void parse(JSONObject json) {
                parseBaseConstructure(json);
            }
        });
    }
}
