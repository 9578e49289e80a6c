/*
 * Builds one pager page per PictureInfo: a GIF view for items whose extension contains "gif",
 * otherwise a UrlTouchImageView that loads a URL. GIF bytes are looked up first in the
 * soft-reference map, then in the picture temp directory, and last fetched by GifTask, which
 * stores them in both places. setPrimaryItem resets the old page's zoom and tells the
 * GalleryViewPager which touch image is current, so its swipe rules follow the visible page.
 * getItemPosition returns POSITION_NONE, so every page is rebuilt when the data set changes.
 */
package braronor.GalleryWidget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Movie;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.zxing.Result;
import com.solralix.entity.DomainInfo;
import com.solralix.entity.PictureInfo;
import com.solralix.seoul.SolralixSeoulApplication;
import com.solralix.utils.BitmapUtil;
import com.solralix.utils.DomainUtils;
import com.solralix.utils.QRCodeUtil;
import com.solralix.utils.Tool;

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

import braronor.TouchView.UrlTouchImageView;

public class PictureBrowseAdapter extends PagerAdapter{
	
	/**
	 * Items in page order; getCount and instantiateItem read them by index.
	 */
	private ArrayList<PictureInfo> picFiles = new ArrayList<PictureInfo>();
	private Context mContext;
	/**
	 * When equal to "only_show_photo", image pages build their URLs from the item's mid; otherwise
	 * they use the item's path.
	 */
	private String mUrltype;
	public PictureBrowseAdapter(ArrayList<PictureInfo> files, Context pContext, String urlType)
	{
		this.picFiles = files;
		this.mContext=pContext;
		this.mUrltype = urlType;
	}

	/**
	 * GIF bytes keyed by the "mid.ext" name; soft references let the VM drop entries under memory
	 * pressure, so a hit also needs a non-null get().
	 */
	HashMap<String, SoftReference<byte[]>> map = new HashMap<String, SoftReference<byte[]>>();

