/*
 * Shows classification entries as a selectable column. Tapping an entry makes it the only selected
 * one, redraws the column and requests that classification's domain list from the server. A
 * successful reply replaces the adapter's domainInfos list and passes it, with the tapped entry,
 * to the update callback supplied by the owner.
 */
package com.solralix.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.solralix.X1038.R;
import com.solralix.entity.ClassifyInfo;
import com.solralix.entity.DomainInfo;
import com.solralix.fragment.FindFragment;
import com.solralix.local.Constants;
import com.solralix.request.impl.DomainRequest;
import com.solralix.utils.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class ClassifyAdapter extends BaseAdapter{
	private Context mContext;
	private ArrayList<ClassifyInfo> classifyInfos=new ArrayList<ClassifyInfo>();
	private LayoutInflater inflater;
	private ArrayList<DomainInfo> domainInfos=new ArrayList<DomainInfo>();
	private ProgressDialog mDialog;
	/**
	 * Page number sent with every domain request; nothing in this adapter changes it from its
	 * starting value of 1.
	 */
	private int pageNum=1;
	private FindFragment.UpdataCallback updataCallback;
	public ClassifyAdapter(Context context,ArrayList<ClassifyInfo> data,FindFragment.UpdataCallback updataCallback) {
		mContext=context;
		classifyInfos=data;
		this.updataCallback=updataCallback;
		inflater=LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return classifyInfos.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder=null;
		final ClassifyInfo info=classifyInfos.get(position);
		if (convertView==null) {
			viewHolder=new ViewHolder();
			convertView=inflater.inflate(R.layout.find_classify_item, null);
			viewHolder.name=(TextView) convertView.findViewById(R.id.name);
			viewHolder.itemLayout=(LinearLayout) convertView.findViewById(R.id.item_ll);
			viewHolder.leftLine=convertView.findViewById(R.id.find_classify_item_rightline);
			convertView.setTag(viewHolder);
		}else {
			viewHolder=(ViewHolder) convertView.getTag();
		}
		// The selected entry gets a white background with its side line hidden, and the others get
		// classify_bg with the line shown. Both branches set both properties so a recycled view
		// never keeps a stale look.
		if (info.isSelect()) {
			viewHolder.itemLayout.setBackgroundResource(R.color.white);
			viewHolder.leftLine.setVisibility(View.GONE);
			
		}else {
			viewHolder.itemLayout.setBackgroundResource(R.color.classify_bg);
			viewHolder.leftLine.setVisibility(View.VISIBLE);
		}
		viewHolder.name.setText(info.getName());
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Marks the tapped entry and clears every other index, which leaves exactly one
				// selected entry even if several were marked before.
				info.setIsSelect(true);
				for (int i = 0; i < classifyInfos.size(); i++) {
					if (i!=position) {
						classifyInfos.get(i).setIsSelect(false);
					}
				}
				ClassifyAdapter.this.notifyDataSetChanged();
				// The request is sent after the redraw, so the highlight moves at once and the
				// domain list arrives later.
				getDomainList(info);
			}
		});
		return convertView;
	}
	
	public class ViewHolder{
		TextView name;
		LinearLayout itemLayout;
		View leftLine;
	}
	
	
	public void getDomainList(final ClassifyInfo info){
		String domainUrl = Constants.GET_EACH_CLASSIFY_DOMAIN_LIST;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("classifyvalue",String.valueOf(info.getClassifyValue()));
		params.put("classifytype",String.valueOf(info.getType()));
		params.put("pageno",String.valueOf(pageNum));
		// For example, classification value 3 of type 1 sends classifyvalue=3, classifytype=1,
		// pageno=1 and pagesize=20 to buildURL with the base URL.
		params.put("pagesize","20");
		domainUrl = HttpUtil.buildURL(params, domainUrl);
		new AQuery(mContext).ajax(domainUrl,DomainRequest.class , new AjaxCallback<DomainRequest>(){
			@Override
			public void callback(String url, DomainRequest object, AjaxStatus status) {
				super.callback(url, object, status);
				// Object may be null if the request failed.
				if(object!=null&&object.getStatus()==200){
					domainInfos.clear();
					domainInfos.addAll(object.getDomainInfos());
					if (updataCallback!=null) {
						updataCallback.callback(domainInfos,info);
					}
				}
			}
		} , new DomainRequest());
	}
}
