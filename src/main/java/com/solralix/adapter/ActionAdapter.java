/*
 * Lists schedule entries as cards showing a 16:9 cover image, the name, a time range and an
 * optional address; tapping a card opens ActionCardActivity with the entry as an extra. getView
 * reuses rows through a HoldView stored as the view tag. It sizes the image to the screen width
 * minus 20 dp, loads it with Picasso and formats the time with disposeTime.
 */
package com.solralix.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solralix.X1038.R;
import com.solralix.entity.ScheduleDomainInfo;
import com.solralix.seoul.ActionCardActivity;
import com.solralix.seoul.SolralixSeoulApplication;
import com.solralix.utils.BitmapUtil;
import com.solralix.utils.Tool;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ActionAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<ScheduleDomainInfo> mList;

	public ActionAdapter(Context context, ArrayList<ScheduleDomainInfo> schedules) {
		mContext = context;
		mList = schedules;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HoldView holdView;
		if (convertView == null) {
			// The row is inflated without a parent, so the root layout parameters from the item
			// layout are not applied.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.action_adapter_item, null);
			holdView = new HoldView();
			holdView.imageView = (ImageView) convertView.findViewById(R.id.action_adapter_item_image);
			holdView.contentText = (TextView) convertView.findViewById(R.id.action_adapter_item_content);
			holdView.siteText = (TextView) convertView.findViewById(R.id.action_adapter_item_site);
			holdView.timeText = (TextView) convertView.findViewById(R.id.action_adapter_item_time);
			convertView.setTag(holdView);
		} else {
			holdView = (HoldView) convertView.getTag();
		}
		
		
		final ScheduleDomainInfo domainInfo = mList.get(position);
		
		// Example: a 1080 px screen at 3x density removes 60 px, giving a width of 1020 and a
		// height of 1020*9/16 = 573.
		holdView.imageView.getLayoutParams().width = SolralixSeoulApplication.screenWidth - Tool.dp2px(mContext, 20);
		holdView.imageView.getLayoutParams().height = (SolralixSeoulApplication.screenWidth - Tool.dp2px(mContext, 20)) * 9 / 16;
		
		
		// Requests the cover picture at the same pixel size as the view.
		String url = BitmapUtil.getPicUrl(String.valueOf(domainInfo.getCoverId()), SolralixSeoulApplication.screenWidth - Tool.dp2px(mContext, 20), (SolralixSeoulApplication.screenWidth - Tool.dp2px(mContext, 20)) * 9 / 16, "png");
		Picasso.with(mContext).load(url).into(holdView.imageView);
		holdView.contentText.setText(domainInfo.getName());
		
		String time = disposeTime(domainInfo.getStartTime(), domainInfo.getEndTime());
		
		holdView.timeText.setText(time);
		// Visibility is set in both branches because a recycled row may still carry the state of
		// an earlier entry.
		if (TextUtils.isEmpty(domainInfo.getAddress())) {
			
			holdView.siteText.setVisibility(View.GONE);
			
		} else {
			
			holdView.siteText.setText(domainInfo.getAddress());
			holdView.siteText.setVisibility(View.VISIBLE);
		}
		
		// A new listener is attached on every bind, so a click opens this position's entry rather
		// than one captured for a recycled row.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(mContext, ActionCardActivity.class);
				intent.putExtra("domain", domainInfo);
				mContext.startActivity(intent);
				
			}
		});
		
		
		return convertView;
	}
	
	class HoldView {
		ImageView imageView;
		TextView contentText;
		TextView siteText;
		TextView timeText;
		
	}
	
	/**
	 * Returns "MM/dd HH:mm-HH:mm" when start and end have the same day number; otherwise it
	 * returns "MM/dd HH:mm-MM/dd HH:mm".
	 */
	private String  disposeTime(long startTime, long endTime) {
		
		String time = null;
		// Dividing milliseconds by 86,400,000 gives whole days since the epoch in UTC; for
		// example, 90,000,000 ms is day 1.
		long startDateTime = startTime / (1000 * 60 * 60 * 24);
		long endDateTime = endTime / (1000 * 60 * 60 * 24);
		
			SimpleDateFormat formatter = new SimpleDateFormat("MM/dd HH:mm");
			SimpleDateFormat formatter1 = new SimpleDateFormat("HH:mm");
			
			
			if (startDateTime == endDateTime) {
				
				 String str = formatter.format(new Date(startTime));
				 String end = formatter1.format(new Date(endTime));
				 time = str + "-" + end;
			} else {
				
				 String str = formatter.format(new Date(startTime));
				 String end = formatter.format(new Date(endTime));
				 time = str + "-" + end;
			}
		
		return time;
		
	}

}
