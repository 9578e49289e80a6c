/*
 * Shows a list of GifInfo entries in a RecyclerView as cards with an image and caption, and can
 * add one footer view after the last entry. Each card is half the screen width less 30dp, and its
 * height follows the entry's aspect ratio. Entries with extension "gif" load through the shared
 * GifLoader, and all other entries load through Picasso. A footer exists only after addFootView,
 * and the view type, item count and full-span checks all key on the footer's index,
 * products.size(). A tap on a card reports its bound position to the GifItemClickListener.
 */
package com.solralix.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Movie;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solralix.CacheUtils.GifLoader;
import com.solralix.X1038.R;
import com.solralix.entity.GifInfo;
import com.solralix.seoul.SolralixSeoulApplication;
import com.solralix.utils.BitmapUtil;
import com.solralix.utils.Utils;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class GifAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
	/**
	 * The footer type is returned only while mFootView is set, so without a footer every row gets
	 * TYPE_NORMAL.
	 */
	public static final int TYPE_FOOTER = 0,TYPE_NORMAL = 1;
	
	private List<GifInfo> products;
	private Context mContext;
	private View mFootView;
	private GifItemClickListener listener;
	/**
	 * Overwritten on every bind, so it holds only the URL of the most recently bound entry.
	 */
	private String iconUrl;

	/**
	 * For example, a 1080px screen where 30dp is 90px gives (1080 - 90) / 2 = 495px.
	 */
	private int gifWidth;
	
	public GifAdapter(Context ctx,List<GifInfo> list,GifItemClickListener listener) {
		super();
		mContext = ctx;
		products = list;
		this.listener = listener;
		gifWidth = (SolralixSeoulApplication.screenWidth - Utils.dip2px(ctx, 30)) / 2;
	}

	


	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

		RecyclerView.ViewHolder holder;
		// Both checks are needed: an ItemHolder is inflated if the footer type arrives while no
		// footer view is set.
		if(mFootView != null && i == TYPE_FOOTER) {
			holder = new FootHolder(mFootView);
		}else {
			View view = LayoutInflater.from(viewGroup.getContext())
					.inflate(R.layout.select_gif_item, viewGroup, false);
			holder = new ItemHolder(view);
		}
		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if(getItemViewType(position) != TYPE_FOOTER && holder instanceof ItemHolder){
			ItemHolder ih = (ItemHolder) holder;
			GifInfo info = products.get(position);
			// With a 400x300 entry, scale is 1.333 and the height is 495 / 1.333 = 371px; a zero
			// height gives an infinite scale and a height of 0 instead of an exception.
			float scale = info.getWidth() / (float)info.getHeight();
			ih.imageView.getLayoutParams().width = gifWidth;
			ih.imageView.getLayoutParams().height = (int)(gifWidth / scale);
			iconUrl = BitmapUtil.orginalPicUrl(String.valueOf(info.getPid()), info.getWidth(), info.getExt());
			if("gif".equals(info.getExt())){
				// Sets a null load-end listener on the shared singleton before each display call.
				GifLoader.getInstance(mContext).addLoadEndListener(null);
				GifLoader.getInstance(mContext).displayImage(iconUrl, ih.imageView);
			}else{
				Picasso.with(mContext).load(iconUrl).placeholder(R.drawable.default_gray_bg_shap).into(ih.imageView);
			}
			
			ih.textView.setText(info.getText());
			ih.imageView.setClickable(false);
			// The index is fixed at bind time, so the callback gets the position this holder was
			// last bound at.
			ih.self.setOnClickListener(new ItemClickListener(position));
		}
	}

	@Override
	public int getItemViewType(int position) {
		// The footer sits one past the last product, so it is counted only when a footer view is
		// set.
		return (mFootView != null && position == products.size()) ? TYPE_FOOTER : TYPE_NORMAL;
	}

	@Override
	public int getItemCount() {
		return (mFootView == null) ? products.size() : products.size() + 1;
	}
	
	public void addFootView(View footView) {
		mFootView = footView;
		// The footer's index equals the product count, so the insert is reported at that position.
		notifyItemInserted(products.size());
	}
	
	@Override
	public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
		super.onViewAttachedToWindow(holder);
		ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
		// In a staggered grid, full span makes the footer stretch across every column instead of
		// taking one cell.
		if (lp != null && lp instanceof StaggeredGridLayoutManager.LayoutParams) {
			int position = holder.getLayoutPosition();
			if(position == products.size())
			((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
		}
	}


	protected class FootHolder extends RecyclerView.ViewHolder {
		
		public FootHolder(View itemView) {
			super(itemView);
		}
	}
	
	protected class ItemHolder extends RecyclerView.ViewHolder {
		View self;
		GifImageView imageView;
		TextView textView;
		public ItemHolder(View itemView) {
			super(itemView);
			self = itemView.findViewById(R.id.ll_gif_view);
			imageView = (GifImageView) itemView.findViewById(R.id.iv_gif_view);
			textView = (TextView) itemView.findViewById(R.id.tv_gif_desc);
		}
	}
	
	 /**
	  * Downloads the URL on a background thread and shows the bytes on the given view, as
	  * animation or still image.
	  */
	 class GifTask extends AsyncTask<String, Void, byte[]> {

		GifImageView giv;
		public GifTask(GifImageView gifImageView) {
			super();
			giv = gifImageView;
		}

		@Override
		protected byte[] doInBackground(String... arg0) {
			byte[] gifbyte = null;
			HttpURLConnection conn = null;
			try {
				URL url = new URL(arg0[0]);
				conn = (HttpURLConnection) url.openConnection();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				InputStream in = conn.getInputStream();

				// A non-200 status returns null; an exception leaves gifbyte null, so both cases
				// end in onPostExecute doing nothing.
				if (conn.getResponseCode() == 200) {
					byte[] buffer = new byte[1024];
					int len = 0;
					while ((len = in.read(buffer)) > 0) {
						out.write(buffer, 0, len);
					}
					gifbyte = out.toByteArray();

				} else {
					Log.i("TAG", "连接不成功");
					return null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
			return gifbyte;
		}

		@Override
		protected void onPostExecute(byte[] result) {
			if (result == null) {
				return;
			}
			// 判断byte[]是否为Gif图片
			Movie gif = Movie.decodeByteArray(result, 0, result.length);
			// If GifDrawable throws, setImageDrawable receives null and the view is cleared.
			if (gif != null) {
				Log.v("TAG", "是gif图片");
				GifDrawable gifDrawable = null;
				try {
					gifDrawable = new GifDrawable(result);
				} catch (IOException e) {
					e.printStackTrace();
				}
				giv.setImageDrawable(gifDrawable);
			} else {
				Bitmap gifBitmap = BitmapFactory.decodeByteArray(result, 0,
						result.length);
				giv.setImageBitmap(gifBitmap);
			}
		}
	}
	
	class ItemClickListener implements View.OnClickListener {
		int index;
		ItemClickListener(int id) {
			index = id;
		}
		@Override
		public void onClick(View view) {
			// With no listener registered, taps are ignored.
			if(listener != null) {
				listener.onItemClick(index);
			}
		}
	}
	
	public interface GifItemClickListener {
		void onItemClick(int index);
	}
}
