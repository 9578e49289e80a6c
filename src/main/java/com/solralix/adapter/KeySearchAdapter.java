/*
 * Shows map search Tip suggestions as single-text rows displaying each tip's name, and reuses
 * recycled rows through a tag-cached holder.
 */
package com.solralix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.services.help.Tip;
import com.solralix.X1038.R;

import java.util.ArrayList;

public class KeySearchAdapter extends BaseAdapter{
	private Context mContext;
	/**
	 * Replaced by the constructor's list; note the constructor takes the list before the context.
	 */
	private ArrayList<Tip> keyWords = new ArrayList<Tip>();
	
	public KeySearchAdapter(ArrayList<Tip> keyWords, Context context) {
		this.mContext = context;
		this.keyWords = keyWords;
	}
	
	
	@Override
	public int getCount() {
		return keyWords.size();
	}

	@Override
	public Object getItem(int position) {
		return keyWords.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		KeyHolder mKeyHolder = null;
		if(convertView == null){
			// Inflated with a null parent only when no recycled row is offered.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.route_inputs, null);
			mKeyHolder = new KeyHolder();
			mKeyHolder.keyWords = (TextView) convertView.findViewById(R.id.online_user_list_item_textview);
			convertView.setTag(mKeyHolder);
		}else{
			mKeyHolder = (KeyHolder) convertView.getTag();
		}
		// Only the tip's name is displayed; other Tip fields are not used.
		mKeyHolder.keyWords.setText(keyWords.get(position).getName());
		
		return convertView;
	}
	
	class KeyHolder{
		TextView keyWords;
	}
}
