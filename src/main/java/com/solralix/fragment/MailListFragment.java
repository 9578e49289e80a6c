/*
 * Shows a paged, pull-to-refresh list of contact cards for one domain and lets that domain's
 * creator add cards, either by searching or by scanning a card photo. initData fills the shared
 * mails list that backs MailListAdapter, and the adapter's callbacks start approve/reject, edit or
 * sign-up requests. A scan goes from the context menu to the camera (300) or gallery (200), then
 * to ClipPictureActivity (400), then uploadHeadFace on the shared executor, then uploadCallback on
 * the UI thread, then handleCardData. handleCardData opens MailAddActivity (105), whose result
 * onActivityResult adds to the list. mProgress is shown when a result intent returns and is
 * dismissed on the finishing paths.
 */
package com.solralix.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.solralix.X1038.R;
import com.solralix.adapter.MailListAdapter;
import com.solralix.entity.DomainInfo;
import com.solralix.entity.MailCard;
import com.solralix.entity.MailInfo;
import com.solralix.entity.UploadFile;
import com.solralix.request.BaseJsonRequest;
import com.solralix.request.InitRequest;
import com.solralix.request.impl.MailListRequest;
import com.solralix.seoul.ActionCardActivity;
import com.solralix.seoul.ClipPictureActivity;
import com.solralix.seoul.SolralixSeoulApplication;
import com.solralix.seoul.MailAddActivity;
import com.solralix.seoul.MailSearchActivity;
import com.solralix.upload.UploadCallable;
import com.solralix.utils.BitmapUtil;
import com.solralix.utils.CameraUtil;
import com.solralix.utils.DialogUtils;
import com.solralix.utils.HttpUtil;
import com.solralix.utils.LoginHelper;
import com.solralix.utils.NetUtil;
import com.solralix.utils.Utils;
import com.solralix.utils.vcard.VCardEntry;
import com.solralix.utils.vcard.VCardInterpreter;
import com.solralix.utils.vcard.VCardParser;
import com.solralix.utils.vcard.VCardParser_V21;
import com.solralix.utils.vcard.VCardProperty;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * The lint check is suppressed because of the Bundle constructor. When the framework recreates the
 * fragment it uses the no-arg constructor, so homelandId and creatorId are restored from the saved
 * state instead.
 */
@SuppressLint("ValidFragment")
public class MailListFragment extends Fragment implements View.OnClickListener{

	/**
	 * Bundle key for the serializable DomainInfo that the Bundle constructor reads.
	 */
	public static final String ARG_HOMELAND_DOMAIN = "homeland_domain";
	/**
	 * Extra key for the MailCard passed to MailAddActivity and read back from the add and edit
	 * results.
	 */
	public static final String MAIL_CARD_CONSTANTS = "mail_card";
	/**
	 * Boolean result extra. When true, the card is appended locally. When false or absent, it is
	 * registered first through addMailRequest.
	 */
	public static final String MAIL_HAS_ADDED = "has_added";
	public static final int ADD_MAIL_REQUEST_CODE = 105;
	public static final int EDIT_MAIL_REQUEST_CODE = 106;
	private PtrFrameLayout mPtrFrameLayout;
	private ListView mMailList;
	private View mEmptyView;
	/**
	 * Created in onCreateView and handed to the adapter, so clearing or adding to this list
	 * changes what the adapter shows once notifyDataSetChanged is called.
	 */
	private List<MailInfo> mails;
	private MailListAdapter mMailAdapter;
	private String homelandId;
	private String creatorId;
	private AQuery mQuery;
	private ProgressDialog mProgress;
	/**
	 * Index of the card being edited. The EDIT_MAIL_REQUEST_CODE result replaces the entry at this
	 * index.
	 */
	private int clickPos;
	/**
	 * Adapter callbacks, each passing the row position that indexes into mails.
	 */
	private MailListAdapter.CallBackListener mAdapterCallBack = new MailListAdapter.CallBackListener() {

		@Override
		public void handleRequest(int position, String type) {
			handleMailRequest(position, type);
		}

		@Override
		public void editCard(int position) {
			Intent editIntent = new Intent(getActivity(),MailAddActivity.class);
			editIntent.putExtra("is_add", false);
			editIntent.putExtra(MAIL_CARD_CONSTANTS, mails.get(position).getMailCard());
			startActivityForResult(editIntent, EDIT_MAIL_REQUEST_CODE);
			// Set after starting the activity; this still works because the result only arrives
			// later through onActivityResult.
			clickPos = position;
		}

		@Override
		public void notifySignUp(int position) {
			// Only a login flag equal to 1 gets the confirm dialog; any other value sends the user
			// to login instead.
			if (SolralixSeoulApplication.userInfo.getIsLogin() == 1) {
				DialogUtils.buildOkListenerDialog(getActivity(), new DialogUtils.ClickBtnListener() {
					@Override
					public void onClick() {
						// The guest request is sent only while the shared address-book status
						// equals ADDRESS_UNPASS.
						if (ActionCardActivity.addressBookStauts == ActionCardActivity.ADDRESS_UNPASS) {
							applyGuest();
						}
					}
				});
			}else {
				LoginHelper.login(getActivity(), null);
			}
		}
	};

