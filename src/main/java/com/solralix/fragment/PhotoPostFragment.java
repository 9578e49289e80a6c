/*
 * Lets a user write a post with text and up to nine pictures, then publishes it. The picture path
 * list `urls` is handed to the grid adapter. While fewer than nine are picked, it ends in an
 * empty-string add tile. The adapter's callbacks open the picker or a browse-and-delete screen,
 * and onActivityResult merges their results back into the list. Sending strips the tile and
 * uploads pictures one at a time: uploadPhotoMid prepares and uploads the head of `urls`, and each
 * success or failure calls nextPicture, which uploads the next picture or, once every picture is
 * counted, posts the collected ids with the text. Planet type 11 posts through submitSchedule and
 * every other type through submitData; both then close the dialog and finish the activity.
 */
package com.solralix.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.media.upload.UploadListener;
import com.alibaba.sdk.android.media.upload.UploadTask;
import com.alibaba.sdk.android.media.utils.FailReason;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.solralix.X1038.R;
import com.solralix.adapter.PhotoPostRecylerAdapter;
import com.solralix.entity.CardInfo;
import com.solralix.entity.Photo;
import com.solralix.entity.PictureInfo;
import com.solralix.local.Constants;
import com.solralix.request.BaseJsonRequest;
import com.solralix.seoul.SolralixSeoulApplication;
import com.solralix.seoul.PhotoPickersActivity;
import com.solralix.seoul.PictureBrowseActivity;
import com.solralix.utils.BitmapUtil;
import com.solralix.utils.HttpUtil;
import com.solralix.utils.NetUtil;
import com.solralix.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * The lint suppression covers the Bundle constructor. When the system recreates a fragment it uses
 * the no-argument constructor, so the Bundle values survive only through onSaveInstanceState and
 * onCreate.
 */
@SuppressLint("ValidFragment") public class PhotoPostFragment extends Fragment {
	private AQuery mAquery;
	private EditText mInputTxt;
	private TextView mSend;
	private ProgressDialog mDialog;
	/**
	 * Static, so one instance is shared by every fragment of this class.
	 */
	public static UpLoadSucceedCallback successCallback;
	private RecyclerView mRecyclerView;
	public static final int REQUEST_RETURN_DATA = 1;
	public static final String URLS = "url_datas";
	public static final String PLANET_TYPE = "planetType";
	public static final String DOMAIN_ID = "domainId";
	public static final String PHOTO_ENTITY = "photo_entity";
	/**
	 * Picked picture paths in display order, plus the trailing "" tile while fewer than nine.
	 * During an upload the list also serves as the queue and loses its head after each picture.
	 */
	private ArrayList<String> urls = new ArrayList<>();
	private ArrayList<Photo> photos = new ArrayList<>();
	/**
	 * Both come from the Bundle and go into the request parameters; mPlanetType 11 chooses the
	 * schedule request.
	 */
	private int mHomelandid,mPlanetType;
	public static final int PICK_PHOTO = 100;
	public static final int DELETE_PHOTO = 101;
	private PhotoPostRecylerAdapter adapter;
	private File localFile;
	/**
	 * Copy of the picture paths taken at send time; its size is the total that nextPicture waits
	 * for, because `urls` itself shrinks while uploading.
	 */
	private ArrayList<String> tempUrls = new ArrayList<>();
	private ArrayList<Photo> tempPhoto = new ArrayList<>();
	/**
	 * Ids returned by successful uploads, in upload order, later joined with commas.
	 */
	private ArrayList<String> picMids = new ArrayList<>();
	private PhotoPostRecylerAdapter.SelectPicCallback callback = new PhotoPostRecylerAdapter.SelectPicCallback() {
		// Takes the adapter's list as the new `urls` and drops its last element, the add tile.
		// needCount caps how many more pictures the picker may return.
		@Override public void choicePic(int needCount, ArrayList<String> totalUrl) {
			urls = totalUrl;
			if(urls.size() > 0){  // 删除“+”标签，方便数据回抛时添加
				urls.remove(totalUrl.size()-1);
			}
			boolean showCamera = false;
			int selectedMode = 1;
			Intent intent = new Intent(getActivity(),PhotoPickersActivity.class);
			intent.putExtra("max_num",needCount);
			intent.putExtra("is_show_camera",showCamera);
			intent.putExtra("select_mode",selectedMode);
			intent.putExtra(PhotoPickersActivity.RETURN_DATA, PhotoPickersActivity.RETURN_DATA_RESULT);
			startActivityForResult(intent, PICK_PHOTO);
		}
	};

