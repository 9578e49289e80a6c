/*
 * Drives an event's address-book page through Robolectric against the app server that
 * AppServerRule runs, checking both the screens and the server's store tables. The first test has
 * the owner add a card through the search screen, edit it, rebuild the page, and search by name; a
 * second signed-in user then signs up and destroys the page before the reply. The second test
 * feeds a generated JPEG through the camera, picker and crop results into a new card. Robolectric
 * records the activities the app starts but does not run them, so each step builds the next one
 * with Events.next and hands its result back with receiveResult to the intent peeked before it.
 */
package com.solralix.events;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.solralix.X1038.R;
import com.solralix.entity.DomainInfo;
import com.solralix.entity.MailCard;
import com.solralix.fragment.MailListFragment;
import com.solralix.publish.MediaStoreProvider;
import com.solralix.seoul.ActionCardActivity;
import com.solralix.seoul.ClipPictureActivity;
import com.solralix.seoul.MailAddActivity;
import com.solralix.seoul.MailSearchActivity;
import com.solralix.seoul.StubActivity;
import com.solralix.test.AppServerRule;
import com.solralix.test.Session;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import appserver.Data;

@RunWith(RobolectricTestRunner.class)
public class CardsTest {

	/**
	 * JUnit creates this field anew for each test instance, so each test gets its own rule and
	 * server.
	 */
	@Rule
	public AppServerRule serverRule = new AppServerRule();

