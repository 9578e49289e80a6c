/*
 * Hosts the main screen: a bottom tab bar over five fragments that share one container, plus a
 * pop-up search menu and QR scanning. onCreate builds the views, then the fragments, then picks a
 * starting tab. Every tab click goes through setFragment, which hides all fragments and shows one,
 * and then through a set...Image method, which highlights that tab. Both a scanned QR result and
 * an ACTION_CARD_LIST intent resolve a planet type and domain id through DomainUtils.getDomainInfo
 * and open the card in its callback. The unread badge is refreshed on resume and on every tab
 * switch.
 */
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
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.dtr.zxing.activity.CaptureActivity;
import com.solralix.CacheUtils.DiskLruCacheManager;
import com.solralix.commontools.dLog;
import com.solralix.entity.DomainInfo;
import com.solralix.fragment.FindFragment;
import com.solralix.fragment.MessageFragment;
import com.solralix.fragment.MineInfoFragment;
import com.solralix.fragment.MyDomainFragment;
import com.solralix.fragment.TopCardFragment;
import com.solralix.fragment.WebFragment;
import com.solralix.local.Constants;
import com.solralix.utils.DomainUtils;
import com.solralix.utils.LoginHelper;

public class KaiPaiMainActivity extends StatisticsBaseFragmentActivity {
	/**
	 * Public constant; nothing in this class reads it.
	 */
	public static final String ALI_LOGIN_BROAD="com.solralix.alilogin";
	/**
	 * onNewIntent reads this int extra to choose an action; a missing extra gives 0, which falls
	 * to the default case and does nothing.
	 */
	public static final String ACTION_VALUE = "action_value";
	/**
	 * Key of the Bundle extra that carries the domain id and planet type for ACTION_CARD_LIST.
	 */
	public static final String MAIN_BUNDLE = "main_bundle";
	public static final int ACTION_CARD_LIST = 100;

	private View mTopLineView, mAttentionView, mFindView, mMineView, messageView;
	private ImageView mAttentionImage, mFindImage, mMineImage,
			messsageImage;
	private TextView mAttentionTxt, mFindTxt, mMessageTxt, mMineTxt,
			mNewMessageNum;
	private ImageView mTopLineImage;
	private TextView mTopLineText;
	private AQuery mAQuery;
	private View menuView, menuLayout;

	private FindFragment mFindFragment;

	private MineInfoFragment mMineFragment;

	private MessageFragment messageFragment;
	private MyDomainFragment mMyDomainFragment;
	private TopCardFragment mTopCardFragment;
	
	/**
	 * Tab modes passed to setFragment; any other value falls back to the MODE_ATTENTION fragment.
	 */
	public static final int MODE_ATTENTION = 0;
	public static final int MODE_FIND = 1;
	public static final int MODE_MINE = 2;
	public static final int MODE_MESSAGE = 3;
	public static final int MODE_TOP_LINE = 4;

	/**
	 * True when the launching intent carried the "notify" extra; onCreate then opens the message
	 * tab.
	 */
	private boolean mIsNotify;

	/**
	 * Time of the last unanswered back press in ms; 0 until the first press, read by onKeyDown.
	 */
	private long mTime;
	/**
	 * Request code that onActivityResult matches to handle the CaptureActivity result.
	 */
	public static final int SCAN_QR_REQUEST = 999;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, so these calls come first.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mAQuery = new AQuery(this);
		// initView must run before initFragment, because initFragment calls setTopLineImage, which
		// uses the image and text views that initView looks up.
		initView();
		initFragment();
		
		
		SolralixSeoulApplication.getUpdateInfo(Constants.PNAME);
		
		// Tab captions depend on the build's Constants.PID; only "1001" gets the alternate
		// strings.
		if (Constants.PID.equals("1001")) {
			mAQuery.id(R.id.head_line_txt).getTextView().setText(R.string.megagame);
			mAQuery.id(R.id.attention_txt).getTextView().setText(R.string.learn);
			mAQuery.id(R.id.find_txt).getTextView().setText(R.string.task);
		}else {
			mAQuery.id(R.id.head_line_txt).getTextView().setText(R.string.top_line);
			mAQuery.id(R.id.attention_txt).getTextView().setText(R.string.attention);
			mAQuery.id(R.id.find_txt).getTextView().setText(R.string.main_find);
		}
		setTopLineImage();

