/*
 * Loads the media store's picture paths into mAllPaths and shows them through PhotoAdapter in
 * square cells a third of the screen wide. mSelectedPaths keeps the picks in the order they were
 * tapped. toggle() is the only place that changes the pick, and it refreshes the cell numbers and
 * the count in the title button. done() turns the pick into Photo objects that share one "原图"
 * setting, routes them by "return_data" and closes. The adapter reads both lists directly, so
 * every change to them is followed by notifyDataSetChanged.
 */
package com.solralix.seoul;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.solralix.entity.Photo;
import com.solralix.fragment.PhotoPostFragment;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Picks up to "max_num" pictures from the device's media store, newest first, in a grid; "原图"
 * marks them to be sent uncompressed. What happens with the pick depends on "return_data":
 * 1 hands the pick back to the caller (RESULT_OK with the paths in "picker_result" and the
 * Photo list in "photo_entity"); RETURN_DATA_COMM_CARD_LIST opens the community card publisher
 * with them; without it the picture post page of domain "domainId" / "planetType" opens with
 * them.
 */
public class PhotoPickersActivity extends StatisticsBaseActivity {

	public static final String MAX_NUM = "max_num";
	public static final String RETURN_DATA = "return_data";
	public static final String DOMAIN_ID = "domainId";
	public static final String PLANET_TYPE = "planetType";
	public static final String PICKER_RESULT = "picker_result";
	public static final String PHOTO_ENTITY = "photo_entity";

	/** Hand the pick back to the caller. */
	public static final int RETURN_DATA_RESULT = 1;
	/** Publish the pick as a community card. */
	public static final int RETURN_DATA_COMM_CARD_LIST = 2;

	/**
	 * Used when the caller sets no "max_num"; zero or negative values are raised to 1 in onCreate.
	 */
	private static final int DEFAULT_MAX_NUM = 9;

