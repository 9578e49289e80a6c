/*
 * Shows a DomainInfo and lets its owner change it, with mDomainInfo as the one state every method
 * reads. onCreate takes the domain from the intent or fetches it with DomainUtils, and fillViews()
 * draws it and uses isOwner() and the planet type to decide which controls appear. Taps go through
 * onClick(), which ignores everything until a domain is held and, apart from joining a tribe,
 * ignores every tap from a non-owner. Edits come back through onActivityResult(), and
 * modifyDomainInfo() saves the name and introduction. Each accepted change, and each matching
 * broadcast from the settings screens, updates mDomainInfo and redraws it.
 */
package com.solralix.seoul;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.solralix.entity.DomainInfo;
import com.solralix.entity.UserInfo;
import com.solralix.fragment.SelectPlanetFragment;
import com.solralix.local.Constants;
import com.solralix.request.BaseJsonRequest;
import com.solralix.utils.BitmapUtil;
import com.solralix.utils.DomainUtils;
import com.solralix.utils.HttpUtil;
import com.solralix.utils.LoginHelper;
import com.solralix.utils.NetUtil;
import com.solralix.utils.Utils;
import com.solralix.utils.WXChatUtil;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * A planet's (domain's) information page. It is opened with the domain itself ("entity") or with
 * its id and planet type ("domainId", "planetType"), in which case the domain is fetched. Everyone
 * sees the logo, name, introduction and owner; the owner can change the logo (picked in
 * SelectPlanetFragment, which saves it), the name and the introduction (edited in
 * EdittextDoaminActivity and saved here), and for a sign-in planet open its sign-in and
 * red-packet settings. For a chat tribe (planet type 10) that the user has not joined, a button
 * joins it and opens the chat. Every change is broadcast as "action_update_domain_info" with the
 * domain under "domain_entity_key", and the domain lists are told to refresh.
 */
public class PlanetInfoEditActivity extends StatisticsBaseActivity implements View.OnClickListener {

	/**
	 * When this extra is present the domain is drawn at once and the id extras are not read.
	 */
	public static final String ENTITY_KEY = "entity";
	public static final String DOMAIN_ID_KEY = "domainId";
	public static final String PLANET_TYPE_KEY = "planetType";

	/**
	 * Planet type whose chat group can be joined from this page.
	 */
	private static final int PLANET_TYPE_TRIBE = 10;
	/**
	 * Only this type shows the sign-in and red-packet settings, and only to the owner.
	 */
	private static final int PLANET_TYPE_SIGN = 12;

	/**
	 * Request codes that tell onActivityResult which edit screen answered.
	 */
	private static final int REQUEST_LOGO = 101;
	private static final int REQUEST_NAME = 102;
	private static final int REQUEST_INTRODUCE = 103;

