/*
 * Shows a checkable list of fixed string values and returns the chosen ones to the caller as one
 * string under SELECT_RESULT. SELECT_TYPE picks the value set (101 when absent) and is also handed
 * to SelectRangeAdapter. SELECT_RANGE_STR may carry a comma-separated earlier result, which is
 * split into modifyRanges and used by setRangeValue to pre-select matching entries. The confirm
 * button in the title bar walks rangeInfos, the same list the adapter displays, and collects the
 * entries marked VALUE_SELECTED.
 */
package com.solralix.seoul;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.solralix.adapter.SelectRangeAdapter;
import com.solralix.entity.RangeInfo;
import com.solralix.utils.Utils;

import java.util.ArrayList;

public class SelectRangeActivity extends StatisticsBaseActivity {
	public static final String SELECT_TYPE = "select_type";
	public static final String SELECT_RESULT = "select_result";
	public static final String SELECT_RANGE_STR = "select_range_str";
	private int selectType;
	private ListView listView;
	private SelectRangeAdapter rangeAdapter;
	private ArrayList<RangeInfo> rangeInfos = new ArrayList<RangeInfo>();
	private AQuery aQuery;
	private ArrayList<String> modifyRanges = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.select_week_activity);
        
        Intent intent = getIntent();
        if (intent != null) {
        	// If there is no intent, selectType stays 0 and setRangeValue adds no entries.
        	selectType = intent.getIntExtra(SELECT_TYPE, 101);
        }
		
        aQuery = new AQuery(this);
        aQuery.id(R.id.title_back).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		}).getImageView().setImageResource(R.mipmap.arrow_back);
        
        aQuery.id(R.id.title_title).text("选择时间");
        aQuery.id(R.id.title_other).text("确定").clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only type 101 puts a comma after a selected value, and never after the last
				// index; with 2 and 7 of 1..7 selected the builder goes "2," then "2,7". For other
				// types the values are joined with no separator.
				StringBuilder builder = new StringBuilder();
				for (int i = 0; i < rangeInfos.size(); i ++) {
					if (rangeInfos.get(i).getSelectValue() == RangeInfo.VALUE_SELECTED) {
						builder.append(rangeInfos.get(i).getRange());
						if ((i != rangeInfos.size() - 1 && selectType == 101)) {
							builder.append(",");
						}
					}
				}
				String result = builder.toString();
				// With nothing selected the builder stays empty, the screen stays open and no
				// result is set.
				if (Utils.IsEmptyOrNullString(result)) {
					Toast.makeText(SolralixSeoulApplication.app, "选项不能为空", Toast.LENGTH_SHORT).show();
				} else {
					// A comma is left over when the last list entry is not selected: choosing 2
					// and 5 builds "2,5,", trimmed here to "2,5".
					if (result.endsWith(",")) {
						result = result.substring(0, result.length() - 1);
					}
					Intent data = new Intent();
					data.putExtra(SELECT_RESULT, result);
					setResult(Activity.RESULT_OK, data);
					finish();
				}
			}
		});
        
        listView = aQuery.id(R.id.week_list).getListView();
        // The adapter holds the same rangeInfos list, so setRangeValue filling it afterwards only
        // needs notifyDataSetChanged.
        rangeAdapter = new SelectRangeAdapter(this, rangeInfos);
        rangeAdapter.setSelectType(selectType);
        listView.setAdapter(rangeAdapter);
        
        if (intent != null) {
        	String modifyStr = intent.getStringExtra(SELECT_RANGE_STR);
        	if (!Utils.IsEmptyOrNullString(modifyStr)) {
        		// Split on commas to mirror the result format; empty pieces are skipped later in
        		// setRangeValue.
        		String[] modifys = modifyStr.split(",");
        		
        		if (modifys != null && modifys.length > 0) {
        			for (int i = 0; i < modifys.length; i ++) {
        				modifyRanges.add(modifys[i]);
        			}
        		}
        	}
        }
		setRangeValue();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Appends entries for selectType, all unselected: 101 gives "1" to "7", 102 gives "100" to
	 * "1000" in steps of 100 (ten entries), 103 gives "0" and "1", and any other type gives none.
	 * The list is not cleared first, so each call appends another full set.
	 */
	public void setRangeValue() {
		if (selectType == 101) {
			for (int i = 1; i <= 7; i ++) {
				RangeInfo info = new RangeInfo();
				info.setRange(String.valueOf(i));
				info.setSelectValue(RangeInfo.VALUE_UNSELECTED);
				rangeInfos.add(info);
			}
		} else if (selectType == 102) {
			for (int i = 100; i <= 1000; i = i + 100) {
				RangeInfo info = new RangeInfo();
				info.setRange(String.valueOf(i));
				info.setSelectValue(RangeInfo.VALUE_UNSELECTED);
				rangeInfos.add(info);
			}
		} else if (selectType == 103) {
			for (int i = 0; i < 2; i ++) {
				RangeInfo info = new RangeInfo();
				info.setRange(String.valueOf(i));
				info.setSelectValue(RangeInfo.VALUE_UNSELECTED);
				rangeInfos.add(info);
			}
		}
		
		// Earlier values are matched by exact string equality, so " 2" or "02" selects nothing and
		// values outside the set are ignored.
		if (modifyRanges.size() > 0) {
			for (String str : modifyRanges) {
				for (RangeInfo info : rangeInfos) {
					if (!Utils.IsEmptyOrNullString(str)) {
						if (info.getRange().equals(str)) {
							info.setSelectValue(RangeInfo.VALUE_SELECTED);
						}
					}
				}
			}
		}
		
		if (rangeAdapter != null) {
			rangeAdapter.notifyDataSetChanged();
		}
	}

}
