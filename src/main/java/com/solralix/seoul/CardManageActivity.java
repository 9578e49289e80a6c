/*
 * Shows a full-width action panel for one card passed in through the intent, offering pin or
 * unpin, report, delete, headline push or cancel, and a GIF dubbing hand-off. onCreate reads the
 * card, its list position and a source type, then picks the visible rows. The choice depends on
 * whether the current user is the domain master, an inside user (MANAGER), or the card's author.
 * Each server action builds a parameter map with the user's uid and token, sends it through AQuery
 * and closes the panel on a status 200 reply. Results reach the list screen only through the
 * static callbacks, which stay on the class until replaced and must be set before the panel is
 * opened.
 */
package com.solralix.seoul;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.solralix.entity.CardInfo;
import com.solralix.local.Constants;
import com.solralix.request.BaseJsonRequest;
import com.solralix.utils.HttpUtil;
import com.solralix.utils.NetUtil;
import com.solralix.utils.Utils;

import java.util.HashMap;

import org.json.JSONObject;

public class CardManageActivity extends UmengShareActivity {

	/**
	 * Intent extra key for the clicked row's index; it is read with default 0 and handed back
	 * unchanged to every callback so the caller can find the row.
	 */
	public static final String POSITION = "click_position";
	// 1 是内部人员
	public static final int MANAGER = 1;
	// 内部人员点击顶置时的状态
	public static final String TOP_ON = "on";
	public static final String TOP_OFF = "off";
	public static final String TYPE = "come_type";
	/**
	 * Intent extra key for the source type; value 2 hides the pin row, the author's delete row and
	 * the GIF row, and makes a cancelled headline remove the row, while 3 hides only the pin label
	 * text.
	 */
	public static final String TYPE_FROM = "from_where";

	public static final String ISMANAGE = "is_manager";

	/**
	 * Called with the click position after a successful delete, or after a successful headline
	 * cancel when the source type is 2.
	 */
	public static DelectCallback mDelectCallback;

	/**
	 * Receives the card with its recommend flag changed after a headline request succeeds,
	 * together with the click position.
	 */
	public static UpdataTopCallback mUpdataTopCallback;

	/**
	 * Gets the card, TOP_ON or TOP_OFF and the position as soon as the pin row is clicked, before
	 * the server answers, so it is not told the result of the request.
	 */
	public static UpdataCallback mUpdataCallback;
	/**
	 * Invoked with the card from the GIF row; when it is null, clicking that row does nothing and
	 * the panel stays open.
	 */
	public static GifDubClickListener gifDubClickListener;

	private LinearLayout mReportLayout, mDeleteLayout;
	private LinearLayout mManageView;
	private LinearLayout mTopView;
	private TextView mTopBtnText;
	private LinearLayout mTopNewsView;
	private TextView mHeadLintBtnText;
	private LinearLayout mEmptyView;

	private AQuery mAquery;

	/**
	 * This default is replaced in onCreate by the intent's "entity" extra.
	 */
	private CardInfo mCardInfo = new CardInfo();

	private int mClickPosition;

	/**
	 * Source type from the intent; the default 0 triggers none of the special cases for 2 and 3.
	 */
	private int mFromType;

	public Handler handler = new Handler(); 

	public static void setmDelectCallback(DelectCallback delectCallback) {
		CardManageActivity.mDelectCallback = delectCallback;
	}

	public static void setmUpdataTopCallback(UpdataTopCallback updataTopCallback) {
		CardManageActivity.mUpdataTopCallback = updataTopCallback;
	}

	public static void setmUpdataCallback(UpdataCallback updataCallback) {
		CardManageActivity.mUpdataCallback = updataCallback;
	}

