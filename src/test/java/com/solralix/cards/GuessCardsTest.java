/*
 * Tests the guess planet (type 9): answering a card wrongly and then rightly, the PopActivity each
 * answer opens, the card's answer list with its paging and pull-to-refresh, the weekly ranking,
 * and screens made again by recreate. Answers are typed into the row's send_content field and sent
 * by the answer helper. Views.row and Cards.click need the card's row to be laid out, so the tests
 * scroll to it with Cards.show before reading or clicking any row.
 */
package com.solralix.cards;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solralix.entity.CardInfo;
import com.solralix.entity.GuessCardAnswer;
import com.solralix.fragment.GuessCardAnswerListFragment;
import com.solralix.seoul.PopActivity;
import com.solralix.seoul.R;
import com.solralix.seoul.StubActivity;
import com.solralix.test.AppServerRule;
import com.solralix.test.Views;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.HashSet;
import java.util.Set;

import in.srain.cube.views.ptr.PtrFrameLayout;

@RunWith(RobolectricTestRunner.class)
public class GuessCardsTest {

	@Rule
	public AppServerRule rule = new AppServerRule();

	@Test
	public void answeringShowsTheResultTheAnswerListAndTheRanking() throws Exception {
		Cards.load(rule.server, new JSONObject().put("nick", "猜猜看"));
		StubActivity screen = (StubActivity) Cards.open(Cards.planet(9), 9);
		ListView newest = (ListView) screen.findViewById(R.id.new_card_list);
		assertEquals(2, Cards.cards(newest));
		assertEquals("这是谁", ((CardInfo) newest.getAdapter().getItem(0)).getGuessInfo().getGuessQuestion());
		Cards.show(newest, 0);
		// 熊猫 has two characters, so the hint reads 2个字.
		assertEquals("2个字", ((TextView) Views.row(newest, "这是谁").findViewById(R.id.words_length)).getText().toString());

		// a wrong answer
		answer(newest, "老虎");
		// Each answer asks to open a PopActivity with its result; the start is only recorded, so
		// the test builds it from the intent.
		PopActivity wrong = Cards.start(shadowOf(screen).getNextStartedActivity());
		assertEquals(View.VISIBLE, wrong.findViewById(R.id.answer_again).getVisibility());
		Cards.show(newest, 0);
		// After a wrong answer the row still shows the answer field.
		assertEquals(View.VISIBLE, Views.row(newest, "这是谁").findViewById(R.id.guess_submit_layout).getVisibility());

		// the right one
		answer(newest, "熊猫");
		PopActivity right = Cards.start(shadowOf(screen).getNextStartedActivity());
		// One right answer this week, the one just given.
		assertEquals("本周已成功答对1个", ((TextView) right.findViewById(R.id.answer_question_count)).getText().toString());
		Cards.show(newest, 0);
		assertEquals("正确答案： 熊猫", ((TextView) Views.row(newest, "这是谁").findViewById(R.id.answer_right)).getText().toString());
		// A right answer shows the correct answer on the row and hides the answer field.
		assertEquals(View.GONE, Views.row(newest, "这是谁").findViewById(R.id.guess_submit_layout).getVisibility());

		// the card's answers, newest first
		Cards.show(newest, 0);
		Cards.click(newest, "这是谁", R.id.answer_list);
		Intent answers = shadowOf(screen).getNextStartedActivity();
		// The answer list opens as a StubActivity that holds the fragment class named by the
		// 'fragment' extra.
		assertEquals(GuessCardAnswerListFragment.class, answers.getSerializableExtra("fragment"));
		StubActivity list = Cards.start(answers);
		ListView rows = (ListView) list.findViewById(R.id.answer_list);
		// Both answers given above are listed, 熊猫 first because it is the newer one.
		assertEquals(2, Cards.cards(rows));
		assertEquals("熊猫", ((TextView) rows.getChildAt(0).findViewById(R.id.guess_card_answer_content)).getText().toString());
		assertEquals("猜猜看", ((TextView) rows.getChildAt(0).findViewById(R.id.user_nickname)).getText().toString());
		assertEquals("老虎", ((TextView) rows.getChildAt(1).findViewById(R.id.guess_card_answer_content)).getText().toString());
		// made again, as a turn of the device does, it shows the same card's answers
		ActivityController<?> listController = Cards.controller(list);
		// recreate replaces the activity, so the list is looked up again from controller.get().
		listController.recreate();
		Cards.idle();
		ListView again = (ListView) listController.get().findViewById(R.id.answer_list);
		assertEquals(2, Cards.cards(again));
		assertEquals("熊猫", ((GuessCardAnswer) again.getAdapter().getItem(0)).getContent());

		// the strong users this week
		screen.findViewById(R.id.guess_strong).performClick();
		Cards.idle();
		ListView strong = (ListView) screen.findViewById(R.id.strong_card_list);
		assertEquals(1, strong.getAdapter().getCount());
		assertEquals("猜猜看", ((TextView) strong.getChildAt(0).findViewById(R.id.strong_nick)).getText().toString());
		// Only right answers count toward the ranking, so 老虎 adds nothing to this count of 1.
		assertEquals("1道正确回答", ((TextView) strong.getChildAt(0).findViewById(R.id.strong_answer_count)).getText().toString());

		// the guess screen made again shows the same planet's cards
		ActivityController<?> screenController = Cards.controller(screen);
		screenController.recreate();
		Cards.idle();
		ListView newestAgain = (ListView) screenController.get().findViewById(R.id.new_card_list);
		assertEquals(2, Cards.cards(newestAgain));
		assertEquals("这是谁", ((CardInfo) newestAgain.getAdapter().getItem(0)).getGuessInfo().getGuessQuestion());
	}

