/*
 * Drives a phone-and-code form and three social sign-in buttons, each ending in an AQuery request
 * whose answer is read by an anonymous BaseJsonRequest that does only the base parse. Phone
 * sign-in and binding share submit, which checks the phone and the code, then picks login or
 * bindPhone by mMode. Social sign-in runs socialLogin, then getPlatformInfo, then login, each step
 * starting from the previous one's SDK callback. mProgress and mCodeTimer are shared by these
 * steps and released in onDestroy.
 */
package com.solralix.seoul;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.solralix.entity.UserInfo;
import com.solralix.local.Constants;
import com.solralix.local.UserInfoSharePrefrence;
import com.solralix.request.BaseJsonRequest;
import com.solralix.utils.HttpUtil;
import com.solralix.utils.LoginHelper;
import com.solralix.utils.NetUtil;
import com.solralix.utils.Utils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Sign-in and phone binding, opened by LoginHelper. "mode" 1 signs in, by phone number and the
 * code sent to it or through QQ, Sina Weibo or WeChat; on success the user's uid and token are
 * kept (preferences and SolralixSeoulApplication.userInfo), the IM account is signed in and
 * LoginHelper.loginListener runs. "mode" 0 (the default) binds a phone number to the signed-in
 * user, then LoginHelper.bindListener runs. The screen finishes after either.
 */
public class BindingActivity extends StatisticsBaseActivity implements View.OnClickListener {

	/**
	 * Read once in onCreate; if the extra is missing, the screen binds.
	 */
	public static final String MODE_KEY = "mode";
	public static final int MODE_BIND = 0;
	public static final int MODE_LOGIN = 1;

	/** The "type" of the code request: what the code will be used for. */
	private static final String CODE_TYPE_LOGIN = "1";
	private static final String CODE_TYPE_BIND = "2";

	/** The "type" of SINA_WX_LOGIN. */
	private static final String SOCIAL_TYPE_SINA = "1";
	private static final String SOCIAL_TYPE_WEIXIN = "2";

	/**
	 * 60000 ms is the wait before another code can be requested; startCodeTimer counts it down in
	 * one-second steps.
	 */
	private static final long CODE_INTERVAL = 60 * 1000;

