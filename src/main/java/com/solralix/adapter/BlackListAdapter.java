/*
 * Binds a list of UserInfo rows to a list view, showing each user's name and head image and
 * sending taps on a row's move view to a listener. The adapter reads the list passed to its
 * constructor directly, so changes to that list appear after notifyDataSetChanged.
 */
package com.solralix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.solralix.X1038.R;
import com.solralix.entity.UserInfo;
import com.solralix.seoul.SolralixSeoulApplication;
import com.solralix.utils.BitmapUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class BlackListAdapter extends BaseAdapter{
	private ArrayList<UserInfo> blackUsers = new ArrayList<UserInfo>();
	private Context mContext;	
	
	public BlackListAdapter(Context context, ArrayList<UserInfo> up){
		this.mContext = context;	
	    this.blackUsers = up;
	}
	
	/**
	 * Receives only the row position, so the receiver must index the same list to find the user.
	 */
	public interface clickBlackListener{
		public void clickLitener(int position);
	}
	private clickBlackListener listener;
	
	public void setBlackListener(clickBlackListener listener){
		this.listener = listener;
	}
	
	@Override
	public int getCount() {
		return blackUsers.size();
	}

	@Override
	public Object getItem(int position) {
		return blackUsers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final UserInfo userInfo = blackUsers.get(position);
		ViewHolder vh = null;
		// New rows inflate the layout and cache the three child views in a ViewHolder tag;
		// recycled rows reuse that tag, so every row must come from this layout.
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.black_user_item, null);
			AQuery query = new AQuery(convertView);
			vh = new ViewHolder();
			vh.head = query.id(R.id.head).getImageView();
			vh.nick = query.id(R.id.nick).getTextView();
			vh.move = query.id(R.id.move).getTextView();
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder)convertView.getTag();
		}
		vh.nick.setText("昵称:"+userInfo.getName());
		
		// Requests a head image one eighth of the screen width, for example 135 px on a 1080 px
		// screen, as a jpg.
		String rurl = BitmapUtil.getPicUrl(userInfo.getHeadFace(), SolralixSeoulApplication.screenWidth / 8, "jpg");
		Picasso.with(SolralixSeoulApplication.app)
		.load(rurl)
		.into(vh.head);
		
		// A fresh listener is set on each bind so a recycled view reports its current position,
		// not the one it was first built for.
		vh.move.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.clickLitener(position);
				}
				
			}
		});
		
		return convertView;
	}

	class ViewHolder{
		private ImageView head;
		private TextView nick;
		private TextView move;
	}
	
}