	/**
	 * Loads the next page when the scroll state changes while the last row is visible.
	 */
	AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			int lastItemPosition = view.getLastVisiblePosition();
			Adapter adapter = view.getAdapter();
			// Example: with 20 rows, a last visible position of 19 equals getCount() - 1 and
			// triggers a load. Repeated triggers are harmless because initData returns early while
			// mLoading is true or hasMore is false.
			if (lastItemPosition == adapter.getCount() - 1) {
				if (NetUtil.getInstance(getActivity()).checkNetwork()) {
					initData(false);
				} else {
					Toast.makeText(getActivity(), SolralixSeoulApplication.resources.getString(R.string.no_net), Toast.LENGTH_SHORT).show();
				}

			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		}
	};
	PtrHandler mPtrHandler = new PtrHandler() {
		@Override
		public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
			// Allows pull-to-refresh only when the list content can be pulled down, that is, when
			// it is scrolled to the top.
			return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
		}

		@Override
		public void onRefreshBegin(PtrFrameLayout frame) {
			if (NetUtil.getInstance(getActivity()).checkNetwork()) {
				initData(true);
			} else {
				Toast.makeText(getActivity(), SolralixSeoulApplication.resources.getString(R.string.no_net), Toast.LENGTH_SHORT).show();
				// No request was started, so the header has to be released here; the response
				// callback that normally does it will not run.
				mPtrFrameLayout.refreshComplete();
			}
		}
	};
	/**
	 * Paging state. pageNo is 1-based and advances only after a full page. mLoading blocks
	 * overlapping requests. hasMore turns false after a short page.
	 */
	private int pageNo = 1;
	private int pageSize = 20;
	private boolean mLoading = false;
	private boolean hasMore = true;

	/**
	 * The creator uid taken from the domain master is later compared with the logged-in uid to
	 * decide who may add contacts.
	 */
	public MailListFragment(Bundle bundle) {
		if (bundle != null) {
			DomainInfo domain = (DomainInfo)bundle.getSerializable(ARG_HOMELAND_DOMAIN);
			if (domain != null) {
				homelandId = String.valueOf(domain.getId());
				creatorId = domain.getDomainMaster().getUid();
			}
		}
	}

	/**
	 * Used by the framework on recreation; the fields are then filled in onCreate from the saved
	 * state.
	 */
	public MailListFragment() {

	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Saved values are used only when the Bundle constructor did not already set the id.
		if (homelandId == null && savedInstanceState != null) {
			homelandId = savedInstanceState.getString("homeland_id");
			creatorId = savedInstanceState.getString("creator_id");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("homeland_id", homelandId);
		outState.putString("creator_id", creatorId);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_mail_list, null, false);
		mQuery = new AQuery(view);
		mPtrFrameLayout = (PtrFrameLayout) mQuery.id(R.id.mail_list_ptr).getView();
		mPtrFrameLayout.setPtrHandler(mPtrHandler);
		mMailList = mQuery.id(R.id.lv_mail_list).getListView();
		mEmptyView = mQuery.id(R.id.empty_view).getView();
		mQuery.id(R.id.tv_add_mail).clicked(this);
		// A new list and adapter are made every time the view is created, and the first page is
		// requested at once with a refresh.
		mails = new ArrayList<>();
		mMailAdapter = new MailListAdapter(getActivity(),mails,creatorId,mAdapterCallBack);
		mMailList.setAdapter(mMailAdapter);
		mMailList.setOnScrollListener(mScrollListener);
		// One dialog is reused for card recognition and for the work done in onActivityResult.
		mProgress = new ProgressDialog(getActivity());
		mProgress.setMessage("名片识别中...");
		hasMore = true;
		initData(true);
		return view;
	}

	/**
	 * A refresh resets pageNo to 1 and re-enables paging. The request sends pageno, pagesize and
	 * homelandId. Example: a response with 20 cards moves pageNo to 2. A response with 7 cards
	 * leaves pageNo unchanged and sets hasMore to false, so scrolling stops loading.
	 */
	private void initData(final boolean isRefresh) {
		if (isRefresh) {
			pageNo = 1;
			hasMore = true;
		}
		if (!mLoading && hasMore) {
			hasMore = true;
			mLoading = true;
			String url = "http://api.fanclub.example/m11/schedule/contacts.json";
			HashMap<String,String> params = new HashMap<>();
			params.put("pageno", String.valueOf(pageNo));
			params.put("pagesize", String.valueOf(pageSize));
			params.put("homelandId", homelandId);
			url = HttpUtil.buildURL(params, url);
			mQuery.ajax(url, MailListRequest.class,new AjaxCallback<MailListRequest>(){
				@Override
				public void callback(String url, MailListRequest object, AjaxStatus status) {
					super.callback(url, object, status);
					if (object.getStatus() == 200) {
						if (object.getMails() != null && object.getMails().size() >= pageSize) {
							pageNo ++;
						}else {
							hasMore = false;
						}
						// On a refresh the old rows are cleared only after the response arrives,
						// so they stay visible while the request is in flight.
						if (isRefresh) {
							mMailAdapter.resetView();
							mails.clear();
						}
						if (object.getMails() != null) {
							mails.addAll(object.getMails());
						}
						mMailAdapter.notifyDataSetChanged();
					}else {
						Toast.makeText(SolralixSeoulApplication.app, "网络异常", Toast.LENGTH_SHORT).show();
					}
					// Cleared for both success and error statuses so that a later scroll or pull
					// can retry.
					mLoading = false;
					// An empty list hides the whole pull frame and shows the empty view instead.
					if (mails.size() == 0) {
						mEmptyView.setVisibility(View.VISIBLE);
						mPtrFrameLayout.setVisibility(View.GONE);
					}else {
						mEmptyView.setVisibility(View.GONE);
						mPtrFrameLayout.setVisibility(View.VISIBLE);
					}
					// Ends the header animation for both refreshes and page loads.
					mPtrFrameLayout.refreshComplete();
				}
			}, new MailListRequest());
		}
	}

	/**
	 * Asks to join the domain as a guest with the current uid and token. Status 200 marks the
	 * request as submitted. Status 600 offers to fill in the user's own profile in MailAddActivity
	 * under request code 100, and a successful result there calls this method again.
	 */
	private void applyGuest() {
		final HashMap<String,String> params = new HashMap<>();
		params.put("homelandId",String.valueOf(homelandId));
		params.put("uid",SolralixSeoulApplication.userInfo.getUid());
		params.put("token",SolralixSeoulApplication.userInfo.getToken());
		String url = HttpUtil.buildURL(params, "https://api.fanclub.example/m11/schedule/v/apply-guest.json");
		AQuery mAquery = new AQuery(getActivity());
		mAquery.ajax(url, BaseJsonRequest.class, new AjaxCallback<BaseJsonRequest>() {
			@Override
			public void callback(String url, BaseJsonRequest object, AjaxStatus status) {
				super.callback(url, object, status);
				// Dismissed first because onActivityResult may have shown the dialog for request
				// code 100.
				dismissProgress();
				if (object.getStatus() == 200) {
					// Writes the shared static status that notifySignUp compares against
					// ADDRESS_UNPASS.
					ActionCardActivity.addressBookStauts = 0;
					Toast.makeText(SolralixSeoulApplication.app, "已提交审核", Toast.LENGTH_SHORT).show();
				}else if (object.getStatus() == 600 && getActivity() != null) {
					//完善个人信息
					DialogUtils.buildEnsureDialog(getActivity(), "提示", "去完善个人信息", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(getActivity(),MailAddActivity.class);
							intent.putExtra("homeland_id", String.valueOf(homelandId));
							intent.putExtra("fill_self", true);
							startActivityForResult(intent, 100);
						}
					}).show();
				}else {
					Toast.makeText(SolralixSeoulApplication.app, "status:" + object.getStatus() + " " + object.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		},new BaseJsonRequest(){
			// Only the base response structure is parsed, giving the status and message checked in
			// the callback.
			@Override
			public void parse(JSONObject json) {
				parseBaseConstructure(json);
			}
		});
	}

	/**
	 * The add button needs a login and succeeds only for the domain creator. Its dialog offers two
	 * actions: search existing contacts (result code 105) or scan a card image.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_add_mail:
				if (SolralixSeoulApplication.userInfo.getIsLogin() == 1) {
					if (creatorId != null && creatorId.equals(SolralixSeoulApplication.userInfo.getUid())) {
						dialog = DialogUtils.buildFillProfileDialog(getActivity(), true, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(getActivity(), MailSearchActivity.class);
								intent.putExtra("homeland_id",homelandId);
								startActivityForResult(intent,ADD_MAIL_REQUEST_CODE);
							}
						}, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Blocks a second scan while a recognition upload is pending;
								// isUploading is cleared in uploadCallback.
								if (isUploading) {
									Toast.makeText(SolralixSeoulApplication.app, "正在识别名片..." , Toast.LENGTH_SHORT).show();
								}else {
									// The list is registered only for the moment it takes to open
									// the menu, so the camera/album menu appears for this action
									// and not on long-presses of rows.
									registerForContextMenu(mMailList);
									getActivity().openContextMenu(mMailList);
									unregisterForContextMenu(mMailList);

									// Uses the dialog field assigned above, which onStop also
									// dismisses.
									if (dialog.isShowing()) {
										dialog.dismiss();
									}
								}
							}
						});
					}else {
						Toast.makeText(SolralixSeoulApplication.app, "只有星主才可以添加联系人o", Toast.LENGTH_SHORT).show();
					}
				}else {
					LoginHelper.login(getActivity(), null);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Item ids 1 and 2 are the ones matched in onContextItemSelected.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
									ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.add(0, 1, 0, "拍照");

		menu.add(0, 2, 0, "从相册中选择");
	}

	private String filename;
	private String postfix = ".jpg";
	private Uri photoUri;
	private long timestamp;

	/**
	 * Item 1 starts the camera with EXTRA_OUTPUT pointing at a time-named jpg in the media folder.
	 * filename, photoUri and timestamp are kept in fields because the result for request code 300
	 * needs them. Item 2 opens an image picker under request code 200.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()){
			case 1:
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				File myDir = new File(Utils.getMediaPath(SolralixSeoulApplication.app));
				if (!myDir.exists()) {
					// mkdir creates only the last path level, so the parent folders must already
					// exist.
					myDir.mkdir();
				}
				timestamp = System.currentTimeMillis();
				// 获取时间戳命名图片

				filename = Utils.makeFilenameByTime(timestamp);

				File img = new File(Utils
						.getMediaPath(SolralixSeoulApplication.app)
						+ File.separator + filename + postfix);
				photoUri = Uri.fromFile(img);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
				try {
					startActivityForResult(intent, 300);

				} catch (Exception e) {

				}

				break;
			case 2:
				Intent checkIntent = new Intent("android.intent.action.GET_CONTENT", null);
				checkIntent.setType("image/*");
				checkIntent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(checkIntent, 200);
				break;
			default:
				break;
		}
		// Returns true for every item, so the selection is treated as handled here.
		return true;

	}

	/**
	 * The progress dialog is shown whenever an intent comes back. Each request code then has its
	 * own branch, and most of them dismiss the dialog when they finish.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (!getActivity().isFinishing() && mProgress != null && !mProgress.isShowing() && data != null) {
			mProgress.show();
		}
		// -1 is the value of Activity.RESULT_OK.
		if (requestCode == 100) {
			//完善个人资料
			if (resultCode == -1) {
				applyGuest();
			}
		}else if (requestCode == ADD_MAIL_REQUEST_CODE && data != null) {//添加名片
			MailCard mailCard = (MailCard) data.getSerializableExtra(MAIL_CARD_CONSTANTS);
			boolean hasSame = false;
			// A card counts as a duplicate when its mobile number equals one already in the list;
			// the loop stops at the first match.
			for (MailInfo info : mails) {
				if (info.getMailCard().getMobile().equals(mailCard.getMobile())) {
					hasSame = true;
					break;
				}
			}
			if (hasSame) {
				Toast.makeText(SolralixSeoulApplication.app, "该名片已经存在", Toast.LENGTH_SHORT).show();
				dismissProgress();
				return;
			}
			boolean hasAdded = data.getBooleanExtra(MAIL_HAS_ADDED, false);
			if (!hasAdded) {
				//申请的名片
				addMailRequest(mailCard);
			}else {
				//自己添加的名片
				MailInfo info = new MailInfo();
				// Status 10 and type 1 are the same values addMailRequest uses for newly added
				// cards.
				info.setStatus(10);
				info.setType(1);
				info.setMailCard(mailCard);
				mails.add(info);
				mMailAdapter.notifyDataSetChanged();
				dismissProgress();
			}

		}else if (requestCode == EDIT_MAIL_REQUEST_CODE && data != null) {
			MailCard card = (MailCard)data.getSerializableExtra(MAIL_CARD_CONSTANTS);
			// Removing and re-inserting at clickPos keeps the card in the same place in the list.
			MailInfo info = mails.get(clickPos);
			info.setMailCard(card);
			mails.remove(clickPos);
			mails.add(clickPos,info);
			mMailAdapter.notifyDataSetChanged();
			dismissProgress();
		}else if (requestCode == 300) {
			if (resultCode == -1) {
				// The photo is registered with MediaStore. DATE_ADDED is in seconds and DATE_TAKEN
				// is in milliseconds; for example, a timestamp of 123456 ms gives a DATE_ADDED of
				// 123.
				String path = photoUri.getPath();
				ContentResolver resolver = getActivity().getContentResolver();
				ContentValues cv = new ContentValues();
				cv.put(MediaStore.Images.ImageColumns.TITLE, filename);
				cv.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, filename
						+ postfix);
				cv.put(MediaStore.Images.ImageColumns.DATA, path);
				cv.put(MediaStore.Images.ImageColumns.DATE_ADDED, timestamp / 1000);
				cv.put(MediaStore.Images.ImageColumns.DATE_TAKEN, timestamp);
				resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);

				if (!TextUtils.isEmpty(path)) {
					clipPicture(path);
				}
			}else if (resultCode == Activity.RESULT_CANCELED) {
				Toast.makeText(SolralixSeoulApplication.app, SolralixSeoulApplication.app.getString(R.string.cancel_up_icon), Toast.LENGTH_SHORT).show();
				dismissProgress();
			}else {
				Toast.makeText(SolralixSeoulApplication.app, SolralixSeoulApplication.app.getString(R.string.cancel_up_icon), Toast.LENGTH_SHORT).show();
				dismissProgress();
			}
		}else if (requestCode == 200) {
			if (resultCode == -1 && data != null) {
				Uri uri = data.getData();
				// The picked content Uri is turned into a file path before it is cropped.
				String path = CameraUtil.getPath(getActivity(), uri);
				clipPicture(path);

			}else if (resultCode == Activity.RESULT_CANCELED) {
				Toast.makeText(SolralixSeoulApplication.app, SolralixSeoulApplication.app.getString(R.string.cancel_up_icon), Toast.LENGTH_SHORT).show();
				dismissProgress();
			}else if (resultCode == 1) {
				Toast.makeText(SolralixSeoulApplication.app, SolralixSeoulApplication.app.getString(R.string.cancel_up_icon), Toast.LENGTH_SHORT).show();
				dismissProgress();
			}else {
				dismissProgress();
			}
		}else if (requestCode == 400) {
			if (resultCode == -1 && data != null) {
				// The crop screen returns the cropped image's path in the "path" extra, and that
				// image is sent to recognition.
				String path = data.getStringExtra("path");
				uploadHeadFace(path);

			}else if (resultCode == Activity.RESULT_CANCELED) {
				Toast.makeText(SolralixSeoulApplication.app, SolralixSeoulApplication.app.getString(R.string.cancel_up_icon), Toast.LENGTH_SHORT).show();
				dismissProgress();
			}else if (resultCode == 1) {
				Toast.makeText(SolralixSeoulApplication.app, SolralixSeoulApplication.app.getString(R.string.cancel_up_icon), Toast.LENGTH_SHORT).show();
				dismissProgress();
			}
		}
	}

	/**
	 * Registers a selected card by id for this domain. Status 200 appends it locally. Status 400
	 * means it already exists. The progress dialog is dismissed on every outcome.
	 */
	private void addMailRequest(final MailCard card) {
		String url = "https://api.fanclub.example/m11/schedule/v/select-card.json";
		HashMap<String,String> params = new HashMap<>();
		params.put("id", String.valueOf(card.getId()));
		params.put("homelandId",homelandId);
		params.put("uid",SolralixSeoulApplication.userInfo.getUid());
		params.put("token",SolralixSeoulApplication.userInfo.getToken());
		url = HttpUtil.buildURL(params, url);
		mQuery.ajax(url, BaseJsonRequest.class, new AjaxCallback<BaseJsonRequest>(){
			@Override
			public void callback(String url, BaseJsonRequest object, AjaxStatus status) {
				super.callback(url, object, status);
				if (object.getStatus() == 200) {
					MailInfo info = new MailInfo();
					info.setStatus(10);
					info.setType(1);
					info.setMailCard(card);
					mails.add(info);
					mMailAdapter.notifyDataSetChanged();
					dismissProgress();
				}else if (object.getStatus() == 400) {
					Toast.makeText(SolralixSeoulApplication.app, "该名片已经存在", Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(SolralixSeoulApplication.app, "网络异常", Toast.LENGTH_SHORT).show();
				}
				dismissProgress();
			}
		}, new BaseJsonRequest(){
			@Override
			public void parse(JSONObject json) {
				parseBaseConstructure(json);
			}
		});
	}

	/**
	 * type "0" removes the row and type "1" sets its status to 10. The position captured when the
	 * request was sent is used again when the response arrives.
	 */
	private void handleMailRequest(final int position,final String type) {
		String url = "https://api.fanclub.example/m11/schedule/v/auth-guest.json";
		HashMap<String,String> params = new HashMap<>();
		params.put("homelandId",homelandId);
		params.put("id", String.valueOf(mails.get(position).getId()));
		params.put("type",type);
		params.put("uid",SolralixSeoulApplication.userInfo.getUid());
		params.put("token",SolralixSeoulApplication.userInfo.getToken());
		url = HttpUtil.buildURL(params, url);
		mQuery.ajax(url, BaseJsonRequest.class, new AjaxCallback<BaseJsonRequest>(){
			@Override
			public void callback(String url, BaseJsonRequest object, AjaxStatus status) {
				super.callback(url, object, status);
				if (object.getStatus() == 200) {
					if (type.equals("0")) {
						mails.remove(position);
						mMailAdapter.notifyDataSetChanged();
					}else if( type.equals("1")){
						mails.get(position).setStatus(10);
						mMailAdapter.notifyDataSetChanged();
					}
				}else {
					Toast.makeText(SolralixSeoulApplication.app,"网络错误",Toast.LENGTH_SHORT).show();
				}
			}
		}, new BaseJsonRequest(){
			@Override
			public void parse(JSONObject json) {
				parseBaseConstructure(json);
			}
		});
	}

	private boolean isUploading = false;
	//-------------对接名片扫描功能---------------------------
	private void clipPicture(String path){
		Intent intent = new Intent(getActivity(), ClipPictureActivity.class);
		intent.putExtra("pic_uri", path);
		intent.putExtra("show_toolsbar", false);
		startActivityForResult(intent, 400);
	}

	private void uploadHeadFace(String path){

		if (!path.endsWith("jpg") && !path.endsWith("png")
				&& !path.endsWith("JPG") && !path.endsWith("PNG")
				&& !path.endsWith("JPEG") && !path.endsWith("jpeg")) {
			Toast.makeText(SolralixSeoulApplication.app, "名片识别中...", Toast.LENGTH_SHORT).show();
			Toast.makeText(SolralixSeoulApplication.app, "名片识别中...", Toast.LENGTH_SHORT).show();
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		// saveBitmap writes a copy of the image and returns its path. That copy is uploaded, and
		// its byte length goes into the URL's size parameter along with the account constants from
		// InitRequest.
		String s = BitmapUtil.saveBitmap(path);
		UploadFile uploadFile = new UploadFile();
		uploadFile.setPath(s);
		String url = "http://bcr2.intsig.net/BCRService/BCR_VCF2?user="+InitRequest.CARD_ACCOUNT+"&pass="+InitRequest.CARD_KEY+"&lang=15&size="+new File(s).length();
		uploadFile.setUploadUrl(url);
		// Runs the upload on the shared executor; uploadCallback receives the status and the vCard
		// text.
		SolralixSeoulApplication.executorService.submit(new UploadCallable(uploadFile,uploadCallback));

		// Set after the upload is submitted; uploadCallback clears it once a result has been
		// handled.
		isUploading = true;
	}

	/**
	 * Switches back to the UI thread and returns early when the fragment is detached. Status 1
	 * parses the returned vCard; any other status is shown in a toast. The uploaded copy is
	 * deleted in both cases.
	 */
	private UploadCallable.UploadCallback uploadCallback = new UploadCallable.UploadCallback(){
		@Override
		public void callback(final UploadFile uploadFile,final String vCard) {
			if (getActivity() == null) {
				return;
			}
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dismissProgress();

					if (uploadFile!=null) {
						if (uploadFile.getStatus() == 1) {
							handleCardData(vCard);
						}else {
							Toast.makeText(SolralixSeoulApplication.app, "状态异常:"+uploadFile.getStatus(), Toast.LENGTH_SHORT).show();
						}
						File file = new File(uploadFile.getPath());
						if (file.exists()) {
							file.delete();
						}
					}
					isUploading = false;
				}
			});
		}
	};

	/**
	 * Dialog from onClick, kept so it can be dismissed after the menu opens and in onStop.
	 */
	private AlertDialog dialog;

	/**
	 * Adds every parsed property to a single VCardEntry and ignores the start and end events, so
	 * the properties of all cards in the input end up in one entry.
	 */
	private class MockVCardInterpreter implements VCardInterpreter {

		VCardEntry mvCardEntry = new VCardEntry();

		@Override
		public void onEntryEnded() {

		}

		@Override
		public void onEntryStarted() {

		}

		@Override
		public void onPropertyCreated(VCardProperty property) {
			mvCardEntry.addProperty(property);
		}

		@Override
		public void onVCardEnded() {

		}

		@Override
		public void onVCardStarted() {

		}

		public VCardEntry getCardEntry(){
			return mvCardEntry;
		}
	}

	/**
	 * Parses the text as vCard 2.1 from its UTF-8 bytes. It takes the first phone, organization
	 * (name as company, department as job), postal address, email and website. The draft card then
	 * opens in MailAddActivity under ADD_MAIL_REQUEST_CODE, so its result goes through the
	 * duplicate check. On an exception the stack trace is printed and nothing is opened.
	 */
	private void handleCardData(String vCard) {
		try {
			VCardParser parser = new VCardParser_V21();
			MockVCardInterpreter interpreter = new MockVCardInterpreter();
			parser.addInterpreter(interpreter);
			InputStream inputStream = new ByteArrayInputStream(vCard.getBytes("UTF-8"));
			parser.parse(inputStream);

			VCardEntry cardContent = interpreter.getCardEntry();

			MailCard mc = new MailCard();
			String name = cardContent.getDisplayName();
			mc.setName(name);
			if (cardContent.getPhoneList() != null && cardContent.getPhoneList().size() > 0) {
				String mobile = cardContent.getPhoneList().get(0).getNumber();
				mc.setMobile(mobile);
			}
			if (cardContent.getOrganizationList() != null && cardContent.getOrganizationList().size() > 0) {
				String company = cardContent.getOrganizationList().get(0).getOrganizationName();
				mc.setCompany(company);
				String job = cardContent.getOrganizationList().get(0).getDepartmentName();
				mc.setJob(job);
			}				
			if (cardContent.getPostalList() != null && cardContent.getPostalList().size() > 0) {
				VCardEntry.PostalData data = cardContent.getPostalList().get(0);
				// The parts are joined with no separator; for example, country "A", locality "B"
				// and street "C" give "ABC".
				String address = data.getCountry() + data.getLocalty() + data.getStreet();
				mc.setAddress(address);
			}
			if (cardContent.getEmailList() != null && cardContent.getEmailList().size() > 0) {
				String email = cardContent.getEmailList().get(0).getAddress();
				mc.setEmail(email);
			}
			if (cardContent.getWebsiteList() != null && cardContent.getWebsiteList().size() > 0) {
				String webSite = cardContent.getWebsiteList().get(0).getWebsite();
				mc.setWebSite(webSite);
			}

			Intent intent = new Intent(getActivity(),MailAddActivity.class);
			intent.putExtra("homeland_id", homelandId);
			intent.putExtra(MAIL_CARD_CONSTANTS, mc);
			startActivityForResult(intent, ADD_MAIL_REQUEST_CODE);

		} catch(Exception e){
			e.printStackTrace();
		}
	}


	/**
	 * Dismisses only while the host activity is present and not finishing and the dialog is
	 * actually showing.
	 */
	public void dismissProgress(){
		if (getActivity() != null && !getActivity().isFinishing() && mProgress != null && mProgress.isShowing()) {
			mProgress.dismiss();
		}
	}

	/**
	 * Closes both the progress dialog and the add dialog so neither stays open after the fragment
	 * stops.
	 */
	@Override
	public void onStop() {
		super.onStop();
		dismissProgress();
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
