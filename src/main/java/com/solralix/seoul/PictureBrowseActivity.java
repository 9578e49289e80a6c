package com.solralix.seoul;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.androidquery.AQuery;
import com.solralix.entity.CardInfo;
import com.solralix.entity.PictureInfo;

import java.util.ArrayList;

import braronor.GalleryWidget.GalleryViewPager;
import braronor.GalleryWidget.PictureBrowseAdapter;

/**
 * Full-screen pictures, paged from "current_index" through the PictureInfo list "url_datas".
 * "type" "only_show_photo" shows server pictures (by mid), with the card's text ("entity") under
 * them; "delete_show_photo" shows local pictures (by path) with a delete button, and gives the
 * remaining list back as "photo_result" (RESULT_OK). A tap on a picture closes the page.
 */
public class PictureBrowseActivity extends StatisticsBaseActivity {

	public static final String URL_DATAS = "url_datas";
	public static final String CURRENT_INDEX = "current_index";
	public static final String TYPE = "type";
	public static final String TYPE_DELETE_SHOW = "delete_show_photo";
	public static final String PHOTO_RESULT = "photo_result";

	private AQuery mAQuery;
	private GalleryViewPager mViewPager;
	private PictureBrowseAdapter mAdapter;
	private ArrayList<PictureInfo> mPictures;
	private String mType;

	@Override
	@SuppressWarnings("unchecked")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_picture_browse);
		mAQuery = new AQuery(this);

		Intent intent = getIntent();
		mPictures = (ArrayList<PictureInfo>) intent.getSerializableExtra(URL_DATAS);
		// A missing list becomes empty, so counting and deleting need no null checks.
		if (mPictures == null) {
			mPictures = new ArrayList<PictureInfo>();
		}
		mType = intent.getStringExtra(TYPE);
		int index = intent.getIntExtra(CURRENT_INDEX, 0);
		// An index outside the list falls back to the first picture.
		if (index < 0 || index >= mPictures.size()) {
			index = 0;
		}

		mViewPager = (GalleryViewPager) mAQuery.id(R.id.picture_browse_pager).getView();
		mAdapter = new PictureBrowseAdapter(mPictures, this, mType);
		mViewPager.setAdapter(mAdapter);
		mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndex(position);
			}
		});
		mViewPager.setCurrentItem(index, false);
		// Called directly because no page-change event comes when the start index is already the
		// current page, as with 0.
		showIndex(index);

		if (TYPE_DELETE_SHOW.equals(mType)) {
			mAQuery.id(R.id.picture_browse_delete).visibility(View.VISIBLE).clicked(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					deleteCurrent();
				}
			});
			// The page also closes on a tap on the picture, so the result is kept up to date.
			setDeleteResult();
		} else {
			mAQuery.id(R.id.picture_browse_delete).visibility(View.GONE);
			CardInfo cardInfo = (CardInfo) intent.getSerializableExtra("entity");
			if (cardInfo != null && !TextUtils.isEmpty(cardInfo.getContent())) {
				mAQuery.id(R.id.picture_browse_content).visibility(View.VISIBLE).text(cardInfo.getContent());
			}
		}
	}

	private void showIndex(int position) {
		if (mPictures.size() > 0) {
			// The second of five pictures shows "2/5".
			mAQuery.id(R.id.picture_browse_index).text((position + 1) + "/" + mPictures.size());
		} else {
			mAQuery.id(R.id.picture_browse_index).text("");
		}
	}

	private void deleteCurrent() {
		if (mPictures.size() == 0) {
			return;
		}
		int position = mViewPager.getCurrentItem();
		// Removes the picture being shown. The result is set before the page can close, so the
		// caller gets the shortened list, even when it is empty.
		mPictures.remove(position);
		setDeleteResult();
		if (mPictures.size() == 0) {
			finish();
			return;
		}
		mAdapter.notifyDataSetChanged();
		// After the last picture is deleted, the one before it shows: deleting 5 of 5 shows 4 of
		// 4.
		int current = Math.min(position, mPictures.size() - 1);
		mViewPager.setCurrentItem(current, false);
		showIndex(current);
	}

	private void setDeleteResult() {
		Intent data = new Intent();
		// The caller gets the whole remaining list, not the deleted pictures.
		data.putExtra(PHOTO_RESULT, mPictures);
		setResult(RESULT_OK, data);
	}
}