	private AQuery mAQuery;
	private int mMaxNum;
	private int mReturnData;
	private int mDomainId;
	private int mPlanetType;
	/**
	 * Every loadable picture path in grid order; grid positions index straight into this list.
	 */
	private ArrayList<String> mAllPaths = new ArrayList<String>();
	/**
	 * Picked paths in tap order; a path's index here plus one is the number drawn on its cell.
	 */
	private ArrayList<String> mSelectedPaths = new ArrayList<String>();
	private CheckBox mOriginalBox;
	private PhotoAdapter mAdapter;
	private int mCellSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_pickers);
		mAQuery = new AQuery(this);
		Intent intent = getIntent();
		mMaxNum = intent.getIntExtra(MAX_NUM, DEFAULT_MAX_NUM);
		// A limit of 0 or less would refuse every tap, so it becomes 1.
		if (mMaxNum <= 0) {
			mMaxNum = 1;
		}
		// Without "return_data" this is 0, which takes the post-page branch in done().
		mReturnData = intent.getIntExtra(RETURN_DATA, 0);
		mDomainId = intent.getIntExtra(DOMAIN_ID, 0);
		mPlanetType = intent.getIntExtra(PLANET_TYPE, 0);

		mAQuery.id(R.id.title_title).text("选择图片");
		mAQuery.id(R.id.title_back).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mAQuery.id(R.id.title_other).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				done();
			}
		});
		mOriginalBox = mAQuery.id(R.id.picker_original).getCheckBox();

		// The cells are square and a third of the screen width; the adapter also resizes each
		// bitmap to this size.
		mCellSize = SolralixSeoulApplication.screenWidth / 3;
		GridView grid = mAQuery.id(R.id.picker_grid).getGridView();
		mAdapter = new PhotoAdapter();
		grid.setAdapter(mAdapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter serves mAllPaths directly, so the clicked position maps to the same
				// path.
				toggle(mAllPaths.get(position));
			}
		});

		loadPhotos();
		// Called once here so the title shows "完成(0/9)" under the default limit before any tap.
		showSelectedCount();
	}

	/**
	 * Reads the pictures of the media store, newest first.
	 */
	private void loadPhotos() {
		mAllPaths.clear();
		// Only the file path column is read, sorted by DATE_ADDED descending.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Images.Media.DATA}, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		// The query may return null; the list then stays empty and the empty view is shown.
		if (cursor != null) {
			try {
				int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				while (cursor.moveToNext()) {
					String path = cursor.getString(dataIndex);
					// Rows with an empty path or a file that no longer exists are skipped, so the
					// grid lists only files that can be loaded.
					if (!TextUtils.isEmpty(path) && new File(path).exists()) {
						mAllPaths.add(path);
					}
				}
			} finally {
				// The finally block closes the cursor even if reading throws.
				cursor.close();
			}
		}
		mAQuery.id(R.id.picker_empty).visibility(mAllPaths.size() == 0 ? View.VISIBLE : View.GONE);
		mAdapter.notifyDataSetChanged();
	}

	private void toggle(String path) {
		// Tapping a picked path unpicks it; removal shifts later picks down, so removing pick 2 of
		// 3 makes the third cell show 2.
		if (mSelectedPaths.contains(path)) {
			mSelectedPaths.remove(path);
		} else if (mSelectedPaths.size() >= mMaxNum) {
			Toast.makeText(SolralixSeoulApplication.app, "最多选择" + mMaxNum + "张图片", Toast.LENGTH_SHORT).show();
			return;
		} else {
			mSelectedPaths.add(path);
		}
		mAdapter.notifyDataSetChanged();
		showSelectedCount();
	}

	private void showSelectedCount() {
		mAQuery.id(R.id.title_other).text("完成(" + mSelectedPaths.size() + "/" + mMaxNum + ")");
	}

	private void done() {
		// At least one pick is needed before anything is returned or opened.
		if (mSelectedPaths.size() == 0) {
			Toast.makeText(SolralixSeoulApplication.app, "请选择图片", Toast.LENGTH_SHORT).show();
			return;
		}
		ArrayList<Photo> photos = new ArrayList<Photo>();
		for (String path : mSelectedPaths) {
			Photo photo = new Photo();
			photo.setPath(path);
			// The single "原图" box applies to every picked photo alike.
			photo.setOriginal(mOriginalBox.isChecked());
			photos.add(photo);
		}
		// A separate list is passed on, so later changes to mSelectedPaths do not reach it.
		ArrayList<String> paths = new ArrayList<String>(mSelectedPaths);

		// Only RETURN_DATA_RESULT sets a result; the other branches start the next screen instead.
		if (mReturnData == RETURN_DATA_RESULT) {
			Intent data = new Intent();
			data.putStringArrayListExtra(PICKER_RESULT, paths);
			data.putExtra(PHOTO_ENTITY, photos);
			setResult(RESULT_OK, data);
		} else if (mReturnData == RETURN_DATA_COMM_CARD_LIST) {
			Intent intent = new Intent(this, PublishCommCardActivity.class);
			intent.putExtra(PublishCommCardActivity.PUBLISH_CARD_HOMELAND_KEY, mDomainId);
			intent.putExtra(PublishCommCardActivity.PUBLISH_CARD_TYPE_KEY, mPlanetType);
			intent.putExtra(PublishCommCardActivity.PUBLISH_TYPE, PublishCommCardActivity.PUBLISH_IMG);
			intent.putExtra(PublishCommCardActivity.PHOTO_ENTITY, photos);
			startActivity(intent);
		} else {
			Bundle bundle = new Bundle();
			bundle.putStringArrayList(PhotoPostFragment.URLS, paths);
			// The Photo list is wrapped in a map under the same key as its bundle entry.
			HashMap<String, ArrayList<Photo>> photoMap = new HashMap<String, ArrayList<Photo>>();
			photoMap.put(PhotoPostFragment.PHOTO_ENTITY, photos);
			bundle.putSerializable(PhotoPostFragment.PHOTO_ENTITY, photoMap);
			bundle.putInt(PhotoPostFragment.DOMAIN_ID, mDomainId);
			bundle.putInt(PhotoPostFragment.PLANET_TYPE, mPlanetType);
			Intent intent = new Intent(this, StubActivity.class);
			intent.putExtra("bundle", bundle);
			intent.putExtra("fragment", PhotoPostFragment.class);
			startActivity(intent);
		}
		// Once there is a pick, the picker closes in every branch.
		finish();
	}

	class PhotoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mAllPaths.size();
		}

		@Override
		public Object getItem(int position) {
			return mAllPaths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(PhotoPickersActivity.this)
						.inflate(R.layout.item_photo_picker, parent, false);
				// Size params are set only on newly inflated cells; recycled cells keep theirs.
				convertView.setLayoutParams(new GridView.LayoutParams(mCellSize, mCellSize));
			}
			ImageView image = convertView.findViewById(R.id.picker_item_image);
			TextView check = convertView.findViewById(R.id.picker_item_check);
			String path = mAllPaths.get(position);
			// Picasso decodes each local file cropped to the cell size and shows imgbg until it is
			// ready.
			Picasso.with(PhotoPickersActivity.this).load(new File(path))
					.resize(mCellSize, mCellSize).centerCrop()
					.placeholder(R.drawable.imgbg).into(image);
			// indexOf gives the pick order: the second path tapped shows "2", and unpicked cells
			// hide the mark.
			int index = mSelectedPaths.indexOf(path);
			if (index >= 0) {
				check.setVisibility(View.VISIBLE);
				check.setText(String.valueOf(index + 1));
			} else {
				check.setVisibility(View.GONE);
			}
			return convertView;
		}
	}
}
