/*
 * Shows the user's profile header and a menu of entries. Most entries hand their navigation to
 * LoginHelper.login as a click callback. onResume fetches the profile from the server when the
 * shared user is logged in, stores the reply in the application-wide userInfo and card fields, and
 * redraws the header through updateUserinfo. The login row doubles as logout: loginOut swaps in an
 * empty user, clears the saved credentials, redraws the header, calls the logout endpoint and
 * broadcasts LOGIN_OUT_ACTION. onCreateView runs initView before onResume touches mlogin.
 */
package com.solralix.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.solralix.X1038.R;
import com.solralix.entity.UserInfo;
import com.solralix.local.Constants;
import com.solralix.local.UserInfoSharePrefrence;
import com.solralix.request.BaseJsonRequest;
import com.solralix.request.impl.UserInfoRequest;
import com.solralix.seoul.SolralixSeoulApplication;
import com.solralix.seoul.PurseActivity;
import com.solralix.seoul.StubActivity;
import com.solralix.utils.BitmapUtil;
import com.solralix.utils.DialogUtils;
import com.solralix.utils.HttpUtil;
import com.solralix.utils.LoginHelper;
import com.solralix.utils.NetUtil;
import com.solralix.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Profile tab fragment. It reads and replaces the login state held in the static
 * SolralixSeoulApplication.userInfo, so every screen sees the same user after a login or logout
 * here.
 */
@SuppressLint("ValidFragment")
public class MineInfoFragment extends Fragment {

	/**
	 * Root view kept across onCreateView calls, so the layout is inflated and its listeners wired
	 * only once per fragment instance.
	 */
	private View view;

	/**
	 * AQuery bound to the root view, used both for view lookups and for the profile and logout
	 * requests.
	 */
	private AQuery aQuery;

	private ImageView head;

	private TextView nick;

	private TextView contentCount;

	private TextView domainCount;

	private TextView mineLike;

	private TextView mineSet;

	private TextView mineBlackList;

	private TextView mineFeedBack;

	private TextView mineAbout;

	/**
	 * Login/logout row; onResume sets its text from the login flag and loginOut resets it.
	 */
	private TextView mlogin;

