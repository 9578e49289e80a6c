/*
 * onCreate sets up one of two layouts by edit_type: a length-limited text field with a live count,
 * or a label grid filled from the server. Results leave through commit, called from the title
 * bar's confirm button, which builds the result Intent and finishes. The exception is a changed
 * name: commit hands it to checkName, and that request's callback finishes instead. mLabels holds
 * the server list drawn by LabelAdapter. mSelectedLabels, capped by toggleLabel, drives both the
 * colors and the returned strings.
 */
package com.solralix.seoul;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.solralix.entity.DomainLabelInfo;
import com.solralix.local.Constants;
import com.solralix.request.BaseJsonRequest;
import com.solralix.utils.HttpUtil;
import com.solralix.utils.NetUtil;
import com.solralix.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The text editor of the domain creation screens. "edit_type" picks what is edited:
 * 0 the domain name (starting from "domain_title", 3 to 10 characters, returned as
 * "domain_title"), 1 the introduction (starting from "domain_introduce", returned as
 * "domain_content"), 2 the labels, chosen from the server's label list, at most two, returned as
 * names in "domain_label" and ids in "domain_label_ids", both comma-separated ("lable_title"
 * titles the page). A changed name is returned only after the server finds it free. The result
 * is RESULT_OK; back returns nothing.
 */
public class EdittextDoaminActivity extends StatisticsBaseActivity {

	public static final String EDIT_TYPE = "edit_type";
	public static final int EDIT_TITLE = 0;
	public static final int EDIT_INTRODUCE = 1;
	public static final int EDIT_LABEL = 2;

	private static final int TITLE_MIN_LENGTH = 3;
	private static final int TITLE_MAX_LENGTH = 10;
	/**
	 * Used as the input filter length for the introduction.
	 */
	private static final int INTRODUCE_MAX_LENGTH = 100;
	private static final int LABEL_MAX_COUNT = 2;

	private AQuery mAQuery;
	private int mEditType;
	private EditText mInput;
	private TextView mCount;
	/**
	 * Set only in the text modes; in label mode it stays 0 and showCount is never called.
	 */
	private int mMaxLength;
	/** The name the title editor opened with; only a changed name is checked with the server. */
	private String mStartText = "";

