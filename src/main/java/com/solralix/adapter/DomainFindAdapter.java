/*
 * Shows a list of domains. Each row has a name, a content count, a rounded icon and a small planet
 * badge. Rows are reused through a ViewHolder kept in the view's tag. The count text depends on
 * requestType, and each row's click is wired by setForwardEvent with the domain's planet type.
 */
package com.solralix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.solralix.X1038.R;
import com.solralix.entity.DomainInfo;
import com.solralix.seoul.SolralixSeoulApplication;
import com.solralix.utils.BitmapUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class DomainFindAdapter extends BaseDomainListAdapter{

	public DomainFindAdapter(Context mContext, ArrayList<DomainInfo> domainInfos) {
		super(mContext, domainInfos);
		
	}
	/**
	 * When requestType equals this, the row shows the user's own house count in a format string;
	 * otherwise it shows the domain's own count text. requestType starts at 0, so the second form
	 * is the default.
	 */
	public final static int REQUEST_MIEN=1000;
	private int requestType;

	public void setRequestType(int requestType) {
		this.requestType = requestType;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
			DomainInfo domainInfo=datas.get(position);
			ViewHolder viewHolder=null;
			if (convertView==null) {
				convertView= LayoutInflater.from(mContext).inflate(R.layout.domain_find_item, null);
				AQuery aq=new AQuery(convertView);
				viewHolder=new ViewHolder();
				viewHolder.planetType=aq.id(R.id.plant_type).getImageView();
				viewHolder.domainName=aq.id(R.id.domain_name).getTextView();
				viewHolder.contentCount = aq.id(R.id.content_count).getTextView();
				viewHolder.planetSign=aq.id(R.id.domain_sign).getImageView();
				viewHolder.view=aq.id(R.id.domain_find_item_view).getTextView();
				convertView.setTag(viewHolder);
			}else {
				viewHolder=(ViewHolder) convertView.getTag();
			}
			viewHolder.domainName.setText(domainInfo.getName());
			 
			if (requestType==REQUEST_MIEN) {
				viewHolder.contentCount.setText(String.format(SolralixSeoulApplication.resources.getString(R.string.domain_content_count_mine), domainInfo.getMineHouseCount()));
			}else {
				viewHolder.contentCount.setText(domainInfo.getHouseCountText());
			}
			
			// Only the first row shows this view. Both branches set visibility because a recycled
			// row may come from any position.
			if (position==0) {
				viewHolder.view.setVisibility(View.VISIBLE);
			}else {
				viewHolder.view.setVisibility(View.GONE);
			}
			// Icons are requested at a fifth of screen width on each side; on a 1080 px wide
			// screen that is 216 by 216.
			String url = BitmapUtil.getRoundAanglePictureUrl(String.valueOf(domainInfo.getIcon()), SolralixSeoulApplication.screenWidth/5, SolralixSeoulApplication.screenWidth/5, 10, 60, "png");
			
			Picasso.with(SolralixSeoulApplication.app)
			.load(url)
			.placeholder(SolralixSeoulApplication.resources.getDrawable(R.mipmap.default_icon))
			.into(viewHolder.planetType);
			
			
			// getPlanet() is dereferenced, so every domain shown needs a planet object.
			String planetSignUrl = BitmapUtil.getPicUrl(String.valueOf(domainInfo.getPlanet().getPlanetSmallIcon()), SolralixSeoulApplication.screenWidth/5, "png");
			Picasso.with(SolralixSeoulApplication.app)
			.load(planetSignUrl)
			.placeholder(SolralixSeoulApplication.resources.getDrawable(R.mipmap.domain_default_small_icon))
			.into(viewHolder.planetSign);
			
			int type= domainInfo.getPlanetType();
			setForwardEvent(convertView, type, domainInfo);
			return convertView;
	}

	
	/**
	 * Caches the row's child views so findViewById-style lookups run only when a row is first
	 * inflated.
	 */
	class ViewHolder{
		private	ImageView planetType,planetSign;
		private TextView domainName,contentCount,view;
	}
	
}