	public static void setGifDubClickListener(
			GifDubClickListener gifDubClickListener) {
		CardManageActivity.gifDubClickListener = gifDubClickListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, otherwise Android throws when the
		// feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_card_share);

		WindowManager w = getWindowManager();
		Display dis = w.getDefaultDisplay();
		WindowManager.LayoutParams lay = getWindow().getAttributes();

		// Stretches the window to the display's pixel width so the panel spans the screen edge to
		// edge.
		lay.width = dis.getWidth();
		getWindow().setAttributes(lay);

		mAquery = new AQuery(this);
		mManageView = (LinearLayout) mAquery.id(R.id.manage_view).getView();
		mDeleteLayout = (LinearLayout) mAquery.id(R.id.delete_layout).getView();
		mEmptyView = (LinearLayout) mAquery.id(R.id.empty__view).getView();
		mTopView = (LinearLayout) mAquery.id(R.id.top).getView();
		mTopNewsView = (LinearLayout) mAquery.id(R.id.headline).getView();
		mReportLayout = (LinearLayout) mAquery.id(R.id.report_layout).getView();

		mTopBtnText = mAquery.id(R.id.top_choice).getTextView();
		mHeadLintBtnText = mAquery.id(R.id.headline_btn_text).getTextView();

		Intent intent = getIntent();

		// The card arrives as a Serializable under "entity"; every branch below dereferences it
		// along with its domain and user info.
		mCardInfo = (CardInfo) intent.getSerializableExtra("entity");

		mClickPosition = intent.getIntExtra(POSITION, 0);

		mFromType = intent.getIntExtra(TYPE_FROM, 0);

		// Privileged branch: the domain master of the card's domain, or any inside user, sees the
		// pin, delete and report rows.
		if (SolralixSeoulApplication.userInfo.getUid().equals(
				mCardInfo.getDomainInfo().getDomainMaster().getUid())
				|| (SolralixSeoulApplication.userInfo.getInSideUser() == MANAGER)) {
			mTopView.setVisibility(View.VISIBLE);
			mDeleteLayout.setVisibility(View.VISIBLE);
			mReportLayout.setVisibility(View.VISIBLE);
			// A top status of 1 means pinned, so the label offers to cancel; any other value
			// offers to pin.
			if (mCardInfo.getTopStatus() == 1) {
				mTopBtnText
						.setText(SolralixSeoulApplication.resources.getString(R.string.cancle_go_top));
			} else {
				mTopBtnText
						.setText(SolralixSeoulApplication.resources.getString(R.string.go_top));
			}

			if ((SolralixSeoulApplication.userInfo.getInSideUser() == MANAGER)
					&& (Constants.PID == "1001")) {
				// Source type 2 hides the whole pin row, while 3 hides only its label, leaving the
				// row itself clickable.
				if (mFromType == 2) {
					mTopView.setVisibility(View.GONE);
				} else if (mFromType == 3) {
					mTopBtnText.setVisibility(View.GONE);
				}
				mTopNewsView.setVisibility(View.VISIBLE);
				// The label follows the current recommend flag: a recommended card offers
				// cancelling the headline.
				if (mCardInfo.isRecommend()) {
					mHeadLintBtnText
							.setText(SolralixSeoulApplication.resources.getString(R.string.cancel_headline));
				} else {
					mHeadLintBtnText
							.setText(SolralixSeoulApplication.resources.getString(R.string.go_headline));
				}
			}

			// Even privileged users never get a report row on their own card.
			if (SolralixSeoulApplication.userInfo.getUid().equals(
					mCardInfo.getUserInfo().getUid())) {
				mReportLayout.setVisibility(View.GONE);
			}
		} else {
			// Ordinary users: the author may delete (except from source type 2) but not report,
			// anyone else may only report, and nobody here can pin.
			if (SolralixSeoulApplication.userInfo.getUid().equals(
					mCardInfo.getUserInfo().getUid())) {
				if (mFromType == 2) {
					mDeleteLayout.setVisibility(View.GONE);
				} else {
					mDeleteLayout.setVisibility(View.VISIBLE);
				}
				mReportLayout.setVisibility(View.GONE);
			} else {
				mDeleteLayout.setVisibility(View.GONE);
				mReportLayout.setVisibility(View.VISIBLE);
			}
			mTopView.setVisibility(View.GONE);
		}

		// planetType 7 为 GIF 配音
		if (mCardInfo != null
				&& mCardInfo.getDomainInfo().getPlanetType() == 7) {
			// The GIF row shows only for planet type 7 outside source type 2, and its click
			// listener is attached only when it is shown.
			if (mFromType == 2) {
				mAquery.id(R.id.gif_layout).visibility(View.GONE);
			} else {
				mAquery.id(R.id.gif_layout).visibility(View.VISIBLE);
				mAquery.id(R.id.gif_layout).clicked(onClickListener);
			}
		} else {
			mAquery.id(R.id.gif_layout).visibility(View.GONE);
		}

		// The remaining rows share one listener; blank_view and cancel both just close the panel.
		mAquery.id(R.id.blank_view).clicked(onClickListener);
		mAquery.id(R.id.report).clicked(onClickListener);
		mAquery.id(R.id.delete).clicked(onClickListener);
		mAquery.id(R.id.cancel).clicked(onClickListener);
		mAquery.id(R.id.top).clicked(onClickListener);
		mAquery.id(R.id.headline).clicked(onClickListener);
	}