	private AQuery mAQuery;
	private int mMode;
	private EditText mPhoneEdit;
	private EditText mCodeEdit;
	private TextView mGetCodeView;
	private CountDownTimer mCodeTimer;
	private ProgressDialog mProgress;
	/**
	 * Created only in sign-in mode and stays null when binding, which is why onActivityResult
	 * checks it.
	 */
	private UMSocialService mController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_binding);
		mAQuery = new AQuery(this);
		// An Intent with no "mode" extra gets MODE_BIND.
		mMode = getIntent().getIntExtra(MODE_KEY, MODE_BIND);

		mAQuery.id(R.id.title_back).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mPhoneEdit = mAQuery.id(R.id.binding_phone).getEditText();
		mCodeEdit = mAQuery.id(R.id.binding_code).getEditText();
		mGetCodeView = mAQuery.id(R.id.binding_get_code).getTextView();
		// The get-code and submit buttons both go to onClick, which switches on the view id.
		mGetCodeView.setOnClickListener(this);
		mAQuery.id(R.id.binding_submit).clicked(this);
		mProgress = new ProgressDialog(this);

		if (mMode == MODE_LOGIN) {
			mAQuery.id(R.id.title_title).text("登录");
			mAQuery.id(R.id.binding_submit).text("登录");
			mAQuery.id(R.id.binding_social_layout).visibility(View.VISIBLE);
			// The social buttons are wired only here, so the onClick cases that use mController
			// run only once it is set.
			mAQuery.id(R.id.binding_qq).clicked(this);
			mAQuery.id(R.id.binding_sina).clicked(this);
			mAQuery.id(R.id.binding_weixin).clicked(this);
			mController = UMServiceFactory.getUMSocialService("com.umeng.login");
		} else {
			mAQuery.id(R.id.title_title).text("绑定手机");
			mAQuery.id(R.id.binding_submit).text("绑定");
			mAQuery.id(R.id.binding_social_layout).visibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.binding_get_code:
			requestCode();
			break;
		case R.id.binding_submit:
			submit();
			break;
		case R.id.binding_qq:
			// The QQ and WeChat handlers are registered on each tap, just before authorization
			// starts.
			new UMQQSsoHandler(this, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY").addToSocialSDK();
			socialLogin(SHARE_MEDIA.QQ);
			break;
		case R.id.binding_sina:
			// Sina's handler goes into this controller's config, where onActivityResult later
			// looks it up by request code.
			mController.getConfig().setSsoHandler(new SinaSsoHandler());
			socialLogin(SHARE_MEDIA.SINA);
			break;
		case R.id.binding_weixin:
			new UMWXHandler(this, "YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET").addToSocialSDK();
			socialLogin(SHARE_MEDIA.WEIXIN);
			break;
		default:
			break;
		}
	}

	private String getPhone() {
		// Trimmed so leading or trailing spaces don't fail the number check.
		return mPhoneEdit.getText().toString().trim();
	}

	private boolean checkPhone(String phone) {
		// Accepts exactly 11 digits starting with 1. A number with a country prefix or a space
		// inside is rejected.
		if (!phone.matches("^1\\d{10}$")) {
			Toast.makeText(SolralixSeoulApplication.app, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	private boolean checkNetwork() {
		// Shows the no-network toast itself, so callers only return on false.
		if (!NetUtil.getInstance(SolralixSeoulApplication.app).checkNetwork()) {
			Toast.makeText(SolralixSeoulApplication.app, SolralixSeoulApplication.resources.getString(R.string.no_net), Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/**
	 * Asks the server to send a code to the phone; the button waits a minute before the next.
	 */
	private void requestCode() {
		String phone = getPhone();
		if (!checkPhone(phone) || !checkNetwork()) {
			return;
		}
		// Disabled at once so another tap can't send a second request while this one is pending.
		// It is re-enabled on failure or when the countdown ends.
		mGetCodeView.setEnabled(false);
		final long startTime = System.currentTimeMillis();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("mobile", phone);
		// The code's purpose follows the screen's mode.
		params.put("type", mMode == MODE_LOGIN ? CODE_TYPE_LOGIN : CODE_TYPE_BIND);
		String url = HttpUtil.buildURL(params, Constants.GET_AUTH_CODE);
		mAQuery.ajax(url, BaseJsonRequest.class, new AjaxCallback<BaseJsonRequest>() {
			@Override
			public void callback(String url, BaseJsonRequest object, AjaxStatus status) {
				super.callback(url, object, status);
				Utils.googleMathEvent(startTime, Constants.GET_AUTH_CODE);
				// Only status 200 counts as sent. Any other status shows the server's message, and
				// a null object shows a generic failure text.
				if (object != null && object.getStatus() == 200) {
					Toast.makeText(SolralixSeoulApplication.app, "验证码已发送", Toast.LENGTH_SHORT).show();
					// The button stays disabled, and the timer now decides when it comes back.
					startCodeTimer();
				} else {
					mGetCodeView.setEnabled(true);
					Toast.makeText(SolralixSeoulApplication.app, object != null ? object.getMessage() : "验证码发送失败", Toast.LENGTH_SHORT).show();
				}
			}
		}, new BaseJsonRequest() {
			@Override
			public void parse(JSONObject json) {
				parseBaseConstructure(json);
			}
		});
	}

	private void startCodeTimer() {
		// Ticks every 1000 ms over CODE_INTERVAL, and the label shows whole seconds left: 45300 ms
		// left reads as 45.
		mCodeTimer = new CountDownTimer(CODE_INTERVAL, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				mGetCodeView.setText((millisUntilFinished / 1000) + "秒后重发");
			}

			@Override
			public void onFinish() {
				mGetCodeView.setText("获取验证码");
				mGetCodeView.setEnabled(true);
			}
		};
		mCodeTimer.start();
	}

	private void submit() {
		final String phone = getPhone();
		String code = mCodeEdit.getText().toString().trim();
		// Phone, then code, then network are checked in that order, so only the first failure
		// shows a toast.
		if (!checkPhone(phone)) {
			return;
		}
		if (TextUtils.isEmpty(code)) {
			Toast.makeText(SolralixSeoulApplication.app, "请输入验证码", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!checkNetwork()) {
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("mobile", phone);
		params.put("code", code);
		// Both paths send the same mobile and code; binding adds the session fields in bindPhone.
		if (mMode == MODE_LOGIN) {
			login(Constants.PHONE_LOGIN, params, "PHONE");
		} else {
			bindPhone(phone, params);
		}
	}

	private void bindPhone(final String phone, HashMap<String, String> params) {
		showProgress("正在绑定...");
		final long startTime = System.currentTimeMillis();
		// Binding acts on the signed-in user, so its current uid and token go with the request.
		params.put("uid", SolralixSeoulApplication.userInfo.getUid());
		params.put("token", SolralixSeoulApplication.userInfo.getToken());
		String url = HttpUtil.buildURL(params, Constants.BIND_PHONE);
		mAQuery.ajax(url, BaseJsonRequest.class, new AjaxCallback<BaseJsonRequest>() {
			@Override
			public void callback(String url, BaseJsonRequest object, AjaxStatus status) {
				super.callback(url, object, status);
				Utils.googleMathEvent(startTime, Constants.BIND_PHONE);
				dismissProgress();
				if (object != null && object.getStatus() == 200) {
					// Only the in-memory user gets the new number and the bound flag.
					SolralixSeoulApplication.userInfo.setTelphoneNum(phone);
					SolralixSeoulApplication.userInfo.setIsBindPhone(true);
					Toast.makeText(SolralixSeoulApplication.app, "绑定成功", Toast.LENGTH_SHORT).show();
					// The listener is taken and cleared before it runs, so a listener that was set
					// once is called once.
					View.OnClickListener listener = LoginHelper.bindListener;
					LoginHelper.bindListener = null;
					if (listener != null) {
						listener.onClick(null);
					}
					finish();
				} else {
					Toast.makeText(SolralixSeoulApplication.app, object != null ? object.getMessage() : "绑定失败", Toast.LENGTH_SHORT).show();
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
	 * Signs in through one of the login calls; the answer's attachment is the user, with the
	 * token of the new session.
	 */
	private void login(final String api, HashMap<String, String> params, final String loginType) {
		showProgress("正在登录...");
		final long startTime = System.currentTimeMillis();
		String url = HttpUtil.buildURL(params, api);
		mAQuery.ajax(url, BaseJsonRequest.class, new AjaxCallback<BaseJsonRequest>() {
			@Override
			public void callback(String url, BaseJsonRequest object, AjaxStatus status) {
				super.callback(url, object, status);
				Utils.googleMathEvent(startTime, api);
				dismissProgress();
				// A 200 answer also needs a body, since that body is read as the user record.
				if (object != null && object.getStatus() == 200 && object.getAvailableJsonObject() != null) {
					loginSucceed(object.getAvailableJsonObject(), loginType);
				} else {
					Toast.makeText(SolralixSeoulApplication.app, object != null ? object.getMessage() : "登录失败", Toast.LENGTH_SHORT).show();
				}
			}
		}, new BaseJsonRequest() {
			@Override
			public void parse(JSONObject json) {
				parseBaseConstructure(json);
			}
		});
	}

	private void loginSucceed(JSONObject userJson, String loginType) {
		// The device's IM session is closed first; the user's own one is opened below.
		SolralixSeoulApplication.WYLogout();
		// The new user replaces the shared one, and only its uid and token are written to
		// preferences.
		UserInfo userInfo = new UserInfo();
		userInfo.fillThis(userJson);
		SolralixSeoulApplication.userInfo = userInfo;
		UserInfoSharePrefrence.getInstance(this).saveUserInfo(userInfo.getUid(), userInfo.getToken());
		// Started under the new uid after the earlier session was closed above.
		SolralixSeoulApplication.initYWIMKit(userInfo.getUid());
		Toast.makeText(SolralixSeoulApplication.app, R.string.login_successful, Toast.LENGTH_SHORT).show();
		Utils.googleLoginEvent(loginType);
		// Same take-then-clear order as in bindPhone, so the callback runs at most once.
		View.OnClickListener listener = LoginHelper.loginListener;
		LoginHelper.loginListener = null;
		if (listener != null) {
			listener.onClick(null);
		}
		finish();
	}

	/**
	 * Authorizes with the platform, reads the platform's profile of the user, then signs in to
	 * the app server with the platform's user id and token.
	 */
	private void socialLogin(final SHARE_MEDIA platform) {
		if (!checkNetwork()) {
			return;
		}
		mController.doOauthVerify(this, platform, new SocializeListeners.UMAuthListener() {
			@Override
			public void onStart(SHARE_MEDIA media) {
			}

			@Override
			public void onComplete(Bundle value, SHARE_MEDIA media) {
				if (value == null) {
					Toast.makeText(SolralixSeoulApplication.app, "授权失败", Toast.LENGTH_SHORT).show();
					return;
				}
				// Sina's bundle carries the user id as "uid", QQ's and WeChat's as "openid". An
				// empty id stops the sign-in with a toast.
				String openId = platform == SHARE_MEDIA.SINA ? value.getString("uid") : value.getString("openid");
				if (TextUtils.isEmpty(openId)) {
					Toast.makeText(SolralixSeoulApplication.app, "授权失败", Toast.LENGTH_SHORT).show();
					return;
				}
				// The token may be absent; getPlatformInfo then sends an empty string for it.
				getPlatformInfo(platform, openId, value.getString("access_token"));
			}

			@Override
			public void onError(SocializeException e, SHARE_MEDIA media) {
				Toast.makeText(SolralixSeoulApplication.app, "授权失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCancel(SHARE_MEDIA media) {
				Toast.makeText(SolralixSeoulApplication.app, "授权取消", Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void getPlatformInfo(final SHARE_MEDIA platform, final String openId, final String accessToken) {
		mController.getPlatformInfo(this, platform, new SocializeListeners.UMDataListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(int status, Map<String, Object> info) {
				// A non-200 status and a missing map both stop here with one toast.
				if (status != 200 || info == null) {
					Toast.makeText(SolralixSeoulApplication.app, "获取用户信息失败", Toast.LENGTH_SHORT).show();
					return;
				}
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("openid", openId);
				params.put("access_token", accessToken == null ? "" : accessToken);
				// QQ and Weibo name the fields screen_name / profile_image_url / gender, WeChat
				// nickname / headimgurl / sex.
				params.put("nick", infoValue(info, "screen_name", "nickname"));
				params.put("head", infoValue(info, "profile_image_url", "headimgurl"));
				params.put("gender", infoValue(info, "gender", "sex"));
				// QQ has its own call, while Sina and WeChat share SINA_WX_LOGIN and differ only
				// by "type".
				if (platform == SHARE_MEDIA.QQ) {
					login(Constants.QQ_LOGIN, params, "QQ");
				} else if (platform == SHARE_MEDIA.SINA) {
					params.put("type", SOCIAL_TYPE_SINA);
					login(Constants.SINA_WX_LOGIN, params, "SINA");
				} else {
					// Any platform other than QQ and Sina ends up here; with the buttons wired in
					// onCreate, that is only WeChat.
					params.put("type", SOCIAL_TYPE_WEIXIN);
					login(Constants.SINA_WX_LOGIN, params, "WEIXIN");
				}
			}
		});
	}

	private static String infoValue(Map<String, Object> info, String key, String otherKey) {
		// The first key wins, and with neither key present the field is sent empty. A map holding
		// only "nickname" sends that nickname as "nick".
		Object value = info.get(key);
		if (value == null) {
			value = info.get(otherKey);
		}
		return value == null ? "" : String.valueOf(value);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A platform's sign-in screen answers here; its handler takes the result.
		if (mController != null) {
			// The handler is found by the request code the platform's screen was started with; a
			// code no handler claims is ignored.
			UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
			if (ssoHandler != null) {
				ssoHandler.authorizeCallBack(requestCode, resultCode, data);
			}
		}
	}

	private void showProgress(String message) {
		mProgress.setMessage(message);
		// Shown only if not already showing, so a second call just updates the message.
		if (!mProgress.isShowing()) {
			mProgress.show();
		}
	}

	private void dismissProgress() {
		// Skipped while finishing; onDestroy dismisses it then.
		if (!isFinishing() && mProgress.isShowing()) {
			mProgress.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so it no longer updates the button after the screen is destroyed.
		if (mCodeTimer != null) {
			mCodeTimer.cancel();
		}
		if (mProgress.isShowing()) {
			mProgress.dismiss();
		}
	}
}
