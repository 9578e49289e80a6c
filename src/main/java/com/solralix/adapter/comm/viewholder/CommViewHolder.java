/*
 * Wraps one inflated row view with a cache of its child views, so repeated lookups by id skip
 * findViewById. A new holder stores itself as the row view's tag, and obtainHolder uses that tag
 * to recover it when a row is recycled. setText and setImageView build on the cached lookup and do
 * nothing when the view is missing or the value is null or empty.
 */
package com.solralix.adapter.comm.viewholder;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solralix.seoul.SolralixSeoulApplication;
import com.solralix.utils.Utils;
import com.squareup.picasso.Picasso;

public class CommViewHolder {
    
	private View mConvertView;
	
	private SparseArray<View> viewArrays;

	private CommViewHolder(Context context,int itemViewResource){
		this.mConvertView = LayoutInflater.from(context).inflate(itemViewResource, null);
		viewArrays = new SparseArray<View>();
		mConvertView.setTag(this);
	}
		
	public static CommViewHolder obtainHolder(Context mContext,View convertView,int itemViewResorce){
		if(convertView ==null){
			return new CommViewHolder(mContext, itemViewResorce);
		}else{
			// Assumes a non-null convertView was made by this class, since its tag is cast back to
			// a holder.
			return (CommViewHolder) convertView.getTag();
		}
	}
	
	@SuppressWarnings("unchecked")
	public<T extends View> T getView(int viewId){
		View view = viewArrays.get(viewId);
		// Only views that were found are cached. A missing id is searched again on every call.
		if(view ==null){
			view = mConvertView.findViewById(viewId);
			if(view !=null){
				viewArrays.put(viewId, view);
			}
		}
		return (T)view;
	}
	
	public View  getConvertView(){
		return mConvertView;
	}
	
	public void setText(int viewId,String text){
		TextView textView = getView(viewId);
		// With null or empty text, the view keeps whatever text it already shows.
		if(textView !=null && !Utils.IsEmptyOrNullString(text)){
			textView.setText(text);
		}
	}
	
	public  void setImageView(int viewId,String url,int defaultDrawable){
		ImageView imageView = getView(viewId);
		if(imageView !=null&&!Utils.IsEmptyOrNullString(url)){
			Picasso.with(SolralixSeoulApplication.app).load(url).placeholder(SolralixSeoulApplication.resources.getDrawable(defaultDrawable)).transform(SolralixSeoulApplication.mCircleTransformation).into(imageView);
		}
	}
}