	/**
	 * One listener dispatches on the clicked view's id.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.top:
				// A top status of 0 sends a pin request; any other value sends an unpin request.
				if (mCardInfo.getTopStatus() == 0) {// 原来没有顶到精选，所以所要做的就是顶
					if (mUpdataCallback != null) {
						mUpdataCallback.updata(mCardInfo, TOP_ON,
								mClickPosition);
					}
					// The planet type becomes part of the request URL path.
					cardTopRequest(mCardInfo.getDomainInfo().getPlanetType());
				} else {// 原来已经在精选，所以所要做的就是取消
					if (mUpdataCallback != null) {
						mUpdataCallback.updata(mCardInfo, TOP_OFF,
								mClickPosition);
					}
					cardCancelTopRequest(mCardInfo.getDomainInfo()
							.getPlanetType());
				}

				break;
			case R.id.blank_view:
			case R.id.cancel:
				finish();
				break;
			case R.id.gif_layout:
				if(gifDubClickListener != null){
					gifDubClickListener.gifDub(mCardInfo);
					// The panel closes only when a listener took the card.
					finish();
				}
				break;
			case R.id.report:
				// Report, delete and headline each check the network first and show the no_net
				// toast instead of sending; the pin row does not check.
				if (!NetUtil.getInstance(CardManageActivity.this).checkNetwork()) {
					Toast.makeText(
							CardManageActivity.this,
							SolralixSeoulApplication.resources
									.getString(R.string.no_net),
							Toast.LENGTH_SHORT).show();
				} else {
					reportCard();
				}

				break;
			case R.id.delete:
				// 删除
				if (!NetUtil.getInstance(CardManageActivity.this).checkNetwork()) {
					Toast.makeText(
							CardManageActivity.this,
							SolralixSeoulApplication.resources
									.getString(R.string.no_net),
							Toast.LENGTH_SHORT).show();
				} else {
					deleteCard();
				}
				break;
			case R.id.headline:

				if (!NetUtil.getInstance(CardManageActivity.this).checkNetwork()) {
					Toast.makeText(
							CardManageActivity.this,
							SolralixSeoulApplication.resources
									.getString(R.string.no_net),
							Toast.LENGTH_SHORT).show();
				} else {
					// The current flag is passed through, so true means a cancel request.
					headLineRequest(mCardInfo.isRecommend());
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Builds the URL from a fixed host, "m" plus tabType and Constants.CARD_TOP_URL (tabType 7
	 * gives an "m7" path segment), then HttpUtil.buildURL adds the map as the query. Only a status
	 * 200 reply closes the panel; a null or failed reply leaves it open without a message.
	 */
	private void cardTopRequest(int tabType) {
		final long startTime = System.currentTimeMillis();
		HashMap<String, String> params = new HashMap<String, String>();

		params.put("homelandId", String.valueOf(mCardInfo.getDomainInfo()
				.getId()));
		params.put("id", mCardInfo.getId());
		params.put("uid", SolralixSeoulApplication.userInfo.getUid());
		params.put("token", SolralixSeoulApplication.userInfo.getToken());

		String url = "https://api.fanclub.example/m" + tabType + Constants.CARD_TOP_URL;
		url = HttpUtil.buildURL(params, url);
		mAquery.ajax(url, BaseJsonRequest.class,
				new AjaxCallback<BaseJsonRequest>() {
					@Override
					public void callback(String url, BaseJsonRequest object,
							AjaxStatus status) {
						super.callback(url, object, status);
						// startTime was taken before sending, so Utils.googleMathEvent gets the
						// elapsed span together with the full built URL.
						Utils.googleMathEvent(startTime, url);
						if (object != null && object.getStatus() == 200) {
							finish();
						}
					}

				}, new BaseJsonRequest() {

					@Override
					public void parse(JSONObject json) {
						// This object is handed to AQuery as the one to fill from the JSON reply,
						// with parsing delegated to parseBaseConstructure.
						parseBaseConstructure(json);
					}

				});
	}

