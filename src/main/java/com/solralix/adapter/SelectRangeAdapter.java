/*
 * Shows a list of RangeInfo options and lets the user pick from them by tapping, with behavior set
 * by selectType. In weekday mode (101) each tap toggles one item, so several can be chosen. In
 * distance (102) and join-authority (103) modes, choosing an item clears all the others first,
 * making it a single choice. The label text also depends on the mode, and every change to the
 * selection redraws the list through notifyDataSetChanged.
 */
package com.solralix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.solralix.X1038.R;
import com.solralix.entity.RangeInfo;
import com.solralix.seoul.SolralixSeoulApplication;
import com.solralix.utils.Utils;

import java.util.ArrayList;

public class SelectRangeAdapter extends BaseAdapter{
	private ArrayList<RangeInfo> rangeInfos = new ArrayList<RangeInfo>();
	private Context context;
	// 101: weekdays, 102: distance in meters, 103: join authority
	private int selectType;
	
	/**
	 * Keeps the caller's list reference, so selection changes made here are visible to the caller
	 * through the same RangeInfo objects.
	 */
	public SelectRangeAdapter(Context context,ArrayList<RangeInfo> rangeInfos){
		this.context = context;
		this.rangeInfos = rangeInfos;
	}
	
	public void setSelectType(int selectType){
		this.selectType = selectType;
	}
	
	@Override
	public int getCount() {
		return rangeInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return rangeInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The holder finds its views once at inflation and is reused through the tag on recycled
		// rows.
		if(convertView==null){
			convertView = LayoutInflater.from(context).inflate(R.layout.range_item_view, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.putDataToView(rangeInfos.get(position));
		return convertView;
	}
	
	class ViewHolder{
		
		TextView rangeValue;
		ImageView rangeSelect;
		RelativeLayout selectLayout;
		
	    public ViewHolder(View converView){
	    	initViewHolder(converView);
	    }
	    
	    public void initViewHolder(View convertView){
	    	AQuery aQuery = new AQuery(convertView);
			rangeValue = aQuery.id(R.id.range_value).getTextView();
			rangeSelect = aQuery.id(R.id.range_select).getImageView();
			selectLayout = (RelativeLayout) aQuery.id(R.id.select_layout).getView();
	    }
	    
	    /**
	     * The label is set by mode, the check icon follows the select value, and the click
	     * listener is rebound on every call so a recycled row always toggles the item now shown.
	     */
	    public void putDataToView(final RangeInfo rangeInfo){
	    	
	    	if(selectType==101){
	    		setWeekRange(rangeInfo,rangeValue);
	    	}else if(selectType==102){
	    		rangeValue.setText(rangeInfo.getRange()+"米");
	    	}else if(selectType==103){
	    		setAuthority(rangeInfo, rangeValue);
	    	}
	    	
	    	if(rangeInfo.getSelectValue()==RangeInfo.VALUE_SELECTED){
	    		rangeSelect.setImageResource(R.mipmap.right_selected);
	    	}else{
	    		rangeSelect.setImageResource(R.mipmap.right_unselect);
	    	}
	    	
	    	selectLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					setRangeSelectedList(rangeInfo);
				}
			});
	    }
	}
	
	/**
	 * Tapping a selected item always unselects it, so single-choice modes can end with nothing
	 * chosen. In mode 102, tapping an unselected item B while A is selected leaves only B
	 * selected. For any other mode, an unselected item stays unselected.
	 */
	public void setRangeSelectedList(RangeInfo rangeInfo){
		
		if(rangeInfo.getSelectValue()==RangeInfo.VALUE_SELECTED){
			rangeInfo.setSelectValue(RangeInfo.VALUE_UNSELECTED);
			notifyDataSetChanged();
		}else{
			if(selectType==101){
				rangeInfo.setSelectValue(RangeInfo.VALUE_SELECTED);
			}else if(selectType==102){
				for(RangeInfo range:rangeInfos){
					range.setSelectValue(RangeInfo.VALUE_UNSELECTED);
				}
				rangeInfo.setSelectValue(RangeInfo.VALUE_SELECTED);
			}else if(selectType==103){
				for(RangeInfo range:rangeInfos){
					range.setSelectValue(RangeInfo.VALUE_UNSELECTED);
				}
				rangeInfo.setSelectValue(RangeInfo.VALUE_SELECTED);
			}
			notifyDataSetChanged();
		}
		
	}
	
	/**
	 * Maps "1" through "7" to Monday through Sunday; any other non-empty value leaves the label
	 * unchanged.
	 */
	public void setWeekRange(RangeInfo range,TextView rangeValue){
		if(!Utils.IsEmptyOrNullString(range.getRange())){
			if(range.getRange().equals("1")){
				rangeValue.setText("星期一");
			}else if(range.getRange().equals("2")){
				rangeValue.setText("星期二");
			}else if(range.getRange().equals("3")){
				rangeValue.setText("星期三");
			}else if(range.getRange().equals("4")){
				rangeValue.setText("星期四");
			}else if(range.getRange().equals("5")){
				rangeValue.setText("星期五");
			}else if(range.getRange().equals("6")){
				rangeValue.setText("星期六");
			}else if(range.getRange().equals("7")){
				rangeValue.setText("星期日");
			}
		}
	}
	
	/**
	 * "0" maps to the direct-entry string and "1" to the join-audit string; other values leave the
	 * label unchanged.
	 */
	public void setAuthority(RangeInfo range,TextView rangeValue){
		if(!Utils.IsEmptyOrNullString(range.getRange())){
			if(range.getRange().equals("0")){
				rangeValue.setText(SolralixSeoulApplication.resources.getString(R.string.allow_direct_entry));
			}else if(range.getRange().equals("1")){
				rangeValue.setText(SolralixSeoulApplication.resources.getString(R.string.join_the_audit));
			}
		}
	}

}
