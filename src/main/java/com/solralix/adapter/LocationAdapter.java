package com.solralix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solralix.X1038.R;
import com.solralix.entity.ScheduleLocation;
import com.solralix.utils.Utils;

import java.util.ArrayList;

/**
 * The search results of LocationActivity: one row per place, its title over its province and
 * city. The list is the caller's own, so the caller refills it and calls notifyDataSetChanged.
 */
public class LocationAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * The caller's own list, not a copy; changes show after notifyDataSetChanged.
	 */
	private ArrayList<ScheduleLocation> mLocations;

	public LocationAdapter(Context context, ArrayList<ScheduleLocation> locations) {
		this.mContext = context;
		this.mLocations = locations;
	}

	@Override
	public int getCount() {
		return mLocations.size();
	}

	@Override
	public Object getItem(int position) {
		return mLocations.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change whenever the caller refills the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_location, parent, false);
			holder = new ViewHolder();
			holder.title = convertView.findViewById(R.id.location_title);
			holder.address = convertView.findViewById(R.id.location_address);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ScheduleLocation location = mLocations.get(position);
		holder.title.setText(location.getScheduleTitle());

		// Suggested cities carry only a title, so the second line is hidden for them.
		StringBuilder address = new StringBuilder();
		if (!Utils.IsEmptyOrNullString(location.getScheduleProvince())) {
			address.append(location.getScheduleProvince());
		}
		// A city equal to its province is written once, e.g. "Beijing" and "Beijing" give
		// "Beijing"; otherwise the two are joined with no separator.
		if (!Utils.IsEmptyOrNullString(location.getScheduleCity())
				&& !location.getScheduleCity().equals(location.getScheduleProvince())) {
			address.append(location.getScheduleCity());
		}
		// Visibility is set both ways because a recycled row may have hidden the line.
		if (address.length() > 0) {
			holder.address.setVisibility(View.VISIBLE);
			holder.address.setText(address.toString());
		} else {
			holder.address.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder {
		TextView title;
		TextView address;
	}
}