	/**
	 * Same flow as cardTopRequest, but against Constants.CARD_UNTOP_URL.
	 */
	private void cardCancelTopRequest(int tabType) {
		final long startTime = System.currentTimeMillis();
		HashMap<String, String> params = new HashMap<String, String>();

		params.put("homelandId", String.valueOf(mCardInfo.getDomainInfo()
				.getId()));
		params.put("id", mCardInfo.getId());
		params.put("uid", SolralixSeoulApplication.userInfo.getUid());
		params.put("token", SolralixSeoulApplication.userInfo.getToken());

		String url = "https://api.fanclub.example/m" + tabType + Constants.CARD_UNTOP_URL;
		url = HttpUtil.buildURL(params, url);
		mAquery.ajax(url, BaseJsonRequest.class,
				new AjaxCallback<BaseJsonRequest>() {
					@Override
					public void callback(String url, BaseJsonRequest object,
							AjaxStatus status) {
						super.callback(url, object, status);
						Utils.googleMathEvent(startTime, url);
						if (object != null && object.getStatus() == 200) {
							finish();
						}
					}

				}, new BaseJsonRequest() {

					@Override
					public void parse(JSONObject json) {
						parseBaseConstructure(json);
					}

				});
	}

	/**
	 * 举报
	 */
	private void reportCard() {
		// Sends the card id as houseid and the author's uid as theuid, with the planet type as a
		// query parameter rather than a path segment.
		final long startTime = System.currentTimeMillis();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", SolralixSeoulApplication.userInfo.getUid());
		params.put("token", SolralixSeoulApplication.userInfo.getToken());
		params.put("houseid", mCardInfo.getId());
		params.put("theuid", mCardInfo.getUserInfo().getUid());
		params.put("planetType", String.valueOf(mCardInfo.getDomainInfo()
				.getPlanetType()));
		String url = Constants.REPORT_CARD;
		url = HttpUtil.buildURL(params, url);
		mAquery.ajax(url, BaseJsonRequest.class,
				new AjaxCallback<BaseJsonRequest>() {
					@Override
					public void callback(String url, BaseJsonRequest object,
							AjaxStatus status) {
						super.callback(url, object, status);
						// Timing is logged against the REPORT_CARD constant, not the built URL
						// with its query.
						Utils.googleMathEvent(startTime, Constants.REPORT_CARD);
						// A status 200 reply shows the server message and closes; any other status
						// shows the message but keeps the panel open, and a null reply shows
						// nothing.
						if (object != null && object.getStatus() == 200) {
							Toast.makeText(CardManageActivity.this,
									object.getMessage(), Toast.LENGTH_SHORT)
									.show();
							finish();
						} else if (object != null) {
							Toast.makeText(CardManageActivity.this,
									object.getMessage(), Toast.LENGTH_SHORT)
									.show();
						}
					}
				}, new BaseJsonRequest() {
					@Override
					public void parse(JSONObject json) {
						parseBaseConstructure(json);
					}
				});
	}

	/**
	 * 刪除卡片请求
	 */
	public void deleteCard() {
		// Deletes the card, then tells the list which position to drop.
		final long startTime = System.currentTimeMillis();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", SolralixSeoulApplication.userInfo.getUid());
		params.put("token", SolralixSeoulApplication.userInfo.getToken());
		params.put("homelandId",
				String.valueOf(mCardInfo.getDomainInfo().getId()));
		params.put("id", mCardInfo.getId());
		String url = Constants.DELETE_CARD;
		// The planet type replaces the {planetType} placeholder in DELETE_CARD before the query is
		// appended.
		url = url.replace("{planetType}",
				String.valueOf(mCardInfo.getDomainInfo().getPlanetType()));
		url = HttpUtil.buildURL(params, url);
		mAquery.ajax(url, BaseJsonRequest.class,
				new AjaxCallback<BaseJsonRequest>() {
					@Override
					public void callback(String url, BaseJsonRequest object,
							AjaxStatus status) {
						super.callback(url, object, status);
						Utils.googleMathEvent(startTime, Constants.DELETE_CARD);
						if (object != null && object.getStatus() == 200) {
							// The delete callback runs before the toast and finish, so the list
							// drops the row at mClickPosition while the panel is still up.
							if (mDelectCallback != null)
								mDelectCallback.deleSuccess(mClickPosition);
							Toast.makeText(
									CardManageActivity.this,
									SolralixSeoulApplication.resources
											.getString(R.string.delete_success),
									Toast.LENGTH_SHORT).show();
							finish();
						} else if (object != null) {
							Toast.makeText(CardManageActivity.this,
									object.getMessage(), Toast.LENGTH_SHORT)
									.show();
						}
					}
				}, new BaseJsonRequest() {
					@Override
					public void parse(JSONObject json) {
						parseBaseConstructure(json);
					}
				});

	}