	@Test
	public void theOwnerAddsEditsAndFindsCards() throws Exception {
		JSONObject owner = serverRule.server.store.addUser(new JSONObject().put("nick", "星主"));
		// The start and end are 0 and Events.DAY in milliseconds; these tests look at the event's
		// cards, not its dates.
		JSONObject event = Events.event(serverRule.server, owner, "春季发布会", "北京", 0, Events.DAY);
		Session.signInAs(owner);
		// The field is static and outlives any one page, so it is set before the page is built;
		// the visitor part sets the other value before its own page.
		ActionCardActivity.addressBookStauts = ActionCardActivity.ADDRESS_PASS;
		// The controller is kept rather than just the activity, so the page can later be rebuilt
		// with recreate.
		ActivityController<StubActivity> controller = Events.pageController(MailListFragment.class, bundleOf(event));
		StubActivity page = controller.get();
		MailListFragment book = (MailListFragment) page.getSupportFragmentManager().getFragments().get(0);
		ListView list = page.findViewById(R.id.lv_mail_list);
		// The empty view shows only once the first load has answered with no cards, so later
		// counts start from zero.
		Events.await("the empty address book", () -> page.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);

		// add: from the search screen's "new card"
		page.findViewById(R.id.tv_add_mail).performClick();
		// The tv_add_mail click opens a dialog, and its layout_add_mail row starts the search
		// screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.layout_add_mail).performClick();
		// Peeked first because Events.next takes the intent off the queue; the peeked copy is what
		// receiveResult needs later to route the answer back.
		Intent searchRequest = shadowOf(page).peekNextStartedActivity();
		MailSearchActivity search = Events.next(page, MailSearchActivity.class);
		search.findViewById(R.id.tv_new_card).performClick();
		Intent addRequest = shadowOf(search).peekNextStartedActivity();
		MailAddActivity add = Events.next(search, MailAddActivity.class);
		type(add, R.id.et_nick, "张伟");
		type(add, R.id.et_mobile, "13800000003");
		type(add, R.id.et_company, "某某科技");
		add.findViewById(R.id.title_other).performClick();
		// Saving waits on the server, and the form finishes only after the reply, so its result
		// code and intent are read only after that.
		Events.await("the card added", add::isFinishing);
		// Results go back in the reverse order the screens opened: the form answers the search
		// screen, then the search screen answers the page.
		shadowOf(search).receiveResult(addRequest, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		shadowOf(page).receiveResult(searchRequest, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		assertEquals(1, list.getAdapter().getCount());
		JSONObject card = Data.find(serverRule.server.store.table("mailcards"), "name", "张伟");
		assertEquals("某某科技", card.getString("company"));
		// Adding the card also writes a guests row whose cardId is the new card's id.
		assertEquals(card.getString("id"), serverRule.server.store.table("guests").get(0).getString("cardId"));

		// edit: the company
		View row = list.getAdapter().getView(0, null, list);
		// With a null convertView, getView inflates a fresh row; its tv_desc shows the mobile
		// number.
		assertEquals("13800000003", ((TextView) row.findViewById(R.id.tv_desc)).getText().toString());
		row.findViewById(R.id.iv_edit_card).performClick();
		Intent editRequest = shadowOf(page).peekNextStartedActivity();
		MailAddActivity edit = Events.next(page, MailAddActivity.class);
		assertEquals("张伟", ((EditText) edit.findViewById(R.id.et_nick)).getText().toString());
		type(edit, R.id.et_company, "另一家公司");
		edit.findViewById(R.id.title_other).performClick();
		Events.await("the card saved", edit::isFinishing);
		shadowOf(page).receiveResult(editRequest, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		// The card row was read before the edit and is not fetched again, so this passes only when
		// the server changes that same row object.
		assertEquals("另一家公司", card.getString("company"));
		// Adapter items are MailInfo objects that wrap the MailCard the row shows.
		assertEquals("另一家公司", ((MailCard) ((com.solralix.entity.MailInfo) list.getAdapter().getItem(0)).getMailCard()).getCompany());

		// made again, as a turn of the device does, the owner still sees the event's card and may edit it
		controller.recreate();
		// recreate replaces the activity, so views are looked up again on the new instance; the
		// old ones belong to the destroyed page.
		ListView again = controller.get().findViewById(R.id.lv_mail_list);
		View empty = controller.get().findViewById(R.id.empty_view);
		// Waiting for either outcome lets a wrongly empty list fail on the count below rather than
		// time out here.
		Events.await("the address book again", () -> again.getAdapter().getCount() > 0 || empty.getVisibility() == View.VISIBLE);
		assertEquals(1, again.getAdapter().getCount());
		assertEquals(View.VISIBLE, again.getAdapter().getView(0, null, again).findViewById(R.id.iv_edit_card).getVisibility());

		// search: by part of the name
		MailSearchActivity find = org.robolectric.Robolectric.buildActivity(MailSearchActivity.class,
				new Intent().putExtra("homeland_id", event.getString("id"))).setup().get();
		// Setting the text alone starts the search; nothing is clicked, and the result arrives
		// asynchronously.
		type(find, R.id.ev_search_content, "张");
		ListView found = find.findViewById(R.id.lv_search_result);
		Events.await("the card found", () -> found.getAdapter().getCount() == 1);
		assertEquals("另一家公司", ((TextView) found.getAdapter().getView(0, null, found).findViewById(R.id.tv_company)).getText().toString());
		type(find, R.id.ev_search_content, "李");
		// A character that is in no card's name empties the result list.
		Events.await("nothing found", () -> found.getAdapter().getCount() == 0);

		// a visitor without a card of his own signs up and leaves before the answer
		Session.signIn(serverRule.server, new JSONObject().put("nick", "访客"));
		// The visitor's page is built after this value is set, as the owner's was after the other
		// one.
		ActionCardActivity.addressBookStauts = ActionCardActivity.ADDRESS_UNPASS;
		ActivityController<StubActivity> visit = Events.pageController(MailListFragment.class, bundleOf(event));
		ListView visited = visit.get().findViewById(R.id.lv_mail_list);
		Events.await("the card for the visitor", () -> visited.getAdapter().getCount() == 1);
		visited.getAdapter().getView(0, null, visited).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.sign_up).performClick();
		// The page is paused, stopped and destroyed while the sign-up request is still out.
		visit.pause().stop().destroy();
		// Waits until AjaxCallback has no request pending, so the sign-up reply has arrived after
		// its page was gone.
		Events.await("the answer", () -> AjaxCallback.pendingCount() == 0);
		// The guests table still holds just the one row that was written when the card was added.
		assertEquals(1, serverRule.server.store.table("guests").size());
	}

	/** The photo goes to the recognition service stand-in; its vCard is read by the project's parser. */
	@Test
	public void aCardPhotoIsReadAsAVCardIntoANewCard() throws Exception {
		JSONObject owner = serverRule.server.store.addUser(new JSONObject().put("nick", "星主"));
		JSONObject event = Events.event(serverRule.server, owner, "春季发布会", "北京", 0, Events.DAY);
		Session.signInAs(owner);
		StubActivity page = Events.page(MailListFragment.class, bundleOf(event));
		MailListFragment book = (MailListFragment) page.getSupportFragmentManager().getFragments().get(0);
		ListView list = page.findViewById(R.id.lv_mail_list);
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "card.jpg");
		FileOutputStream out = new FileOutputStream(photo);
		// A 64×40 bitmap is written as a JPEG at quality 90, giving the flow a readable picture
		// file.
		Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();

		// a photo taken with the camera is filed in the media store and goes to the crop screen
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		page.findViewById(R.id.tv_add_mail).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_scan_card).performClick();
		// Menu item 1 starts an activity whose intent carries MediaStore.EXTRA_OUTPUT, the place
		// the picture is expected.
		book.onContextItemSelected(new RoboMenuItem(1));
		Intent camera = shadowOf(page).getNextStartedActivity();
		Uri taken = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The photo is copied to that output path, so a file exists there when the OK result
		// arrives.
		Files.copy(photo.toPath(), new File(taken.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		// The result carries no data intent; the picture is known only from the output Uri given
		// before.
		shadowOf(page).receiveResult(camera, Activity.RESULT_OK, null);
		// After the camera result, the crop screen is started with pic_uri set to the output path.
		// The get call also takes that intent off the queue.
		assertEquals(taken.getPath(), shadowOf(page).getNextStartedActivity().getStringExtra("pic_uri"));

		page.findViewById(R.id.tv_add_mail).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_scan_card).performClick();
		// Menu item 2 starts an activity that is answered below with the photo's file Uri as its
		// data.
		book.onContextItemSelected(new RoboMenuItem(2));
		shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		Intent clip = shadowOf(page).getNextStartedActivity();
		// A picture chosen this way also goes to ClipPictureActivity.
		assertEquals(ClipPictureActivity.class.getName(), clip.getComponent().getClassName());
		// the crop screen answers the picture it cut
		shadowOf(page).receiveResult(clip, Activity.RESULT_OK, new Intent().putExtra("path", photo.getPath()));
		// Reading the cut picture is asynchronous; the add form is started only when it answers.
		Events.await("the card read", () -> shadowOf(page).peekNextStartedActivity() != null);
		Intent addRequest = shadowOf(page).peekNextStartedActivity();
		MailAddActivity add = Events.next(page, MailAddActivity.class);
		// the recognition stand-in cannot read the picture: its vCard carries a note only, so the
		// card comes in empty and the owner types it
		assertEquals("", ((EditText) add.findViewById(R.id.et_nick)).getText().toString());
		type(add, R.id.et_nick, "赵六");
		type(add, R.id.et_mobile, "13800000006");
		add.findViewById(R.id.title_other).performClick();
		Events.await("the card added", add::isFinishing);
		shadowOf(page).receiveResult(addRequest, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		// The address book reloads after the result comes back, so the count is awaited.
		Events.await("the card in the address book", () -> list.getAdapter().getCount() == 1);
		assertEquals(1, serverRule.server.store.table("guests").size());
	}

	/**
	 * Sets the text directly, with no key events; the screens see it as a text change.
	 */
	private static void type(Activity activity, int field, String text) {
		((EditText) activity.findViewById(field)).setText(text);
	}

	/**
	 * Builds the fragment's argument from the API's see-homeland view of the event, so
	 * MailListFragment reads the fields in the form the API returns them.
	 */
	static Bundle bundleOf(JSONObject event) throws Exception {
		DomainInfo info = new DomainInfo();
		// The user object given to Events.call has an empty id and token. attachment.data is the
		// object that fillThis reads.
		info.fillThis(Events.call("/m0/homeland/see-homeland", new JSONObject().put("id", "").put("token", ""),
				"homelandid", event.getString("id")).getJSONObject("attachment").getJSONObject("data"));
		Bundle bundle = new Bundle();
		// Stored under ARG_HOMELAND_DOMAIN, the key MailListFragment takes its event from.
		bundle.putSerializable(MailListFragment.ARG_HOMELAND_DOMAIN, info);
		return bundle;
	}
}
