/*
 * Runs a two-mode form for creating a planet, with the mode picked by whether a planet_id extra
 * arrived. Without that extra it shows a guide, asks the server whether the phone is bound and the
 * time condition is met, and greys out the first button unless both hold. That button, behind
 * LoginHelper.login, opens a planet chooser. With the extra it shows the edit form, where title,
 * introduction and labels come back from EdittextDoaminActivity through onActivityResult. The
 * create button then validates the form, posts it, broadcasts a refresh and hands the new homeland
 * to ExpandMainActivity. State passes between calls through fields: bindPhone from the state
 * check, mLabelTex and labelId from the label editor.
 */
package com.solralix.seoul;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.solralix.entity.DomainInfo;
import com.solralix.fragment.SelectPlanetFragment;
import com.solralix.local.Constants;
import com.solralix.request.BaseJsonRequest;
import com.solralix.utils.BitmapUtil;
import com.solralix.utils.DomainUtils;
import com.solralix.utils.HttpUtil;
import com.solralix.utils.LoginHelper;
import com.solralix.utils.Tool;
import com.solralix.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Every view field stays null until initView runs, and every request goes through the single
 * AQuery built in onCreate.
 */
public class CreateDoaminActivity extends StatisticsBaseActivity {

	private AQuery mAquery;
	/**
	 * Keys under which the created planet's type and homeland id travel to ExpandMainActivity
	 * inside the main_bundle extra.
	 */
	public static final String CREATE_DOMAIN_PLANET_TYPE = "create_domain_planet_type";
	public static final String CREATE_DOMAIN_HOMELAND_ID = "create_domain_homeland_id";
	/**
	 * Request codes for EdittextDoaminActivity; onActivityResult matches on them to pick which
	 * extra to read and which view to fill.
	 */
	public static final int mTitleRequestCode = 100;
	public static final int mIntruduceRequestCode = 101;
	public static final int mLabelRequestCode = 102;
	public static final int mPostMessageRequestCode = 103;

	//星球标识图
	private ImageView mPlanetImg;
	/**
	 * Filled from the launching Intent; mPlanetId only selects the mode, while icon and type are
	 * sent with the create request and type is parsed as an int afterwards.
	 */
	private String mPlanetIcon;
	private String mPlanetName;
	private String mPlanetId;
	private String mPlanetType;

	private TextView mLabel1,mLabel2;
	/**
	 * Comma-joined label names from the label editor, split into at most two chips on return and
	 * sent as tagname.
	 */
	private String mLabelTex;
	private TextView mOptionalTxt;
	private TextView mBindPhone;
	private TextView mTitle;
	private TextView mDateLimit;
	private TextView mPplanetName;
	private TextView mDomainIntroduce;
	private TextView mCreateDomainBtn1;
	private TextView mCreateDomainBtn2;

	private LinearLayout mDomainGuide;
	private LinearLayout mDomainEdittext;
	private LinearLayout mDomainTitle;
    private LinearLayout mDomainIntroduceLayout;
	private LinearLayout mDomainLabel;
	private LinearLayout mBindPhoneLayout;

	/**
	 * Left-hand marks for the two condition rows: the red point in create mode, mark_right or
	 * mark_false after the state check.
	 */
	private Drawable mRedDrawable;
	private Drawable mYdrawable;
	private Drawable mNdrawable;

