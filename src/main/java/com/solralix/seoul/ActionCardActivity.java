/*
 * Shows one planet as four swipeable pages under four tab headers: news, schedule, message board
 * and members. Each header click hides every underline TextView, shows its own and moves the
 * ViewPager to its page. The static addressBookStauts is shared by the activity and its adapter.
 * onCreate resets it, the guest-permission request replaces it with the server's code, and on
 * ADDRESS_PASS the adapter is told to rebuild so that page 2 turns from an enrol web page into the
 * group chat. For the planet's master, page 2 is the chat from the start.
 */
package com.solralix.seoul;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.solralix.entity.DomainInfo;
import com.solralix.fragment.CommonWebFragment;
import com.solralix.fragment.DynamicFragment;
import com.solralix.fragment.MailListFragment;
import com.solralix.fragment.MainActionFragment;
import com.solralix.fragment.ScheduleFragment;
import com.solralix.utils.DomainUtils;
import com.solralix.utils.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 *
 * 部落（星球日程表，留言板，通讯录, 评论）
 *
 */

public class ActionCardActivity extends StatisticsBaseFragmentActivity {
	
	public interface ChildEventUpdateListener {
		public void onPostPerimissionStauteChange(int perimission);
		
	}
	/**
	 * Static, so its value outlives each activity instance; the adapter reads it when it builds
	 * page 2, and the callback stores the server's "attachment" code in it to compare with the
	 * three constants below.
	 */
	public static int addressBookStauts = 20;
	public static final int ADDRESS_PASSING = 0;
	public static final int ADDRESS_PASS = 10;
	public static final int ADDRESS_UNPASS = 20;

	/**
	 * 动态
	 */
	private View mDynamicView;
	/**
	 * 留言板
	 */
	private View mMessageView;
	/**
	 * 成员
	 */
	private View mAddressBookView;
	/**
	 * 日程
	 */
	private View mScheduleView;
	/***
	 * 动态点击后，下面显示的
	 */
	private TextView mDynamicText;
	/***
	 * 留言板点击后，下面显示的
	 */
	private TextView mMessageText;
	/***
	 * 成员点击后，下面显示的
	 */
	private TextView mAddressBookText;
	/***
	 * 日程点击后，下面显示的
	 */
	private TextView mScheduleText;

	private ViewPager mViewPager;
	private ActionViewPagerAdapter mAdaper;

