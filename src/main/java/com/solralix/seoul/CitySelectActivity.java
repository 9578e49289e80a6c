/*
 * Lets the user pick a city from a grid filled once from the server's area list, and returns the
 * chosen name to the caller. onCreate reads the current address, sets up the title bar, attaches
 * an adapter over the still-empty mList, and starts getAreaData. Its callback appends each parsed
 * Area and refreshes the grid. Tapping the first cell, or the title's map text, opens StubActivity
 * hosting InteractFragment. Tapping any other cell returns its name under "address" with RESULT_OK
 * and closes.
 */
package com.solralix.seoul;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.solralix.entity.Area;
import com.solralix.fragment.InteractFragment;
import com.solralix.request.BaseJsonRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CitySelectActivity extends Activity {
	private GridView mGridView;
	private CityGridAdapter mAdapter;
	private AQuery mAQuery;
	/**
	 * Filled only by the network callback, so the grid stays empty until the reply arrives or if
	 * it fails.
	 */
	private ArrayList<Area> mList = new ArrayList<Area>();

	private String mAddress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Orientation and the no-title feature are set before setContentView, which Android
		// requires for requestWindowFeature.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city_select);
		// The caller's current city; when it is null or empty, no check mark is toggled in
		// getView.
		mAddress = getIntent().getStringExtra("address");
		mAQuery = new AQuery(this);
		mGridView = (GridView) mAQuery.findView(R.id.city_select_gridview);
		mAQuery.id(R.id.title_title).text(R.string.select_city);
		mAQuery.id(R.id.title_back).getImageView()
				.setImageResource(R.mipmap.arrow_back);
		mAQuery.id(R.id.title_back).getImageView()
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		mAdapter = new CityGridAdapter();
		mGridView.setAdapter(mAdapter);
		mAQuery.id(R.id.title_other).text(R.string.map).getTextView()
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(CitySelectActivity.this,
								StubActivity.class);
						intent.putExtra("fragment", InteractFragment.class);
						intent.putExtra("bundle", new Bundle());
						startActivity(intent);
					}
				});
		getAreaData();
	}

	private void getAreaData() {
		// Sends no parameters, and reads the "areaModels" array only when the reply has an
		// available JSON object. A null reply or an empty array leaves mList unchanged.
		mAQuery.ajax("http://api.fanclub.example/m0/homeland/searcharea", BaseJsonRequest.class,
				new AjaxCallback<BaseJsonRequest>() {
					@Override
					public void callback(String url, BaseJsonRequest object,
							AjaxStatus status) {
						if (object != null && object.getAvailableJsonObject() != null) {
							JSONArray array = object.getAvailableJsonObject()
									.optJSONArray("areaModels");
							if (array != null && array.length() > 0) {
								for (int i = 0; i < array.length(); i++) {
									JSONObject json = array.optJSONObject(i);
									Area area = new Area();
									area.fillThis(json);
									mList.add(area);
								}
								// The adapter is refreshed once after all areas are appended, not
								// once per item.
								mAdapter.notifyDataSetChanged();
							}
						}
					}
				}, new BaseJsonRequest() {
					@Override
					public void parse(JSONObject json) {
						parseBaseConstructure(json);
					}

				});
	}

	class CityGridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			// getView reads mList directly, so this method is never needed for binding here.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// View holder pattern: a cell's child views are looked up once at inflation and stored
			// in its tag for reuse.
			HoldView holdView = null;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.city_select_gridview_item, null);
				holdView = new HoldView();
				holdView.textView = (TextView) convertView
						.findViewById(R.id.city_select_gridview_text);
				holdView.imageView = (ImageView) convertView
						.findViewById(R.id.city_select_gridview_image);
				convertView.setTag(holdView);
			} else {
				holdView = (HoldView) convertView.getTag();
			}
			final Area area = mList.get(position);
			// The check image is visible only for the area whose name equals mAddress. When
			// mAddress is empty, its visibility is left as the layout or recycled cell had it.
			if (!TextUtils.isEmpty(mAddress)) {
				if (area.getName().equals(mAddress)) {
					holdView.imageView.setVisibility(View.VISIBLE);
				} else {
					holdView.imageView.setVisibility(View.GONE);
				}
			}
			holdView.textView.setText(area.getName());
			// A new listener is set on each bind, so a recycled cell always captures its current
			// position and area.
			holdView.textView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// 第一项打开地图，其余项返回所选城市
					if (position == 0) {
						Intent intent = new Intent(CitySelectActivity.this,
								StubActivity.class);
						intent.putExtra("fragment", InteractFragment.class);
						intent.putExtra("bundle", new Bundle());
						startActivity(intent);
					} else {
						Intent intent = new Intent();
						intent.putExtra("address", area.getName());
						setResult(RESULT_OK, intent);
						finish();
					}
				}
			});
			return convertView;
		}

	}

	/**
	 * Holds a cell's text and check image so getView can skip findViewById on reused cells.
	 */
	class HoldView {
		TextView textView;
		ImageView imageView;
	}

}