		mIsNotify = getIntent().getBooleanExtra("notify", false);
		// Only the visible fragment changes here; the tab highlight stays on the top-line tab set
		// just above.
		if (mIsNotify) {
			setFragment(MODE_MESSAGE);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {
			int value = intent.getIntExtra(ACTION_VALUE, 0);
			switch (value) {
			case ACTION_CARD_LIST: {
				Bundle bundle = intent.getBundleExtra(MAIN_BUNDLE);
				if (bundle != null) {
					// Bundle.getInt returns 0 for a missing key, so the ids passed on are then
					// "0".
					int domainId = bundle
							.getInt("create_domain_homeland_id");
					int planetType = bundle
							.getInt("create_domain_planet_type");
					String planetTypeStr = String.valueOf(planetType);
					String domainIdStr = String.valueOf(domainId);
					if (!TextUtils.isEmpty(planetTypeStr)
							&& !TextUtils.isEmpty(domainIdStr)) {
						// The DomainInfo arrives through the callback Bundle under
						// DomainUtils.DOMAIN_INFO; when it is null the callback does nothing.
						DomainUtils.getDomainInfo(KaiPaiMainActivity.this,
								planetTypeStr, domainIdStr,
								new DomainUtils.requestCallBackListener() {

									@Override
									public void callBack(Bundle bundle) {
										// 根据域名id进行下一步操作
										DomainInfo domainInfo = (DomainInfo) bundle
												.getSerializable(DomainUtils.DOMAIN_INFO);
										if (domainInfo != null) {
											DomainUtils.clickCard(
													KaiPaiMainActivity.this,
													domainInfo, null,
													domainInfo
															.getDomainChatGroup());
										}
									}
								});
					}

				}
			}
				break;

			default:
				break;
			}

		}
	}