	private AQuery mAQuery;
	private DomainInfo mDomainInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_planet_info_edit);
		mAQuery = new AQuery(this);
		mAQuery.id(R.id.title_title).text("星球信息");
		mAQuery.id(R.id.title_back).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mAQuery.id(R.id.planet_edit_logo_layout).clicked(this);
		mAQuery.id(R.id.planet_edit_name_layout).clicked(this);
		mAQuery.id(R.id.planet_edit_introduce_layout).clicked(this);
		mAQuery.id(R.id.planet_edit_sign_layout).clicked(this);
		mAQuery.id(R.id.planet_edit_red_layout).clicked(this);
		mAQuery.id(R.id.planet_edit_join_tribe).clicked(this);
		// The content stays hidden until a domain is drawn, so a failed fetch leaves an empty
		// page.
		mAQuery.id(R.id.planet_edit_content).visibility(View.GONE);

		// Registered before any domain is held, and onReceive skips broadcasts until one is.
		// Because it listens for the same action that notifyDomainChanged sends globally, this
		// page also receives its own change broadcasts and redraws from them.
		registerReceiver(mUpdateReceiver, new IntentFilter(ClockActivity.ACTION_UPDATE_DOMAIN_INFO));

		Intent intent = getIntent();
		mDomainInfo = (DomainInfo) intent.getSerializableExtra(ENTITY_KEY);
		if (mDomainInfo != null) {
			fillViews();
		} else {
			int domainId = intent.getIntExtra(DOMAIN_ID_KEY, 0);
			int planetType = intent.getIntExtra(PLANET_TYPE_KEY, 0);
			// With no network the page stays blank apart from a toast; nothing retries.
			if (!NetUtil.getInstance(SolralixSeoulApplication.app).checkNetwork()) {
				Toast.makeText(SolralixSeoulApplication.app, SolralixSeoulApplication.resources.getString(R.string.no_net), Toast.LENGTH_SHORT).show();
				return;
			}
			DomainUtils.getDomainInfo(this, String.valueOf(planetType), String.valueOf(domainId),
					new DomainUtils.requestCallBackListener() {
						@Override
						public void callBack(Bundle bundle) {
							// The fetch may answer after the page is closing; its result is then
							// dropped.
							if (isFinishing()) {
								return;
							}
							mDomainInfo = (DomainInfo) bundle.getSerializable(DomainUtils.DOMAIN_INFO);
							// A response without a domain leaves the content hidden.
							if (mDomainInfo != null) {
								fillViews();
							}
						}
					});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate; leaving it out would leak the receiver past the
		// activity.
		unregisterReceiver(mUpdateReceiver);
	}

	/**
	 * The sign-in and red-packet settings screens broadcast the domain they saved; it replaces the
	 * one held here, so opening them again starts from the saved values.
	 */
	private BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			DomainInfo domainInfo = (DomainInfo) intent.getSerializableExtra(EditSignDomainActivity.ARG_DOMAIN_ENTITY_KEY);
			// Only a domain with the same id replaces the held one, so broadcasts about other
			// planets are ignored.
			if (domainInfo != null && mDomainInfo != null && domainInfo.getId() == mDomainInfo.getId()) {
				mDomainInfo = domainInfo;
				fillViews();
			}
		}
	};

	private boolean isOwner() {
		String uid = SolralixSeoulApplication.userInfo.getUid();
		// Ownership needs a logged-in user with a non-empty uid equal to the domain master's uid;
		// it is false while no domain is held.
		return mDomainInfo != null && SolralixSeoulApplication.userInfo.isLogin == UserInfo.LOGIN
				&& !TextUtils.isEmpty(uid) && uid.equals(mDomainInfo.getDomainMaster().getUid());
	}

	private void fillViews() {
		mAQuery.id(R.id.planet_edit_content).visibility(View.VISIBLE);
		boolean owner = isOwner();

		ImageView logo = mAQuery.id(R.id.planet_edit_logo).getImageView();
		// The logo is requested at 60dp in pixels, e.g. 180px at density 3, and drawn resized to
		// that square.
		int size = Utils.dip2px(this, 60);
		String url = BitmapUtil.getPicUrl(String.valueOf(mDomainInfo.getIcon()), size, "png");
		Picasso.with(this).load(url).placeholder(R.mipmap.default_icon).resize(size, size).into(logo);

		mAQuery.id(R.id.planet_edit_name).text(mDomainInfo.getName());
		// An empty or null introduction shows "还没有简介" instead.
		mAQuery.id(R.id.planet_edit_introduce).text(Utils.IsEmptyOrNullString(mDomainInfo.getDescrp())
				? "还没有简介" : mDomainInfo.getDescrp());
		mAQuery.id(R.id.planet_edit_master).text(mDomainInfo.getDomainMaster().getName());

		// The arrows mark the editable rows; INVISIBLE keeps the rows laid out the same for owners
		// and others.
		int editable = owner ? View.VISIBLE : View.INVISIBLE;
		mAQuery.id(R.id.planet_edit_logo_arrow).visibility(editable);
		mAQuery.id(R.id.planet_edit_name_arrow).visibility(editable);
		mAQuery.id(R.id.planet_edit_introduce_arrow).visibility(editable);

		// GONE removes both settings rows unless the owner is viewing a type 12 planet.
		int signSettings = owner && mDomainInfo.getPlanetType() == PLANET_TYPE_SIGN ? View.VISIBLE : View.GONE;
		mAQuery.id(R.id.planet_edit_sign_layout).visibility(signSettings);
		mAQuery.id(R.id.planet_edit_red_layout).visibility(signSettings);

		// Hidden first, so a redraw for a joined tribe or for another planet type does not leave
		// the button showing.
		mAQuery.id(R.id.planet_edit_join_tribe).visibility(View.GONE);
		// The join button is considered only for a tribe with a non-zero chat group id.
		if (mDomainInfo.getPlanetType() == PLANET_TYPE_TRIBE && mDomainInfo.getDomainChatGroup() != 0) {
			if (SolralixSeoulApplication.userInfo.isLogin == UserInfo.LOGIN) {
				// Membership is checked asynchronously; the button stays hidden until the answer
				// and appears only if the user is not in the group.
				LoginHelper.judgeInTribe(this, mDomainInfo.getDomainChatGroup(), new LoginHelper.CallBack() {
					@Override
					public void callBack(boolean isIn) {
						mAQuery.id(R.id.planet_edit_join_tribe).visibility(isIn ? View.GONE : View.VISIBLE);
					}
				});
			} else {
				// A logged-out user always sees the button, and joinTribe asks for a login first.
				mAQuery.id(R.id.planet_edit_join_tribe).visibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Until the domain is loaded every tap is ignored.
		if (mDomainInfo == null) {
			return;
		}
		// Join is handled before the ownership check, so non-owners can use it.
		if (v.getId() == R.id.planet_edit_join_tribe) {
			joinTribe();
			return;
		}
		// Taps on edit rows from non-owners do nothing, matching their hidden arrows.
		if (!isOwner()) {
			return;
		}
		switch (v.getId()) {
		// The logo picker gets the whole domain; its answer comes back under REQUEST_LOGO.
		case R.id.planet_edit_logo_layout: {
			Bundle bundle = new Bundle();
			bundle.putInt(SelectPlanetFragment.TYPE, SelectPlanetFragment.PLANET_LOGO_LIST);
			bundle.putSerializable("entity", mDomainInfo);
			Intent intent = new Intent(this, StubActivity.class);
			intent.putExtra("bundle", bundle);
			intent.putExtra("fragment", SelectPlanetFragment.class);
			startActivityForResult(intent, REQUEST_LOGO);
			break;
		}
		case R.id.planet_edit_name_layout: {
			Intent intent = new Intent(this, EdittextDoaminActivity.class);
			intent.putExtra(EdittextDoaminActivity.EDIT_TYPE, EdittextDoaminActivity.EDIT_TITLE);
			// The current name goes out as "domain_title", and the edited name is read back under
			// the same key.
			intent.putExtra("domain_title", mDomainInfo.getName());
			startActivityForResult(intent, REQUEST_NAME);
			break;
		}
		case R.id.planet_edit_introduce_layout: {
			Intent intent = new Intent(this, EdittextDoaminActivity.class);
			intent.putExtra(EdittextDoaminActivity.EDIT_TYPE, EdittextDoaminActivity.EDIT_INTRODUCE);
			// The introduction goes out as "domain_introduce" but is read back as
			// "domain_content".
			intent.putExtra("domain_introduce", mDomainInfo.getDescrp());
			startActivityForResult(intent, REQUEST_INTRODUCE);
			break;
		}
		// The sign-in and red-packet screens give no result; their saves arrive through
		// mUpdateReceiver instead.
		case R.id.planet_edit_sign_layout: {
			Intent intent = new Intent(this, EditSignDomainActivity.class);
			intent.putExtra(EditSignDomainActivity.ARG_DOMAIN_ENTITY_KEY, mDomainInfo);
			startActivity(intent);
			break;
		}
		case R.id.planet_edit_red_layout: {
			Intent intent = new Intent(this, EditRedSignDomainActivity.class);
			intent.putExtra(EditRedSignDomainActivity.ARG_DOMAIN_ENTITY_KEY, mDomainInfo);
			startActivity(intent);
			break;
		}
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled screen, missing data or no held domain ends here with no change.
		if (resultCode != RESULT_OK || data == null || mDomainInfo == null) {
			return;
		}
		switch (requestCode) {
		case REQUEST_LOGO:
			// SelectPlanetFragment has already saved the new logo on the server.
			String icon = data.getStringExtra(SelectPlanetFragment.PLANET_LOGO_ID);
			if (!TextUtils.isEmpty(icon)) {
				// The icon id arrives as a string and is stored as an int, e.g. "23" becomes 23.
				mDomainInfo.setIcon(Integer.parseInt(icon));
				fillViews();
				// The logo is already saved, so only the local copy, the views and the listeners
				// are updated.
				notifyDomainChanged();
			}
			break;
		case REQUEST_NAME:
			String name = data.getStringExtra("domain_title");
			// An empty name, or one equal to the current name, is not sent.
			if (!TextUtils.isEmpty(name) && !name.equals(mDomainInfo.getName())) {
				modifyDomainInfo(name, null);
			}
			break;
		case REQUEST_INTRODUCE:
			String descrp = data.getStringExtra("domain_content");
			// Unlike the name, an empty introduction is still sent; only null or an unchanged text
			// is skipped.
			if (descrp != null && !descrp.equals(mDomainInfo.getDescrp())) {
				modifyDomainInfo(null, descrp);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Saves a new name or introduction (the other is null) and shows it once the server accepts.
	 */
	private void modifyDomainInfo(final String name, final String descrp) {
		if (!NetUtil.getInstance(SolralixSeoulApplication.app).checkNetwork()) {
			Toast.makeText(SolralixSeoulApplication.app, SolralixSeoulApplication.resources.getString(R.string.no_net), Toast.LENGTH_SHORT).show();
			return;
		}
		// Start time for the timing report made when the answer arrives.
		final long startTime = System.currentTimeMillis();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", SolralixSeoulApplication.userInfo.getUid());
		params.put("token", SolralixSeoulApplication.userInfo.getToken());
		params.put("homelandid", String.valueOf(mDomainInfo.getId()));
		params.put("planetType", String.valueOf(mDomainInfo.getPlanetType()));
		// Only the changed field goes into the query: a rename sends uid, token, homelandid,
		// planetType and name.
		if (name != null) {
			params.put("name", name);
		}
		if (descrp != null) {
			params.put("descrp", descrp);
		}
		String url = HttpUtil.buildURL(params, Constants.MODIFY_DOMAIN_INFO);
		mAQuery.ajax(url, BaseJsonRequest.class, new AjaxCallback<BaseJsonRequest>() {
			@Override
			public void callback(String url, BaseJsonRequest object, AjaxStatus status) {
				super.callback(url, object, status);
				Utils.googleMathEvent(startTime, Constants.MODIFY_DOMAIN_INFO);
				// The local domain changes only on status 200, so a failed save leaves the shown
				// values as they were.
				if (object != null && object.getStatus() == 200) {
					if (name != null) {
						mDomainInfo.setName(name);
					}
					if (descrp != null) {
						mDomainInfo.setDescrp(descrp);
					}
					Toast.makeText(SolralixSeoulApplication.app, "修改成功", Toast.LENGTH_SHORT).show();
					fillViews();
					notifyDomainChanged();
				} else {
					// The failure toast appends the server's message, or nothing when no response
					// was parsed.
					Toast.makeText(SolralixSeoulApplication.app, "修改失败:" + (object != null ? object.getMessage() : ""), Toast.LENGTH_SHORT).show();
				}
			}
		}, new BaseJsonRequest() {
			@Override
			public void parse(JSONObject json) {
				// Only the common response part is parsed, which the callback reads through
				// getStatus and getMessage.
				parseBaseConstructure(json);
			}
		});
	}

	private void notifyDomainChanged() {
		// Sends two broadcasts: the global one carries the domain, while the local one carries
		// nothing and only asks the lists to refresh.
		Intent intent = new Intent(ClockActivity.ACTION_UPDATE_DOMAIN_INFO);
		intent.putExtra(EditSignDomainActivity.ARG_DOMAIN_ENTITY_KEY, mDomainInfo);
		sendBroadcast(intent);
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("refresh_domain_action"));
	}

	private void joinTribe() {
		// Copied into finals for use inside the nested callbacks.
		final long tribeId = mDomainInfo.getDomainChatGroup();
		final int domainId = mDomainInfo.getId();
		// Login, joining the group and opening the chat run in order, each inside the previous
		// step's callback, and the page closes at the end.
		LoginHelper.login(this, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoginHelper.joinChatGroup(PlanetInfoEditActivity.this, tribeId, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						WXChatUtil.openChatGroup(tribeId, PlanetInfoEditActivity.this, domainId);
						finish();
					}
				});
			}
		});
	}
}
