/*
 * Shows a member's clock-in state for one domain above a WebView page for that domain, and routes
 * taps into follow, sign or recharge flows. The DomainInfo given at construction, kept across
 * recreation through saved state, drives every request, which also send the uid and token held in
 * the application's userInfo. refreshUserStatus fetches the status code asynchronously and reloads
 * the page; it runs when the view is created and on each "sign_success_action" local broadcast.
 * Clock taps pass through LoginHelper.login, then branch on the cached status; a successful follow
 * shows one of two info dialogs built on the shared clock_dialog layout.
 */
package com.solralix.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.solralix.X1038.R;
import com.solralix.entity.AndroidInteractionEntity;
import com.solralix.entity.DomainInfo;
import com.solralix.local.Constants;
import com.solralix.request.BaseJsonRequest;
import com.solralix.seoul.SolralixSeoulApplication;
import com.solralix.seoul.LeaveTimeActivity;
import com.solralix.seoul.RechangeActivity;
import com.solralix.seoul.SignActivity;
import com.solralix.utils.HttpUtil;
import com.solralix.utils.LoginHelper;
import com.solralix.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class ClockFragment extends Fragment {
	/**
	 * Key under which the DomainInfo travels in the constructor Bundle, in saved instance state
	 * and in the Intent extra sent to SignActivity.
	 */
	public static final String DOMAININFO_KEY = "domain";

	/**
	 * Re-fetches status and reloads the page after a sign succeeds elsewhere; it is registered in
	 * onCreate and unregistered in onDestroy, and because refreshUserStatus uses mWebView and the
	 * text views assigned in init, those views must exist whenever it fires.
	 */
	private BroadcastReceiver signSuccessReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			refreshUserStatus();
		}
	};

	private WebView mWebView;

	private View mClockView;
	private ImageView mImageView;
	private TextView mClockText;
	private TextView mStatusText;
	private TextView mLeaveText;

	/**
	 * Status codes read from the "status" field of the check-status response; setStatus and the
	 * background choice single out -2, -1 and 1, and the clock tap acts on -2, 0, 2, 3 and 4.
	 */
	public final static int STATUS_NO_ATTENTION = -2;
	public final static int STATUS_APPLING = -1;
	public final static int STATUS_CLOCKED = 1;
	public final static int STATUS_UNCLOCK = 0;
	public static final int STATUS_BE_LATE = 2;// 迟到
	public static final int STATUS_LEAVE = 3;// 早退
	public static final int STATUS_HOLIDAY = 4;// 请假

	/**
	 * Last status code parsed from the server; it is 0 (STATUS_UNCLOCK) until the first successful
	 * response, and a response with no "status" field also yields 0 through optInt.
	 */
	private int mUserStatus;

	private DomainInfo mDomainInfo;

	private AQuery mAQuery;

	/**
	 * Takes the DomainInfo out of the given Bundle under DOMAININFO_KEY; the Bundle must be
	 * non-null.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public ClockFragment(Bundle data) {
		mDomainInfo = (DomainInfo) data.getSerializable(DOMAININFO_KEY);
	}

	/**
	 * Used when the framework recreates the fragment; mDomainInfo then comes from saved state in
	 * onCreate.
	 */
	public ClockFragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores from saved state only when no constructor argument supplied the domain;
		// mDomainInfo must be non-null by onCreateView because every request dereferences it.
		if (mDomainInfo == null && savedInstanceState != null) {
			mDomainInfo = (DomainInfo) savedInstanceState.getSerializable(DOMAININFO_KEY);
		}
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				signSuccessReceiver, new IntentFilter("sign_success_action"));
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Persisting the domain here is what lets the no-argument constructor path recover it
		// after recreation.
		outState.putSerializable(DOMAININFO_KEY, mDomainInfo);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent, so layout params from the container are not applied to the
		// root.
		View view = inflater.inflate(R.layout.fragment_clock, null);
		mAQuery = new AQuery(view);
		init();
		// init must run first: it assigns mWebView and the text views that refreshUserStatus and
		// its callback use.
		refreshUserStatus();
		return view;
	}

	private void init() {
		mWebView = (WebView) mAQuery.findView(R.id.fragment_clock_webview);
		mClockView = mAQuery.findView(R.id.fragment_clock_clock);
		mImageView = ((ImageView) mAQuery
				.findView(R.id.fragment_clock_clock_image));
		mClockText = (TextView) mAQuery
				.findView(R.id.fragment_clock_clock_text);

		mStatusText = (TextView) mAQuery
				.findView(R.id.fragment_clock_clock_status);
		mLeaveText = ((TextView) mAQuery
				.findView(R.id.fragment_clock_clock_leave));

		// JavaScript is turned on so the loaded page can call the bridge registered next.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
		// Exposes an AndroidInteractionEntity to page scripts under the name
		// "JavaScriptInterface".
		mWebView.addJavascriptInterface(new AndroidInteractionEntity(
				getActivity(), mWebView), "JavaScriptInterface");

		mClockView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The status switch runs inside the listener handed to LoginHelper.login, so it
				// only happens through that login step.
				LoginHelper.login(getActivity(), new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Branches on the status cached by the last getUserStatus response, so
						// until a refresh arrives the tap follows the earlier value.
						switch (mUserStatus) {
						// Pending and already-clocked states make the tap do nothing.
						case STATUS_APPLING:
							break;
						case STATUS_CLOCKED:

							break;
						case STATUS_NO_ATTENTION:
							attentionRequest();
							break;
						case STATUS_UNCLOCK:
							// Unclocked, late, early-leave and holiday states share one rule: if
							// the account is below the domain's red sign amount times 100 the
							// recharge dialog shows, otherwise the sign screen opens; for example
							// an amount of 5 sets the threshold at 500, so an account of 499 gets
							// the dialog and 500 goes to signing.
							if (SolralixSeoulApplication.userInfo.getAccount() < (mDomainInfo
									.getRedSignAmount() * 100)) {
								buildRechargeDialog();
							} else {
								toSign();
							}
							break;
						case STATUS_BE_LATE:
							if (SolralixSeoulApplication.userInfo.getAccount() < (mDomainInfo
									.getRedSignAmount() * 100)) {
								buildRechargeDialog();
							} else {
								toSign();
							}
							break;
						case STATUS_LEAVE:
							if (SolralixSeoulApplication.userInfo.getAccount() < (mDomainInfo
									.getRedSignAmount() * 100)) {
								buildRechargeDialog();
							} else {
								toSign();
							}
							break;
						case STATUS_HOLIDAY:
							if (SolralixSeoulApplication.userInfo.getAccount() < (mDomainInfo
									.getRedSignAmount() * 100)) {
								buildRechargeDialog();
							} else {
								toSign();
							}
							break;
						default:
							break;
						}
					}

				});

			}
		});

		mLeaveText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoginHelper.login(getActivity(), new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Passes the domain id under the key "homelandid" to the leave-time
						// screen, again only through the login step.
						Intent intent = new Intent(getActivity(), LeaveTimeActivity.class);
						intent.putExtra("homelandid", mDomainInfo.getId());
						startActivity(intent);
					}

				});

			}
		});
	}

	/**
	 * Starts SignActivity with the full DomainInfo as an extra; both SDK branches build the same
	 * Intent.
	 */
	private void toSign() {
        if (android.os.Build.VERSION.SDK_INT>17) {
			Intent intent = new Intent(getActivity(),SignActivity.class);
			intent.putExtra(DOMAININFO_KEY, mDomainInfo);
			startActivity(intent);
		}else {
			Intent intent = new Intent(getActivity(), SignActivity.class);
			intent.putExtra(DOMAININFO_KEY, mDomainInfo);
			startActivity(intent);
		}
	}

	@Override
	public void onResume() {

		super.onResume();
	}

	/**
	 * Fires the asynchronous status request and, without waiting for it, reloads the WebView, so
	 * the page and the native button can update in either order.
	 */
	public void refreshUserStatus() {
		getUserStatus();
		mWebView.loadUrl(getUrl());
	}

	private void getUserStatus() {
		String url = "https://api.clubhouse.example/m12/house/check-status.json";

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", SolralixSeoulApplication.userInfo.getUid());
		params.put("token", SolralixSeoulApplication.userInfo.getToken());
		params.put("homelandId", String.valueOf(mDomainInfo.getId()));
		params.put("planetType", String.valueOf(mDomainInfo.getPlanetType()));
		url = HttpUtil.buildURL(params, url);
		// AQuery delivers the response to the callback below; the anonymous BaseJsonRequest passed
		// last parses the JSON through parseBaseConstructure.
		mAQuery.ajax(url, BaseJsonRequest.class,
				new AjaxCallback<BaseJsonRequest>() {
					@Override
					public void callback(String url, BaseJsonRequest object,
							AjaxStatus status) {
						// A null object or any status other than 200 leaves the views and
						// mUserStatus unchanged.
						if (object != null && object.getStatus() == 200) {
							mUserStatus = object.getAvailableJsonObject()
									.optInt("status");
							String title = object.getAvailableJsonObject()
									.optString("title");
							String descrp = object.getAvailableJsonObject()
									.optString("descrp");
							mClockText.setText(title);
							// optString gives an empty string when "descrp" is absent, so a
							// missing description hides the status line just as an empty one does.
							if (TextUtils.isEmpty(descrp)) {
								mStatusText.setVisibility(View.GONE);
							} else {
								mStatusText.setVisibility(View.VISIBLE);
								mStatusText.setText(descrp);
							}
							// Only the clocked state gets the non-clickable background; every
							// other code, including the pending ones, uses the normal one.
							if (mUserStatus == STATUS_CLOCKED) {
								mClockView
										.setBackgroundResource(R.drawable.clock_back_cannot_click);
							} else {
								mClockView
										.setBackgroundResource(R.drawable.clock_back);
							}
							// Called last so the icon and leave link follow the freshly stored
							// mUserStatus.
							setStatus();
						}
					}
				}, new BaseJsonRequest() {

					@Override
					public void parse(JSONObject json) {
						parseBaseConstructure(json);
					}
				});
	}

	private void setStatus() {
		// Not-following and pending states hide the leave link; every other code shows it with the
		// joined icon.
		if (mUserStatus == STATUS_NO_ATTENTION) {
			mImageView.setImageResource(R.mipmap.apply_in);
			mLeaveText.setVisibility(View.GONE);
		} else if (mUserStatus == STATUS_APPLING) {
			mImageView.setImageResource(R.mipmap.examine_and_verify);
			mLeaveText.setVisibility(View.GONE);
		} else {
			mImageView.setImageResource(R.mipmap.join_in);
			mLeaveText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Builds the WebView page address from the same domain and credential parameters as the status
	 * check, merged into the base URL by HttpUtil.buildURL.
	 */
	private String getUrl() {
		String url = "https://api.clubhouse.example/m12/house/tohouse12list.html";

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("planetType", String.valueOf(mDomainInfo.getPlanetType()));
		params.put("homelandId", String.valueOf(mDomainInfo.getId()));
		params.put("uid", SolralixSeoulApplication.userInfo.getUid());
		params.put("token", SolralixSeoulApplication.userInfo.getToken());
		return HttpUtil.buildURL(params, url);

	}

	/**
	 * Swaps the page for a local blank asset on SSL or load errors; the other overrides only defer
	 * to the base class.
	 */
	WebViewClient webViewClient = new WebViewClient() {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
			handleLoadError(view);
			super.onReceivedSslError(view, handler, error);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
			handleLoadError(view);
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

	};

	WebChromeClient mWebChromeClient = new WebChromeClient() {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}
	};

	/**
	 * Loads a bundled asset in place of the failed page.
	 */
	private void handleLoadError(WebView view) {
		view.loadUrl("file:///android_asset/empty.html");
	}

	/**
	 * Sends a follow request for this domain to Constants.ATTENTION_DOMAIN with the cached uid and
	 * token.
	 */
	private void attentionRequest() {
		HashMap<String, String> params = new HashMap<String, String>();

		params.put("uid", SolralixSeoulApplication.userInfo.getUid());
		params.put("token", SolralixSeoulApplication.userInfo.getToken());
		params.put("homelandid", String.valueOf(mDomainInfo.getId()));
		params.put("planetType", String.valueOf(mDomainInfo.getPlanetType()));

		String url = Constants.ATTENTION_DOMAIN;
		url = HttpUtil.buildURL(params, url);

		mAQuery.ajax(url, BaseJsonRequest.class,
				new AjaxCallback<BaseJsonRequest>() {
					@Override
					public void callback(String url, BaseJsonRequest object,
							AjaxStatus status) {
						super.callback(url, object, status);
						if (object != null && object.getStatus() == 200) {
							// On success the dialog depends on the domain's red sign type: 0 shows
							// the plain info dialog, any other value the red bag dialog with
							// deposit and amount.
							if (mDomainInfo.getRedSignType() == 0) {
								buildCommonDialog().show();
							} else {
								buildRedBagDialog().show();
							}
							// Re-fetches status so mUserStatus and the button reflect the server's
							// state after following.
							getUserStatus();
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
	 * Shows the plain domain info dialog: description, weekly schedule with start and end times,
	 * sign-in method and whether joining needs review; the red-bag row and recharge link are
	 * hidden.
	 */
	private AlertDialog buildCommonDialog() {
		final AlertDialog alertDialog = new AlertDialog.Builder(getActivity(),
				R.style.dialog).create();
		// Shown first so that the window content set below replaces the layout AlertDialog
		// installs when it is first shown.
		alertDialog.show();
		Window window = alertDialog.getWindow();

		View contentView = View.inflate(getActivity(),
				R.layout.clock_dialog, null);
		window.setContentView(contentView);
		WindowManager.LayoutParams attributes = window.getAttributes();
		// Raises the dialog above centre by a twelfth of the screen height; a 1920-pixel screen
		// gives y = -160.
		attributes.y = -SolralixSeoulApplication.screenHight / 12;
		window.setAttributes(attributes);

		window.setBackgroundDrawableResource(R.drawable.white_big_corner_square_shap);
		// Width is three quarters of the screen width, so 1080 becomes 810, with height wrapping
		// the content.
		int w = SolralixSeoulApplication.screenWidth * 3 / 4;
		int h = ViewGroup.LayoutParams.WRAP_CONTENT;
		window.setLayout(w, h);

		ImageView imageView = (ImageView) contentView
				.findViewById(R.id.clock_dialog_close);

		TextView domainDescrp = (TextView) contentView
				.findViewById(R.id.domain_descrp);
		TextView clockTime = (TextView) contentView.findViewById(R.id.clock_time);
		TextView clockAuth = (TextView) contentView.findViewById(R.id.clock_auth);
		TextView clockCondition = (TextView) contentView
				.findViewById(R.id.clock_condition);
		TextView title = (TextView) contentView
				.findViewById(R.id.clock_dialog_title);
		View view = contentView.findViewById(R.id.clock_type_view);
		TextView recharge = (TextView) contentView
				.findViewById(R.id.clock_recharge);
		view.setVisibility(View.GONE);
		recharge.setVisibility(View.GONE);
		domainDescrp.setText(mDomainInfo.getDescrp());
		// The weekly description from Utils.showWeedDesc is followed by three spaces and the start
		// and end times formatted by getTime.
		String time = Utils.showWeedDesc(mDomainInfo.getClockTime());
		time = time + "   " + getTime(mDomainInfo.getClockStartTime()) + "- "
				+ getTime(mDomainInfo.getClockEndTime());
		clockTime.setText(time);
		// Sign way 1 labels Wi-Fi verification, 2 LBS, and any other value both.
		if (mDomainInfo.getSignWay() == 1) {
			clockAuth.setText("WIFI认证");
		} else if (mDomainInfo.getSignWay() == 2) {
			clockAuth.setText("LBS认证");
		} else {
			clockAuth.setText("WIFI认证 + LBS认证");
		}
		// Auth 0 means no review: the title takes prompt_no_attention with "%var" replaced by the
		// domain name; otherwise the fixed prompt_attention title is used.
		if (mDomainInfo.getAuth() == 0) {
			clockCondition.setText("不需要审核");
			title.setText(SolralixSeoulApplication.app.getString(
					R.string.prompt_no_attention).replace("%var",
					mDomainInfo.getName()));
		} else {
			clockCondition.setText("需要审核");
			title.setText(R.string.prompt_attention);
		}

		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});

		return alertDialog;
	}

	/**
	 * Builds the same dialog as buildCommonDialog but keeps the red-bag row visible and wires the
	 * recharge link to RechangeActivity.
	 */
	private AlertDialog buildRedBagDialog() {
		final AlertDialog alertDialog = new AlertDialog.Builder(getActivity(),
				R.style.dialog).create();
		alertDialog.show();
		Window window = alertDialog.getWindow();

		View contentView = View.inflate(getActivity(),
				R.layout.clock_dialog, null);
		window.setContentView(contentView);
		WindowManager.LayoutParams attributes = window.getAttributes();
		attributes.y = -SolralixSeoulApplication.screenHight / 12;
		window.setAttributes(attributes);

		window.setBackgroundDrawableResource(R.drawable.white_big_corner_square_shap);
		int w = SolralixSeoulApplication.screenWidth * 3 / 4;
		int h = ViewGroup.LayoutParams.WRAP_CONTENT;
		window.setLayout(w, h);

		ImageView imageView = (ImageView) contentView
				.findViewById(R.id.clock_dialog_close);

		TextView domainDescrp = (TextView) contentView
				.findViewById(R.id.domain_descrp);
		TextView clockTime = (TextView) contentView.findViewById(R.id.clock_time);
		TextView clockAuth = (TextView) contentView.findViewById(R.id.clock_auth);
		TextView clockCondition = (TextView) contentView
				.findViewById(R.id.clock_condition);
		TextView title = (TextView) contentView
				.findViewById(R.id.clock_dialog_title);
		TextView clockType = (TextView) contentView
				.findViewById(R.id.clock_type);
		TextView recharge = (TextView) contentView
				.findViewById(R.id.clock_recharge);
		domainDescrp.setText(mDomainInfo.getDescrp());
		String time = Utils.showWeedDesc(mDomainInfo.getClockTime());
		time = time + "   " + getTime(mDomainInfo.getClockStartTime()) + "- "
				+ getTime(mDomainInfo.getClockEndTime());
		clockTime.setText(time);
		if (mDomainInfo.getSignWay() == 1) {
			clockAuth.setText("WIFI认证");
		} else if (mDomainInfo.getSignWay() == 2) {
			clockAuth.setText("LBS认证");
		} else {
			clockAuth.setText("WIFI认证 + LBS认证");
		}
		if (mDomainInfo.getAuth() == 0) {
			clockCondition.setText("不需要审核");
			title.setText(SolralixSeoulApplication.app.getString(
					R.string.prompt_no_attention).replace("%var",
					mDomainInfo.getName()));
		} else {
			clockCondition.setText("需要审核");
			title.setText(R.string.prompt_attention);
		}
		String clock = SolralixSeoulApplication.app
				.getString(R.string.clock_type_prompt);
		int money = mDomainInfo.getRedSignAmount();
		// Fills the clock_type_prompt template: "@var" becomes the red sign deposit and "$var" the
		// red sign amount, both as plain integers.
		clock = clock.replace("@var",
				String.valueOf(mDomainInfo.getRedSignDeposit()));
		clock = clock.replace("$var", String.valueOf(money));
		clockType.setText(clock);

		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		recharge.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), RechangeActivity.class);
				startActivity(intent);
			}
		});

		return alertDialog;
	}

	/**
	 * Reuses clock_dialog as a balance warning: the intro block is hidden, the title view shows
	 * the not-enough-money text and tapping recharge opens RechangeActivity.
	 */
	private AlertDialog buildRechargeDialog() {
		final AlertDialog alertDialog = new AlertDialog.Builder(getActivity(),
				R.style.dialog).create();
		alertDialog.show();
		Window window = alertDialog.getWindow();

		View contentView = View.inflate(getActivity(),
				R.layout.clock_dialog, null);
		window.setContentView(contentView);
		WindowManager.LayoutParams attributes = window.getAttributes();
		attributes.y = -SolralixSeoulApplication.screenHight / 12;
		window.setAttributes(attributes);

		window.setBackgroundDrawableResource(R.drawable.white_big_corner_square_shap);
		int w = SolralixSeoulApplication.screenWidth * 3 / 4;
		int h = ViewGroup.LayoutParams.WRAP_CONTENT;
		window.setLayout(w, h);

		ImageView imageView = (ImageView) contentView
				.findViewById(R.id.clock_dialog_close);

		TextView domainDescrp = (TextView) contentView
				.findViewById(R.id.clock_dialog_title);
		TextView recharge = (TextView) contentView
				.findViewById(R.id.clock_recharge);
		View introView = contentView.findViewById(R.id.clock_dialog_intro);
		introView.setVisibility(View.GONE);
		// The amount is cast to double before formatting, so an amount of 5 appears as "5.0"; it
		// is the plain amount, not the times-100 threshold used in the tap check.
		domainDescrp.setText(SolralixSeoulApplication.app.getString(
				R.string.you_money_not_enough).replace("@var",
				String.valueOf((double) mDomainInfo.getRedSignAmount())));

		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		recharge.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), RechangeActivity.class);
				startActivity(intent);
			}
		});
		return alertDialog;
	}

	/**
	 * Formats epoch milliseconds as 24-hour HH:mm in the device's default time zone; for example
	 * 3,600,000 ms gives 01:00 when that zone is UTC.
	 */
	private String getTime(long time) {
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		String tim = sdf.format(new Date(time));
		return tim;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate so the receiver stops receiving once the
		// fragment is destroyed.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
				signSuccessReceiver);
	};

}
