/*
 * Robolectric tests of the server's card rules that bypass the screens. Each test calls an
 * endpoint as a given user through get. It reads the answer with the request parser the app uses,
 * or with Plain when only status and message matter. A signed-in reader (me), user 20001 (owner)
 * and user 20002 (other) are set up before each test, and Data and the store's tables show what
 * the server kept.
 */
package com.solralix.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.solralix.entity.BickerInfo;
import com.solralix.entity.CardInfo;
import com.solralix.entity.StrongUser;
import com.solralix.entity.VoteContent;
import com.solralix.local.Constants;
import com.solralix.request.BaseJsonRequest;
import com.solralix.request.impl.BickerArguePraiseRequest;
import com.solralix.request.impl.BickerArgueRequest;
import com.solralix.request.impl.BickerListRequest;
import com.solralix.request.impl.BickerTopListRequest;
import com.solralix.request.impl.CardDetialRequest;
import com.solralix.request.impl.CardJsonReqeust;
import com.solralix.request.impl.GifCardListRequest;
import com.solralix.request.impl.GuessCardRequest;
import com.solralix.request.impl.VoiceCradRequest;
import com.solralix.test.AppServerRule;
import com.solralix.utils.HttpUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import appserver.Data;

/** The server's card rules, read through the app's own request parsers. */
@RunWith(RobolectricTestRunner.class)
public class CardRulesTest {

	@Rule
	public AppServerRule rule = new AppServerRule();

	private JSONObject me, owner, other;
	private Data data;

	@Before
	public void cards() throws Exception {
		// Cards.load signs in a new reader and returns the user object whose id and token get
		// sends with each call.
		me = Cards.load(rule.server, new JSONObject().put("nick", "我"));
		owner = rule.server.store.user("20001");
		other = rule.server.store.user("20002");
		data = new Data(rule.server);
	}

	@Test
	public void eachFeedPagesTheWayItsScreenAsks() throws Exception {
		// The owner pins 文字5 first, so the pages below show where a pinned card goes.
		assertEquals(200, get(owner, "/m1/house/v/top.json", new Plain(), "id", id("文字5")).getStatus());
		// pageno: the pinned card heads page 1 only
		List<CardInfo> first = get(me, Constants.TEXT_PLANET_CARD.replace("${planettype}", "1"), new CardJsonReqeust(),
				"homelandid", Cards.planet(1), "pageno", "1", "pagesize", "20").getDatas();
		// Page 1 holds 21 cards: the pinned one on top of twenty regular ones starting at 文字21.
		// Page 2 then holds only 文字1.
		assertEquals(21, first.size());
		assertEquals("文字5", first.get(0).getContent());
		assertEquals(1, first.get(0).getTopStatus());
		assertEquals("文字21", first.get(1).getContent());
		List<CardInfo> second = get(me, Constants.TEXT_PLANET_CARD.replace("${planettype}", "1"), new CardJsonReqeust(),
				"homelandid", Cards.planet(1), "pageno", "2", "pagesize", "20").getDatas();
		assertEquals(1, second.size());
		assertEquals("文字1", second.get(0).getContent());
		// lastId: the cards after the last one shown
		List<CardInfo> voices = get(me, Constants.VOICE_CARD_LIST, new VoiceCradRequest(),
				"homelandId", Cards.planet(4), "lastId", id("声音6"), "pagesize", "3").getVoiceCardInfos();
		assertEquals("[声音5, 声音4, 声音3]", titles(voices));
		// offset as a count of the cards shown
		List<CardInfo> gifs = get(me, Constants.GIF_VOICE_LIST, new GifCardListRequest(),
				"homelandId", Cards.planet(7), "tab", "0", "offset", "1").getGifCards();
		assertEquals("[猫]", titles(gifs));
		// offset as the last debate shown
		List<CardInfo> debates = get(me, Constants.BICKER_CARD_LIST, new BickerListRequest(),
				"homelandId", Cards.planet(8), "tab", "1", "offset", id("猫狗谁可爱")).getCardInfos();
		assertEquals("[早起好不好]", titles(debates));
		assertEquals(400, get(me, Constants.VOICE_CARD_LIST, new VoiceCradRequest(), "homelandId", "1").getStatus());
	}

