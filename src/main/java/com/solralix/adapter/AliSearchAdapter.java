/*
 * Shows domain search results, each row holding a name, a count line and two icons loaded with
 * Picasso. Rows reuse a ViewHolder kept as the view tag. The count text depends on the type set
 * through setRequestType: for REQUEST_MIEN a formatted string resource is filled with
 * getMineHouseCount, and any other value uses getHouseCountText.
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

public class AliSearchAdapter extends BaseDomainListAdapter {

    /**
     * Starts at 0, so until setRequestType is called, rows use getHouseCountText.
     */
    private int requestType;
    public static final int REQUEST_MIEN = 1000;

    public AliSearchAdapter(Context mContext, ArrayList<DomainInfo> domainInfos) {
        super(mContext, domainInfos);
    }

    public void setRequestType(int requestType) {
        this.requestType = requestType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        // The list belongs to the base class, and the position must fall within its size.
        DomainInfo domainInfo = datas.get(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.domain_find_item, null);
            // AQuery is used only to find the child views once; the holder keeps them for later
            // binds.
            AQuery aQuery = new AQuery(convertView);
            viewHolder = new ViewHolder();
            viewHolder.planetType = aQuery.id(R.id.plant_type).getImageView();
            viewHolder.domainName = aQuery.id(R.id.domain_name).getTextView();
            viewHolder.contentCount = aQuery.id(R.id.content_count).getTextView();
            viewHolder.planetSign = aQuery.id(R.id.domain_sign).getImageView();
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.domainName.setText(domainInfo.getName());
        if (requestType == REQUEST_MIEN){
            viewHolder.contentCount.setText(String.format(SolralixSeoulApplication.resources.getString(R.string.domain_content_count_mine), domainInfo.getMineHouseCount()));
        }else{
            viewHolder.contentCount.setText(domainInfo.getHouseCountText());
        }
        // Icons are requested at a fifth of the screen width; for example, a 1080 px screen gives
        // 216.
        String planetTypeUrl = BitmapUtil.getPicUrl(String.valueOf(domainInfo.getIcon()), SolralixSeoulApplication.screenWidth / 5, "png");
        // The placeholder replaces whatever a recycled row showed until the new icon arrives.
        Picasso.with(SolralixSeoulApplication.app).load(planetTypeUrl).placeholder(SolralixSeoulApplication.resources.getDrawable(R.mipmap.domain_default_icon)).into(viewHolder.planetType);
        // getPlanet must return a non-null value for every entry shown.
        String planetSignUrl = BitmapUtil.getPicUrl(String.valueOf(domainInfo.getPlanet().getPlanetSmallIcon()), SolralixSeoulApplication.screenWidth / 5, "png");
        Picasso.with(SolralixSeoulApplication.app).load(planetSignUrl).placeholder(SolralixSeoulApplication.resources.getDrawable(R.mipmap.domain_default_small_icon)).into(viewHolder.planetSign);
        return convertView;
    }


    class ViewHolder {
        private ImageView planetType;
        private TextView domainName;
        private TextView contentCount;
        private ImageView planetSign;
    }


}
