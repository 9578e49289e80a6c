/*
 * Shows a grid of picture thumbnails from a list of local file paths, where an empty-string entry
 * is drawn as an add-more tile. Tapping that tile reports to SelectPicCallback how many more
 * pictures fit under a limit of nine. Tapping a picture builds a list without the add tile and
 * passes it, with the tapped index, to DeletePicCallback. The caller's list is held by reference,
 * not copied.
 */
package com.solralix.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solralix.X1038.R;
import com.solralix.entity.PictureInfo;
import com.solralix.seoul.SolralixSeoulApplication;
import com.solralix.utils.Tool;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class PhotoPostRecylerAdapter extends RecyclerView.Adapter<PhotoPostRecylerAdapter.MyViewHolder> {
   private  ArrayList<String> urls = new ArrayList<>();
   private SelectPicCallback callback;
   private DeletePicCallback deleteCallback;
   private int clickPosition;
   private ArrayList<String> tempDatas = new ArrayList<String>();
   private ArrayList<PictureInfo> picFiles = new ArrayList<PictureInfo>();
	 private Context mContext;
	    public PhotoPostRecylerAdapter(Context context,ArrayList<String> datas) {
	    	urls = datas;
			mContext = context;
		}
	    
	    
	public void setDeleteCallback(DeletePicCallback deleteCallback) {
		this.deleteCallback = deleteCallback;
	}


	public void setCallback(SelectPicCallback callback) {
		this.callback = callback;
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		 // Inflating with a null parent means the item root's layout parameters are not applied by
		 // the inflater.
		 MyViewHolder holder = new MyViewHolder(LayoutInflater.from(mContext).inflate(
		                R.layout.fragment_post_pic_item, null));
		return holder;
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, final int position) {
		String url = urls.get(position);
		// Four tiles share the screen width minus 50dp; e.g. if dp2px returns 150 on a 1080-pixel
		// screen, each tile is (1080-150)/4 = 232 pixels after integer division.
		int mWide = (SolralixSeoulApplication.screenWidth-Tool.dp2px(mContext, 50))/4;
		if (url.equals("")) {
			Picasso.with(mContext).load(R.mipmap.add_more).resize(mWide, mWide).centerCrop().into(holder.picImg);
			holder.picImg.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The list still counts the add tile, so 4 pictures plus the tile give 5
					// entries and 9-5+1 = 5 more allowed.
					final int needNum = 9 - urls.size() + 1;
					if (callback!=null) {
                      callback.choicePic(needNum, urls);
					}
				}
			});
		}else {
			Picasso.with(mContext).load(new File(url)).resize(mWide, mWide).centerCrop().into(holder.picImg);
			holder.picImg.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					tempDatas.clear();
					tempDatas.addAll(urls);
					// Under nine entries the last one is taken to be the add tile and dropped;
					// indexOf returns the first match, so duplicate paths report the earliest
					// index.
					if (urls.size()<9) {
						tempDatas.remove(tempDatas.get(tempDatas.size()-1));	
						clickPosition = tempDatas.indexOf(urls.get(position));
					}else if (urls.size() == 9) {
						// At nine entries the last is either the add tile with eight pictures, or
						// a ninth picture with no tile.
						String lastUrl = urls.get(urls.size()-1);
						if (TextUtils.isEmpty(lastUrl)) {
							clickPosition = tempDatas.indexOf(urls.get(position));
							tempDatas.remove(tempDatas.get(tempDatas.size()-1));
						}else {
							clickPosition = tempDatas.indexOf(urls.get(position));
						}

					}
					if (deleteCallback!=null) {
						// One list instance is reused, so the list handed to the callback is
						// rewritten on the next tap.
						picFiles.clear();
						for (String str : tempDatas) {
							PictureInfo info = new PictureInfo();
							info.setPath(str);
							picFiles.add(info);
						}
						deleteCallback.delete(picFiles,clickPosition);
					}
					
				}
			});
		}
	}

	@Override
	public int getItemCount() {
		return urls.size()==0?0:urls.size();
	}
	
	public interface SelectPicCallback{
		public void choicePic(final int needNum,final ArrayList<String> selectedPaths);
	}
	public interface DeletePicCallback{
		public void delete(ArrayList<PictureInfo> files,int deletePosition);
	}
   class MyViewHolder extends RecyclerView.ViewHolder{
        ImageView picImg;
		public MyViewHolder(View itemView) {
			super(itemView);
			picImg = (ImageView) itemView.findViewById(R.id.img);
		}  
    };
	

}