	@Test
	public void theAnswerListLoadsEachPageOnceAndARefreshShowsTheFirstPage() throws Exception {
		Cards.load(rule.server, new JSONObject().put("nick", "猜猜看"));
		// Adds 45 answers to card 22062, the card whose answer list is opened below. Each
		// createTime is 1 ms later than the one before, so 答案45 is the newest.
		for (int i = 1; i <= 45; i++) {
			rule.server.store.table("answers").add(new JSONObject().put("id", rule.server.store.newId()).put("houseId", "22062")
					.put("uid", "20002").put("content", "答案" + i).put("status", 0).put("createTime", 1700030000000L + i));
		}
		StubActivity screen = (StubActivity) Cards.open(Cards.planet(9), 9);
		ListView newest = (ListView) screen.findViewById(R.id.new_card_list);
		Cards.show(newest, 0);
		Cards.click(newest, "这是谁", R.id.answer_list);
		StubActivity list = Cards.start(shadowOf(screen).getNextStartedActivity());
		ListView rows = (ListView) list.findViewById(R.id.answer_list);
		// The first page holds 20.
		assertEquals(20, Cards.cards(rows));

		// a touch, a fling and its settling all end at the footer: the second page comes once
		Cards.scrollToEnd(rows, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL,
				AbsListView.OnScrollListener.SCROLL_STATE_FLING, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// Collects the contents in a set: a page loaded twice would leave fewer distinct answers
		// than rows.
		Set<String> shown = new HashSet<String>();
		for (int i = 0; i < Cards.cards(rows); i++) {
			shown.add(((GuessCardAnswer) rows.getAdapter().getItem(i)).getContent());
		}
		// 20 + 20: the three scroll states all ended at the footer, yet only one more page was
		// requested.
		assertEquals(40, Cards.cards(rows));
		assertEquals(40, shown.size());

		// after the third page a pull from the top shows the first page again
		Cards.scrollToEnd(rows);
		// The third page adds the last 5.
		assertEquals(45, Cards.cards(rows));
		// The list goes back to the top, because the handler's checkCanDoRefresh must pass for
		// Cards.pull to start the refresh.
		Cards.show(rows, 0);
		Cards.pull((PtrFrameLayout) list.findViewById(R.id.guess_card_refresh_view));
		// The refresh replaces all 45 rows with the first page only: 答案45 at position 0 down to
		// 答案26 at position 19 (45 - 19 = 26).
		assertEquals(20, Cards.cards(rows));
		assertEquals("答案45", ((GuessCardAnswer) rows.getAdapter().getItem(0)).getContent());
		assertEquals("答案26", ((GuessCardAnswer) rows.getAdapter().getItem(19)).getContent());
	}

	/**
	 * Scrolls the card into view, types the text into its row and clicks send; Cards.click then
	 * waits for the answer's calls to end.
	 */
	private static void answer(ListView list, String text) throws Exception {
		Cards.show(list, 0);
		((EditText) Views.row(list, "这是谁").findViewById(R.id.send_content)).setText(text);
		Cards.click(list, "这是谁", R.id.send);
	}
}
