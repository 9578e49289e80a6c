/*
 * Backs an Android list view with a list of T items and one row layout resource. Each row's view
 * and holder come from CommViewHolder.obtainHolder, and a subclass fills the row in convertView.
 */
package com.solralix.adapter.comm.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.solralix.adapter.comm.viewholder.CommViewHolder;

import java.util.ArrayList;
import java.util.List;

public abstract class CommAdapter<T> extends BaseAdapter{

	private List<T> commDatas = new ArrayList<T>();
	
	private Context mContext;
	
	private int itemViewResource;
	
	/**
	 * Keeps a reference to the caller's own list in place of the empty list from the field
	 * initializer, so the count and order shown are those of that list.
	 */
	public CommAdapter(Context context,List<T> commDatas,int itemViewResource){
		this.mContext = context;
		this.commDatas = commDatas;
		this.itemViewResource  = itemViewResource;
	}
	
	@Override
	public int getCount() {
		return commDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return commDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled convertView brings back its holder. Only a null one inflates a new row.
		CommViewHolder holder = CommViewHolder.obtainHolder(mContext, convertView, itemViewResource);
		convertView(holder, commDatas.get(position),position);
		return holder.getConvertView();
	}
	
	public abstract void convertView(CommViewHolder holder,T bean,int position);

}
