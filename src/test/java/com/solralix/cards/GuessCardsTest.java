package com.solralix.cards;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solralix.entity.CardInfo;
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
		// Views.row finds only laid-out rows, so the list scrolls there first.
		Cards.show(newest, 0);
		// The right answer, 熊猫, has two characters.
		assertEquals("2个字", ((TextView) Views.row(newest, "这是谁").findViewById(R.id.words_length)).getText().toString());

		// a wrong answer
		answer(newest, "老虎");
		// The result shows in its own popup screen.
		PopActivity wrong = Cards.start(shadowOf(screen).getNextStartedActivity());
		assertEquals(View.VISIBLE, wrong.findViewById(R.id.answer_again).getVisibility());
		// Re-lays the list after the answer's refresh, so the row read is current.
		Cards.show(newest, 0);
		assertEquals(View.VISIBLE, Views.row(newest, "这是谁").findViewById(R.id.guess_submit_layout).getVisibility());

		// the right one
		answer(newest, "熊猫");
		PopActivity right = Cards.start(shadowOf(screen).getNextStartedActivity());
		assertEquals("本周已成功答对1个", ((TextView) right.findViewById(R.id.answer_question_count)).getText().toString());
		Cards.show(newest, 0);
		assertEquals("正确答案： 熊猫", ((TextView) Views.row(newest, "这是谁").findViewById(R.id.answer_right)).getText().toString());
		// Once answered right, the card takes no more answers.
		assertEquals(View.GONE, Views.row(newest, "这是谁").findViewById(R.id.guess_submit_layout).getVisibility());

		// the card's answers, newest first
		Cards.show(newest, 0);
		Cards.click(newest, "这是谁", R.id.answer_list);
		Intent answers = shadowOf(screen).getNextStartedActivity();
		// StubActivity hosts whatever fragment class the "fragment" extra names.
		assertEquals(GuessCardAnswerListFragment.class, answers.getSerializableExtra("fragment"));
		StubActivity list = Cards.start(answers);
		ListView rows = (ListView) list.findViewById(R.id.answer_list);
		// The wrong answer is kept too.
		assertEquals(2, Cards.cards(rows));
		// Newest first: 熊猫 was sent last.
		assertEquals("熊猫", ((TextView) rows.getChildAt(0).findViewById(R.id.guess_card_answer_content)).getText().toString());
		assertEquals("猜猜看", ((TextView) rows.getChildAt(0).findViewById(R.id.user_nickname)).getText().toString());
		assertEquals("老虎", ((TextView) rows.getChildAt(1).findViewById(R.id.guess_card_answer_content)).getText().toString());

		// the strong users this week
		screen.findViewById(R.id.guess_strong).performClick();
		Cards.idle();
		ListView strong = (ListView) screen.findViewById(R.id.strong_card_list);
		assertEquals(1, strong.getAdapter().getCount());
		assertEquals("猜猜看", ((TextView) strong.getChildAt(0).findViewById(R.id.strong_nick)).getText().toString());
		// Only the right answer counts: 1, not 2.
		assertEquals("1道正确回答", ((TextView) strong.getChildAt(0).findViewById(R.id.strong_answer_count)).getText().toString());
	}

	/**
	 * The text is set on the laid-out row's field, which is why the row is shown first.
	 */
	private static void answer(ListView list, String text) throws Exception {
		Cards.show(list, 0);
		((EditText) Views.row(list, "这是谁").findViewById(R.id.send_content)).setText(text);
		Cards.click(list, "这是谁", R.id.send);
	}
}
