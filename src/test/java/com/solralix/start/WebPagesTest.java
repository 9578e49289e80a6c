/*
 * Drives the app's web screens through their WebViewClient link handling and their JavaScript
 * bridge, checking which screen or page each link or bridge call opens and what it carries. Pages
 * are hosted in StubActivity through the Start helpers, or reached from ScheduleMainActivity or
 * from the home that Start.home opens. Server pages are fetched with Start.fetch so their real
 * links can be followed. Start.started takes the next recorded Intent off the activity, so checks
 * follow the order of the calls. Several tests recreate a page as a device turn does and expect
 * the same URL and title.
 */
package com.solralix.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.solralix.X1038.R;
import com.solralix.entity.AndroidInteractionEntity;
import com.solralix.entity.CardInfo;
import com.solralix.entity.DomainInfo;
import com.solralix.entity.PictureInfo;
import com.solralix.fragment.AloneCardFragment;
import com.solralix.fragment.CommonWebFragment;
import com.solralix.fragment.MainActionWebFragment;
import com.solralix.fragment.MineFragment;
import com.solralix.fragment.SeoulWebFragment;
import com.solralix.fragment.VoiceCardListFragment;
import com.solralix.fragment.WebFragment;
import com.solralix.fragment.YJWebFragment;
import com.solralix.local.Constants;
import com.solralix.local.UserInfoSharePrefrence;
import com.solralix.seoul.ActionCardActivity;
import com.solralix.seoul.ActionListActivity;
import com.solralix.seoul.CardManageActivity;
import com.solralix.seoul.CommonShareActivity;
import com.solralix.seoul.ExpandMainActivity;
import com.solralix.seoul.MailAddActivity;
import com.solralix.seoul.PhotoPickersActivity;
import com.solralix.seoul.PictureBrowseActivity;
import com.solralix.seoul.PurseActivity;
import com.solralix.seoul.ScheduleMainActivity;
import com.solralix.seoul.SelectMediaActivity;
import com.solralix.seoul.SolralixSeoulApplication;
import com.solralix.seoul.StubActivity;
import com.solralix.test.AppServerRule;
import com.solralix.test.Wait;
import com.solralix.utils.DomainUtils;
import com.solralix.utils.HttpUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import appserver.Data;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

	@Rule
	public AppServerRule serverRule = new AppServerRule();

	@After
	public void reset() throws Exception {
		// Runs after every test: Constants.PID, the signed-in user and the other static fields
		// would otherwise carry into the next test, and the community-tab test sets the PID to
		// 1032.
		Start.reset();
	}

	@Test
	public void anArticlePageLoadsWithTheUsersKeysAndItsLinksOpenThePhotosAndProfiles() throws Exception {
		JSONObject me = Start.signIn(serverRule.server, new JSONObject().put("nick", "小明"));
		// The keys the app appends to its own pages; appid is the PID that Start.reset puts back
		// to 1038.
		String keys = "uid=" + me.getString("id") + "&token=" + me.getString("token") + "&appid=1038";
		Bundle bundle = new Bundle();
		bundle.putString(WebFragment.GOTOURL, "h5.planet.example/m3/house/detail.html?houseId=5");
		bundle.putString(WebFragment.TITLE, "文章");
		// Picture mids the page holds; a photo link chooses among these.
		bundle.putStringArrayList(WebFragment.ENTITY, new ArrayList<String>(Arrays.asList("101", "102")));
		ActivityController<StubActivity> controller = Start.pageController(WebFragment.class, bundle);
		StubActivity page = controller.get();
		WebView web = (WebView) page.findViewById(R.id.web);
		assertEquals("http://h5.planet.example/m3/house/detail.html?houseId=5&" + keys, shadowOf(web).getLastLoadedUrl());
		assertEquals("文章", ((TextView) page.findViewById(R.id.title_title)).getText().toString());
		// made again, as a turn of the device does, it shows the same page, title and photos
		controller.recreate();
		// The recreated activity has a new WebView, so it is looked up again.
		page = controller.get();
		web = (WebView) page.findViewById(R.id.web);
		assertEquals("http://h5.planet.example/m3/house/detail.html?houseId=5&" + keys, shadowOf(web).getLastLoadedUrl());
		assertEquals("文章", ((TextView) page.findViewById(R.id.title_title)).getText().toString());

		WebViewClient links = shadowOf(web).getWebViewClient();
		// These links use another host than the page, yet they are handled by their ft parameter.
		String base = "http://h5.planet-app.example/m3/house/detail.html?";
		// ft=15 with params=102 opens the photo viewer over the whole ENTITY list, starting at
		// index 1, where 102 sits; true means the WebView does not load the link itself.
		assertTrue(links.shouldOverrideUrlLoading(web, base + "ft=15&params=102"));
		Intent photos = Start.started(page, PictureBrowseActivity.class);
		@SuppressWarnings("unchecked")
		List<PictureInfo> pictures = (List<PictureInfo>) photos.getSerializableExtra("url_datas");
		assertEquals(2, pictures.size());
		assertEquals(102, pictures.get(1).getMid());
		assertEquals(1, photos.getIntExtra("current_index", -1));
		assertEquals("only_show_photo", photos.getStringExtra("type"));

		// ft=1 opens a profile: request type 100 for the signed-in user's own id, and 101 with the
		// USER_ID for anyone else.
		links.shouldOverrideUrlLoading(web, base + "ft=1&params=" + me.getString("id"));
		Bundle mine = Start.pageBundle(Start.started(page, StubActivity.class), MineFragment.class);
		assertEquals(100, mine.getInt(MineFragment.REQUEST_TYPE));
		links.shouldOverrideUrlLoading(web, base + "ft=1&params=20001");
		Bundle other = Start.pageBundle(Start.started(page, StubActivity.class), MineFragment.class);
		assertEquals(101, other.getInt(MineFragment.REQUEST_TYPE));
		assertEquals("20001", other.getString(MineFragment.USER_ID));

		// any other link stays in the page, with the user's keys on the app's own hosts only
		links.shouldOverrideUrlLoading(web, "http://h5.planet.example/m3/house/detail.html?houseId=6");
		// A link on the page's host loads in place with the keys added; the foreign host gets
		// none.
		assertEquals("http://h5.planet.example/m3/house/detail.html?houseId=6&" + keys, shadowOf(web).getLastLoadedUrl());
		links.shouldOverrideUrlLoading(web, "http://news.example/today.html");
		assertEquals("http://news.example/today.html", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void theEventsPageListsTheCitysEventsAndItsLinksOpenACategoryAnEventAndOtherPages() throws Exception {
		Start.signIn(serverRule.server, new JSONObject().put("nick", "小明"));
		JSONObject owner = serverRule.server.store.addUser(new JSONObject().put("nick", "星主"));
		Data data = new Data(serverRule.server);
		// Two events of planet type 11 in different cities; with the area set to the first city,
		// only its event is listed.
		String event = data.addHomeland(new JSONObject().put("name", "北京开发者大会").put("planetType", 11)
				.put("city", "北京"), owner).getString("id");
		data.addHomeland(new JSONObject().put("name", "上海设计周").put("planetType", 11).put("city", "上海"), owner);
		// A category whose classifyValue 11 matches the events' planet type; its type and value
		// come back as the category link's extras.
		serverRule.server.store.table("classifies").add(new JSONObject().put("id", 1).put("name", "会议")
				.put("icon", "0").put("type", "1").put("classifyValue", "11"));
		// The area the events page is asked for, sent as the city parameter.
		UserInfoSharePrefrence.getInstance(RuntimeEnvironment.getApplication()).setArea("北京");

		ScheduleMainActivity home = Robolectric.buildActivity(ScheduleMainActivity.class).setup().get();
		// HomesTest.shown answers the fragment the home shows.
		MainActionWebFragment events = (MainActionWebFragment) HomesTest.shown(home);
		WebView web = (WebView) events.getView().findViewById(R.id.main_action_web);
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.startsWith("https://api.demoapp.example/m11/schedule/index.html?") && url.contains("city=%E5%8C%97%E4%BA%AC"));
		// The page is fetched from the server so the test follows the links it really holds: ft=5
		// for categories, ft=6 for events, one of each, since only the first city's event shows.
		String page = Start.fetch(url);
		List<String> categories = Start.links(page, "ft=5");
		List<String> listed = Start.links(page, "ft=6");
		assertEquals(1, categories.size());
		assertEquals(1, listed.size());

		WebViewClient links = shadowOf(web).getWebViewClient();
		links.shouldOverrideUrlLoading(web, categories.get(0));
		Intent category = Start.started(home, ActionListActivity.class);
		assertEquals("1", category.getStringExtra(ActionListActivity.KEY_TYPE));
		assertEquals("11", category.getStringExtra(ActionListActivity.KEY_VALUE));
		assertEquals("会议", category.getStringExtra(ActionListActivity.KEY_TITLE));
		assertEquals("北京", category.getStringExtra(ActionListActivity.KEY_ADDRESS));

		links.shouldOverrideUrlLoading(web, listed.get(0));
		// The event opens only after the app fetches it from the server, so the test waits for a
		// recorded activity before taking it.
		Start.await("the event", () -> shadowOf(home).peekNextStartedActivity() != null);
		DomainInfo opened = (DomainInfo) Start.started(home, ActionCardActivity.class).getSerializableExtra("domain");
		// The opened DomainInfo is the listed event, by id and by name.
		assertEquals(Integer.parseInt(event), opened.getId());
		assertEquals("北京开发者大会", opened.getName());

		// a card link opens the card alone; any other link opens in a page of its own
		links.shouldOverrideUrlLoading(web, "http://api.demoapp.example/m11/schedule/index.html?ft=7&type=2&planetype=1&params=5,7");
		// ft=7 with params 5,7 opens that card alone: homeland 5, card 7, and the planet type from
		// planetype.
		Bundle alone = Start.pageBundle(Start.started(home, StubActivity.class), AloneCardFragment.class);
		assertEquals(5, alone.getInt("key_homeland_id"));
		assertEquals(7, alone.getInt("alone_card_id"));
		assertEquals(1, alone.getInt("key_planet_type"));
		links.shouldOverrideUrlLoading(web, "http://news.example/today.html");
		assertEquals("http://news.example/today.html",
				Start.pageBundle(Start.started(home, StubActivity.class), WebFragment.class).getString(WebFragment.GOTOURL));
		// the user's keys go only with a link on the page's own scheme and host, never over plain http
		links.shouldOverrideUrlLoading(web, "http://api.demoapp.example/m11/schedule/rules.html");
		// The GOTOURL comparison is exact, so any key parameter added to this link would fail it.
		assertEquals("http://api.demoapp.example/m11/schedule/rules.html",
				Start.pageBundle(Start.started(home, StubActivity.class), WebFragment.class).getString(WebFragment.GOTOURL));
	}

	@Test
	public void theBridgeOfAWebTabOpensProfilesCardsPagesAndPlanets() throws Exception {
		JSONObject me = Start.signIn(serverRule.server, new JSONObject().put("nick", "小明"));
		// A planet of type 4 belonging to the user, which the poster jump opens below.
		String planet = new Data(serverRule.server).addHomeland(new JSONObject().put("name", "夜听").put("planetType", 4), me)
				.getString("id");
		StubActivity home = Start.page(YJWebFragment.class, webBundle("http://h5.app.example/m101/house/to-index.html"));
		WebView web = (WebView) home.findViewById(R.id.web);
		// The bridge object the page's scripts call, registered as JavaScriptInterface; its
		// methods are called directly here in place of script calls.
		AndroidInteractionEntity bridge = (AndroidInteractionEntity) shadowOf(web).getJavascriptInterface("JavaScriptInterface");

		bridge.FTPresentUserHomePage("20001");
		Bundle profile = Start.pageBundle(Start.started(home, StubActivity.class), MineFragment.class);
		assertEquals("20001", profile.getString(MineFragment.USER_ID));
		// An empty uid opens nothing and shows a toast instead.
		bridge.FTPresentUserHomePage("");
		assertEquals("获取用户uid失败", ShadowToast.getTextOfLatestToast());

		// FTPresentH5 opens the URL in a new YJWebFragment page with its back button shown.
		bridge.FTPresentH5("http://h5.app.example/m101/house/topic.html?id=3");
		Intent topic = Start.started(home, StubActivity.class);
		assertEquals(true, Start.pageBundle(topic, YJWebFragment.class).getBoolean(YJWebFragment.SHOWBACK));
		ActivityController<StubActivity> topicController = Robolectric.buildActivity(StubActivity.class, topic).setup();
		// made again, as a turn of the device does, it shows the same page, title and back button
		topicController.recreate();
		StubActivity topicPage = topicController.get();
		assertEquals("详情", ((TextView) topicPage.findViewById(R.id.title_title)).getText().toString());
		// The topic page loads the URL as given, with no keys added.
		assertEquals("http://h5.app.example/m101/house/topic.html?id=3",
				shadowOf((WebView) topicPage.findViewById(R.id.web)).getLastLoadedUrl());
		topicPage.findViewById(R.id.title_back).performClick();
		assertTrue(topicPage.isFinishing());

		// a link to another host leaves the bridge behind: it opens in the plain web screen
		WebViewClient links = shadowOf(web).getWebViewClient();
		// true: the foreign link is taken over and opened in a WebFragment page; a link on the
		// page's own host gives false, so the WebView loads it itself.
		assertTrue(links.shouldOverrideUrlLoading(web, "https://news.example/today.html"));
		assertEquals("https://news.example/today.html",
				Start.pageBundle(Start.started(home, StubActivity.class), WebFragment.class).getString(WebFragment.GOTOURL));
		assertFalse(links.shouldOverrideUrlLoading(web, "http://h5.app.example/m101/house/topic.html?id=4"));

		// A card as the page sends it: card 7 inside planet 5, of type 1.
		String card = "{\"id\":\"7\",\"planetType\":1,\"content\":\"今天的照片\","
				+ "\"homeLandModel\":{\"id\":5,\"name\":\"摄影\",\"planetType\":1}}";
		// Share and manage each start their screen with the card parsed into a CardInfo of id 7.
		bridge.FTShareCard(card);
		assertEquals("7", ((CardInfo) Start.started(home, CommonShareActivity.class).getSerializableExtra("entity")).getId());
		bridge.FTCardOperation(card);
		assertEquals("7", ((CardInfo) Start.started(home, CardManageActivity.class).getSerializableExtra("entity")).getId());

		// the card's own page, and its share and author links
		bridge.FTCardDetailH5(card);
		// FTCardDetailH5 opens a CommonWebFragment titled with the planet's name from
		// homeLandModel.
		Intent detail = Start.started(home, StubActivity.class);
		assertEquals("摄影", Start.pageBundle(detail, CommonWebFragment.class).getString(CommonWebFragment.KEY_TITLE));
		ActivityController<StubActivity> cardController = Robolectric.buildActivity(StubActivity.class, detail).setup();
		// made again, as a turn of the device does, it shows the same card's page and title
		cardController.recreate();
		StubActivity cardPage = cardController.get();
		assertEquals("摄影", ((TextView) cardPage.findViewById(R.id.title_title)).getText().toString());
		WebView cardWeb = (WebView) cardPage.findViewById(R.id.main_action_web);
		String loaded = shadowOf(cardWeb).getLastLoadedUrl();
		// The card's page carries the card, planet and type ids from the JSON and the user's
		// token.
		assertTrue(loaded, loaded.contains("houseId=7&homelandId=5&planetType=1") && loaded.contains("token=" + me.getString("token")));
		// Links are built on the host the card page was loaded from.
		String host = "http://" + Uri.parse(loaded).getHost() + "/m0/house/gainhouse.html?";
		WebViewClient cardLinks = shadowOf(cardWeb).getWebViewClient();
		// ft=3 with a uid opens that user's profile; ft=2 shares the card the page shows.
		cardLinks.shouldOverrideUrlLoading(cardWeb, host + "ft=3&uid=20002");
		assertEquals("20002", Start.pageBundle(Start.started(cardPage, StubActivity.class), MineFragment.class)
				.getString(MineFragment.USER_ID));
		cardLinks.shouldOverrideUrlLoading(cardWeb, host + "ft=2");
		assertEquals("7", ((CardInfo) Start.started(cardPage, CommonShareActivity.class).getSerializableExtra("entity")).getId());

		// a poster names a planet: the server's planet opens
		bridge.FTPosterJump("{\"type\":1,\"planetType\":4,\"value\":\"" + planet + "\",\"picture\":\"0\"}");
		// The jump first fetches the planet from the server, so the test waits for a recorded
		// activity; a planet of type 4 opens as VoiceCardListFragment.
		Start.await("the planet", () -> shadowOf(home).peekNextStartedActivity() != null);
		assertEquals(Integer.parseInt(planet), Start.pageBundle(Start.started(home, StubActivity.class),
				VoiceCardListFragment.class).getInt("key_homeland_id"));

		// FTLaudCard answers the page by loading a javascript: URL that hands it the user's id and
		// token.
		bridge.FTLaudCard();
		assertEquals("javascript:loginCallback(" + me.getString("id") + ",'" + me.getString("token") + "')",
				shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void aWalletPageLoadsForTheUserAndItsBridgeGoesBackToTheWallet() throws Exception {
		JSONObject me = Start.signIn(serverRule.server, new JSONObject().put("nick", "小明"));
		Bundle bundle = new Bundle();
		// The account-detail type gives the page its title, 余额明细.
		bundle.putInt(SeoulWebFragment.WEB_TYPE, SeoulWebFragment.WEB_TYPE_ACCOUNT_DETIAL);
		// A URL ending in ? gets the uid and token appended.
		bundle.putString(SeoulWebFragment.WEB_URL, "http://api.service.example/m0/account/v/to-water.html?");
		ActivityController<StubActivity> controller = Start.pageController(SeoulWebFragment.class, bundle);
		StubActivity page = controller.get();
		assertEquals("余额明细", ((TextView) page.findViewById(R.id.title_title)).getText().toString());
		WebView web = (WebView) page.findViewById(R.id.web);
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.contains("uid=" + me.getString("id")) && url.contains("token=" + me.getString("token")));
		// The fetched page must be the balance page, holding its 余额 ￥ line.
		assertTrue(Start.fetch(url).contains("余额 ￥"));
		// made again, as a turn of the device does, it shows the same page
		controller.recreate();
		page = controller.get();
		assertEquals("余额明细", ((TextView) page.findViewById(R.id.title_title)).getText().toString());
		web = (WebView) page.findViewById(R.id.web);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		// a link to another host opens in the plain web screen, without the bridge
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://news.example/today.html"));
		// pageBundle's assertions check that the page is a WebFragment; its answer is not needed.
		Start.pageBundle(Start.started(page, StubActivity.class), WebFragment.class);

		AndroidInteractionEntity bridge = (AndroidInteractionEntity) shadowOf(web).getJavascriptInterface("JavaScriptInterface");
		// FTPresentWithdrawalsH5 opens the wallet screen; FTOnWithdrawalsFinish then closes this
		// page.
		bridge.FTPresentWithdrawalsH5();
		Start.started(page, PurseActivity.class);
		bridge.FTOnWithdrawalsFinish();
		assertTrue(page.isFinishing());
	}

	@Test
	public void theApplyLinkOfAnEventsEnrolPageAppliesAsAGuest() throws Exception {
		JSONObject me = Start.signIn(serverRule.server, new JSONObject().put("nick", "小明"));
		JSONObject owner = serverRule.server.store.addUser(new JSONObject().put("nick", "星主"));
		JSONObject event = new Data(serverRule.server).addHomeland(new JSONObject().put("name", "北京开发者大会")
				.put("planetType", 11).put("city", "北京"), owner);
		// The enrol tab as ActionCardActivity gives it; the page it loads is fetched to find its
		// apply link, ft=4.
		StubActivity page = Start.page(CommonWebFragment.class, enrolTab(event));
		WebView web = (WebView) page.findViewById(R.id.main_action_web);
		List<String> apply = Start.links(Start.fetch(shadowOf(web).getLastLoadedUrl()), "ft=4");
		assertEquals(1, apply.size());

		// without a card of their own the user is sent to make one first, then it applies
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, apply.get(0)));
		Start.await("the answer", () -> ShadowDialog.getLatestDialog() != null);
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		// Agreeing opens MailAddActivity for a result, tied to the event's id, once the main
		// looper runs.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		ShadowActivity.IntentForResult card = shadowOf(page).getNextStartedActivityForResult();
		assertEquals(MailAddActivity.class.getName(), card.intent.getComponent().getClassName());
		assertEquals(event.getString("id"), card.intent.getStringExtra("homeland_id"));
		// Gives the user a card on the profile object before the result comes back, so the
		// application that follows finds one.
		me.put("card", new JSONObject().put("name", "王小明").put("mobile", "13800000000"));
		// RESULT_OK from MailAddActivity makes the page send the application; success shows 已提交审核
		// and loads the V3 enrol page.
		shadowOf(page).receiveResult(card.intent, Activity.RESULT_OK, new Intent());
		Start.await("the application", () -> "已提交审核".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("http://api.starclub.example/m0/enroll/to-enroll-pageV3.html", shadowOf(web).getLastLoadedUrl());
		// One guest row for the user records the application.
		List<JSONObject> guests = serverRule.server.store.table("guests");
		assertEquals(1, guests.size());
		assertEquals(me.getString("id"), guests.get(0).getString("uid"));
	}

	@Test
	public void anApplicationAnsweredAfterTheEnrolPageIsClosedIsDropped() throws Exception {
		Start.signIn(serverRule.server, new JSONObject().put("nick", "小明"));
		JSONObject owner = serverRule.server.store.addUser(new JSONObject().put("nick", "星主"));
		JSONObject event = new Data(serverRule.server).addHomeland(new JSONObject().put("name", "北京开发者大会")
				.put("planetType", 11).put("city", "北京"), owner);
		// The same enrol tab, kept as a controller so the page can be destroyed while a request is
		// out.
		ActivityController<StubActivity> controller = Start.pageController(CommonWebFragment.class, enrolTab(event));
		WebView web = (WebView) controller.get().findViewById(R.id.main_action_web);
		List<String> apply = Start.links(Start.fetch(shadowOf(web).getLastLoadedUrl()), "ft=4");
		// without a card of their own the answer asks for one, but the page is gone by then
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, apply.get(0)));
		// The page is destroyed while the apply request is still in flight.
		controller.pause().stop().destroy();

		// Waits up to 30 s for every call to end; the answer then comes to a page that is gone,
		// and no guest row may exist.
		Wait.until(30000, () -> AjaxCallback.pendingCount() == 0);
		assertEquals(0, serverRule.server.store.table("guests").size());
	}

	/** The bundle ActionCardActivity gives its enrol tab. */
	private static Bundle enrolTab(JSONObject event) throws Exception {
		DomainInfo info = new DomainInfo();
		// fillThis fills the DomainInfo from the event's JSON, and its name becomes the tab's
		// title.
		info.fillThis(event);
		Bundle bundle = new Bundle();
		bundle.putInt(CommonWebFragment.KEY_APPLY, CommonWebFragment.APPLY_ACTION_TYPE);
		// HttpUtil.buildURL with an empty parameter map, so only what it adds itself goes onto the
		// URL.
		bundle.putString("url", HttpUtil.buildURL(new HashMap<String, String>(), "http://api.apphost.example/m0/enroll/to-enroll-pageV2.html"));
		bundle.putString(CommonWebFragment.KEY_TITLE, info.getName());
		bundle.putSerializable(DomainUtils.DOMAIN_INFO, info);
		bundle.putBoolean(CommonWebFragment.KEY_SHOWTITLE, false);
		return bundle;
	}

	@Test
	public void theCommunityTabAddsAPictureOrAVideoToThePlanetItsPageNames() throws Exception {
		// The start for PID 1032 opens a home whose second tab is the community web page.
		ExpandMainActivity home = Start.home("1032");
		// The tab list is held statically on the application class; index 1 is the community tab.
		YJWebFragment community = (YJWebFragment) SolralixSeoulApplication.tabs.get(1).getFragment();
		WebView web = (WebView) community.getView().findViewById(R.id.web);
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://h5.app.example/m101/house/to-community.html?"));
		assertTrue(web.getSettings().getJavaScriptEnabled());
		TextView add = (TextView) community.getView().findViewById(R.id.title_other);
		assertEquals("添加", add.getText().toString());

		// the page has not named its planet yet: the tab asks it, and the page answers through the bridge
		add.performClick();
		// With no planet known yet, the add button asks the page for it by loading a javascript:
		// URL; FTHomelandId answers 12, and the choice dialog follows.
		assertEquals("javascript:community.getHomelandId()", shadowOf(web).getLastLoadedUrl());
		((AndroidInteractionEntity) shadowOf(web).getJavascriptInterface("JavaScriptInterface")).FTHomelandId("12");
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
		// Item 0 picks pictures for planet 12 of type 101, returning to the card list.
		Intent pictures = Start.started(home, PhotoPickersActivity.class);
		assertEquals(12, pictures.getIntExtra("domainId", 0));
		assertEquals(101, pictures.getIntExtra("planetType", 0));
		assertEquals(PhotoPickersActivity.RETURN_DATA_COMM_CARD_LIST, pictures.getIntExtra("return_data", 0));

		// The id 12 from the first answer is kept: this time the dialog opens with no question to
		// the page, and item 1 opens media selection for the same planet.
		add.performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
		assertEquals(12, Start.started(home, SelectMediaActivity.class).getIntExtra("homeland_id", 0));
	}

	/**
	 * The bundle a YJWebFragment page needs: the URL to load and its title, 首页.
	 */
	private static Bundle webBundle(String url) {
		Bundle bundle = new Bundle();
		bundle.putString(YJWebFragment.URL, url);
		bundle.putString(YJWebFragment.TITLE, "首页");
		return bundle;
	}
}
