/*
 * Recognises and parses share-page links of the form
 * DOMAIN_HEAD/.../planet_<type>_homeland_<id>/s.html, checks a planet type against the list held
 * in InitRequest.planetInfos, and routes a tapped DomainInfo to a screen chosen by its planet
 * type. isDomainUrl gates getPlanetType and getDomainId, so both return null for any other link.
 * clickCard starts an activity directly for most types; for type 10 it waits on a tribe-membership
 * check, and for type 11 it first calls getDomainInfo and opens the screen from that asynchronous
 * result. getDomainInfo builds its query with HttpUtil.buildURL and hands back a Bundle holding
 * the parsed DomainInfo under the DOMAIN_INFO key.
 */
package com.solralix.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.solralix.entity.DomainInfo;
import com.solralix.entity.PlanetInfo;
import com.solralix.fragment.BickerCardListFragment;
import com.solralix.fragment.GifCardListFragment;
import com.solralix.fragment.GuessCardFragment;
import com.solralix.fragment.VideoCardListFragment;
import com.solralix.fragment.VoiceCardListFragment;
import com.solralix.fragment.VoteCardListFragment;
import com.solralix.local.Constants;
import com.solralix.request.BaseJsonRequest;
import com.solralix.request.InitRequest;
import com.solralix.seoul.ActionCardActivity;
import com.solralix.seoul.ArticleListActivity;
import com.solralix.seoul.CardActivity;
import com.solralix.seoul.ClockActivity;
import com.solralix.seoul.SolralixSeoulApplication;
import com.solralix.seoul.PlanetInfoEditActivity;
import com.solralix.seoul.StubActivity;

import java.util.HashMap;

import org.json.JSONObject;

public class DomainUtils {

	/**
	 * Markers searched with indexOf, so each method finds the first occurrence in the link; the
	 * host part of DOMAIN_HEAD contains "planet." but not "planet_", so the first hit lies in the
	 * path.
	 */
	private static String planetStr = "planet_";
	private static String homeStr = "homeland_";
	private static String htmlStr = "/s.html";
	/**
	 * Prefix a link must start with to count as a share page; CreateCodeUrl in HttpUtil builds
	 * links under this same prefix.
	 */
	public static String DOMAIN_HEAD = "http://h5.planet.example";
	/**
	 * Bundle key under which getDomainInfo stores its result and the type-11 callback reads it
	 * back.
	 */
	public static String DOMAIN_INFO = "domain_info";