	@Test
	public void aLikeCountsOncePerUser() throws Exception {
		String like = Constants.GOOD_CARD.replace("${planettype}", "1");
		String card = id("文字3");
		get(me, like, new Plain(), "houseid", card);
		get(me, like, new Plain(), "houseid", card);
		get(other, like, new Plain(), "houseid", card);
		// me likes twice and other once, yet the count is 2, because a repeated like by one user
		// is not counted again.
		assertEquals(2, detail(me, card).getLaudCount());
		assertTrue(detail(me, card).isHasLaud());
		get(me, Constants.CACEL_GOOD_CARD.replace("${planettype}", "1"), new Plain(), "houseid", card);
		// Cancelling removes only me's like: the count drops to 1, and other still has theirs.
		assertEquals(1, detail(me, card).getLaudCount());
		assertEquals(false, detail(me, card).isHasLaud());
		assertTrue(detail(other, card).isHasLaud());
		// An empty user object sends empty uid and token, which the server refuses as not signed
		// in.
		Plain anonymous = get(new JSONObject(), like, new Plain(), "houseid", card);
		assertEquals(400, anonymous.getStatus());
		assertEquals("请先登录", anonymous.getMessage());
	}

	@Test
	public void votesCountOncePerUserInWholePercents() throws Exception {
		String card = id("吃什么");
		// me and owner vote for 23001 and other for 23002; the answer to other's vote carries the
		// updated totals under data.
		assertEquals(200, vote(me, card, "23001").getStatus());
		vote(owner, card, "23001");
		Plain last = vote(other, card, "23002");
		CardInfo result = new CardInfo();
		result.fillThis(last.getAvailableJsonObject().getJSONObject("data"));
		List<String> shares = new ArrayList<String>();
		for (VoteContent option : result.getVoteList()) {
			shares.add(option.getContent() + option.getVoteCount() + ":" + option.getPercent() + (option.isHasVote() ? "*" : ""));
		}
		// Shares are whole percents of three votes. 2 of 3 is 66.7, shown as 67, and 1 of 3 is
		// 33.3, shown as 33. The star marks 饭, the option chosen by other, whose call this answer
		// is.
		assertEquals("[面2:67, 饭1:33*, 粥0:0]", shares.toString());
		assertEquals(3, result.getVoteCount());
		// A second vote by me is refused, and an unknown option id gets a prompt to pick one.
		assertEquals("您已经投过票了", vote(me, card, "23002").getMessage());
		assertEquals("请选择一项", vote(rule.server.store.addUser(new JSONObject().put("nick", "新人")), card, "99999").getMessage());
	}

	@Test
	public void theAnswerShowsOnlyToWhoGuessedItOrShared() throws Exception {
		String card = id("这是谁");
		String answer = "/m9/house/v/add-answer.json";
		// A wrong answer is refused with 400 and reveals nothing: seeAnswerValue stays 1 and
		// guessAnswer stays empty. answerLength still gives the answer's 2 characters.
		Plain wrong = get(me, answer, new Plain(), "houseId", card, "content", "老虎");
		assertEquals(400, wrong.getStatus());
		assertEquals("回答错误", wrong.getMessage());
		assertEquals(1, guess(me, card).getGuessInfo().getSeeAnswerValue());
		assertEquals("", guess(me, card).getGuessInfo().getGuessAnswer());
		assertEquals(2, guess(me, card).getGuessInfo().getAnswerLength());

		// Surrounding spaces are ignored, so " 熊猫 " counts as right; me's seeAnswerValue becomes 3
		// and the answer is shown.
		Plain right = get(me, answer, new Plain(), "houseId", card, "content", " 熊猫 ");
		assertEquals(200, right.getStatus());
		assertEquals(1, right.getAvailableJsonObject().getInt("trueCount"));
		assertEquals(3, guess(me, card).getGuessInfo().getSeeAnswerValue());
		assertEquals("熊猫", guess(me, card).getGuessInfo().getGuessAnswer());
		assertEquals("您已经答对了", get(me, answer, new Plain(), "houseId", card, "content", "熊猫").getMessage());

		// other, who has not guessed, sees no answer until the callback call, which sets
		// seeAnswerValue to 2 and shows it.
		assertEquals("", guess(other, card).getGuessInfo().getGuessAnswer());
		get(other, "/m9/house/v/callback.json", new Plain(), "houseId", card);
		assertEquals(2, guess(other, card).getGuessInfo().getSeeAnswerValue());
		assertEquals("熊猫", guess(other, card).getGuessInfo().getGuessAnswer());
	}