	//是否已绑定手机号
	private String bindPhone;
	//星球标签id
	private String labelId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_doamin);
		mAquery = new AQuery(this);
		ImageView back = mAquery.id(R.id.title_back).getImageView();
		back.setImageResource(R.mipmap.arrow_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The extras are read before the mode check, so a missing or empty planet_id leaves
		// mPlanetId empty and selects guide mode.
		Intent intent = getIntent();
		if(intent!=null) {
			mPlanetIcon = intent.getStringExtra("planet_icon");
			mPlanetName = intent.getStringExtra("planet_name");
			mPlanetType = intent.getStringExtra("planet_type");
			mPlanetId = intent.getStringExtra("planet_id");
		}
		// Must run before either branch, because reBuildView and the state-check callback both
		// write into the views it looks up.
		initView();
		if(TextUtils.isEmpty(mPlanetId)) {
			checkCreatState();
		}else {
			reBuildView();
		}
	}

	/**
	 * Looks up every view, wires the shared clickListener to the three editable rows, both buttons
	 * and the bind-phone row, then prepares the drawables.
	 */
	private void initView() {
		mAquery.id(R.id.title_title).text(R.string.create_domain);
		mLabel1 = mAquery.id(R.id.label1).getTextView();
		mLabel2 = mAquery.id(R.id.label2).getTextView();
		mOptionalTxt = mAquery.id(R.id.optional_txt).getTextView();
		mBindPhone = mAquery.id(R.id.binding_phone).getTextView();
		mDateLimit = mAquery.id(R.id.date_limit).getTextView();
		mDomainGuide = (LinearLayout) mAquery.id(R.id.create_domain_guide).getView();
		mDomainEdittext = (LinearLayout) mAquery.id(R.id.create_domain_edittext).getView();
		mDomainTitle = (LinearLayout) mAquery.id(R.id.domain_title_layout).getView();
		mDomainIntroduceLayout = (LinearLayout) mAquery.id(R.id.domain_introduce).getView();
		mDomainLabel = (LinearLayout) mAquery.id(R.id.domain_lable_layout).getView();
		mBindPhoneLayout = (LinearLayout) mAquery.id(R.id.binding_phone_layout).getView();
		mDomainIntroduce = mAquery.id(R.id.domain_content).getTextView();
		mPlanetImg = mAquery.id(R.id.planet_img).getImageView();
		mTitle = mAquery.id(R.id.domain_title).getTextView();
		mPplanetName = mAquery.id(R.id.planet_name).getTextView();
		mCreateDomainBtn1 = mAquery.id(R.id.create_domain_btn1).getTextView();
		mCreateDomainBtn2 = mAquery.id(R.id.create_domain_btn2).getTextView();
		mDomainTitle.setOnClickListener(clickListener);
		mDomainIntroduceLayout.setOnClickListener(clickListener);
		mDomainLabel.setOnClickListener(clickListener);
		
		mCreateDomainBtn1.setOnClickListener(clickListener);
		mCreateDomainBtn2.setOnClickListener(clickListener);
		mBindPhoneLayout.setOnClickListener(clickListener);

		mYdrawable = SolralixSeoulApplication.resources.getDrawable(R.mipmap.mark_right);
		mNdrawable = SolralixSeoulApplication.resources.getDrawable(R.mipmap.mark_false);
		// setCompoundDrawables draws nothing for a drawable without bounds, so each one gets
		// bounds from its minimum size here.
		mYdrawable.setBounds(0, 0, mYdrawable.getMinimumWidth(), mYdrawable.getMinimumHeight());
		mNdrawable.setBounds(0, 0, mNdrawable.getMinimumWidth(), mNdrawable.getMinimumHeight());
		mRedDrawable = SolralixSeoulApplication.resources.getDrawable(R.drawable.red_point);//设置红点标识
		mRedDrawable.setBounds(0, 0, mRedDrawable.getMinimumWidth(), mRedDrawable.getMinimumHeight());
	}


	
	/**
	 * One listener for every clickable row, dispatched on the view id.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.domain_title_layout:
				Intent intent = new Intent(CreateDoaminActivity.this,EdittextDoaminActivity.class);
				intent.putExtra(EdittextDoaminActivity.EDIT_TYPE, EdittextDoaminActivity.EDIT_TITLE);
				// The current title is passed in so the editor starts from it; the result returns
				// under mTitleRequestCode.
				intent.putExtra("domain_title", mTitle.getText().toString());
				startActivityForResult(intent, mTitleRequestCode);
				break;
			case R.id.domain_introduce:
				Intent intent1 = new Intent(CreateDoaminActivity.this,EdittextDoaminActivity.class);
				intent1.putExtra(EdittextDoaminActivity.EDIT_TYPE, EdittextDoaminActivity.EDIT_INTRODUCE);
				intent1.putExtra("special_type", 5);
				intent1.putExtra("domain_introduce", mDomainIntroduce.getText().toString());
				startActivityForResult(intent1, mIntruduceRequestCode);
				break;

			case R.id.domain_lable_layout:
				// The label editor gets no current labels, so each return replaces mLabelTex and
				// labelId as a whole.
				Intent intent3 = new Intent(CreateDoaminActivity.this,EdittextDoaminActivity.class);
				intent3.putExtra(EdittextDoaminActivity.EDIT_TYPE, EdittextDoaminActivity.EDIT_LABEL);
				startActivityForResult(intent3, mLabelRequestCode);
				break;

			case R.id.create_domain_btn1:
				// The chooser launch is wrapped in a listener handed to LoginHelper.login; it
				// opens SelectPlanetFragment inside StubActivity with type 1 in its bundle.
				LoginHelper.login(CreateDoaminActivity.this, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Bundle bundle = new Bundle();
						bundle.putInt("type", 1);
						Intent intent5 = new Intent(CreateDoaminActivity.this, StubActivity.class);
						intent5.putExtra("bundle", bundle);
						intent5.putExtra("fragment", SelectPlanetFragment.class);
						startActivity(intent5);
					}
				});
				break;
			case R.id.create_domain_btn2:
					createMyDoamin();
				break;

				case R.id.binding_phone_layout:
					// bindPhone is set only by the state-check response, so before it arrives, or
					// in create mode where no check runs, it is null and the click does nothing.
					if("0".equals(bindPhone)) {
						Intent intent4 = new Intent(CreateDoaminActivity.this,BindingActivity.class);
						startActivity(intent4);
					}
					break;

			default:
				break;
			}
			
		}
	};

	/**
	 * Switches to create mode: hides the guide and first button, shows the form and the create
	 * button, and turns both condition rows into red-marked notices.
	 */
	private void reBuildView() {
		if(!TextUtils.isEmpty(mPlanetId)) {
			mDomainGuide.setVisibility(View.GONE);
			mDomainEdittext.setVisibility(View.VISIBLE);
			mCreateDomainBtn2.setVisibility(View.VISIBLE);
			mCreateDomainBtn1.setVisibility(View.GONE);
			mBindPhone.setText(SolralixSeoulApplication.resources.getString(R.string.domain_duplicate_tip));
			mDateLimit.setText(SolralixSeoulApplication.resources.getString(R.string.domain_no_delete_tip));
			mBindPhone.setCompoundDrawables(mRedDrawable,null,null,null);
			mDateLimit.setCompoundDrawables(mRedDrawable, null, null, null);
			// The image width is half the screen width less 30dp; if Tool.dp2px gives 90px for
			// 30dp, a 1080px screen yields (1080 - 90) / 2 = 495 in integer division.
			String url = BitmapUtil.getPicUrl(mPlanetIcon, (SolralixSeoulApplication.screenWidth-Tool.dp2px(this, 30.0F))/2, "png");
			// Picasso shows default_creat_domain until the remote image loads.
			Picasso.with(this).load(url).placeholder(R.mipmap.default_creat_domain).into(mPlanetImg);
			mPplanetName.setText(mPlanetName);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK returns are handled, and data is then read without a null check, so the
		// editor must send an Intent back with that result.
		if(resultCode == RESULT_OK) {
			if(requestCode == mTitleRequestCode) {
				String title = data.getStringExtra("domain_title");
				mTitle.setText(title);
			}else if(requestCode == mIntruduceRequestCode) {
				String content = data.getStringExtra("domain_content");
				// Writes to the same domain_content view held in mDomainIntroduce, which
				// createMyDoamin reads back.
				mAquery.id(R.id.domain_content).text(content);
			} else if(requestCode == mLabelRequestCode) {
				mLabelTex = data.getStringExtra("domain_label");
				// Labels go to the chips by count: one label fills mLabel2 alone, two fill mLabel1
				// then mLabel2, so "art,music" shows art and music; three or more leave the chips
				// unchanged.
				String[] strings = mLabelTex.split(",");
				if(strings.length>0) {
					if(strings.length==1) {
						mOptionalTxt.setVisibility(View.GONE);
						mLabel1.setVisibility(View.GONE);
						mLabel2.setVisibility(View.VISIBLE);
						mLabel2.setText(strings[0]);
					}else if(strings.length==2) {
						mOptionalTxt.setVisibility(View.GONE);
						mLabel1.setVisibility(View.VISIBLE);
						mLabel2.setVisibility(View.VISIBLE);
						mLabel1.setText(strings[0]);
						mLabel2.setText(strings[1]);
					}
				}else {
					mOptionalTxt.setVisibility(View.GONE);
					mLabel1.setVisibility(View.GONE);
					mLabel2.setVisibility(View.GONE);
				}
				// Ids are kept apart from names; createMyDoamin sends both as they stand, or
				// blanks both only when both are empty.
				labelId = data.getStringExtra("domain_label_ids");
			}
		}
	}

	/**
	 * Guide-mode check that sends uid and token to CHECK_CREATE_STATE and shows two server flags
	 * on the condition rows.
	 */
	private void checkCreatState() {
		// Captured before the request so the callback can pass the elapsed span and endpoint to
		// Utils.googleMathEvent.
		final long startTime = System.currentTimeMillis();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", SolralixSeoulApplication.userInfo.getUid());
	    params.put("token", SolralixSeoulApplication.userInfo.getToken());
	    String url = Constants.CHECK_CREATE_STATE;
	    url=HttpUtil.buildURL(params, url);
	    mAquery.ajax(url, BaseJsonRequest.class,new AjaxCallback<BaseJsonRequest>(){
	    	@TargetApi(16)
			@Override
			public void callback(String url, BaseJsonRequest object,
					AjaxStatus status) {
				super.callback(url, object, status);
				Utils.googleMathEvent(startTime, Constants.CHECK_CREATE_STATE);
				// Only a status 200 response with a non-null available object changes anything;
				// otherwise the rows keep their layout defaults and the first button stays
				// enabled.
				if(object != null && object.getStatus()==200) {
					JSONObject jsonObject = object.getAvailableJsonObject();
					if(jsonObject!=null) {
						// optString returns an empty string for a missing key, so an absent flag
						// counts as not 1 instead of causing a null.
						bindPhone = jsonObject.optString("bindMobile");
						String timeFlag = jsonObject.optString("timeFlag");
						String text = jsonObject.optString("text");
						if(bindPhone.equals("1")) {
							mBindPhone.setCompoundDrawables(mYdrawable,null,null,null);
						}else {
							mBindPhone.setCompoundDrawables(mNdrawable,null,null,null);
						}
						if(timeFlag.equals("1")) {
							mDateLimit.setCompoundDrawables(mYdrawable, null, null, null);
							mDateLimit.setText(text);
						}else {
							mDateLimit.setCompoundDrawables(mNdrawable, null, null, null);
							mDateLimit.setText(text);
						}

						// The first button is disabled unless both flags equal 1; bindMobile 1
						// with timeFlag 0 still greys it out, and nothing here enables it again.
						if((!bindPhone.equals("1")) || (!timeFlag.equals("1"))) {
							mCreateDomainBtn1.setEnabled(false);
							mCreateDomainBtn1.setBackgroundResource(R.drawable.gray_radian_btn_bg);
							mCreateDomainBtn1.setTextColor(SolralixSeoulApplication.resources.getColor(R.color.aliwx_bg_color_white));
						}
					}
				}
			}
		}, new BaseJsonRequest() {

			// Parsing is delegated to parseBaseConstructure; the callback then reads getStatus and
			// getAvailableJsonObject from this object.
			@Override
			public void parse(JSONObject paramJSONObject) {
				parseBaseConstructure(paramJSONObject);
			}
		});
	}

	/**
	 * Checks title, then title length, then introduction, showing a short toast at the first
	 * failure and sending nothing; only a form that passes all three is posted.
	 */
	private void createMyDoamin() {
		if(TextUtils.isEmpty(mTitle.getText().toString())) {
			Toast.makeText(this, SolralixSeoulApplication.resources.getString(R.string.create_error_tip), 0).show();
		}else {
			String mdomainTitle = mTitle.getText().toString();
			// length counts UTF-16 units, so titles of 3 to 10 inclusive pass; 2 or 11 characters
			// are rejected.
			if(mdomainTitle.length()<3||mdomainTitle.length()>10){
				Toast.makeText(SolralixSeoulApplication.app,"亲,星球名要在3-10个字范围内哦",0).show();
			}else {
				if(TextUtils.isEmpty(mDomainIntroduce.getText().toString())) {
					Toast.makeText(this, SolralixSeoulApplication.resources.getString(R.string.create_error_tip), 0).show();
				}else {
					final long startTime = System.currentTimeMillis();
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("uid", SolralixSeoulApplication.userInfo.getUid());
					params.put("token", SolralixSeoulApplication.userInfo.getToken());
					params.put("planetType", mPlanetType);
					params.put("icon", String.valueOf(mPlanetIcon));
					params.put("descrp", mDomainIntroduce.getText().toString());
					params.put("name", mTitle.getText().toString());
					// Tag fields are blanked only when names and ids are both empty; if just one
					// is set, each is sent as it stands.
					if (TextUtils.isEmpty(mLabelTex) && TextUtils.isEmpty(labelId)) {
						params.put("tagname", "");
						params.put("tagid", "");
					} else {
						params.put("tagname", mLabelTex);
						params.put("tagid", labelId);
					}
					String url = Constants.CREATE_TEXT_PLANET;
					url = HttpUtil.buildURL(params, url);
					mAquery.ajax(url, BaseJsonRequest.class, new AjaxCallback<BaseJsonRequest>() {
						@Override
						public void callback(String url, BaseJsonRequest object, AjaxStatus status) {
							super.callback(url, object, status);
							Utils.googleMathEvent(startTime, Constants.CREATE_TEXT_PLANET);
							// The refresh broadcast goes out first on status 200, so listeners
							// refresh even when no homeland object follows.
							if (object != null && object.getStatus() == 200) {
								//通知刷新
								LocalBroadcastManager.getInstance(CreateDoaminActivity.this)
										.sendBroadcast(new Intent("refresh_domain_action"));
								// mPlanetType must parse as an int here; its planet name is joined
								// with the title into the label for Utils.googleCreatePlanetEvent.
								String planetName = Utils.getPlanetName(Integer.parseInt(mPlanetType));
								String label = Utils.groupString(mTitle.getText().toString(),planetName,"");
								Utils.googleCreatePlanetEvent(label);
								if (object.getAvailableJsonObject() != null) {
									JSONObject homelandObject = object.getAvailableJsonObject().optJSONObject("homeland");
									if (homelandObject != null) {
										DomainInfo domainInfo = new DomainInfo();
										domainInfo.fillThis(homelandObject);
										// optInt yields 0 for a missing id or planetType, and that
										// 0 is still forwarded in the bundle.
										int homeLandId = homelandObject.optInt("id");
                                       int planetType = homelandObject.optInt("planetType");
										Intent intent = new Intent();
										intent.setClass(CreateDoaminActivity.this, ExpandMainActivity.class);
										intent.putExtra("action_value", 100);
										Bundle bundle = new Bundle();
										bundle.putInt(CREATE_DOMAIN_PLANET_TYPE, planetType);
										bundle.putInt(CREATE_DOMAIN_HOMELAND_ID, homeLandId);
										intent.putExtra("main_bundle",bundle);
										// The main screen opens the new planet (action 100); opening
										// it here as well showed it twice.
										startActivity(intent);
										// Finishing keeps this form off the back stack, so Back does
										// not return to a planet already created.
										finish();
									}
								}
							} else {
								// Appends the server status when a response was parsed, or the
								// AjaxStatus code when object is null.
								Toast.makeText(SolralixSeoulApplication.app, "创建失败" + (object != null ? object.getStatus() : status.getCode()), 0).show();
							}
						}
					}, new BaseJsonRequest() {
						@Override
						public void parse(JSONObject paramJSONObject) {
							parseBaseConstructure(paramJSONObject);
						}
					});
				}
			}
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