	private AQuery mAQuery;
	/**
	 * Sent as homelandId; stays 0 when no "domain" extra was passed.
	 */
	private int homeLandId;
	private DomainInfo mDomainInfo = new DomainInfo();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this comes before
		// setContentView.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_action_card);
		mAQuery = new AQuery(this);
		mDomainInfo = (DomainInfo) getIntent().getSerializableExtra("domain");
		if (mDomainInfo != null) {
			homeLandId = mDomainInfo.getId();
		}
		// Reset on each launch because the static field could still hold the status from a
		// previous planet's screen.
		addressBookStauts = ADDRESS_UNPASS;
		init();
		setListener();
		// Runs after the adapter is set, so page 2 is first built with ADDRESS_UNPASS
		// and is only rebuilt when the answer is ADDRESS_PASS.
		getGuestPermission();
	}

	private void init() {

		mDynamicView = mAQuery.findView(R.id.action_card_dynamic);
		mMessageView = mAQuery.findView(R.id.action_card_tribe);
		mAddressBookView = mAQuery.findView(R.id.action_card_address_book);
		mScheduleView = mAQuery.findView(R.id.action_card_schedule);

		mDynamicText = (TextView) mAQuery.findView(R.id.action_card_dynamic_bottom);
		mMessageText = (TextView) mAQuery.findView(R.id.action_card_tribe_bottom);
		mAddressBookText = (TextView) mAQuery.findView(R.id.action_card_address_book_bottom);
		mScheduleText = (TextView) mAQuery.findView(R.id.action_card_schedule_bottom);

		mViewPager = (ViewPager) mAQuery.findView(R.id.action_card_viewpager);
		FragmentManager fragmentManager = getSupportFragmentManager();
		mAdaper = new ActionViewPagerAdapter(fragmentManager);
		mViewPager.setAdapter(mAdaper);

		mAQuery.id(R.id.title_title).text(mDomainInfo.getName());
		mAQuery.id(R.id.title_back).getImageView().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ActionCardActivity.this.finish();
			}
		});

		mAQuery.id(R.id.title_back).getImageView().setImageResource(R.mipmap.arrow_back);
		TextView editPlanet = mAQuery.id(R.id.title_other).getTextView();
		
		Drawable rightIcon = SolralixSeoulApplication.resources.getDrawable(R.mipmap.set_img);
		// setCompoundDrawables draws the icon within its bounds, so they are set to its minimum
		// size first; with empty bounds the icon would have no size.
		rightIcon.setBounds(0, 0, rightIcon.getMinimumWidth(), rightIcon.getMinimumHeight());
		editPlanet.setCompoundDrawables(null, null, rightIcon, null);
		
		editPlanet.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				//星球编辑
				Intent i = new Intent(ActionCardActivity.this, PlanetInfoEditActivity.class);
				i.putExtra("entity", mDomainInfo);
				startActivity(i);
			}
		});
	}

	/**
	 * Called first by every tab click, so that only the clicked tab's underline stays visible.
	 */
	private void allBottomGone() {
		mDynamicText.setVisibility(View.GONE);
		mMessageText.setVisibility(View.GONE);
		mAddressBookText.setVisibility(View.GONE);
		mScheduleText.setVisibility(View.GONE);
	}

	private void setListener() {

		// Header to page order: news 0, schedule 1, message board 2, members 3, matching the
		// adapter's switch.
		mDynamicView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				allBottomGone();
				mDynamicText.setVisibility(View.VISIBLE);
				mViewPager.setCurrentItem(0);
			}
		});

		mScheduleView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				allBottomGone();
				mScheduleText.setVisibility(View.VISIBLE);
				mViewPager.setCurrentItem(1);

			}
		});
		mMessageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				allBottomGone();
				mMessageText.setVisibility(View.VISIBLE);
				mViewPager.setCurrentItem(2);
			}
		});
		mAddressBookView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				allBottomGone();
				mAddressBookText.setVisibility(View.VISIBLE);
				mViewPager.setCurrentItem(3);
			}
		});
	}

	/**
	 * 获取用户权限
	 */
	private void getGuestPermission() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("homelandId", String.valueOf(homeLandId));
		params.put("uid", SolralixSeoulApplication.userInfo.getUid());
		params.put("token", SolralixSeoulApplication.userInfo.getToken());

		String url = HttpUtil.buildURL(params, "https://api.apphost.example/m11/schedule/v/guest-permission.json");
		AQuery mAquery = new AQuery(this);
		mAquery.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {
				super.callback(url, object, status);

				// A null response, as on a failed request, is ignored without a toast; any status
				// other than 200 shows the toast and leaves the stored status unchanged.
				if (object != null) {
					if (object.optInt("status") == 200) {
						// Example: attachment 10 sets ADDRESS_PASS and page 2 is rebuilt as the
						// chat; 0 (ADDRESS_PASSING) is stored, but the page 2 already built stays
						// the one chosen for ADDRESS_UNPASS.
						addressBookStauts = (object.optInt("attachment"));
						// once membership is granted, rebuild the pages so the chat tab replaces the apply page
						if (addressBookStauts == ADDRESS_PASS && mAdaper !=null) {
							mAdaper.notifyDataSetChanged();
						}
					}else {
						Toast.makeText(SolralixSeoulApplication.app, "获取用户权限失败", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	/**
	 * Builds the four pages on demand; FragmentPagerAdapter keeps each created fragment in the
	 * FragmentManager under a tag made from getItemId and reuses it instead of calling getItem
	 * again.
	 */
	class ActionViewPagerAdapter extends FragmentPagerAdapter {
		FragmentManager fragmentManager;

		public ActionViewPagerAdapter(FragmentManager fm) {
			super(fm);
			this.fragmentManager = fm;

		}

		@Override
		public Fragment getItem(int position) {

			Fragment fragment = null;
			Bundle bundle = new Bundle();
			switch (position) {
			case 0:
				bundle.putSerializable("domain", mDomainInfo);
				fragment = new DynamicFragment(bundle);
				break;
			case 1:
				bundle.putSerializable("schedule_domaininfo", mDomainInfo);
				fragment = new ScheduleFragment(bundle);
				break;
			case 2:
				// The planet's master gets the chat whatever the status, by comparing the master's
				// uid with the signed-in user's uid.
				if (addressBookStauts == ADDRESS_PASS 
						|| mDomainInfo.getDomainMaster().getUid().equals(SolralixSeoulApplication.userInfo.getUid())) {
					fragment = SolralixSeoulApplication.mIMKit.getTribeChattingFragment(mDomainInfo.getDomainChatGroup());
				}else {
					// The non-member page is an embedded web page marked with key_apply 1 and
					// shown without its own title bar. ADDRESS_UNPASS gets one enrol page, and any
					// other status, such as ADDRESS_PASSING, gets the other.
					bundle.putInt("key_apply", 1);
					String url = "";
					if (addressBookStauts == ADDRESS_UNPASS) {
						url = HttpUtil.buildURL(new HashMap<String, String>(), "http://api.apphost.example/m0/enroll/to-enroll-pageV2.html");
						bundle.putString("url", url);
					}else {
						url = HttpUtil.buildURL(new HashMap<String, String>(), "http://api.apphost.example/m0/enroll/to-enroll-pageV3.html");
						bundle.putString("url", url);
					}
					bundle.putString("key_title", mDomainInfo.getName());
					bundle.putSerializable(DomainUtils.DOMAIN_INFO, mDomainInfo);
					bundle.putBoolean("key_show_title",false);
					fragment = new CommonWebFragment(bundle);
				}
				break;
			case 3:
				bundle.putSerializable("homeland_domain", mDomainInfo);
				fragment = new MailListFragment(bundle);
				break;

			// Positions outside 0 to 3 return null; getCount keeps the pager from asking for them.
			default:
				break;
			}

			return fragment;
		}

		@Override
		public int getItemPosition(Object object) {
			// Once membership is granted the enrol page is dropped on notifyDataSetChanged and page
			// 2 is built again, as the chat; the rest keep their current position.
			if (object instanceof CommonWebFragment && addressBookStauts == ADDRESS_PASS) {
				// POSITION_NONE makes the pager remove this fragment and instantiate position 2
				// again; every other fragment keeps its place through super, which returns
				// POSITION_UNCHANGED.
				return POSITION_NONE;
			}
			return super.getItemPosition(object);
		}

		/**
		 * Example: with ADDRESS_PASS, position 2 gets id 4, the value of getCount, which lies
		 * outside the ids 0 to 3 used by the other pages.
		 */
		@Override
		public long getItemId(int position) {
			// The chat page has an id of its own, so the pager does not bring back the enrol page
			// it keeps under the id of position 2.
			return position == 2 && addressBookStauts == ADDRESS_PASS ? getCount() : position;
		}

		/**
		 * The superclass looks the fragment up by the tag from getItemId and calls getItem only
		 * when none is found; this is how the new id for page 2 leads to the chat being built.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			
			return super.instantiateItem(container, position);
		}

		@Override
		public int getCount() {
			// Four pages, one per tab header and per case in getItem.
			return 4;
		}
	}
}