	@Test
	public void aDebatesRateCountsArgumentsAndTheirLikes() throws Exception {
		String debate = id("早起好不好");
		// laud 1 raises an argument's like count, and owner's second like of 25003 leaves it at 2.
		assertEquals(1, praise(me, "25003", "1").getArgue().getLaudCount());
		praise(owner, "25003", "1");
		assertEquals(2, praise(owner, "25003", "1").getArgue().getLaudCount());
		// The totals count arguments and likes per side. The pro side has two arguments and 1 like
		// (other's, on 25001). The con side has one argument and 2 likes (me's and owner's, on
		// 25003).
		BickerInfo totals = praise(other, "25001", "1").getBicker();
		assertEquals(2, totals.getPostiveCount());
		assertEquals(1, totals.getPostiveLandCount());
		assertEquals(1, totals.getOpposeCount());
		assertEquals(2, totals.getOpposeLandCount());
		// laud 0 takes owner's like back, so the con side falls to 1 like.
		totals = praise(owner, "25003", "0").getBicker();
		assertEquals(1, totals.getOpposeLandCount());
		// the most liked arguments of a side first
		BickerArgueRequest hot = get(me, Constants.GET_BICKER_DETAIL_ARGUE_LIST, new BickerArgueRequest(),
				"houseId", debate, "pros", "1", "hot", "1", "offset", "0");
		// With hot 1 a side is ordered by likes, so 25001 and its 1 like come first.
		assertEquals(25001, hot.getArgues().get(0).getId());
		assertEquals(1, hot.getArgues().get(0).getLaudCount());
	}

	@Test
	public void anArgumentIsAddedToItsSideAndDeletedOnlyByWhoMayDeleteIt() throws Exception {
		String debate = id("猫狗谁可爱");
		// me adds a con argument (pros 0) with aid 30099 and duration 7. The answer carries the
		// debate's new totals under house8 and the argument under data.
		Plain added = get(me, Constants.PUBLISH_BICKER_ARGUE, new Plain(), "houseId", debate, "pros", "0", "aid", "30099", "duration", "7");
		BickerInfo totals = new BickerInfo();
		totals.fillThis(added.getAvailableJsonObject().getJSONObject("house8"));
		assertEquals(0, totals.getPostiveCount());
		assertEquals(1, totals.getOpposeCount());
		String argue = added.getAvailableJsonObject().getJSONObject("data").getString("id");
		// other sees the new argument in the con list, with its duration and me's name.
		BickerArgueRequest cons = get(other, Constants.GET_BICKER_DETAIL_ARGUE_LIST, new BickerArgueRequest(),
				"houseId", debate, "pros", "0", "offset", "0");
		assertEquals(1, cons.getArgues().size());
		assertEquals(7, cons.getArgues().get(0).getDuration());
		assertEquals("我", cons.getArgues().get(0).getUser().getName());
		// other may not delete me's argument, but owner may.
		assertEquals("没有权限", get(other, Constants.DELETE_BICKER_ARGUE, new Plain(), "id", argue).getMessage());
		assertEquals(200, get(owner, Constants.DELETE_BICKER_ARGUE, new Plain(), "id", argue).getStatus());
		assertEquals(0, get(me, Constants.GET_BICKER_DETAIL_ARGUE_LIST, new BickerArgueRequest(),
				"houseId", debate, "pros", "0", "offset", "0").getArgues().size());
	}

	@Test
	public void aRankingComparesThisWeekWithTheLast() throws Exception {
		long lastWeek = System.currentTimeMillis() - 7L * 24 * 3600 * 1000;
		// last week 老王's argument had two likes and 小李's one; this week 小李's has two and 老王's one
		for (Object[] laud : new Object[][]{{"25001", lastWeek}, {"25001", lastWeek}, {"25002", lastWeek}}) {
			// Likes dated seven days back are written straight into the argueLauds table,
			// bypassing the praise call, to make up last week.
			rule.server.store.table("argueLauds").add(new JSONObject().put("uid", "x").put("argueId", laud[0]).put("createTime", laud[1]));
		}
		// This week 25002 gets two likes and 25001 one, the reverse of last week.
		praise(me, "25002", "1");
		praise(owner, "25002", "1");
		praise(other, "25001", "1");
		List<StrongUser> ranking = get(me, Constants.ARGUE_TOP_LIST, new BickerTopListRequest(), "homelandId", Cards.planet(8)).getStrongUsers();
		assertEquals(2, ranking.size());
		// Each line reads nick, rank, this week's likes, move and places moved. 小李 rises from 2nd
		// to 1st with 2 likes, and 老王 falls from 1st to 2nd with 1.
		assertEquals("小李 1 2 up 1", rank(ranking.get(0)));
		assertEquals("老王 2 1 down 1", rank(ranking.get(1)));
	}

