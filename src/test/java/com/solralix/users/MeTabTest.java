/*
 * Checks the Me tab for a signed-in user. It hosts MineInfoFragment in a StubActivity and waits
 * until the profile from the test server fills the header. It then taps each row and reads the
 * intent that row started. A row opens either PurseActivity or a StubActivity page, whose fragment
 * class is in its "fragment" extra and whose arguments are in its "bundle" extra. setUp loads the
 * people data into a fresh server, and tearDown waits for outstanding calls.
 */
package com.solralix.users;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.solralix.X1038.R;
import com.solralix.fragment.AboutFragment;
import com.solralix.fragment.MineBlackListFragment;
import com.solralix.fragment.MineFoundDomainFragment;
import com.solralix.fragment.MineInfoFragment;
import com.solralix.fragment.MineLikeFragment;
import com.solralix.fragment.MineSettingFragment;
import com.solralix.fragment.MyDomainFragment;
import com.solralix.local.Constants;
import com.solralix.seoul.PurseActivity;
import com.solralix.seoul.StubActivity;
import com.solralix.test.AppServerRule;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Me tab: the signed-in user's summary and the rows, each opening its screen. */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {

	@Rule
	public AppServerRule rule = new AppServerRule();

	@Before
	public void setUp() throws Exception {
		// settle runs before people so that the application's start-up calls have ended and the
		// user is reset to logged out before the data is loaded.
		Users.settle();
		Users.people(rule.server);
	}

	@After
	public void tearDown() throws Exception {
		// Waiting for pending calls here stops a late response from reaching a looper that has
		// already gone after the test ends.
		Users.drain();
	}

	private static String text(StubActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void summaryAndRowsOpenTheirScreens() throws Exception {
		Users.signIn(rule.server, "20001");
		StubActivity me = Users.stub(MineInfoFragment.class, new Bundle());
		// The nick appears only once the profile request returns, so the test waits for it before
		// reading the other header fields directly.
		Users.until(() -> "小明".equals(text(me, R.id.nick)));
		assertEquals("今天也要加油", text(me, R.id.user_sign));
		assertEquals("帖子 1", text(me, R.id.content_count));
		assertEquals("星球 1", text(me, R.id.domain_count));
		assertEquals("退出登录", text(me, R.id.mine_login));

		// Each click starts one activity, and Users.next takes it off the shadow's queue of
		// started activities, so every later next sees only the intent from the click just made.
		me.findViewById(R.id.head_nick_layout).performClick();
		assertEquals(MineSettingFragment.class, Users.page(Users.next(me, StubActivity.class)));
		me.findViewById(R.id.user_sign).performClick();
		assertEquals(MineSettingFragment.class, Users.page(Users.next(me, StubActivity.class)));
		me.findViewById(R.id.my_package).performClick();
		Users.next(me, PurseActivity.class);

		me.findViewById(R.id.my_publish_card).performClick();
		Intent mine = Users.next(me, StubActivity.class);
		assertEquals(MineLikeFragment.class, Users.page(mine));
		// The publish row and the like row open the same fragment class, and only the request URL
		// and title in the bundle tell them apart.
		assertEquals(Constants.MINE_CARD_LIST_NEW, mine.getBundleExtra("bundle").getString(MineLikeFragment.REQUEST_URL));
		assertEquals("我发布的", mine.getBundleExtra("bundle").getString(MineLikeFragment.TITLE));
		me.findViewById(R.id.mine_like).performClick();
		Intent liked = Users.next(me, StubActivity.class);
		assertEquals(Constants.MINE_LIKE, liked.getBundleExtra("bundle").getString(MineLikeFragment.REQUEST_URL));
		assertEquals("我赞过的", liked.getBundleExtra("bundle").getString(MineLikeFragment.TITLE));

		me.findViewById(R.id.my_attention_domain).performClick();
		assertEquals(MyDomainFragment.class, Users.page(Users.next(me, StubActivity.class)));
		me.findViewById(R.id.mine_set).performClick();
		Intent created = Users.next(me, StubActivity.class);
		assertEquals(MineFoundDomainFragment.class, Users.page(created));
		// The default of -1 makes a missing "type_key" fail instead of passing as 0. The created
		// row passes 0 and the invited row passes 1.
		assertEquals(0, created.getBundleExtra("bundle").getInt("type_key", -1));
		me.findViewById(R.id.mine_invited_set).performClick();
		assertEquals(1, Users.next(me, StubActivity.class).getBundleExtra("bundle").getInt("type_key", -1));
		me.findViewById(R.id.mine_black_list).performClick();
		assertEquals(MineBlackListFragment.class, Users.page(Users.next(me, StubActivity.class)));
		me.findViewById(R.id.mine_about).performClick();
		assertEquals(AboutFragment.class, Users.page(Users.next(me, StubActivity.class)));
	}
}