	/**
	 * All three checks must hold: the prefix, plus both markers anywhere in the link, in any
	 * order.
	 */
	public static boolean isDomainUrl(String url) {
		if (url != null && url.length() > 0) {
			if (url.startsWith(DOMAIN_HEAD) && url.contains(planetStr)
					&& url.contains(homeStr)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the text between "planet_" and "_homeland_". Example:
	 * ".../planet_3_homeland_42/s.html" gives planetIndex + 7 as the start and stops at
	 * "_homeland_", yielding "3". Returns null for a link that is not a share page, or that has
	 * "homeland_" without the leading underscore.
	 */
	public static String getPlanetType(String url) {
		String type = null;
		if (isDomainUrl(url)) {
			int planetIndex = url.indexOf(planetStr);
			int domainIndex = url.indexOf("_" + homeStr);
			if (domainIndex != -1) {
				type = url.substring(planetIndex + planetStr.length(), domainIndex);
			}
		}
		return type;
	}

	/**
	 * Returns the text between "homeland_" and "/s.html"; for ".../planet_3_homeland_42/s.html"
	 * that is "42". Returns null when "/s.html" is absent.
	 */
	public static String getDomainId(String url) {
		String domainId = null;
		if (isDomainUrl(url)) {
			int domainIndex = url.indexOf(homeStr);
			int htmlIndex = url.indexOf(htmlStr);
			if (htmlIndex != -1) {
				domainId = url.substring(domainIndex + homeStr.length(), htmlIndex);
			}
		}
		return domainId;
	}

	/**
	 * Compares as strings because the caller's type arrives as text while PlanetInfo exposes its
	 * own value, which is turned into a String before the match. Returns false on null or empty
	 * input, or before InitRequest.planetInfos has been filled.
	 */
	public static boolean isHasPlanetType(String planetType) {
		if (planetType != null && planetType.length() > 0) {
			if (InitRequest.planetInfos != null
					&& InitRequest.planetInfos.size() > 0) {
				for (int i = 0; i < InitRequest.planetInfos.size(); i++) {
					PlanetInfo planetInfo = InitRequest.planetInfos.get(i);
					if (planetType.equals(String.valueOf(planetInfo
							.getPlanetType()))) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public static boolean isHttpUrl(String url) {
		if (url != null && url.length() > 0) {
			if (url.startsWith("http://") || url.startsWith("https://")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Does nothing when info is null. clickPerListener is only notified for types 1, 2, 3 and 12,
	 * just before the activity starts; tribeId is used only by type 10. Unknown types fall through
	 * to a short toast on the application context.
	 */
	public static void clickCard(final Context mContext, final DomainInfo info,
			clickPerListener clickPerListener, final long tribeId) {

		if (info != null) {
			int type = info.getPlanetType();
			// One Bundle shared across cases; only the StubActivity cases (4 to 9) fill it, with
			// the homeland id and the planet type, and pass it as the "bundle" extra.
			Bundle bundle = new Bundle();
			switch (type) {
			case 1:

				Intent intent = new Intent(mContext, CardActivity.class);
				intent.putExtra("entity", info);
				if (clickPerListener != null) {
					clickPerListener.clickPer();
				}
				mContext.startActivity(intent);
				break;
			case 2:

				Intent picIntent = new Intent(mContext, CardActivity.class);
				picIntent.putExtra("entity", info);
				if (clickPerListener != null) {
					clickPerListener.clickPer();
				}
				mContext.startActivity(picIntent);
				break;
			case 3:

				Intent MixIntent = new Intent(mContext, ArticleListActivity.class);
				MixIntent.putExtra("entity", info);
				if (clickPerListener != null) {
					clickPerListener.clickPer();
				}
				mContext.startActivity(MixIntent);
				break;
			case 4:

				// For types 4 to 9 the host is StubActivity and the list screen is picked by the
				// fragment class passed in the "fragment" extra.
				Intent audioIntent = new Intent(mContext, StubActivity.class);
				bundle.putInt("key_homeland_id", info.getId());
				bundle.putInt("key_planet_type", 4);
				audioIntent.putExtra("bundle", bundle);
				audioIntent.putExtra("fragment", VoiceCardListFragment.class);
				mContext.startActivity(audioIntent);
				break;
			case 5:

				Intent videoIntent = new Intent(mContext, StubActivity.class);
				bundle.putInt("key_homeland_id", info.getId());
				bundle.putInt("key_planet_type", 5);
				videoIntent.putExtra("bundle", bundle);
				videoIntent.putExtra("fragment", VideoCardListFragment.class);
				mContext.startActivity(videoIntent);
				break;
			case 6:

				bundle.putInt("key_homeland_id", info.getId());
				bundle.putInt("key_planet_type", 6);
				Intent voteIntent = new Intent(mContext, StubActivity.class);
				voteIntent.putExtra("bundle", bundle);
				voteIntent.putExtra("fragment", VoteCardListFragment.class);
				mContext.startActivity(voteIntent);
				break;
			case 7:

				bundle.putInt("key_homeland_id", info.getId());
				bundle.putInt("key_planet_type", 7);
				Intent gifIntent = new Intent(mContext, StubActivity.class);
				gifIntent.putExtra("bundle", bundle);
				gifIntent.putExtra("fragment", GifCardListFragment.class);
				mContext.startActivity(gifIntent);
				break;
			case 8:

				bundle.putInt("key_homeland_id", info.getId());
				bundle.putInt("key_planet_type", 8);
				Intent bickerIntent = new Intent(mContext, StubActivity.class);
				bickerIntent.putExtra("bundle", bundle);
				bickerIntent.putExtra("fragment", BickerCardListFragment.class);
				mContext.startActivity(bickerIntent);
				break;
			case 9:

				bundle.putInt("key_homeland_id", info.getId());
				bundle.putInt("key_planet_type", 9);
				Intent guessIntent = new Intent(mContext, StubActivity.class);
				guessIntent.putExtra("bundle", bundle);
				guessIntent.putExtra("fragment", GuessCardFragment.class);
				mContext.startActivity(guessIntent);
				break;
			case 10:
				// A logged-in user is first checked for tribe membership: members go straight to
				// the group chat, others to PlanetInfoEditActivity. A user who is not logged in
				// always gets the edit screen, with the same "domainId" and "planetType" extras.
				if (SolralixSeoulApplication.userInfo.isLogin == 1) {
					LoginHelper.judgeInTribe(mContext, tribeId,
							new LoginHelper.CallBack() {
								@Override
								public void callBack(boolean isIn) {
									if (isIn) {
										WXChatUtil.openChatGroup(tribeId,
												mContext, info.getId());
									} else {
										Intent intent = new Intent(mContext,
												PlanetInfoEditActivity.class);
										intent.putExtra("domainId",
												info.getId());
										intent.putExtra("planetType", 10);
										mContext.startActivity(intent);
									}
								}
							});
				} else {
					Intent intent1 = new Intent(mContext,
							PlanetInfoEditActivity.class);
					intent1.putExtra("domainId",
							info.getId());
					intent1.putExtra("planetType", 10);
					mContext.startActivity(intent1);
				}

				break;
			case 11:
				// Type 11 does not open anything until the network request finishes, so the tap
				// produces no screen change while the request is in flight.
				String planetType = String.valueOf(11);
				String domainId = String.valueOf(info.getId());
				getDomainInfo(mContext, planetType, domainId,
						new requestCallBackListener() {

							@Override
							public void callBack(Bundle bundle) {
								DomainInfo domainInfo = (DomainInfo) bundle
										.getSerializable(DOMAIN_INFO);
								// getDomainInfo hands back null when the request fails or has no
								// "data" object; the screen then opens with the DomainInfo already
								// in hand instead.
								if (domainInfo != null) {
									Intent schuduleIntent = new Intent(
											mContext, ActionCardActivity.class);
									schuduleIntent.putExtra("domain",
											domainInfo);
									mContext.startActivity(schuduleIntent);
								}else{
									Intent schuduleIntent = new Intent(
											mContext, ActionCardActivity.class);
									schuduleIntent.putExtra("domain",
											info);
									mContext.startActivity(schuduleIntent);
								}

							}
						});
				
				break;
			case 12:
				Intent signIntent = new Intent(mContext, ClockActivity.class);
				signIntent.putExtra("domain", info);
				if (clickPerListener != null) {
					clickPerListener.clickPer();
				}
				mContext.startActivity(signIntent);
				break;
			default:
				Toast.makeText(SolralixSeoulApplication.app, "亲,当前版本不支持此星球", 0)
						.show();
				break;
			}
		}
	}

	/**
	 * Notified before navigation in the cases that accept it; may be null.
	 */
	public interface clickPerListener {
		void clickPer();
	}

	/**
	 * Receives a Bundle whose DOMAIN_INFO entry is a DomainInfo or null.
	 */
	public interface requestCallBackListener {
		void callBack(Bundle bundle);
	}

	/**
	 * Runs asynchronously: the callback fires later from the request library, not before this
	 * method returns. The user's uid and token are always sent, taken from the shared application
	 * user info.
	 */
	public static void getDomainInfo(Context context, String planetType,
			String domainId, final requestCallBackListener callBackListener) {
		// Captured before the request so the callback can report the elapsed time alongside the
		// endpoint constant.
		final long startTime = System.currentTimeMillis();
		HashMap<String, String> paras = new HashMap<>();
		paras.put("homelandid", String.valueOf(domainId));
		paras.put("planetType", String.valueOf(planetType));
		paras.put("uid", SolralixSeoulApplication.userInfo.getUid());
		paras.put("token", SolralixSeoulApplication.userInfo.getToken());
		String url = HttpUtil.buildURL(paras, Constants.GET_PLANETINFO);
		AQuery mAquery = new AQuery(context);
		mAquery.ajax(url, BaseJsonRequest.class,
				new AjaxCallback<BaseJsonRequest>() {
					@Override
					public void callback(String url, BaseJsonRequest object,
							AjaxStatus status) {
						super.callback(url, object, status);
						Utils.googleMathEvent(startTime,
								Constants.GET_PLANETINFO);
						DomainInfo info = null;
						// info stays null unless the response parsed, its status is 200, and it
						// carries a "data" JSON object.
						if (object != null && object.getStatus() == 200) {
							JSONObject jsonObject1 = object
									.getAvailableJsonObject()
									.optJSONObject("data");
							if (jsonObject1 != null) {
								info = new DomainInfo();
								info.fillThis(jsonObject1);
							}

						}
						// The listener is called on failure too, so callers must handle a null
						// entry.
						if (callBackListener != null) {
							Bundle bundle = new Bundle();
							bundle.putSerializable(DOMAIN_INFO, info);
							callBackListener.callBack(bundle);
						}
					}
				}, new BaseJsonRequest() {
					@Override
					public void parse(JSONObject json) {
						parseBaseConstructure(json);
					}
				});
	}

}
