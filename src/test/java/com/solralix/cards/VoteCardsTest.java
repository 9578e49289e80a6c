/*
 * Checks that voting on the vote planet (type 6) is stored on the test server and changes the
 * counts shown. After Cards.load, a vote by another user is added straight into the "votes" table,
 * so one option already has a vote. Then one picture vote and one text vote are cast through row
 * clicks. The counts and percentages each row shows are read back, and the stored vote is checked
 * through Data.
 */
package com.solralix.cards;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.solralix.seoul.R;
import com.solralix.seoul.StubActivity;
import com.solralix.test.AppServerRule;
import com.solralix.test.Views;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import appserver.Data;

@RunWith(RobolectricTestRunner.class)
public class VoteCardsTest {

	@Rule
	public AppServerRule rule = new AppServerRule();

	@Test
	public void votingOnATextAndAPictureVoteChangesTheCounts() throws Exception {
		JSONObject me = Cards.load(rule.server, new JSONObject().put("nick", "选民"));
		// someone voted before: 面 has one vote
		rule.server.store.table("votes").add(new JSONObject().put("uid", "20001").put("houseId", vote("吃什么")).put("optionId", "23001"));
		StubActivity screen = (StubActivity) Cards.open(Cards.planet(6), 6);
		ListView list = (ListView) screen.findViewById(R.id.vote_list);
		assertEquals(2, Cards.cards(list));

		// picture vote: the left picture
		Cards.click(list, "哪张好看", R.id.pic_left_vote);
		View pk = Views.row(list, "哪张好看");
		assertEquals("100%", ((TextView) pk.findViewById(R.id.left_progress_wheel)).getText().toString());
		assertEquals("0%", ((TextView) pk.findViewById(R.id.right_progress_wheel)).getText().toString());
		assertEquals("1票", ((TextView) pk.findViewById(R.id.left_vote_num)).getText().toString());

		// text vote: 饭
		Cards.show(list, 2);
		ViewGroup choices = (ViewGroup) Views.row(list, "吃什么").findViewById(R.id.vote_choice_layout);
		assertEquals(3, choices.getChildCount());
		// Child 1 is the second choice, 饭.
		choices.getChildAt(1).performClick();
		Cards.idle();
		// Fetched again after the answer, because the list may have redrawn the row.
		choices = (ViewGroup) Views.row(list, "吃什么").findViewById(R.id.vote_choice_layout);
		assertEquals("面（1票）", text(choices.getChildAt(0), R.id.vote_text));
		// Two votes in all, one each: 1 of 2 is 50%, and the third choice's 0 votes give 0%.
		assertEquals("50%", text(choices.getChildAt(0), R.id.vote_degree));
		assertEquals("饭（1票）", text(choices.getChildAt(1), R.id.vote_text));
		assertEquals("50%", text(choices.getChildAt(1), R.id.vote_degree));
		assertEquals("0%", text(choices.getChildAt(2), R.id.vote_degree));
		// Among this card's votes, the current user's vote names option "23002", the second
		// choice.
		assertEquals("23002", Data.find(Data.list(rule.server.store.table("votes"), "houseId", vote("吃什么")), "uid", me.getString("id")).getString("optionId"));
	}

	private String vote(String title) {
		return Data.find(new Data(rule.server).cards(), "title", title).optString("id");
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