	/**
	 * Refilled from each good label answer; grid positions index into it.
	 */
	private ArrayList<DomainLabelInfo> mLabels = new ArrayList<DomainLabelInfo>();
	/**
	 * Kept in tap order, which is also the order of the returned names and ids.
	 */
	private ArrayList<DomainLabelInfo> mSelectedLabels = new ArrayList<DomainLabelInfo>();
	private LabelAdapter mLabelAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edittext_doamin);
		mAQuery = new AQuery(this);
		Intent intent = getIntent();
		// Any value other than 1 or 2, or no extra at all, edits the name.
		mEditType = intent.getIntExtra(EDIT_TYPE, EDIT_TITLE);

		mAQuery.id(R.id.title_back).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mAQuery.id(R.id.title_other).text("确定").clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commit();
			}
		});

		mInput = mAQuery.id(R.id.edit_domain_input).getEditText();
		mCount = mAQuery.id(R.id.edit_domain_count).getTextView();

		if (mEditType == EDIT_LABEL) {
			String title = intent.getStringExtra("lable_title");
			mAQuery.id(R.id.title_title).text(TextUtils.isEmpty(title) ? "星球标签" : title);
			mAQuery.id(R.id.edit_domain_text_layout).visibility(View.GONE);
			mAQuery.id(R.id.edit_domain_label_layout).visibility(View.VISIBLE);
			GridView grid = mAQuery.id(R.id.edit_domain_label_grid).getGridView();
			mLabelAdapter = new LabelAdapter();
			grid.setAdapter(mLabelAdapter);
			grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					toggleLabel(mLabels.get(position));
				}
			});
			requestLabels();
			// Label mode stops here, so no filter, watcher or count is set up for the text field.
			return;
		}

		mAQuery.id(R.id.edit_domain_label_layout).visibility(View.GONE);
		String text;
		if (mEditType == EDIT_INTRODUCE) {
			mAQuery.id(R.id.title_title).text("星球简介");
			mInput.setHint("介绍一下你的星球吧");
			mInput.setMinLines(5);
			mMaxLength = INTRODUCE_MAX_LENGTH;
			text = intent.getStringExtra("domain_introduce");
		} else {
			mAQuery.id(R.id.title_title).text("星球名称");
			mInput.setHint("星球名要在3-10个字范围内");
			mInput.setSingleLine(true);
			mMaxLength = TITLE_MAX_LENGTH;
			text = intent.getStringExtra("domain_title");
			// Stored trimmed so it matches commit's trimmed text. A name opened as " Moon " and
			// confirmed untouched is returned without a server check.
			mStartText = text == null ? "" : text.trim();
		}
		// Caps typed input at mMaxLength: 10 for a name, 100 for an introduction.
		mInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mMaxLength)});
		mInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				showCount();
			}
		});
		if (!TextUtils.isEmpty(text)) {
			// Longer start text is cut to the limit (a 12-character name keeps its first 10), so
			// the cursor set next stays within the text.
			if (text.length() > mMaxLength) {
				text = text.substring(0, mMaxLength);
			}
			mInput.setText(text);
			mInput.setSelection(text.length());
		}
		// Shows the count even when there is no start text, such as 0/10.
		showCount();
	}

	private void showCount() {
		mCount.setText(mInput.getText().length() + "/" + mMaxLength);
	}

	private void commit() {
		Intent data = new Intent();
		if (mEditType == EDIT_LABEL) {
			if (mSelectedLabels.size() == 0) {
				Toast.makeText(SolralixSeoulApplication.app, "请选择标签", Toast.LENGTH_SHORT).show();
				return;
			}
			StringBuilder names = new StringBuilder();
			StringBuilder ids = new StringBuilder();
			// Joined with commas in selection order. Labels A (id 3) and B (id 7) give "A,B" and
			// "3,7".
			for (int i = 0; i < mSelectedLabels.size(); i++) {
				if (i > 0) {
					names.append(",");
					ids.append(",");
				}
				names.append(mSelectedLabels.get(i).getName());
				ids.append(mSelectedLabels.get(i).getId());
			}
			data.putExtra("domain_label", names.toString());
			data.putExtra("domain_label_ids", ids.toString());
		} else {
			// Trimmed first, so surrounding spaces count toward neither the 3-10 range nor the
			// comparison.
			String text = mInput.getText().toString().trim();
			if (mEditType == EDIT_INTRODUCE) {
				data.putExtra("domain_content", text);
			} else {
				if (text.length() < TITLE_MIN_LENGTH || text.length() > TITLE_MAX_LENGTH) {
					Toast.makeText(SolralixSeoulApplication.app, "亲,星球名要在3-10个字范围内哦", Toast.LENGTH_SHORT).show();
					return;
				}
				// A changed name is returned later by checkName's callback, so commit leaves
				// without a result here.
				if (!text.equals(mStartText)) {
					checkName(text);
					return;
				}
				data.putExtra("domain_title", text);
			}
		}
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * A new name is returned only once the server has found no planet with it.
	 */
	private void checkName(final String name) {
		// Without network nothing is sent and the screen stays open.
		if (!NetUtil.getInstance(SolralixSeoulApplication.app).checkNetwork()) {
			Toast.makeText(SolralixSeoulApplication.app, SolralixSeoulApplication.resources.getString(R.string.no_net), Toast.LENGTH_SHORT).show();
			return;
		}
		final long startTime = System.currentTimeMillis();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", SolralixSeoulApplication.userInfo.getUid());
		params.put("token", SolralixSeoulApplication.userInfo.getToken());
		params.put("name", name);
		String url = HttpUtil.buildURL(params, Constants.CHECK_CREATE_NAME);
		mAQuery.ajax(url, BaseJsonRequest.class, new AjaxCallback<BaseJsonRequest>() {
			@Override
			public void callback(String url, BaseJsonRequest object, AjaxStatus status) {
				super.callback(url, object, status);
				Utils.googleMathEvent(startTime, Constants.CHECK_CREATE_NAME);
				// Any other answer keeps the screen open with the server's message, so another
				// name can be tried.
				if (object != null && object.getStatus() == 200) {
					Intent data = new Intent();
					data.putExtra("domain_title", name);
					setResult(RESULT_OK, data);
					finish();
				} else {
					Toast.makeText(SolralixSeoulApplication.app, object != null ? object.getMessage() : "星球名检测失败", Toast.LENGTH_SHORT).show();
				}
			}
		}, new BaseJsonRequest() {
			@Override
			public void parse(JSONObject json) {
				parseBaseConstructure(json);
			}
		});
	}

	private void toggleLabel(DomainLabelInfo label) {
		for (int i = 0; i < mSelectedLabels.size(); i++) {
			// Tapping a selected label removes it, which works even when the cap is reached.
			if (mSelectedLabels.get(i).getId() == label.getId()) {
				mSelectedLabels.remove(i);
				mLabelAdapter.notifyDataSetChanged();
				return;
			}
		}
		// A third label is refused with a toast, and the selection is unchanged.
		if (mSelectedLabels.size() >= LABEL_MAX_COUNT) {
			Toast.makeText(SolralixSeoulApplication.app, "最多选择" + LABEL_MAX_COUNT + "个标签", Toast.LENGTH_SHORT).show();
			return;
		}
		mSelectedLabels.add(label);
		mLabelAdapter.notifyDataSetChanged();
	}

	private boolean isSelected(DomainLabelInfo label) {
		for (DomainLabelInfo selected : mSelectedLabels) {
			if (selected.getId() == label.getId()) {
				return true;
			}
		}
		return false;
	}

	private void requestLabels() {
		if (!NetUtil.getInstance(SolralixSeoulApplication.app).checkNetwork()) {
			Toast.makeText(SolralixSeoulApplication.app, SolralixSeoulApplication.resources.getString(R.string.no_net), Toast.LENGTH_SHORT).show();
			return;
		}
		final long startTime = System.currentTimeMillis();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", SolralixSeoulApplication.userInfo.getUid());
		params.put("token", SolralixSeoulApplication.userInfo.getToken());
		String url = HttpUtil.buildURL(params, Constants.EARTH_LABEL_LIST);
		mAQuery.ajax(url, BaseJsonRequest.class, new AjaxCallback<BaseJsonRequest>() {
			@Override
			public void callback(String url, BaseJsonRequest object, AjaxStatus status) {
				super.callback(url, object, status);
				Utils.googleMathEvent(startTime, Constants.EARTH_LABEL_LIST);
				if (object != null && object.getStatus() == 200 && object.getAvailableJsonObject() != null) {
					JSONArray array = object.getAvailableJsonObject().optJSONArray("data");
					// Cleared only on a good answer; a failed request keeps the earlier labels,
					// and a missing "data" leaves the grid empty.
					mLabels.clear();
					if (array != null) {
						for (int i = 0; i < array.length(); i++) {
							JSONObject item = array.optJSONObject(i);
							if (item != null) {
								DomainLabelInfo label = new DomainLabelInfo();
								label.fillThis(item);
								mLabels.add(label);
							}
						}
					}
					mLabelAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(SolralixSeoulApplication.app, object != null ? object.getMessage() : "获取标签失败", Toast.LENGTH_SHORT).show();
				}
			}
		}, new BaseJsonRequest() {
			@Override
			public void parse(JSONObject json) {
				parseBaseConstructure(json);
			}
		});
	}

	class LabelAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mLabels.size();
		}

		@Override
		public Object getItem(int position) {
			return mLabels.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row is inflated only when no recycled view is offered.
			if (convertView == null) {
				convertView = LayoutInflater.from(EdittextDoaminActivity.this)
						.inflate(R.layout.item_domain_label, parent, false);
			}
			TextView name = convertView.findViewById(R.id.domain_label_name);
			DomainLabelInfo label = mLabels.get(position);
			name.setText(label.getName());
			// Selected labels get white text on 0xFF8E6CD8, the others 0xFF666666 text on white.
			name.setTextColor(isSelected(label) ? 0xFFFFFFFF : 0xFF666666);
			name.setBackgroundColor(isSelected(label) ? 0xFF8E6CD8 : 0xFFFFFFFF);
			return convertView;
		}
	}
}