	/**
	 * Does its work only when the position changes. It first resets the zoom of the previous
	 * image, then points the pager at the new one. GIF pages are LinearLayouts, not
	 * UrlTouchImageViews, so for them mCurrentView becomes null and the pager swipes freely.
	 */
	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		if(mCurrentPosition!=position){
			GalleryViewPager galleryContainer=(GalleryViewPager) container;
			if(galleryContainer.mCurrentView!=null){
				galleryContainer.mCurrentView.resetScale();
			}
			mCurrentPosition=position;
			if(object instanceof UrlTouchImageView)     
				((GalleryViewPager) container).mCurrentView = ((UrlTouchImageView) object).getImageView();
			else       
				((GalleryViewPager) container).mCurrentView = null;     
		}
	}
	
	@Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        collection.removeView((View) view);
    }	
	
	@Override
    public Object instantiateItem(ViewGroup collection, int position) {
		final PictureInfo info = picFiles.get(position);
		View pView = null;
		if(!TextUtils.isEmpty(info.getExt())&&(info.getExt().contains("gif"))) {
			// Serves both as the map key and as the file name inside the temp directory, e.g. mid
			// 42 with ext gif gives "42.gif".
			String filePath=info.getMid()+"."+info.getExt();
			LinearLayout layout=new LinearLayout(mContext);
			layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			
			GifImageView gifImageView=new GifImageView(mContext);	
			gifImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			SoftReference<byte[]> cachedRef=map.get(filePath);
			byte []cached=cachedRef!=null?cachedRef.get():null;
			if (cached!=null) {//如果map存在直接从map从获取图片
				try {
					byte []buf=cached;
					GifDrawable gifDrawable=new GifDrawable(buf);
					gifImageView.setImageDrawable(gifDrawable);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}else if (getFileExit(filePath)) {//如果目录存在直接从目录从获取图片
				try {
					byte []buf=getFileGif(filePath);
					SoftReference<byte[]>by=new SoftReference<byte[]>(buf);
					map.put(filePath, by);
					GifDrawable gifDrawable=new GifDrawable(buf);
					gifImageView.setImageDrawable(gifDrawable);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else {//如果map和文件都没有就从网络上获取数据
				// Network fallback requests the GIF at screen width; the task fills the view
				// later, so the page is empty until the download finishes.
				String gifUrl=BitmapUtil.getPicUrl(String.valueOf(info.getMid()), SolralixSeoulApplication.screenWidth, info.getExt());
				GifTask gifTask=new GifTask(gifImageView, filePath);
				gifTask.execute(gifUrl);
			}
			layout.addView(gifImageView);
			collection.addView(layout);
			// Tapping a GIF page closes the host screen; the cast needs mContext to be an
			// Activity.
			layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					((Activity) mContext).finish();
					
				}
			});
			pView = layout;
		}else {
			UrlTouchImageView iv = new UrlTouchImageView(mContext);
			if (!TextUtils.isEmpty(mUrltype) && mUrltype.equals("only_show_photo")) {
				// The full image is requested at screen width minus 20dp, and a
				// quarter-screen-width thumbnail URL is passed with it.
				int wide = SolralixSeoulApplication.screenWidth - Tool.dp2px(mContext, 20);
			String mid = String.valueOf(info.getMid());
			String path = BitmapUtil.getPicUrl(mid, wide, "jpg");
			String thumbsPath = BitmapUtil.getPreviewThumbsPictureUrl(mid, SolralixSeoulApplication.screenWidth / 4, "jpg");
			iv.setUrl(path, thumbsPath);
			} else {
				String url = info.getPath();
				iv.setUrl(url);
			}
			iv.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// A long press saves the view's drawing cache to a file and scans it for a QR
					// code. If the decoded text yields both a planet type and a domain id, the
					// domain info is fetched and its card opened. Returning false leaves the long
					// click unconsumed.
					String path = BitmapUtil.saveBitmap(v.getDrawingCache(), 100, "");
					Result result = QRCodeUtil.recognitionQRcode(path);
					if (result != null) {
						String url = result.getText();
						String planetType = DomainUtils.getPlanetType(url);
						String domainId = DomainUtils.getDomainId(url);
						if (!TextUtils.isEmpty(planetType) && !TextUtils.isEmpty(domainId)) {
							DomainUtils.getDomainInfo(mContext, planetType, domainId, new DomainUtils.requestCallBackListener() {
								@Override
								public void callBack(Bundle bundle) {
									DomainInfo domainInfo = (DomainInfo) bundle.getSerializable(DomainUtils.DOMAIN_INFO);
									if (domainInfo != null)
										DomainUtils.clickCard(mContext, domainInfo, null, domainInfo.getDomainChatGroup());
								}
							});
						}
					}
					return false;
				}
			});
			iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			collection.addView(iv);
			pView = iv;
		}
	        return pView;
    }


	@Override
	public int getItemPosition(Object object) {
		// Marks every existing page as gone, forcing destroyItem and instantiateItem for all pages
		// on each data change.
		return POSITION_NONE;
	}
	
	@Override
    public int getCount() {
        return picFiles.size();
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
		// Keys are the page views themselves, so equality with the view is enough.
		return view.equals(object);
	}

	@Override
	public void finishUpdate(ViewGroup container) {}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {}

	/**
	 * No pager state is kept across recreation; restoreState likewise ignores what it receives.
	 */
	@Override
	public Parcelable saveState() { return null; }

	@Override
	public void startUpdate(ViewGroup container) {}
	
	/**
	 * Downloads one GIF URL off the main thread. On success it caches the bytes in memory and on
	 * disk under filePath, then shows them in the given view.
	 */
	class GifTask extends AsyncTask<String, Void, byte[]>{
		
		GifImageView gifImageView;
		String filePath;
		public GifTask(GifImageView gifImageView,String path){
			this.gifImageView=gifImageView;
			filePath=path;
		}

		@Override
		protected byte[] doInBackground(String... params) {
			// Yields the whole body only for HTTP 200; any other code or an exception gives null,
			// and then onPostExecute does nothing.
			byte[] gifbyte = null;
			HttpURLConnection conn=null;
			try {
				URL url=new URL(params[0]);
				conn = (HttpURLConnection) url.openConnection();
				ByteArrayOutputStream out=new ByteArrayOutputStream();
				InputStream in=conn.getInputStream();
				if (conn.getResponseCode()==200) {
					// Copies in 1 KB chunks until read reports no more bytes.
					byte []buf=new byte[1024];
					int len=0;
					while((len=in.read(buf))>0){
						out.write(buf, 0, len);
					}
					gifbyte = out.toByteArray();
				}else {
					Log.i("TAG", "连接不成功");
					return null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally{
				conn.disconnect();
			}
			return gifbyte;
		}

		@Override
		protected void onPostExecute(byte[] bytes) {
			if (bytes!=null) {
				SoftReference<byte[]> by=new SoftReference<byte[]>(bytes);
				map.put(filePath, by);
				saveGif(bytes, filePath);
				// Decoding as a Movie tests whether the bytes are an animated image; if that fails
				// they are shown as a still Bitmap instead.
				Movie gif = Movie.decodeByteArray(bytes, 0, (int) bytes.length);
				if (gif != null) {
					Log.v("TAG", "是gif图片");
					GifDrawable gifDrawable=null;
					try {
						gifDrawable = new GifDrawable(bytes);
					} catch (IOException e) {
						e.printStackTrace();
					}
					gifImageView.setImageDrawable(gifDrawable);
				} else {
					Bitmap gifBitmap = BitmapFactory.decodeByteArray(bytes, 0, (int) bytes.length);
					gifImageView.setImageBitmap(gifBitmap);
				}
			}
		}
	}
	
	/**
	 * Last position seen by setPrimaryItem; it starts at -1, so the first call always sets up the
	 * current view.
	 */
	protected int mCurrentPosition = -1;
	  
	public int getCurrentPosition() {
		return mCurrentPosition;
	}
	 
	/**
	 * Writes the bytes to filePath inside the temp directory and replaces any existing file. It
	 * creates only the last directory level if that is missing, and failures are only logged.
	 */
	private void saveGif(byte[] gifByte,String filePath){
		File file=new File(BitmapUtil.getPictempPath(mContext));
		if (!file.exists()) {
			file.mkdir();
		}
		File pathFile=new File(file.getPath(), filePath);
		if (pathFile.exists()) {
			pathFile.delete();
		}
		try {
			FileOutputStream fo=new FileOutputStream(pathFile);
			BufferedOutputStream bo=new BufferedOutputStream(fo);
			bo.write(gifByte);
			bo.flush();
			bo.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Reads the file in a single call into a buffer sized by available(); returns null when the
	 * file does not exist.
	 */
	private byte[] getFileGif(String path){
		byte []buf=null;
		File file=new File(BitmapUtil.getPictempPath(mContext), path);
		if (!file.exists()) {
			return null;
		}else {
			try {
				FileInputStream fis=new FileInputStream(file);
				buf=new byte[fis.available()];
				fis.read(buf);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return buf;
	}
	/**
	 * True only when both the temp directory and the named file inside it exist.
	 */
	private boolean getFileExit(String path){//判断文件是否存在该图片
		boolean isExit=false;
		File file=new File(BitmapUtil.getPictempPath(mContext));
		if (file.exists()) {
			File pathFile=new File(file.getPath(),path);
			if (pathFile.exists()) {
				isExit=true;
			}else {
				isExit=false;
			}
		}
		return isExit;
	}
}