	@Test
	public void cardActionsNeedTheRightPerson() throws Exception {
		String mine = id("文字2");
		// Pinning is refused to other, a headline to owner, and deleting to other.
		assertEquals("没有权限", get(other, "/m1/house/v/top.json", new Plain(), "id", mine).getMessage());
		assertEquals("没有权限", get(owner, Constants.RECOMMEND_TOP_CARD.replace("{planetType}", "1"), new Plain(), "id", mine).getMessage());
		assertEquals("没有权限", get(other, Constants.DELETE_CARD.replace("{planetType}", "1"), new Plain(), "id", mine).getMessage());
		// one pinned card a planet
		get(owner, "/m1/house/v/top.json", new Plain(), "id", mine);
		get(owner, "/m1/house/v/top.json", new Plain(), "id", id("文字4"));
		// The second pin cleared the first.
		assertEquals(0, data.card(mine).optInt("pinned"));
		assertEquals(1, data.card(id("文字4")).optInt("pinned"));
		// a deleted card takes its likes with it
		get(other, Constants.GOOD_CARD.replace("${planettype}", "1"), new Plain(), "houseid", mine);
		// other's like is stored before the delete, so the last check shows the delete removed it
		// from lauds too.
		assertEquals(200, get(owner, Constants.DELETE_CARD.replace("{planetType}", "1"), new Plain(), "id", mine).getStatus());
		assertEquals(null, data.card(mine));
		assertEquals(0, Data.list(rule.server.store.table("lauds"), "houseId", mine).size());
	}

	// ---- calls ----

	/** A plain answer: status, message and attachment. */
	public static class Plain extends BaseJsonRequest {
		@Override
		public void parse(JSONObject json) {
			// Reads only what every answer shares, so Plain fits any endpoint.
			parseBaseConstructure(json);
		}
	}

	/** Calls the path as the user (uid and token), the way the app builds its URLs, and waits for the answer. */
	@SuppressWarnings("unchecked")
	private <T extends BaseJsonRequest> T get(JSONObject user, String path, T parser, String... params) throws Exception {
		HashMap<String, String> query = new HashMap<String, String>();
		// optString gives an empty string when the user object has no id or token, as in the
		// anonymous call.
		query.put("uid", user.optString("id"));
		query.put("token", user.optString("token"));
		// params are name/value pairs. A pair named uid or token replaces the user's, and an odd
		// count throws ArrayIndexOutOfBoundsException on the last name.
		for (int i = 0; i < params.length; i += 2) {
			query.put(params[i], params[i + 1]);
		}
		// Paths starting with "/" are joined to Constants.BASE_URL; any other path is used as
		// given.
		String url = HttpUtil.buildURL(query, path.startsWith("/") ? Constants.BASE_URL + path : path);
		// A one-slot array lets the anonymous callback hand the parsed answer back to this method.
		final Object[] answer = new Object[1];
		new AQuery(RuntimeEnvironment.getApplication()).ajax(url, (Class<T>) parser.getClass(), new AjaxCallback<T>() {
			@Override
			public void callback(String url, T object, AjaxStatus status) {
				answer[0] = object;
			}
		}, parser);
		// Blocks until the callback has stored an answer, which the unchecked cast returns as the
		// parser's type.
		Cards.until(() -> answer[0] != null);
		return (T) answer[0];
	}

	private String id(String text) {
		// The first card whose content or title matches wins, and the test fails when none does.
		for (JSONObject card : data.cards()) {
			if (text.equals(card.optString("content")) || text.equals(card.optString("title"))) {
				return card.optString("id");
			}
		}
		throw new AssertionError("no card " + text);
	}

	private CardInfo detail(JSONObject user, String card) throws Exception {
		return get(user, Constants.GET_CARD_INFO.replace("${planetType}", "1"), new CardDetialRequest(), "houseId", card).getCardInfo();
	}

	private Plain vote(JSONObject user, String card, String option) throws Exception {
		return get(user, Constants.VOTE_STATE_REQUEST, new Plain(), "houseId", card, "voteOptionId", option);
	}

	private CardInfo guess(JSONObject user, String card) throws Exception {
		// The guess list of planet 9 is read as the given user, so seeAnswerValue and guessAnswer
		// are that user's view.
		for (CardInfo info : get(user, Constants.GUESS_CARD_LIST, new GuessCardRequest(), "homelandId", Cards.planet(9)).getCardInfos()) {
			if (info.getId().equals(card)) {
				return info;
			}
		}
		throw new AssertionError("no guess " + card);
	}

	private BickerArguePraiseRequest praise(JSONObject user, String argue, String laud) throws Exception {
		// laud 1 likes the argument and 0 takes the like back.
		return get(user, Constants.PRAISE_OR_NOT_ARGUE, new BickerArguePraiseRequest(), "argueId", argue, "laud", laud);
	}

	private static String titles(List<CardInfo> cards) {
		List<String> titles = new ArrayList<String>();
		for (CardInfo card : cards) {
			titles.add(card.getTitle());
		}
		return titles.toString();
	}

	private static String rank(StrongUser user) {
		// Status 1 is shown as up, 2 as down and anything else as same.
		String move = user.getStatus() == 1 ? "up" : user.getStatus() == 2 ? "down" : "same";
		return user.getNick() + " " + user.getRankCount() + " " + user.getReplyCount() + " " + move + " " + user.getUpOrDownCount();
	}
}