	/**
	 * Opens the browser at the tapped picture in delete mode; the pictures kept come back under
	 * DELETE_PHOTO.
	 */
	private PhotoPostRecylerAdapter.DeletePicCallback deleteCallback = new PhotoPostRecylerAdapter.DeletePicCallback() {
		@Override
		public void delete(ArrayList<PictureInfo> data,int position) {
			Intent intent = new Intent(getActivity(), PictureBrowseActivity.class);
			intent.putExtra("current_index",position);
			intent.putExtra(URLS,data);
			intent.putExtra("type", "delete_show_photo");
			startActivityForResult(intent, DELETE_PHOTO);
		}
	};
	/**
	 * Number of pictures that could not be decoded or whose upload failed; reset to zero when each
	 * upload run starts.
	 */
	private int mLosePic;

	public PhotoPostFragment() {
	}

	public PhotoPostFragment(Bundle bundle) {
		if (bundle != null) {
			urls = bundle.getStringArrayList(URLS);
			// Here the photo list is wrapped in a HashMap under the same key, while saved state
			// stores the list directly.
			photos = (ArrayList<Photo>) ((HashMap<?,?>)bundle.getSerializable(PHOTO_ENTITY)).get(PHOTO_ENTITY);
			mHomelandid = bundle.getInt(DOMAIN_ID);
			mPlanetType = bundle.getInt(PLANET_TYPE);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Saved state, when present, replaces whatever the Bundle constructor set.
		if (savedInstanceState != null) {
			urls = savedInstanceState.getStringArrayList(URLS);
			photos = (ArrayList<Photo>) savedInstanceState.getSerializable(PHOTO_ENTITY);
			mHomelandid = savedInstanceState.getInt(DOMAIN_ID);
			mPlanetType = savedInstanceState.getInt(PLANET_TYPE);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// without the add tile that onCreateView puts at the end
		ArrayList<String> picked = new ArrayList<>(urls);
		picked.remove("");
		outState.putStringArrayList(URLS, picked);
		outState.putSerializable(PHOTO_ENTITY, photos);
		outState.putInt(DOMAIN_ID, mHomelandid);
		outState.putInt(PLANET_TYPE, mPlanetType);
	}

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_post_img_text,container,false);

		mAquery = new AQuery(view);
		mInputTxt = mAquery.id(R.id.input_txt).getEditText();
		mSend = mAquery.id(R.id.send).getTextView();
		mRecyclerView = (RecyclerView) mAquery.id(R.id.photo_rv).getView();
		// With nine pictures there is no add tile, so no more can be picked.
		if(urls.size()<9){
			urls.add(urls.size(),"");
		}
		adapter = new PhotoPostRecylerAdapter(getActivity(),urls);
		adapter.setCallback(callback);
		adapter.setDeleteCallback(deleteCallback);
		// The grid shows four tiles per row.
		mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(),4));
		mRecyclerView.setAdapter(adapter);

		mSend.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				if(NetUtil.getInstance(getActivity()).checkNetwork()){
					((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
							getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					// The tile is stripped before copying, so tempUrls counts only real pictures.
					checkPicUrl(urls);
					tempUrls.clear();
					tempPhoto.clear();
					picMids.clear();
					// Taken after checkPicUrl and before the upload removes anything from `urls`.
					tempUrls.addAll(urls);
					tempPhoto.addAll(photos);
					if(urls.size() > 0){
						mDialog = new ProgressDialog(getActivity());
						mDialog.setMessage(SolralixSeoulApplication.resources.getString(R.string.loading_up));
						mDialog.show();
						mSend.setEnabled(false);
						// The first decode and upload start off the main thread; later pictures
						// are started from nextPicture.
						new Thread(new Runnable() {
							@Override public void run() {
								mLosePic = 0;
								uploadPhotoMid(urls.get(0));
							}
						}).start();
					}else{
						final String inputTxt = mInputTxt.getText().toString();
						// With no pictures, the text must not be empty, or nothing is sent.
						if (TextUtils.isEmpty(inputTxt)) {
							Toast.makeText(getActivity(),SolralixSeoulApplication.resources.getString(R.string.pic_txt_empty),Toast.LENGTH_SHORT).show();

						} else {
							mSend.setEnabled(false);
							mDialog = new ProgressDialog(getActivity());
							mDialog.setMessage(SolralixSeoulApplication.resources.getString(R.string.loading_up));
							mDialog.show();
							if(mPlanetType == 11){
								// An empty id string means a text-only post.
								submitSchedule(inputTxt,"");
							}else{
								submitData(inputTxt , "");
							}



						}
					}
				}else{
					Toast.makeText(getActivity(),SolralixSeoulApplication.resources.getString(R.string.no_net),Toast.LENGTH_SHORT).show();
				}
			}
		});

		mAquery.id(R.id.back).clicked(new View.OnClickListener() {
			@Override public void onClick(View v) {
				getActivity().finish();
			}
		});
		return view;
	}

	/**
	 * 根据这里的需求把添加的图片地址item删除
	 * @param urls
     */
	private void checkPicUrl(List<String> urls){
		// remove(Object) drops the first equal element; since the tile is the only empty entry,
		// that is the last one. For example, ["a","b",""] becomes ["a","b"], while a full list of
		// nine paths is left as is.
		if(urls.size() > 0 && urls.size() < 9 && TextUtils.isEmpty(urls.get(urls.size()-1))){
			urls.remove(urls.get(urls.size()-1));
		}else if(urls.size() == 9){
			String url = urls.get(urls.size()-1);
			if(TextUtils.isEmpty(url)){
				urls.remove(urls.get(urls.size()-1));
			}
		}
	}

	@Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only accepted results are merged; any other result leaves `urls` unchanged.
		if (resultCode == Activity.RESULT_OK){
			if(requestCode == PICK_PHOTO){
				ArrayList<String> newUrl = data.getStringArrayListExtra("picker_result");
				// The tile was removed in choicePic, so new paths follow the existing ones and the
				// tile is added back after them.
				urls.addAll(newUrl);
				if(urls.size() < 9){
					urls.add(urls.size(),"");
				}
				adapter.notifyDataSetChanged();
			}else if(requestCode == DELETE_PHOTO){
				// The browser returns the pictures that remain, and they replace the whole list.
				ArrayList<PictureInfo> newUrl = (ArrayList<PictureInfo>) data.getSerializableExtra("photo_result");
				urls.clear();
				for(PictureInfo info : newUrl){
					urls.add(info.getPath());
				}
				if(urls.size() < 9){
					urls.add(urls.size(),"");
				}
				adapter.notifyDataSetChanged();
			}
		}
	}

	private void submitData(final String inputTxt, String pictureid) {
		// Start time of the request, passed to Utils.googleMathEvent when the reply arrives.
		final long startTime = System.currentTimeMillis();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", SolralixSeoulApplication.userInfo.getUid());
		params.put("token", SolralixSeoulApplication.userInfo.getToken());
		params.put("pictureid", pictureid);
		params.put("content", inputTxt);
		params.put("homelandid", String.valueOf(mHomelandid));
		String url = Constants.POST_PIC_TEXT_CARD;
		// The planet type is substituted into the URL template before the parameters are added.
		url = url.replace("${planettype}", String.valueOf(mPlanetType));
		url = HttpUtil.buildURL(params, url);
		mAquery.ajax(url, BaseJsonRequest.class, new AjaxCallback<BaseJsonRequest>() {
					@Override
					public void callback(String url,BaseJsonRequest object,AjaxStatus status) {
						super.callback(url, object, status);
						Utils.googleMathEvent(startTime, Constants.POST_PIC_TEXT_CARD);
						// Only a parsed reply with status 200 counts as success; a null object
						// means the request or parsing failed, so the status message is shown.
						if (object != null && object.getStatus() == 200) {
							Toast.makeText(getActivity(), object.getMessage(), Toast.LENGTH_SHORT).show();
							CardInfo info = new CardInfo();
							if (TextUtils.isEmpty(inputTxt)) {
								info.setContent("");
							} else {
								info.setContent(inputTxt);
							}
							// A local broadcast tells other screens in the app that a post was
							// published.
							LocalBroadcastManager.getInstance(SolralixSeoulApplication.app).sendBroadcast(new Intent(Constants.ACTION_DUB_PUBLISH_SUCCESS));
						} else {
							Toast.makeText(getActivity(), object != null ? object.getMessage() : status.getMessage(),Toast.LENGTH_SHORT).show();
						}

						// This runs after both success and failure: the dialog closes, sending is
						// re-enabled and the activity finishes.
						if(mDialog.isShowing()){
							mDialog.dismiss();
						}
						mSend.setEnabled(true);
						getActivity().finish();
					}

					;
				}, new BaseJsonRequest() {
					@Override
					public void parse(JSONObject json) {
						parseBaseConstructure(json);
					}
				}
		);
	}

	/**
	 * Same flow as submitData, but it sends the ids as "mids", the text as "title" and the key
	 * "homelandId", to a fixed address.
	 */
	private void submitSchedule(final String inputTxt, String pictureid){
		final long startTime = System.currentTimeMillis();
		HashMap<String,String> params = new HashMap<>();
		params.put("uid",SolralixSeoulApplication.userInfo.getUid());
		params.put("token",SolralixSeoulApplication.userInfo.getToken());
		params.put("mids", pictureid);
		params.put("title", inputTxt);
		params.put("homelandId", String.valueOf(mHomelandid));
		String url = "https://api.pinboard.example/m11/house/v/add.json";
		url = HttpUtil.buildURL(params, url);
		mAquery.ajax(url, BaseJsonRequest.class, new AjaxCallback<BaseJsonRequest>(){
			@Override
			public void callback(String url,BaseJsonRequest object,AjaxStatus status) {
				super.callback(url, object, status);
				Utils.googleMathEvent(startTime, "http://api.pinboard.example/m11/house/v/add.json");
				if(object != null && object.getStatus()==200){
					Toast.makeText(getActivity(), object.getMessage(), Toast.LENGTH_SHORT).show();
					CardInfo info = new CardInfo();
					if(TextUtils.isEmpty(inputTxt)){
						info.setContent("");
					}else {
						info.setContent(inputTxt);
					}
					LocalBroadcastManager.getInstance(SolralixSeoulApplication.app).sendBroadcast(new Intent(Constants.ACTION_DUB_PUBLISH_SUCCESS));
				}else {
					Toast.makeText(getActivity(), object != null ? object.getMessage() : status.getMessage(), Toast.LENGTH_SHORT).show();
				}
				// Checked for null before dismissing, unlike submitData.
				if(mDialog!=null)
					mDialog.dismiss();
				mSend.setEnabled(true);
				getActivity().finish();
			};
		},new BaseJsonRequest() {
			@Override
			public void parse(JSONObject json) {
				parseBaseConstructure(json);
			}
		});
	}



	public interface RefreshDataCallback {
		void callback();
	}

	public interface UpLoadSucceedCallback {
		void failedCallback();

		void successCallback();
	}

	/**
	 * Once every picture is uploaded or left out, the card is sent with the uploaded ones; else the
	 * next picture is uploaded.
	 */
	private void nextPicture(){
		// Every picture is done once it has either an id or a loss. For example, with three
		// pictures where the second fails: 1+0, then 1+1, then 2+1 equals 3, so the post is sent.
		if(picMids.size() + mLosePic == tempUrls.size()){
			String inputTxt = mInputTxt.getText().toString();
			StringBuffer stringBuffer = new StringBuffer();
			// Joins the ids with commas and no trailing comma; for example, [a,b] gives "a,b". An
			// empty list gives "", which makes a text-only post.
			for (int i = 0; i < picMids.size(); i++) {
				if (i == picMids.size() - 1 || picMids.size() == 1)
					stringBuffer.append(picMids.get(i));
				else
					stringBuffer.append(picMids.get(i)).append(",");
			}
			if (mPlanetType == 11) {
				submitSchedule(inputTxt, stringBuffer.toString());
			} else {
				submitData(inputTxt, stringBuffer.toString());
			}
		}else{
			// Drops the finished head path, so that index 0 is always the next picture to upload.
			if(urls.size() > 1){
				urls.remove(urls.get(0));
				uploadPhotoMid(urls.get(0));
			}
		}
	}

	/**
	 * Decodes the picture at a reduced size and decides which file to upload. Each outcome ends
	 * with exactly one nextPicture call, either directly or through the upload listener.
	 */
	private void uploadPhotoMid(final String path){
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
      /* 只读取图片的宽和高 */
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		// The sample size makes the width about 640; for example, 1920/640 gives 3. A 300-pixel
		// width rounds to 0, which BitmapFactory treats as no scaling.
		options.inSampleSize = Math.round((float) options.outWidth / 640f);
		options.inJustDecodeBounds = false;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		options.inPurgeable = true;
		options.inInputShareable = true;
		bitmap = BitmapFactory.decodeFile(path, options);
		// A file that cannot be decoded counts as lost and is never uploaded.
		if (bitmap == null) {
			mLosePic ++;
			nextPicture();
		} else {
			// Size in KB of the decoded pixels. For example, 1080×1920 at sample size 2 is
			// 540×960×4 bytes, about 2025 KB, which is over 200 and so gets recompressed.
			int size = bitmap.getByteCount();
			int pic = size / 1024;
			Photo photo = null;
			// If several entries have the same path, the last one found is used.
			for (Photo p : photos) {
				if (path.equals(p.getPath())) {
					photo = p;
				}
			}
			// Pictures marked original, and paths containing "gif", are uploaded unchanged; other
			// decoded bitmaps over 200 KB are saved again at quality 60.
			if (photo != null && photo.isOriginal()) {
				localFile = new File(path);
			} else if (path.contains("gif")) {
				localFile = new File(path);
			} else if (pic > 200) {
		/* 按原图宽/640计算压缩比例 */
				options.inSampleSize = Math.round((float) options.outWidth / 640f);
				String newPath = BitmapUtil.saveBitmap(bitmap, 60, "");
				localFile = new File(newPath);
			} else {
				localFile = new File(path);
			}


			String ex;
			// The extension always comes from the picked path, even when a recompressed copy is
			// uploaded; suffixes that do not match fall back to "jpeg".
			if (path.endsWith("jpg") || path.endsWith("JPG")) {
				ex = "jpg";
			} else if (path.endsWith("png") || path.endsWith("PNG")) {
				ex = "png";
			} else if (path.endsWith("gif") || path.endsWith("GIF")) {
				ex = "gif";
			} else {
				ex = "jpeg";
			}

			// On completion, the id is read from the static SolralixSeoulApplication.uploadMid.
			// Only complete and failed call nextPicture; cancelled and in-progress calls do
			// nothing.
			SolralixSeoulApplication.uplodPicWithMid(localFile, ex, new UploadListener() {
				@Override
				public void onUploading(UploadTask uploadTask) {

				}

				@Override
				public void onUploadFailed(UploadTask uploadTask, FailReason failReason) {
					mLosePic ++;
					nextPicture();
				}


				@Override
				public void onUploadComplete(UploadTask uploadTask) {
					picMids.add(SolralixSeoulApplication.uploadMid);
					nextPicture();
				}

				@Override
				public void onUploadCancelled(UploadTask uploadTask) {

				}
			});
		}
	}
	/**
	 * Writes the bitmap as PNG to the download path for bitName and returns that file, or null if
	 * an IOException occurs. PNG is lossless, so the quality value 60 does not change the output.
	 */
	public File saveMyBitmap(String bitName, Bitmap mBitmap) {
		File f = null;
		String filePath = Utils.getDownloadFilePath(
				SolralixSeoulApplication.app, bitName);

		f = new File(filePath);
		try {
			FileOutputStream fOut = new FileOutputStream(f);
			mBitmap.compress(Bitmap.CompressFormat.PNG, 60, fOut);
			fOut.flush();
			fOut.close();
		} catch (IOException e) {
			f = null;
			e.printStackTrace();
		}
		return f;
	}
}
