/*
 * Fills a grid of PictureInfo images for one card and has two layouts: a single picture shown
 * large, or several shown as square thumbnails three to a row. A lone GIF goes through three
 * lookups keyed by "mid.ext": the in-memory soft-reference map, then a file in the temp picture
 * directory, then a GifTask download. That download fills both the map and the file before the
 * image is shown. Other images load through Picasso, at a size worked out from the screen width
 * and the picture's own size. Tapping any cell opens PictureBrowseActivity with the full list, the
 * tapped position and the card.
 */
package com.solralix.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Movie;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.solralix.X1038.R;
import com.solralix.entity.CardInfo;
import com.solralix.entity.PictureInfo;
import com.solralix.seoul.SolralixSeoulApplication;
import com.solralix.seoul.PictureBrowseActivity;
import com.solralix.utils.BitmapUtil;
import com.solralix.utils.Tool;
import com.squareup.picasso.Picasso;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class GridViewAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * The constructor replaces this list with the caller's list, so the initial empty list is
	 * never read.
	 */
	private ArrayList<PictureInfo> PicInfos = new ArrayList<PictureInfo>();
	/**
	 * Rebuilt from PicInfos on every tap and sent as the browse list.
	 */
	private ArrayList<PictureInfo> picFile = new ArrayList<PictureInfo>();

	private CardInfo cardInfo;
	/**
	 * Single pictures wider than this many pixels are scaled to the available width; narrower ones
	 * keep their own width.
	 */
	private final static int WIDE_LOCK = 300;

	public GridViewAdapter(Context context, ArrayList<PictureInfo> datas,
			CardInfo info) {
		mContext = context;
		PicInfos = datas;
		cardInfo = info;
	}

	@Override
	public int getCount() {
		return PicInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A new row inflates the layout and stores its holder as the tag, and a recycled row gets
		// its holder back from that tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.gridview_photo_item, null);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Looked up on every call, including recycled rows.
		viewHolder.photo = (GifImageView) convertView.findViewById(R.id.photo);
		if (PicInfos.get(position).getExt().equals("gif")) {
			// A lone GIF is laid out at its own pixel size, with no scaling to the screen.
			if (PicInfos.size() == 1) {
				viewHolder.photo.getLayoutParams().height = PicInfos.get(
						position).getHeight();
				viewHolder.photo.getLayoutParams().width = PicInfos
						.get(position).getWidth();

				// Serves as both the map key and the temp file name, e.g. mid 123 with ext "gif"
				// gives "123.gif".
				String path = PicInfos.get(position).getMid() + "."
						+ PicInfos.get(position).getExt();
				SoftReference<byte[]> cachedRef = map.get(path);
				// The collector may clear a soft reference, so get() can return null; that case
				// falls through to the file lookup.
				byte[] cached = cachedRef != null ? cachedRef.get() : null;
				if (cached != null) {
					try {
						byte[] by = cached;
						GifDrawable gifDrawable = new GifDrawable(by);
						viewHolder.photo.setImageDrawable(gifDrawable);
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					// The bytes read from disk are put back into the map so later binds skip the
					// file read.
					if (getFileExit(path)) {
						try {
							byte[] by = getFileGif(path);
							SoftReference<byte[]> soft = new SoftReference<byte[]>(
									by);
							map.put(path, soft);
							GifDrawable gifDrawable = new GifDrawable(by);
							viewHolder.photo.setImageDrawable(gifDrawable);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						// Requests the GIF at the width just set on the layout, which is the
						// picture's own width.
						String gifUrl = BitmapUtil.getPicUrl(
								String.valueOf(PicInfos.get(position).getMid()),
								viewHolder.photo.getLayoutParams().width,
								PicInfos.get(position).getExt());
						// The task gets the cache key so that it can store the downloaded bytes
						// under the same name.
						GifTask task = new GifTask(viewHolder.photo, path);
						task.execute(gifUrl);
					}
				}
			} else {
				// Three columns: with 1080px and 24dp = 72px, each square is (1080 - 72) / 3 =
				// 336px.
				int scaleWide = (SolralixSeoulApplication.screenWidth - Tool
						.dp2px(mContext, 24)) / 3;
				viewHolder.photo.getLayoutParams().height = scaleWide;
				viewHolder.photo.getLayoutParams().width = scaleWide;
				String url = BitmapUtil.getPicUrl(
						String.valueOf(PicInfos.get(position).getMid()),
						scaleWide, scaleWide, 70, PicInfos.get(position)
								.getExt());
				Picasso.with(mContext)
						.load(url)
						.resize(scaleWide, scaleWide)
						.placeholder(
								SolralixSeoulApplication.resources
										.getDrawable(R.drawable.empty_img))
						.centerCrop().into(viewHolder.photo);
			}
		} else {
			if (PicInfos.size() == 1) {
				int oldPicHeight = PicInfos.get(position).getHeight();
				int oldPicWide = PicInfos.get(position).getWidth();
				int wid = SolralixSeoulApplication.screenWidth
						- Tool.dp2px(mContext, 20);

				// Example: wid = 1080 - 60 = 1020; a 600x900 picture gets height 1020 * 900 / 600
				// = 1530, capped to 1020. Multiplying before dividing avoids integer truncation of
				// the ratio.
				if (oldPicWide > WIDE_LOCK) {
					int picWide = wid;
					int picHeight = wid * oldPicHeight / oldPicWide;
					picHeight = picHeight > wid ? wid : picHeight;
					viewHolder.photo.getLayoutParams().height = picHeight;
					viewHolder.photo.getLayoutParams().width = picWide;

					String url = BitmapUtil.getTailorPicUrl(String
							.valueOf(PicInfos.get(position).getMid()), picWide,
							picHeight, 60, PicInfos.get(position).getExt());
					Picasso.with(mContext)
							.load(url)
							.resize(picWide, picHeight)
							.placeholder(
									SolralixSeoulApplication.resources
											.getDrawable(R.drawable.empty_drawable1))
							.into(viewHolder.photo);
				} else {
					// Only the height is capped here, so a 200x1500 picture is shown at 200x1020
					// and its aspect ratio changes.
					int picWide = oldPicWide;
					int picHeight = oldPicHeight;
					picHeight = picHeight > wid ? wid : picHeight;
					viewHolder.photo.getLayoutParams().height = picHeight;
					viewHolder.photo.getLayoutParams().width = picWide;

					String url = BitmapUtil.getTailorPicUrl(String
							.valueOf(PicInfos.get(position).getMid()), picWide,
							picHeight, 60, PicInfos.get(position).getExt());
					// Picasso's resize needs positive sizes, so unknown or zero dimensions load
					// without resizing.
					if (picWide > 0 && picHeight > 0) {
						Picasso.with(mContext)
								.load(url)
								.resize(picWide, picHeight)
								.placeholder(
										SolralixSeoulApplication.resources
												.getDrawable(R.drawable.empty_img))
								.into(viewHolder.photo);
					} else {
						Picasso.with(mContext)
								.load(url)
								.placeholder(
										SolralixSeoulApplication.resources
												.getDrawable(R.drawable.empty_img))
								.into(viewHolder.photo);

					}
				}
			} else {
				// This branch sets no layout params, so the cell keeps whatever size the view
				// already has.
				int scaleWide = (SolralixSeoulApplication.screenWidth - Tool
						.dp2px(mContext, 24)) / 3;

				String url = BitmapUtil.getPicUrl(
						String.valueOf(PicInfos.get(position).getMid()),
						scaleWide, scaleWide, 70, PicInfos.get(position)
								.getExt());
				Picasso.with(mContext)
						.load(url)
						.resize(scaleWide, scaleWide)
						.placeholder(
								SolralixSeoulApplication.resources
										.getDrawable(R.drawable.empty_img))
						.centerCrop().into(viewHolder.photo);

			}

		}
		// A new listener is attached on each bind, with the final position captured for this cell.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				picFile.clear();
				for (int i = 0; i < PicInfos.size(); i++) {
					picFile.add(PicInfos.get(i));
				}
				Intent intent = new Intent(mContext,
						PictureBrowseActivity.class);
				// An ArrayList is Serializable, so it goes in through the Serializable overload of
				// putExtra.
				intent.putExtra("url_datas", picFile);
				intent.putExtra("current_index", position);
				intent.putExtra("type", "only_show_photo");
				intent.putExtra("entity", cardInfo);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Returns true only when the temp directory and the named file inside it both exist.
	 */
	private boolean getFileExit(String str) {
		boolean isExit = false;
		File tempFile = new File(BitmapUtil.getPictempPath(mContext));
		if (tempFile.exists()) {
			tempFile = new File(tempFile.getPath(), str);
			if (tempFile.exists()) {
				isExit = true;
			}
		}
		return isExit;
	}

	/**
	 * Creates one directory level when missing, replaces any existing file of that name, and drops
	 * write failures after printing them.
	 */
	private void saveGif(byte[] bytes, String filePath) {

		File tempFile = new File(BitmapUtil.getPictempPath(mContext));
		if (!tempFile.exists()) {
			tempFile.mkdir();
		}
		tempFile = new File(tempFile.getPath(), filePath);
		if (tempFile.exists()) {
			tempFile.delete();
		}
		FileOutputStream fo;
		try {
			fo = new FileOutputStream(tempFile);
			BufferedOutputStream bo = new BufferedOutputStream(fo);
			bo.write(bytes);
			bo.flush();
			bo.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns null when the file is absent; otherwise the array is sized from available() and
	 * filled by a single read.
	 */
	private byte[] getFileGif(String filePath) {
		byte[] by = null;
		File file = new File(BitmapUtil.getPictempPath(mContext), filePath);
		if (!file.exists()) {
			by = null;
		} else {
			try {
				FileInputStream fis = new FileInputStream(file);
				by = new byte[fis.available()];
				fis.read(by);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return by;
	}

	class ViewHolder {
		GifImageView photo;
	}

	/**
	 * Per-adapter memory cache, so entries last only as long as this adapter and while the
	 * collector keeps the soft references.
	 */
	HashMap<String, SoftReference<byte[]>> map = new HashMap<String, SoftReference<byte[]>>();

	/**
	 * Like the GifAdapter task, but it also stores the bytes under filePath in the map and the
	 * temp directory.
	 */
	class GifTask extends AsyncTask<String, Void, byte[]> {

		GifImageView giv;
		String filePath;

		public GifTask(GifImageView gifImageView, String path) {
			super();
			giv = gifImageView;
			filePath = path;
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

				// A non-200 status or any exception leaves the result null, and onPostExecute then
				// skips caching and display.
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
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
			return gifbyte;
		}

		@Override
		protected void onPostExecute(byte[] bytes) {
			if (bytes == null) {
				return;
			}
			// Both caches are filled before decoding, so a non-GIF response is cached too; the
			// file write runs on the main thread.
			SoftReference<byte[]> soft = new SoftReference<byte[]>(bytes);
			map.put(filePath, soft);
			saveGif(bytes, filePath);
			// 判断byte[]是否为Gif图片
			Movie gif = Movie.decodeByteArray(bytes, 0, bytes.length);
			// A failed GifDrawable construction passes null to setImageDrawable, which clears the
			// view.
			if (gif != null) {
				Log.v("TAG", "是gif图片");
				GifDrawable gifDrawable = null;
				try {
					gifDrawable = new GifDrawable(bytes);
				} catch (IOException e) {
					e.printStackTrace();
				}
				giv.setImageDrawable(gifDrawable);
			} else {
				Bitmap gifBitmap = BitmapFactory.decodeByteArray(bytes, 0,
						bytes.length);
				giv.setImageBitmap(gifBitmap);
			}
		}

	}
}