	/**
	 * Looks up the tab views, sizes the search menu and wires all click handlers; the fields it
	 * sets are used by every later method.
	 */
	private void initView() {
		
		// PID "1008" hides the top-line tab, but its views are still looked up and given a
		// listener.
		if (Constants.PID.equals("1008")) {
			mAQuery.id(R.id.main_bottom_head_line).visibility(View.GONE);
		}else {
			mAQuery.id(R.id.main_bottom_head_line).visibility(View.VISIBLE);
		}
		mTopLineImage = (ImageView) mAQuery
				.findView(R.id.main_bottom_head_line_image);
		mAttentionImage = (ImageView) mAQuery
				.findView(R.id.main_bottom_attention_image);
		mFindImage = (ImageView) mAQuery
				.findView(R.id.main_bottom_find_image);
		mMineImage = (ImageView) mAQuery.findView(R.id.main_bottom_mine_image);
		messsageImage = (ImageView) mAQuery
				.findView(R.id.main_bottom_message_image);
		mAttentionView = mAQuery
				.findView(R.id.main_bottom_attention);
		mFindView = mAQuery.findView(R.id.main_bottom_find);
		mTopLineView = mAQuery
				.findView(R.id.main_bottom_head_line);
		mMineView = mAQuery.findView(R.id.main_bottom_mine);
		messageView = mAQuery.findView(R.id.main_bottom_message);
		mNewMessageNum = (TextView) mAQuery
				.findView(R.id.new_message_num);
		// The badge starts hidden; setNewMessageNum at the end of this method shows it only if the
		// IM kit reports unread messages.
		mNewMessageNum.setVisibility(View.GONE);

		menuView = mAQuery.id(R.id.search_menu_container).getView();
		menuLayout = mAQuery.id(R.id.search_view_layout).getView();
		// Integer division happens first: for a 1080 px screen, 1080 / 9 = 120 and 120 * 4 = 480
		// px.
		menuLayout.getLayoutParams().width = SolralixSeoulApplication.screenWidth / 9 * 4;
		// menuView is the full-screen container behind the menu, so a tap outside the menu closes
		// it.
		menuView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSearchMenu();
			}
		});

		mAttentionTxt = (TextView) mAQuery
				.findView(R.id.attention_txt);
		mTopLineText = (TextView) mAQuery.findView(R.id.head_line_txt);
		mFindTxt = (TextView) mAQuery.findView(R.id.find_txt);
		mMessageTxt = (TextView) mAQuery
				.findView(R.id.message_txt);
		mMineTxt = (TextView) mAQuery.findView(R.id.mine_txt);

		setListener();
		setNewMessageNum();
	}

	/**
	 * Each tab click pairs setFragment, which swaps content, with the matching set...Image call,
	 * which restyles the bar; both are needed, as neither does the other's job.
	 */
	private void setListener() {
		mAttentionView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setFragment(MODE_ATTENTION);
				setAttentionImage();
			}
		});
		mFindView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setFragment(MODE_FIND);
				setFindImage();
			}
		});

		mMineView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The mine tab is switched only inside the callback passed to LoginHelper.login,
				// not directly by the click.
				LoginHelper.login(KaiPaiMainActivity.this,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								setFragment(MODE_MINE);
								setMineImage();
							}
						});
			}
		});

		messageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setFragment(MODE_MESSAGE);
				setMessageImage();
			}
		});

		findViewById(R.id.search_channel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(KaiPaiMainActivity.this,
								SearchDomainActivity.class);
						startActivity(intent);
						hideSearchMenu();
					}
				});

		findViewById(R.id.create_channel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opening the create-domain screen is also gated behind the same
						// LoginHelper.login callback.
						LoginHelper.login(KaiPaiMainActivity.this,
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(
												KaiPaiMainActivity.this,
												CreateDoaminActivity.class);
										startActivity(intent);
										hideSearchMenu();
									}
								});
					}
				});

		findViewById(R.id.scan_qr_code).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(KaiPaiMainActivity.this,
								CaptureActivity.class);
						// The scanner's answer comes back in onActivityResult under
						// SCAN_QR_REQUEST.
						startActivityForResult(intent, SCAN_QR_REQUEST);
						hideSearchMenu();
					}
				});

		this.mTopLineView.setOnClickListener(new View.OnClickListener() {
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
		// Refreshes the badge when returning from other screens, where messages may have been
		// read.
		setNewMessageNum();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SCAN_QR_REQUEST:
			if (resultCode == RESULT_OK) {
				// The scanned text is read from the "result" extra; null text is ignored.
				String qrCodeUrl = data.getStringExtra("result");
				if (qrCodeUrl != null) {
					dLog.e("qrcode", qrCodeUrl);
					// Domain URLs are tried before plain HTTP URLs; a string that matches neither
					// is only logged.
					if (DomainUtils.isDomainUrl(qrCodeUrl)) {
						// 饭团域名网址
						if (DomainUtils.isHasPlanetType(DomainUtils
								.getPlanetType(qrCodeUrl))) {
							String planetType = DomainUtils
									.getPlanetType(qrCodeUrl);
							String domainId = DomainUtils
									.getDomainId(qrCodeUrl);
							if (!TextUtils.isEmpty(planetType)
									&& !TextUtils.isEmpty(domainId)) {
								DomainUtils.getDomainInfo(
										KaiPaiMainActivity.this, planetType,
										domainId, new DomainUtils.requestCallBackListener() {

											@Override
											public void callBack(Bundle bundle) {
												// 根据域名id进行下一步操作
												DomainInfo domainInfo = (DomainInfo) bundle
														.getSerializable(DomainUtils.DOMAIN_INFO);
												if (domainInfo != null) {
													DomainUtils
															.clickCard(
																	KaiPaiMainActivity.this,
																	domainInfo,
																	null,
																	domainInfo
																			.getDomainChatGroup());
												}
											}
										});
							}
						}

					} else if (DomainUtils.isHttpUrl(qrCodeUrl)) {
						// 内置网页打开
						Intent intent = new Intent(this, StubActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString(WebFragment.GOTOURL, qrCodeUrl);
						bundle.putString(WebFragment.TITLE, "饭团");
						intent.putExtra("bundle", bundle);
						intent.putExtra("fragment", WebFragment.class);
						startActivity(intent);
					}

				}
			}
			break;
		}
	}

	/**
	 * Any existing fragments are removed first so a second call would not stack duplicates; on the
	 * first call from onCreate all fields are still null and nothing is removed.
	 */
	private void initFragment() {
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		if (mMyDomainFragment != null)
			ft.remove(mMyDomainFragment);
		if (mFindFragment != null)
			ft.remove(mFindFragment);
		if (mMineFragment != null)
			ft.remove(mMineFragment);
		if (messageFragment != null)
			ft.remove(messageFragment);
		if (mTopCardFragment != null)
			ft.remove(mTopCardFragment);

		Bundle bundle = new Bundle();
		// Passes "mode" = 1 to MyDomainFragment through its constructor.
		bundle.putInt("mode", 1);
		mMyDomainFragment = new MyDomainFragment(bundle);
		mFindFragment = new FindFragment();
		mMineFragment = new MineInfoFragment();
		messageFragment = new MessageFragment();

		// All fragments share R.id.main_square; only setFragment's hide/show decides which one is
		// visible.
		ft.add(R.id.main_square, mMyDomainFragment);
		ft.add(R.id.main_square, mFindFragment);
		ft.add(R.id.main_square, mMineFragment);
		if (messageFragment != null)
			ft.add(R.id.main_square, messageFragment);
		mTopCardFragment = new TopCardFragment();
		ft.add(R.id.main_square,mTopCardFragment);
		// All five fields are assigned before this call, because setFragment passes each of them
		// to hide.
		setFragment(MODE_TOP_LINE);
		setTopLineImage();
		ft.commitAllowingStateLoss();
	}

	/**
	 * 显示新消息数
	 */
	private void setNewMessageNum() {
		if (SolralixSeoulApplication.mIMKit != null) {
			int num = SolralixSeoulApplication.mIMKit.getUnreadCount();
			if (num > 0) {
				mNewMessageNum.setVisibility(View.VISIBLE);
				if (num < 100) {
					mNewMessageNum.setText(String.valueOf(num));
				} else {
					mNewMessageNum.setText("99+");
				}
			} else {
				mNewMessageNum.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Switches the visible fragment in one transaction by hiding all five and showing the one for
	 * mode. It does nothing once the activity is finishing.
	 */
	private void setFragment(int mode) {
		if (isFinishing())
			return;
		setNewMessageNum();

		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();

		ft.hide(mMyDomainFragment);
		ft.hide(mFindFragment);
		ft.hide(mMineFragment);
		if (messageFragment != null)
			ft.hide(messageFragment);
		if (mTopCardFragment != null)
			ft.hide(mTopCardFragment);

		switch (mode) {
		case MODE_ATTENTION:
			ft.show(mMyDomainFragment);
			break;

		case MODE_FIND:
			// The find fragment is asked to reload each time its tab is selected, before it is
			// shown.
			mFindFragment.updataRequest();
			ft.show(mFindFragment);
			break;

		case MODE_MINE:
			ft.show(mMineFragment);
			break;

		case MODE_MESSAGE:
			if (messageFragment != null)
				ft.show(messageFragment);
			break;
			
		case MODE_TOP_LINE:
			ft.show(mTopCardFragment);
			break;

		default:
			ft.show(mMyDomainFragment);
			break;
		}
		// commitAllowingStateLoss lets the switch run even after the activity's state has been
		// saved, for example from an async callback; such a change may be lost if the activity is
		// recreated.
		ft.commitAllowingStateLoss();
	}

	/**
	 * 设置底部标签选中状态
	 */
	private void setAttentionImage() {
		if (Constants.PID.equals("1001")) {
			mTopLineImage.setImageResource(R.mipmap.meggame_off);
			mAttentionImage.setImageResource(R.mipmap.learn_on);
			mFindImage.setImageResource(R.mipmap.task_off);
		}else {
			mTopLineImage.setImageResource(R.mipmap.top_line_off);
			mAttentionImage.setImageResource(R.mipmap.attention_on);
			mFindImage.setImageResource(R.mipmap.find_off);
		}
		mMineImage.setImageResource(R.mipmap.mine_off);
		messsageImage.setImageResource(R.mipmap.message_off);

		mFindTxt.setTextColor(SolralixSeoulApplication.resources
				.getColor(R.color.app_gray1));
		mMineTxt.setTextColor(SolralixSeoulApplication.resources
				.getColor(R.color.app_gray1));
		mTopLineText.setTextColor(SolralixSeoulApplication.resources
				.getColor(R.color.app_gray1));
		mAttentionTxt.setTextColor(SolralixSeoulApplication.resources
				.getColor(R.color.app_violet));
		mMessageTxt.setTextColor(SolralixSeoulApplication.resources
				.getColor(R.color.app_gray1));
	}

	/**
	 * 设置底部标签选中状态
	 */
	private void setTopLineImage() {
		mFindImage.setImageResource(R.mipmap.task_off);
		mAttentionImage.setImageResource(R.mipmap.learn_off);
		mTopLineImage.setImageResource(R.mipmap.meggame_on);
		messsageImage.setImageResource(R.mipmap.message_off);
		mMineImage.setImageResource(R.mipmap.mine_off);

		mFindTxt.setTextColor(SolralixSeoulApplication.resources
				.getColor(R.color.app_gray1));
		mMineTxt.setTextColor(SolralixSeoulApplication.resources
				.getColor(R.color.app_gray1));
		mAttentionTxt.setTextColor(SolralixSeoulApplication.resources
				.getColor(R.color.app_gray1));
		mMessageTxt.setTextColor(SolralixSeoulApplication.resources
				.getColor(R.color.app_gray1));
		mTopLineText.setTextColor(SolralixSeoulApplication.resources
				.getColor(R.color.app_violet));
	}

	/**
	 * 设置底部标签选中状态
	 */
	private void setFindImage() {
		mTopLineImage.setImageResource(R.mipmap.meggame_off);
		mFindImage.setImageResource(R.mipmap.task_on);
		mAttentionImage.setImageResource(R.mipmap.learn_off);
		messsageImage.setImageResource(R.mipmap.message_off);
		mMineImage.setImageResource(R.mipmap.mine_off);

		mFindTxt.setTextColor(SolralixSeoulApplication.resources
				.getColor(R.color.app_violet));
		mMineTxt.setTextColor(SolralixSeoulApplication.resources
				.getColor(R.color.app_gray1));
		mTopLineText.setTextColor(SolralixSeoulApplication.resources
				.getColor(R.color.app_gray1));
		mAttentionTxt.setTextColor(SolralixSeoulApplication.resources
				.getColor(R.color.app_gray1));
		mMessageTxt.setTextColor(SolralixSeoulApplication.resources
				.getColor(R.color.app_gray1));
	}

	/**
	 * 设置底部标签选中状态
	 */
	private void setMineImage() {
		mAttentionImage.setImageResource(R.mipmap.learn_off);
		mFindImage.setImageResource(R.mipmap.task_off);
		mTopLineImage.setImageResource(R.mipmap.meggame_off);
		messsageImage.setImageResource(R.mipmap.message_off);
		mMineImage.setImageResource(R.mipmap.mine_on);

		mFindTxt.setTextColor(SolralixSeoulApplication.resources
				.getColor(R.color.app_gray1));
		mMineTxt.setTextColor(SolralixSeoulApplication.resources
				.getColor(R.color.app_violet));
		mTopLineText.setTextColor(SolralixSeoulApplication.resources
				.getColor(R.color.app_gray1));
		mAttentionTxt.setTextColor(SolralixSeoulApplication.resources
				.getColor(R.color.app_gray1));
		mMessageTxt.setTextColor(SolralixSeoulApplication.resources
				.getColor(R.color.app_gray1));
	}

	/**
	 * Public, unlike the other highlight methods, so it can be called from outside this class; it
	 * highlights the message tab.
	 */
	public void setMessageImage() {
		mAttentionImage.setImageResource(R.mipmap.learn_off);
		mFindImage.setImageResource(R.mipmap.task_off);
		mTopLineImage.setImageResource(R.mipmap.meggame_off);
		messsageImage.setImageResource(R.mipmap.message_on);
		mMineImage.setImageResource(R.mipmap.mine_off);

		mFindTxt.setTextColor(SolralixSeoulApplication.resources
				.getColor(R.color.app_gray1));
		mMineTxt.setTextColor(SolralixSeoulApplication.resources
				.getColor(R.color.app_gray1));
		mTopLineText.setTextColor(SolralixSeoulApplication.resources
				.getColor(R.color.app_gray1));
		mAttentionTxt.setTextColor(SolralixSeoulApplication.resources
				.getColor(R.color.app_gray1));
		mMessageTxt.setTextColor(SolralixSeoulApplication.resources
				.getColor(R.color.app_violet));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (menuView.isShown()) {
				hideSearchMenu();
				return result;
			} else {
				if (mTime == 0) {
					mTime = System.currentTimeMillis();
					Toast.makeText(KaiPaiMainActivity.this,
							R.string.try_again, Toast.LENGTH_SHORT).show();
					return result;
				}
				if ((System.currentTimeMillis() - mTime) < 3000) {
					DiskLruCacheManager.getInstance(this, "solralix_gif_cache").closeDiskLruCache();
					// After finish() the method falls through to super.onKeyDown instead of
					// returning true.
					finish();
				} else {
					mTime = System.currentTimeMillis();
					Toast.makeText(KaiPaiMainActivity.this,
							R.string.try_again, Toast.LENGTH_SHORT).show();
					return result;
				}
			}

		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Public toggle for the search menu, chosen by whether menuView is currently shown.
	 */
	public void openSlidMenu() {
		if (menuView.isShown()) {
			hideSearchMenu();
		} else {
			showSearchMenu();
		}
	}

	private void showSearchMenu() {
		// The pivot is the top-right corner, so the menu grows out of and shrinks into that
		// corner.
		menuLayout.setPivotX(menuLayout.getLayoutParams().width);
		menuLayout.setPivotY(0);
		menuView.setVisibility(View.VISIBLE);
		// Scales from 75% to full size in 50 ms on both axes together.
		ObjectAnimator oa = ObjectAnimator.ofFloat(menuLayout, "scaleX",
				0.75f, 1.0f);
		oa.setDuration(50);

		ObjectAnimator oa1 = ObjectAnimator.ofFloat(menuLayout, "scaleY",
				0.75f, 1.0f);
		oa1.setDuration(50);

		final AnimatorSet set = new AnimatorSet();
		set.playTogether(oa, oa1);
		set.start();

	}

	private void hideSearchMenu() {

		menuLayout.setPivotX(menuLayout.getLayoutParams().width);
		menuLayout.setPivotY(0);

		ObjectAnimator oa = ObjectAnimator.ofFloat(menuLayout, "scaleX",
				1.0f, 0.75f);
		oa.setDuration(50);

		ObjectAnimator oa1 = ObjectAnimator.ofFloat(menuLayout, "scaleY",
				1.0f, 0.75f);
		oa1.setDuration(50);

		final AnimatorSet set = new AnimatorSet();
		set.playTogether(oa, oa1);
		set.start();

		// The 50 ms delay matches the shrink animation, so the container is hidden only after the
		// animation ends.
		menuLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				menuView.setVisibility(View.GONE);
			}
		}, 50);
	}
}
