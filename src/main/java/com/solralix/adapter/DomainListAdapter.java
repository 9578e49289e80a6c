/*
 * Shows the user's domains with a rounded icon, a name and an unread badge. It also shows a
 * landlord mark when the current user is the domain master. Rows are reused through a ViewHolder
 * in the view tag. Clicks are wired by setForwardEvent, and long presses go to an optional
 * listener only while the user is logged in.
 */
package com.solralix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solralix.X1038.R;
import com.solralix.entity.DomainInfo;
import com.solralix.seoul.SolralixSeoulApplication;
import com.solralix.utils.BitmapUtil;
import com.solralix.utils.Tool;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class DomainListAdapter extends BaseDomainListAdapter{

	/**
	 * May stay null; a long press is then still consumed but does nothing.
	 */
	private onLongClickDomain longClickDomain;
	public DomainListAdapter(Context context,ArrayList<DomainInfo> domainInfos) {
		super(context, domainInfos);
	}
	
	public void setLongClickDomain(onLongClickDomain longClickDomain) {
		this.longClickDomain = longClickDomain;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final DomainInfo info=datas.get(position);
		ViewHolder viewHolder=null;
		if (convertView==null) {
			viewHolder = new ViewHolder();
			convertView=LayoutInflater.from(mContext).inflate(R.layout.fragment_myearth_list_item, null);
			viewHolder.icon=(ImageView) convertView.findViewById(R.id.domain_icon);
			viewHolder.title=(TextView) convertView.findViewById(R.id.domain_title);
			viewHolder.unReadCount=( TextView) convertView.findViewById(R.id.unread_count);
			viewHolder.landlordLabel=(ImageView) convertView.findViewById(R.id.landlord_label);
			convertView.setTag(viewHolder);
		}else {
			viewHolder=(ViewHolder) convertView.getTag();
		}
		// The current user's uid is compared with the master's, so both must be non-null.
		if ((SolralixSeoulApplication.userInfo.getUid()).equals(info.getDomainMaster().getUid())) {
			viewHolder.landlordLabel.setVisibility(View.VISIBLE);
		}else {
			viewHolder.landlordLabel.setVisibility(View.GONE);
		}
		viewHolder.title.setText(info.getName());
		// A zero count hides the badge; a count of 3 shows "3".
		if (info.getNoSeeHouseCount()==0) {
			viewHolder.unReadCount.setVisibility(View.GONE);
		}else {
			viewHolder.unReadCount.setVisibility(View.VISIBLE);
			viewHolder.unReadCount.setText(String.valueOf(info.getNoSeeHouseCount()));
		}
		
		String url = BitmapUtil.getRoundAanglePictureUrl(String.valueOf(info.getIcon()), SolralixSeoulApplication.screenWidth/5, SolralixSeoulApplication.screenWidth/5, 10, 60, "png");
		// Besides the URL size, Picasso scales the image to 45 dp square for the row.
		Picasso.with(mContext)
		.load(url)
		.placeholder(R.mipmap.default_icon)
		.resize(Tool.dp2px(mContext,45), Tool.dp2px(mContext,45))
		.into(viewHolder.icon);

		int type= info.getPlanetType();
		setForwardEvent(convertView, type, info);
		
		// The listener is cleared when logged out because a recycled row may still carry one from
		// an earlier bind.
		if (SolralixSeoulApplication.userInfo.isLogin==1) {
			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					if (longClickDomain!=null) {
						longClickDomain.onLongClick(position, info);
					}
					// Returning true marks the long press as consumed, so no click follows it.
					return true;
				}
			});
		}else {
			convertView.setOnLongClickListener(null);
		}

		
		
		return convertView;
	}
	
	class ViewHolder{
		private ImageView icon;
		private TextView title;
		private  TextView unReadCount;
		private ImageView landlordLabel;
	}

	/**
	 * Receives the row position and domain of a long-pressed row.
	 */
	public interface onLongClickDomain{
		void onLongClick(int position,DomainInfo info);
	}
}
