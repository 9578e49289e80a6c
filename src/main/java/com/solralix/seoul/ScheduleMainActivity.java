package com.solralix.seoul;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.dtr.zxing.activity.CaptureActivity;
import com.solralix.CacheUtils.DiskLruCacheManager;
import com.solralix.commontools.dLog;
import com.solralix.entity.DomainInfo;
import com.solralix.fragment.MainActionWebFragment;
import com.solralix.fragment.MessageFragment;
import com.solralix.fragment.MineInfoFragment;
import com.solralix.fragment.MyScheduleFragment2;
import com.solralix.fragment.WebFragment;
import com.solralix.local.Constants;
import com.solralix.utils.DomainUtils;
import com.solralix.utils.LoginHelper;

public class ScheduleMainActivity extends StatisticsBaseFragmentActivity implements
		MyScheduleFragment2.OnFragmentInteractionListener {

	public static final String MAIN_BUNDLE = "main_bundle";
	public static final String ACTION_VALUE = "action_value";
	public static final int ACTION_CARD_LIST = 100;
	public static final int SCAN_QR_REQUEST = 999;
	private MainActionWebFragment mTopCardFragment;
	private MyScheduleFragment2 mScheduleFragment;
	private AQuery mAQuery;
	private long mTime;
	private ImageView mAttentionImage, mTopLineImage, mMineImage,messsageImage;
	private TextView mMessageTxt;
	private View mAttentionView, mTopLineView, mMineView, messageView;
	private View menuLayout;
	private View menuView;
	public static final int MODE_ATTENTION = 0;
	public static final int MODE_MESSAGE = 3;
	public static final int MODE_MINE = 2;
	public static final int MODE_TOP_LINE = 4;
	private TextView mAttentionTxt, mTopLineText,mMineTxt;
	private TextView mNewMessageNum;
	private boolean mIsNotify;
	private MineInfoFragment mMineFragment;
	private MessageFragment messageFragment;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Orientation and the no-title feature are set before super.onCreate and setContentView,
		// because a window feature must be requested before any content is set.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schedule_activity);
		mAQuery = new AQuery(this);
		initView();
		initFragment();
		// getUpdateInfo is called on every creation of this screen, with Constants.PNAME as its
		// argument.
		SolralixSeoulApplication.getUpdateInfo(Constants.PNAME);

		// An intent whose "notify" extra is true opens straight on the message tab. This replaces
		// the top-line tab that initFragment has just shown. The tab icons are not updated here
		// and still highlight the top line.
		mIsNotify = getIntent().getBooleanExtra("notify", false);
		if (mIsNotify) {
			setFragment(MODE_MESSAGE);
		}

	}

	/**
	 * The activity can receive a second intent while it already exists. Only ACTION_CARD_LIST is
	 * handled; a missing or unknown action value falls through as 0.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {
			int actionValue = intent.getIntExtra(ACTION_VALUE, 0);
			switch (actionValue) {
			case ACTION_CARD_LIST:
				Bundle bundle = intent.getBundleExtra(MAIN_BUNDLE);
				if (bundle != null) {
					// Keys missing from the bundle read as 0. String.valueOf of an int is never
					// empty, so the emptiness checks below always pass.
					int domainId = bundle.getInt("create_domain_homeland_id");
					int planetType = bundle.getInt("create_domain_planet_type");
					String planType = String.valueOf(planetType);
					String domain = String.valueOf(domainId);
					if (!TextUtils.isEmpty(planType)&&!TextUtils.isEmpty(domain)) {
						// The domain info arrives in the callback, and the card opens only if the
						// returned info is not null.
						DomainUtils.getDomainInfo(ScheduleMainActivity.this, planType,
								domain, new DomainUtils.requestCallBackListener() {
									
									@Override
									public void callBack(Bundle bundle) {
										DomainInfo domainInfo = (DomainInfo) bundle.getSerializable(DomainUtils.DOMAIN_INFO);
										if (domainInfo != null) {
											DomainUtils.clickCard(ScheduleMainActivity.this, domainInfo, null, domainInfo.getDomainChatGroup());
										}
									}
								});
					}
				}
				break;

			default:
				break;
			}
		}
	}

	private void initView() {
		mAQuery.id(R.id.head_line_txt).text(R.string.xmeeting);
		mAQuery.id(R.id.attention_txt).getTextView().setText("关注");
		mAQuery.id(R.id.create_domain).text("创建会议");
		mTopLineImage = (ImageView) mAQuery
				.findView(R.id.main_bottom_head_line_image);
		mAttentionImage = (ImageView) mAQuery
				.findView(R.id.main_bottom_attention_image);
		mMineImage = (ImageView) mAQuery.findView(R.id.main_bottom_mine_image);
		messsageImage = (ImageView)mAQuery.findView(R.id.main_bottom_message_image);
		mAttentionView = mAQuery.findView(R.id.main_bottom_attention);
		mTopLineView = mAQuery.findView(R.id.main_bottom_head_line);
		mMineView = mAQuery.findView(R.id.main_bottom_mine);
		messageView = mAQuery.findView(R.id.main_bottom_message);
		mNewMessageNum = (TextView) mAQuery.findView(R.id.new_message_num);
		mNewMessageNum.setVisibility(View.GONE);
		menuView = mAQuery.id(R.id.search_menu_container).getView();
		menuLayout = mAQuery.id(R.id.search_view_layout).getView();
		// Integer division runs first. For example, a 1080 px wide screen gives 1080/9 = 120, and
		// 120 * 4 = 480 px, so the menu takes about four ninths of the width.
		menuLayout.getLayoutParams().width = SolralixSeoulApplication.screenWidth/9 * 4;
		// A tap on the dimmed container outside the menu closes the menu.
		menuView.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				hideSearchMenu();
			}
			
		});
		mAttentionTxt = (TextView) mAQuery.findView(R.id.attention_txt);
		mTopLineText = (TextView) mAQuery.findView(R.id.head_line_txt);
		mMessageTxt = (TextView) mAQuery.findView(R.id.message_txt);
		mMineTxt = (TextView) mAQuery.findView(R.id.mine_txt);

		setListener();

		setNewMessageNum();


	}

	/**
	 * Each bottom tab switches the visible fragment and then repaints the tab icons and colours so
	 * they match.
	 */
	private void setListener() {
		
		mAttentionView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				setFragment(MODE_ATTENTION);
				setAttentionImage();

			}
		});
		mMineView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// The mine tab opens only through LoginHelper's callback, so the login step runs
				// first.
				LoginHelper.login(ScheduleMainActivity.this, new OnClickListener(){

					@Override
					public void onClick(View v) {
						setFragment(MODE_MINE);
						setMineImage();			
					}
					
				});
			}
		});
		messageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				setFragment(MODE_MESSAGE);
				setMessageImage();
			
			}
		});
		
		findViewById(R.id.search_channel).setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				hideSearchMenu();
				Intent it = new Intent(ScheduleMainActivity.this, SearchDomainActivity.class);
				startActivity(it);
			}
			
		});
		findViewById(R.id.create_channel).setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Creating a meeting also goes through LoginHelper, and the menu is hidden only
				// inside its callback.
				LoginHelper.login(ScheduleMainActivity.this, new OnClickListener(){

					@Override
					public void onClick(View v) {
						hideSearchMenu();
						startActivity(new Intent(ScheduleMainActivity.this, CreateActiveDomainActivity.class));
					}
					
				});
			}
			
		});
		findViewById(R.id.scan_qr_code).setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				hideSearchMenu();
				Intent it = new Intent(ScheduleMainActivity.this, CaptureActivity.class);
				// The scan result comes back to onActivityResult under SCAN_QR_REQUEST.
				startActivityForResult(it, SCAN_QR_REQUEST);
			}
			
		});
		
		mTopLineView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setFragment(MODE_TOP_LINE);
				setTopLineImage();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The unread badge is refreshed on every resume so that messages read elsewhere are
		// reflected.
		setNewMessageNum();
	}
	
	/**
	 * A scanned QR text is handled in one of two ways. A domain URL with a known planet type opens
	 * that domain's card. Any other http URL opens in a WebFragment hosted by StubActivity.
	 * Anything else is ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == SCAN_QR_REQUEST && resultCode == RESULT_OK) {
			String url = data.getStringExtra("result");
			if (url != null) {
				dLog.e("qrcode", url);
				if (DomainUtils.isDomainUrl(url)) {
					boolean isHasPlanetType = DomainUtils.isHasPlanetType(DomainUtils.getPlanetType(url));
					if (isHasPlanetType) {
						String planetType = DomainUtils.getPlanetType(url);
						String domainId = DomainUtils.getDomainId(url);
						if (!TextUtils.isEmpty(planetType) && !TextUtils.isEmpty(domainId)) {
							DomainUtils.getDomainInfo(ScheduleMainActivity.this, planetType, domainId, new DomainUtils.requestCallBackListener() {
										
										@Override
										public void callBack(Bundle bundle) {
											DomainInfo domainInfo = (DomainInfo) bundle.getSerializable(DomainUtils.DOMAIN_INFO);
											if (domainInfo != null) {
												DomainUtils.clickCard(ScheduleMainActivity.this, domainInfo, null, domainInfo.getDomainChatGroup());
											}
										}
									});
						}
					}
				}
				else if (DomainUtils.isHttpUrl(url)) {
					Intent intent = new Intent(ScheduleMainActivity.this, StubActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString(WebFragment.GOTOURL, url);
					bundle.putString(WebFragment.TITLE, "饭团");
					intent.putExtra("bundle", bundle);

					intent.putExtra("fragment", WebFragment.class);
					startActivity(intent);
				}
			}
		}
	}
	/**
	 * All four fragments share the R.id.main_square container. Only one is visible at a time, and
	 * setFragment controls which by hiding and showing them. The old instances are removed before
	 * new ones are created, so repeated calls do not stack fragments.
	 */
	private void initFragment() {

		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		if (mScheduleFragment != null) {
			ft.remove(mScheduleFragment);
		}
		if (mMineFragment != null) {
			ft.remove(mMineFragment);
		}
		if (messageFragment != null) {
			ft.remove(messageFragment);
		}
		if (mTopCardFragment != null) {
			ft.remove(mTopCardFragment);
		}
		mTopCardFragment = new MainActionWebFragment();
		mScheduleFragment = new MyScheduleFragment2();
		mMineFragment = new MineInfoFragment();
		messageFragment = new MessageFragment();
		ft.add(R.id.main_square, mScheduleFragment);
		ft.add(R.id.main_square, mMineFragment);
		if (messageFragment != null) {
			ft.add(R.id.main_square, messageFragment);
		}
		ft.add(R.id.main_square, mTopCardFragment);
		// setFragment commits its own transaction here, before the add transaction below is
		// committed.
		setFragment(MODE_TOP_LINE);
		setTopLineImage();
		// commitAllowingStateLoss lets the commit run even after the state has been saved, at the
		// cost of possibly losing this change on restore.
		ft.commitAllowingStateLoss();
	}

	/**
	 * The badge appears only when the IM kit exists and the unread count is above zero. Counts of
	 * 100 or more are capped, so 150 is shown as "99+". When there is no IM kit, the badge is left
	 * as it was.
	 */
	private void setNewMessageNum() {
		 if (SolralixSeoulApplication.mIMKit != null) {
			int unreadCount = SolralixSeoulApplication.mIMKit.getUnreadCount();
			if (unreadCount > 0) {
				mNewMessageNum.setVisibility(View.VISIBLE);
				if (unreadCount < 100) {
					mNewMessageNum.setText(String.valueOf(unreadCount));
				} else {
					mNewMessageNum.setText("99+");
				}
			} else {
				mNewMessageNum.setVisibility(View.GONE);
			}
		 }

	}

	/**
	 * Nothing happens while the activity is finishing. Otherwise every fragment is hidden and
	 * exactly one is shown, and an unknown mode falls back to the top-line fragment. The schedule
	 * and mine fragments are hidden without a null check, so initFragment must run first.
	 */
	private void setFragment(int mode) {

		if (isFinishing()) {
			return;
		}
		setNewMessageNum();
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		ft.hide(mScheduleFragment);
		ft.hide(mMineFragment);
		if (messageFragment != null) {
			ft.hide(messageFragment);
		}
		if (mTopCardFragment != null) {
			ft.hide(mTopCardFragment);
		}

		switch (mode) {
		case MODE_ATTENTION:
			ft.show(mScheduleFragment);
			break;
		case MODE_MINE:
			ft.show(mMineFragment);
			break;
		case MODE_MESSAGE:
			if (messageFragment != null) {
				ft.show(messageFragment);
			}
			break;
		case MODE_TOP_LINE:
			ft.show(mTopCardFragment);
			break;
		default:
			ft.show(mTopCardFragment);
			break;
		}
		ft.commitAllowingStateLoss();
	}

	/**
	 * Each set*Image method lights one tab in violet and resets the other three to gray. A new tab
	 * must be added to all four methods.
	 */
	private void setAttentionImage() {
		mTopLineImage.setImageResource(R.mipmap.top_line_off);
		mAttentionImage.setImageResource(R.mipmap.attention_on);
		mMineImage.setImageResource(R.mipmap.mine_off);
		messsageImage.setImageResource(R.mipmap.message_off);
		mMineTxt.setTextColor(SolralixSeoulApplication.resources.getColor(R.color.app_gray1));
		mTopLineText.setTextColor(SolralixSeoulApplication.resources.getColor(R.color.app_gray1));
		mAttentionTxt.setTextColor(SolralixSeoulApplication.resources.getColor(R.color.app_violet));
		mMessageTxt.setTextColor(SolralixSeoulApplication.resources.getColor(R.color.app_gray1));
	}

	private void setTopLineImage() {

		mAttentionImage.setImageResource(R.mipmap.attention_off);
		mTopLineImage.setImageResource(R.mipmap.top_line_on);
		messsageImage.setImageResource(R.mipmap.message_off);
		mMineImage.setImageResource(R.mipmap.mine_off);
		mMineTxt.setTextColor(SolralixSeoulApplication.resources.getColor(R.color.app_gray1));
		mAttentionTxt.setTextColor(SolralixSeoulApplication.resources.getColor(R.color.app_gray1));
		mMessageTxt.setTextColor(SolralixSeoulApplication.resources.getColor(R.color.app_gray1));
		mTopLineText.setTextColor(SolralixSeoulApplication.resources.getColor(R.color.app_violet));
	}

	private void setMineImage() {
		mAttentionImage.setImageResource(R.mipmap.attention_off);
		mTopLineImage.setImageResource(R.mipmap.top_line_off);
		messsageImage.setImageResource(R.mipmap.message_off);
		mMineImage.setImageResource(R.mipmap.mine_on);
		mMineTxt.setTextColor(SolralixSeoulApplication.resources.getColor(R.color.app_violet));
		mTopLineText.setTextColor(SolralixSeoulApplication.resources.getColor(R.color.app_gray1));
		mAttentionTxt.setTextColor(SolralixSeoulApplication.resources.getColor(R.color.app_gray1));
		mMessageTxt.setTextColor(SolralixSeoulApplication.resources.getColor(R.color.app_gray1));
	}
	
	public void setMessageImage(){
		mAttentionImage.setImageResource(R.mipmap.attention_off);
		mTopLineImage.setImageResource(R.mipmap.top_line_off);
		messsageImage.setImageResource(R.mipmap.message_on);
		mMineImage.setImageResource(R.mipmap.mine_off);
		mMineTxt.setTextColor(SolralixSeoulApplication.resources.getColor(R.color.app_gray1));
		mTopLineText.setTextColor(SolralixSeoulApplication.resources.getColor(R.color.app_gray1));
		mAttentionTxt.setTextColor(SolralixSeoulApplication.resources.getColor(R.color.app_gray1));
		mMessageTxt.setTextColor(SolralixSeoulApplication.resources.getColor(R.color.app_violet));
	}

	/**
	 * When the search menu is open, Back only closes it. Otherwise a second Back press within 3000
	 * ms exits. A first press, or a later one, restarts the window and shows the hint again.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (menuView.isShown()) {
				hideSearchMenu();
				return true; 
			}
			if (mTime == 0) {
				mTime = System.currentTimeMillis();
				Toast.makeText(this, R.string.try_again, Toast.LENGTH_SHORT)
						.show();
				return true;
			} else if (System.currentTimeMillis() - mTime >= 3000) {
				mTime = System.currentTimeMillis();
				Toast.makeText(this, R.string.try_again, Toast.LENGTH_SHORT)
						.show();
				return true;
			} else {
				// The gif disk cache is closed before finishing, on this exit path only.
				DiskLruCacheManager.getInstance(this, "solralix_gif_cache")
						.closeDiskLruCache();

				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onFragmentInteraction() {
		openSlidMenu();
	}
	
	/**
	 * This toggles the search menu and is called from the schedule fragment's interaction
	 * callback.
	 */
	public void openSlidMenu() {
		if(menuView.isShown()) {
			hideSearchMenu();
		}else {
			showSearchMenu();
		}
		
	}
	
	private void showSearchMenu() {
		// The pivot is the layout's top-right corner, so the menu grows from and shrinks toward
		// that corner.
		menuLayout.setPivotX(menuLayout.getLayoutParams().width);
		menuLayout.setPivotY(0);
		menuView.setVisibility(View.VISIBLE);
		// The menu is made visible first so that the 50 ms scale-up from 0.75 to 1 can be seen.
		ObjectAnimator animX = ObjectAnimator.ofFloat(menuLayout, "scaleX", 0.75f,1);
		animX.setDuration(50);
		ObjectAnimator animY = ObjectAnimator.ofFloat(menuLayout, "scaleY", 0.75f,1);
		animY.setDuration(50);
		AnimatorSet animSet = new AnimatorSet();
		animSet.playTogether(animX,animY);
		animSet.start();
	}
	
	private void hideSearchMenu() {
		menuLayout.setPivotX(menuLayout.getLayoutParams().width);
		menuLayout.setPivotY(0);
		ObjectAnimator animX = ObjectAnimator.ofFloat(menuLayout, "scaleX", 1,0.75f);
		animX.setDuration(50);
		ObjectAnimator animY = ObjectAnimator.ofFloat(menuLayout, "scaleY", 1,0.75f);
		animY.setDuration(50);
		AnimatorSet animSet = new AnimatorSet();
		animSet.playTogether(animX,animY);
		animSet.start();
		// hide the container once the shrink animation has finished
		menuLayout.postDelayed(new Runnable(){

			@Override
			public void run() {
				menuView.setVisibility(View.GONE);
			}
			
		}, 50);
	}
}