	private TextView mSign, mMyAttention;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Reusing the cached view keeps initView from attaching listeners again when the
		// fragment's view is recreated.
		if(view==null){
			view = inflater.inflate(R.layout.mine_info_fragment, null);
			aQuery = new AQuery(view);
			initView();
		}

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every return to this tab, so the header and the login-row text follow the shared
		// login flag as it stands at that moment.
		if(SolralixSeoulApplication.userInfo.isLogin==1){
			getUserInfo();
			mlogin.setText(SolralixSeoulApplication.resources.getString(R.string.exit_app));
		}else{
			mlogin.setText(SolralixSeoulApplication.resources.getString(R.string.login_app));
		}
	}

	public void initView(){
		// The shared title bar is reused with the back arrow hidden; its listener is still set, so
		// if the arrow is shown it pops or finishes through finishFragment.
		aQuery.id(R.id.title_title).text("我");
		ImageView back = (ImageView) aQuery.id(R.id.title_back).getView();
		back.setVisibility(View.GONE);
		back.setImageResource(R.mipmap.arrow_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishFragment();
			}
		});
		head = (ImageView) aQuery.id(R.id.head_face).getImageView();
		nick = (TextView) aQuery.id(R.id.nick).getTextView();
		contentCount = (TextView) aQuery.id(R.id.content_count).getTextView();
		domainCount = (TextView) aQuery.id(R.id.domain_count).getTextView();
		mineLike = (TextView) aQuery.id(R.id.mine_like).getTextView();
		mineSet = (TextView) aQuery.id(R.id.mine_set).getTextView();
		mineBlackList = (TextView) aQuery.id(R.id.mine_black_list).getTextView();
		mineFeedBack = (TextView) aQuery.id(R.id.mine_feed_back).getTextView();
		mineAbout = (TextView) aQuery.id(R.id.mine_about).getTextView();
		mlogin = (TextView) aQuery.id(R.id.mine_login).getTextView();
		mSign = aQuery.id(R.id.user_sign).getTextView();
		mMyAttention = aQuery.id(R.id.my_attention_domain).getTextView();
		TextView mInvited = (TextView) aQuery.id(R.id.mine_invited_set).getTextView();

		// For this PID value both entries that open MineFoundDomainFragment are hidden; their
		// click listeners are still attached below.
		if (Constants.PID.equals("1032")) {
			mineSet.setVisibility(View.GONE);
			mInvited.setVisibility(View.GONE);
		}

		// Every entry shares the one clickListener, which branches on the view id.
		aQuery.id(R.id.head_nick_layout).clicked(clickListener);
		mInvited.setOnClickListener(clickListener);
		View pubishView =aQuery.id(R.id.my_publish_card).getView();
		pubishView.setOnClickListener(clickListener);

		mineLike.setOnClickListener(clickListener);
		mineSet.setOnClickListener(clickListener);
		mineBlackList.setOnClickListener(clickListener);
		mineFeedBack.setOnClickListener(clickListener);
		mineAbout.setOnClickListener(clickListener);
		mlogin.setOnClickListener(clickListener);
		mSign.setOnClickListener(clickListener);
		mMyAttention.setOnClickListener(clickListener);
		aQuery.id(R.id.my_package).clicked(clickListener);
	}

	public void getUserInfo(){
		// Offline, a toast is shown and the header keeps whatever it last displayed.
		if(!NetUtil.getInstance(SolralixSeoulApplication.app).checkNetwork()){
			Toast.makeText(SolralixSeoulApplication.app, SolralixSeoulApplication.resources.getString(R.string.no_net), Toast.LENGTH_SHORT).show();
			return;
		}
		// Returns without a request for a logged-out user, because the request needs that user's
		// uid and token.
		if(SolralixSeoulApplication.userInfo.isLogin==0)return;
		final long startTime = System.currentTimeMillis();
		String url = Constants.MINE_INFO;
		HashMap<String, String> params = new HashMap<String, String>();
		// uid and token go into the query string that HttpUtil.buildURL appends to MINE_INFO.
		params.put("uid", SolralixSeoulApplication.userInfo.getUid());
		params.put("token", SolralixSeoulApplication.userInfo.getToken());
		url = HttpUtil.buildURL(params, url);
		aQuery.ajax(url, UserInfoRequest.class,-1, new AjaxCallback<UserInfoRequest>(){
			@Override
			public void callback(String url, UserInfoRequest object,
								 AjaxStatus status) {
				super.callback(url, object, status);
				Utils.googleMathEvent(startTime, Constants.MINE_INFO);
				// Only a non-null reply with status 200 replaces the shared user and card; any
				// other reply leaves the previous user in place and the header is not redrawn.
				if(object!=null && object.getStatus()==200){
					// Replacing the static user makes the fresh profile, including its login flag,
					// visible to every screen that reads it.
					SolralixSeoulApplication.userInfo = object.getUserInfo();
					SolralixSeoulApplication.card=object.getCard();
					updateUserinfo();
				}
			}
		}, new UserInfoRequest());
	}

	/**
	 * Redraws the header from SolralixSeoulApplication.userInfo. loginOut also calls it with an
	 * empty user so the header resets to placeholders.
	 */
	public void updateUserinfo(){
		// Asks BitmapUtil for a jpg avatar URL sized to one third of the screen width, e.g. 360 px
		// on a 1080 px screen; Picasso shows default_head while loading and crops the result with
		// the shared circle transform.
		String url = BitmapUtil.getPicUrl(String.valueOf(SolralixSeoulApplication.userInfo.getHeadFace()), SolralixSeoulApplication.screenWidth/3,"jpg");
		Picasso.with(SolralixSeoulApplication.app)
				.load(url)
				.transform(SolralixSeoulApplication.mCircleTransformation)
				.placeholder(SolralixSeoulApplication.resources.getDrawable(R.drawable.default_head))
				.into(head);
		// A null or empty name falls back to a fixed placeholder label.
		if(SolralixSeoulApplication.userInfo.getName()!=null && !TextUtils.isEmpty(SolralixSeoulApplication.userInfo.getName())){
			nick.setText(SolralixSeoulApplication.userInfo.getName());
		}else{
			nick.setText("未设置");
		}
		// The signature uses the same fallback, with its own placeholder text.
		if (TextUtils.isEmpty(SolralixSeoulApplication.userInfo.getSign())) {
			mSign.setText("没有留下任何文字");
		}else{
			mSign.setText(SolralixSeoulApplication.userInfo.getSign());
		}
		Drawable setDrawable;
		if (SolralixSeoulApplication.userInfo.isBindPhone()) {
			setDrawable=SolralixSeoulApplication.resources.getDrawable(R.mipmap.bind_phone);
		}else{
			setDrawable=SolralixSeoulApplication.resources.getDrawable(R.mipmap.no_bind_phone);
		}
		// setCompoundDrawables needs explicit bounds, so the phone-binding icon is sized to its
		// minimum width and height before being placed right of the nickname.
		setDrawable.setBounds(0, 0, setDrawable.getMinimumWidth(), setDrawable.getMinimumHeight());
		nick.setCompoundDrawables(null, null, setDrawable, null);
		// The count is formatted into the string resource, then Utils.getRegionColorString colors
		// the same number's text with app_gray1; e.g. a count of 12 is inserted into the template
		// and the substring 12 is recolored.
		String contentCountStr = String.format(SolralixSeoulApplication.resources.getString(R.string.content_count),SolralixSeoulApplication.userInfo.getContentCount());
		contentCount.setText(Utils.getRegionColorString(contentCountStr, String.valueOf(SolralixSeoulApplication.userInfo.getContentCount()),SolralixSeoulApplication.resources.getColor(R.color.app_gray1)));
		String domainCountStr = String.format(SolralixSeoulApplication.resources.getString(R.string.domain_count),SolralixSeoulApplication.userInfo.getDomainCount());
		domainCount.setText(Utils.getRegionColorString(domainCountStr, String.valueOf(SolralixSeoulApplication.userInfo.getDomainCount()),SolralixSeoulApplication.resources.getColor(R.color.app_gray1)));
	}

	/**
	 * Dispatches every menu entry. The login-gated ids defer their navigation to
	 * LoginHelper.login; the about and login rows act at once.
	 */
	private View.OnClickListener clickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A fresh Bundle for each click carries the MineLikeFragment URL and title, or the
			// MineFoundDomainFragment type_key, to the hosted fragment.
			Bundle bundle = new Bundle();
			getActivity().getSupportFragmentManager().beginTransaction();
			int viewId = v.getId();
			switch (viewId) {
				case R.id.head_nick_layout:
				case R.id.user_sign:
				case R.id.my_package:
				case R.id.my_publish_card:
				case R.id.mine_like:
				case R.id.mine_set:
				case R.id.mine_invited_set:
				case R.id.mine_black_list:
				case R.id.my_attention_domain:
					// These ids require a signed-in user, so their navigation runs in the callback
					// given to LoginHelper.login; viewId and bundle are captured from this outer
					// click.
					LoginHelper.login(getActivity(), new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// Most branches open StubActivity and name the hosted fragment by its
							// class in the fragment extra; my_package and my_attention_domain
							// build their own intents.
							Intent intent = new Intent(getActivity(), StubActivity.class);
							switch (viewId) {
							// The header and the signature both open MineSettingFragment with an
							// empty bundle.
							case R.id.head_nick_layout:
								intent.putExtra("bundle", bundle);
								intent.putExtra("fragment", MineSettingFragment.class);
								startActivity(intent);
								break;

							case R.id.user_sign:
								intent.putExtra("bundle", bundle);
								intent.putExtra("fragment", MineSettingFragment.class);
								startActivity(intent);
								break;
							case R.id.my_package:
								startActivity(new Intent(getActivity(), PurseActivity.class));
								break;

							case R.id.my_publish_card:
								intent.putExtra("bundle", bundle);
								// These keys are the ones MineLikeFragment reads in onCreate or
								// its Bundle constructor; the title text there also selects the
								// adapter mode.
								bundle.putString(MineLikeFragment.REQUEST_URL,Constants.MINE_CARD_LIST_NEW);
								bundle.putString(MineLikeFragment.TITLE,SolralixSeoulApplication.resources.getString(R.string.my_publish_card));
								intent.putExtra("fragment", MineLikeFragment.class);
								startActivity(intent);
								break;
							case R.id.mine_like:
								intent.putExtra("bundle", bundle);
								bundle.putString(MineLikeFragment.REQUEST_URL,Constants.MINE_LIKE);
								bundle.putString(MineLikeFragment.TITLE,SolralixSeoulApplication.resources.getString(R.string.my_like_card));
								intent.putExtra("fragment", MineLikeFragment.class);
								startActivity(intent);
								break;
							case R.id.mine_set:
								intent.putExtra("bundle", bundle);
								// type_key tells the two MineFoundDomainFragment entries apart: 0
								// here, 1 for the invited entry.
								bundle.putInt("type_key", 0);
								intent.putExtra("fragment", MineFoundDomainFragment.class);
								startActivity(intent);
								break;
							case R.id.mine_invited_set:
								intent.putExtra("bundle", bundle);
								bundle.putInt("type_key", 1);
								intent.putExtra("fragment", MineFoundDomainFragment.class);
								startActivity(intent);
								break;
							case R.id.mine_black_list:
								intent.putExtra("bundle", bundle);
								intent.putExtra("fragment", MineBlackListFragment.class);
								startActivity(intent);
								break;
							case R.id.my_attention_domain:
								// Uses its own intent with a new empty Bundle rather than the
								// shared one.
								Intent intent1=new Intent(getActivity(), StubActivity.class);
								intent1.putExtra("fragment", MyDomainFragment.class);
								intent1.putExtra("bundle", new Bundle());
								startActivity(intent1);
								break;
							default:
								break;
							}
						}
					});
					break;
				case R.id.mine_about:
					Intent intent = new Intent(getActivity(), StubActivity.class);
					intent.putExtra("bundle", bundle);
					intent.putExtra("fragment", AboutFragment.class);
					startActivity(intent);
					break;

				// Signed in, the row logs out after a confirmation dialog; signed out, it starts
				// login with a null follow-up callback.
				case R.id.mine_login:
					if (SolralixSeoulApplication.userInfo.isLogin == 1) {
						DialogUtils.buildEnsureDialog(getActivity(), "提示","确定要退出吗?",  new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								loginOut();
							}
						}).show();
					}else{
						LoginHelper.login(getActivity(), null);
					}
					break;

				default:
					break;
			}
		}
	};

	public void loginOut(){
		// WYLogout runs before the shared user is replaced, and initYWIMKit runs after it with the
		// imsi value; updateUserinfo comes last so it draws the empty user.
		SolralixSeoulApplication.WYLogout();
		// An empty user with isLogin 0 replaces the shared one, so getUserInfo and
		// MineLikeFragment.getCardList skip their requests from now on.
		UserInfo uInfo = new UserInfo();
		uInfo.setUid("");
		uInfo.setToken("");
		uInfo.setIsLogin(0);
		SolralixSeoulApplication.userInfo = uInfo;
		// Overwrites the persisted credential pair with empty strings.
		UserInfoSharePrefrence.getInstance(getActivity()).saveUserInfo("", "");
		SolralixSeoulApplication.initYWIMKit(SolralixSeoulApplication.imsi);
		// Set directly as a literal; the next onResume sets it from the login_app resource
		// instead.
		mlogin.setText("登录");
		updateUserinfo();

		// The logout request is sent with an empty parameter map, so it carries no uid or token.
		loginoutRequest();
		// A local broadcast lets receivers registered in this process react to the logout.
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(Constants.LOGIN_OUT_ACTION));

	}

	private void loginoutRequest() {
		final long startTime=System.currentTimeMillis();
		String url=Constants.LOGIN_OUT;
		HashMap<String, String> params = new HashMap<>();
		url=HttpUtil.buildURL(params, url);
		// Only the overridden parse does work: it reads the base response fields and records the
		// request timing.
		aQuery.ajax(url, BaseJsonRequest.class, new AjaxCallback(), new BaseJsonRequest(){

			@Override
			public void parse(JSONObject json) {
				super.parseBaseConstructure(json);
				Utils.googleMathEvent(startTime, Constants.LOGIN_OUT);
			}});
	}

	/**
	 * Resolves the package name through PackageManager's application info; any exception leaves
	 * the empty string as the result.
	 */
	public String getPackageName() {
		String packagenameString="";
		try {
			PackageManager manager=getActivity().getPackageManager();

			ApplicationInfo appinfo=manager.getApplicationInfo(getActivity().getPackageName(), PackageManager.GET_META_DATA);

			String channelName=appinfo.packageName;
			packagenameString=channelName;
		} catch (Exception e) {
		}
		return packagenameString;
	}


	/**
	 * Pops the back stack when it has entries, otherwise finishes the host activity; does nothing
	 * once the fragment is detached.
	 */
	public void finishFragment() {
		if (getActivity()!=null) {
			if (getActivity().getSupportFragmentManager().getBackStackEntryCount()>0) {
				getActivity().getSupportFragmentManager().popBackStack();
			} else {
				getActivity().finish();
			}
		}
	}

}
