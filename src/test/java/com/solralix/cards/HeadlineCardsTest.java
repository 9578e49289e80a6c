/*
 * Tests the headline feed. A variant picked on the variant screen makes the launcher open a main
 * screen whose first tab is TopCardFragment, which lists the newest headline first, each with its
 * planet. From there the banner opens one card on its own screen, which is then recreated as a
 * turn of the device would. A shared card opens in SimpleCardActivity, which links to the planet's
 * CardActivity. Constants.PID is static and is changed by the pick, so the @After puts it back for
 * the tests that follow.
 */
package com.solralix.cards;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.solralix.entity.CardInfo;
import com.solralix.fragment.AloneCardFragment;
import com.solralix.fragment.TopCardFragment;
import com.solralix.local.Constants;
import com.solralix.local.WritePidConfig;
import com.solralix.seoul.CardActivity;
import com.solralix.seoul.ConfigActivity;
import com.solralix.seoul.ExpandMainActivity;
import com.solralix.seoul.LaunchActivity;
import com.solralix.seoul.R;
import com.solralix.seoul.SimpleCardActivity;
import com.solralix.seoul.SolralixSeoulApplication;
import com.solralix.seoul.StubActivity;
import com.solralix.test.AppServerRule;
import com.solralix.test.Views;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HeadlineCardsTest {

	@Rule
	public AppServerRule rule = new AppServerRule();

	@After
	public void appVariant() {
		Constants.PID = WritePidConfig.WRITE_PID;
	}

	@Test
	public void headlinesOneCardAloneAndASharedCard() throws Exception {
		Cards.load(rule.server, new JSONObject().put("nick", "头条迷"));
		// the variant whose first tab is the headline feed, picked on the variant screen
		Cards.pick(Robolectric.buildActivity(ConfigActivity.class).setup().get(), "1022");
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class, launcher).setup().get();
		// Runs the main looper's tasks that fall due within 3 s, after which the launch screen has
		// asked for the main screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		ExpandMainActivity main = Cards.start(shadowOf(launch).getNextStartedActivity());
		TopCardFragment headlines = (TopCardFragment) SolralixSeoulApplication.tabs.get(0).getFragment();
		ListView list = (ListView) headlines.getView().findViewById(R.id.domain_list);
		// The feed's request answers after the screen starts, so the test waits until both cards
		// are there.
		Cards.until(() -> Cards.cards(list) == 2);
		// last made headline first, each with its planet
		assertEquals("海边", card(list, 1).getContent());
		assertEquals("文字21", card(list, 2).getContent());
		// Each headline row names the planet it comes from.
		assertEquals("来自视频星球", ((TextView) Views.row(list, "海边").findViewById(R.id.top_domain_name)).getText().toString());

		// the top feed's banner names one card of the text planet
		ViewPager banner = (ViewPager) headlines.getView().findViewById(R.id.find_pager);
		assertEquals(1, banner.getAdapter().getCount());
		// getChildAt(0) is the laid-out banner page; its click asks to start a StubActivity that
		// holds AloneCardFragment.
		banner.getChildAt(0).performClick();
		Intent alone = shadowOf(main).getNextStartedActivity();
		assertEquals(AloneCardFragment.class, alone.getSerializableExtra("fragment"));
		StubActivity one = Cards.start(alone);
		ListView only = (ListView) one.findViewById(R.id.card_list);
		assertEquals(1, only.getAdapter().getCount());
		assertEquals("文字1", ((CardInfo) only.getAdapter().getItem(0)).getContent());
		assertEquals("文字星球", ((TextView) one.findViewById(R.id.title_title)).getText().toString());
		// made again, as a turn of the device does, it shows the same card
		ActivityController<?> oneController = Cards.controller(one);
		// recreate replaces the activity, so the card and the title are read again from
		// controller.get().
		oneController.recreate();
		Cards.idle();
		ListView onlyAgain = (ListView) oneController.get().findViewById(R.id.card_list);
		assertEquals(1, onlyAgain.getAdapter().getCount());
		assertEquals("文字1", ((CardInfo) onlyAgain.getAdapter().getItem(0)).getContent());
		assertEquals("文字星球", ((TextView) oneController.get().findViewById(R.id.title_title)).getText().toString());

		// a card shared into a chat opens on its own, and leads to its planet
		Intent shared = new Intent(main, SimpleCardActivity.class).putExtra(SimpleCardActivity.CARD_INFO_KEY, card(list, 2));
		SimpleCardActivity simple = Cards.start(shared);
		assertEquals("文字星球", ((TextView) simple.findViewById(R.id.title_title)).getText().toString());
		assertEquals("文字21", ((CardInfo) ((ListView) simple.findViewById(R.id.activity_simple_card_list)).getAdapter().getItem(0)).getContent());
		simple.findViewById(R.id.activity_simple_card_look_for_all).performClick();
		// activity_simple_card_look_for_all only asks to start CardActivity, so the test checks
		// that intent's target.
		assertEquals(CardActivity.class.getName(), shadowOf(simple).getNextStartedActivity().getComponent().getClassName());
	}

	private static CardInfo card(ListView list, int position) {
		return (CardInfo) list.getAdapter().getItem(position);
	}
}