	/**
	 * 將帖子推薦到-頭条
	 * 
	 * @param isRecommend
	 *            true;取消頭條
	 */
	public void headLineRequest(final boolean isRecommend) {
		// Pushes the card to the headline when isRecommend is false, and cancels its headline when
		// it is true.
		final long startTime = System.currentTimeMillis();
		HashMap<String, String> params = new HashMap<String, String>();

		params.put("uid", SolralixSeoulApplication.userInfo.getUid());
		params.put("token", SolralixSeoulApplication.userInfo.getToken());
		params.put("homelandId",
				String.valueOf(mCardInfo.getDomainInfo().getId()));
		params.put("id", mCardInfo.getId()); // 帖子id

		// The type parameter is "1" when Constants.PID equals "1001" and "0" otherwise.
		if (Constants.PID.equals("1001")) {// PID 为 1001 时传 1，其他传 0
			params.put("type", "1");
		} else {
			params.put("type", "0");
		}

		String url;
		if (!isRecommend) {
			url = Constants.RECOMMEND_TOP_CARD;

		} else {
			url = Constants.CANCEL_RECOMMEND_TOP_CARD;
		}
		// As in deleteCard, the planet type fills the {planetType} placeholder of whichever
		// endpoint was chosen.
		url = url.replace("{planetType}",
				String.valueOf(mCardInfo.getDomainInfo().getPlanetType()));
		url = HttpUtil.buildURL(params, url);
		mAquery.ajax(url, BaseJsonRequest.class,
				new AjaxCallback<BaseJsonRequest>() {
					@Override
					public void callback(String url, BaseJsonRequest object,
							AjaxStatus status) {
						super.callback(url, object, status);
						// Timing is logged against the same endpoint constant that was chosen for
						// the request.
						if (!isRecommend) {
							Utils.googleMathEvent(startTime,
									Constants.RECOMMEND_TOP_CARD);
						} else {
							Utils.googleMathEvent(startTime,
									Constants.CANCEL_RECOMMEND_TOP_CARD);
						}
						if (object != null && object.getStatus() == 200) {
							if (!isRecommend) {// 推到头条
								if (mUpdataTopCallback != null) {
									// After a successful push the card's recommend flag is set to
									// false before it goes to mUpdataTopCallback; the flag is
									// changed only when that callback is set.
									mCardInfo.setIsRecommend(false);
									mUpdataTopCallback.updataTop(mCardInfo,
											mClickPosition);
								}
								Toast.makeText(CardManageActivity.this,
										object.getMessage(), Toast.LENGTH_SHORT)
										.show();
								finish();

							} else {// 取消头条
								// From source type 2, a successful cancel removes the row through
								// mDelectCallback instead of updating it.
								if (mFromType == 2) { // 从当前列表中移除该帖子
									if (mDelectCallback != null)
										mDelectCallback
												.deleSuccess(mClickPosition);
									Toast.makeText(CardManageActivity.this,
											object.getMessage(),
											Toast.LENGTH_SHORT).show();
									finish();

								} else {
									if (mUpdataTopCallback != null) {
										// From other sources, the flag is set to true and the row
										// is updated through mUpdataTopCallback.
										mCardInfo.setIsRecommend(true);
										mUpdataTopCallback.updataTop(mCardInfo,
												mClickPosition);
									}
									Toast.makeText(CardManageActivity.this,
											object.getMessage(),
											Toast.LENGTH_SHORT).show();
									finish();
								}
							}
						} else if (object != null) {
							// A non-200 reply shows the server message and keeps the panel open.
							Toast.makeText(CardManageActivity.this,
									object.getMessage(), Toast.LENGTH_SHORT)
									.show();
						}
					}
				}, new BaseJsonRequest() {

					@Override
					public void parse(JSONObject json) {
						parseBaseConstructure(json);
					}
				});

	}

	public interface DelectCallback {
		public void deleSuccess(int clickPosition);
	}

	public interface UpdataTopCallback {
		public void updataTop(CardInfo entity, int clickPosition);
	}

	public interface UpdataCallback {
		public void updata(CardInfo entity, String topState, int clickPosition);
	}

	public interface GifDubClickListener{
		public void gifDub(CardInfo mCardInfo);
	}
}
