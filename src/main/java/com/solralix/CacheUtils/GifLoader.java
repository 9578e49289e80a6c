/*
 * Shows animated GIFs in GifImageView widgets, using bytes from the shared in-memory cache when
 * they are present and downloading them on a two-thread pool when they are not. displayImage
 * records which URL each view currently wants in a shared weak map. It then shows a default
 * drawable and queues a PhotosLoader. The loader downloads and caches the bytes, then posts a
 * DisplayImageRunnable to the UI thread of the view's activity. Both the worker and the UI task
 * check the map, so a view that was rebound to another URL in the meantime is left alone. The
 * optional end listener is called just before a GIF is decoded, whether the bytes came from the
 * cache or from a download.
 */
package com.solralix.CacheUtils;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.solralix.X1038.R;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class GifLoader {
	private LruCacheManager lruCacheManager;

	/**
	 * Keys are weak, so views no longer referenced elsewhere drop out. The latest displayImage
	 * call for a view overwrites its URL, and imageViewReused compares against that value.
	 */
	public static Map<ImageView, String> mImageViewMap = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private ExecutorService executorService; 
	final int default_image_id = R.drawable.default_gray_bg_shap;
	private static GifLoader loader;
	
	private GifLoader(Context context){
		lruCacheManager = LruCacheManager.getInstance();
		// With two worker threads, at most two downloads run at once; further tasks wait in the
		// pool's queue.
		executorService = Executors.newFixedThreadPool(2);
	}
	
	/**
	 * Creates the single loader on the first call; later calls return it, and the constructor does
	 * not keep the context argument.
	 */
	public static GifLoader getInstance(Context context){
		if(loader == null){
			loader = new GifLoader(context);
		}
		return loader;
	}
	
	private loadEndListener endListener;
	
	/**
	 * Only one listener is held, so each call replaces the previous one.
	 */
	public void addLoadEndListener(loadEndListener loadEndListener){
		endListener = loadEndListener;
	}
	
	public interface loadEndListener{
		public void loadEnd(String url);
	}
	
	public void displayImage(String url, GifImageView imageView) {
		
		// This must happen before the cache lookup or queueing, so that running tasks for this
		// view's old URL see a mismatch and drop their result.
		mImageViewMap.put(imageView, url);
		byte[]  data = lruCacheManager.getBytesFromLruCache(url);
		if (data != null) {
			try {				
				// The listener fires before decoding, so it is still called when the bytes then
				// fail to decode and the default image is shown.
				if (endListener != null) {
					endListener.loadEnd(url);
				}
				GifDrawable drawable = new GifDrawable(data);
				imageView.setImageDrawable(drawable);
			}catch (Exception e) {
				e.printStackTrace();
				imageView.setImageResource(default_image_id);
			}
		} else {
			
			queuePhoto(url, imageView);
			// The default image stays up while the download runs; the worker replaces it later on
			// the UI thread.
			imageView.setImageResource(default_image_id);
		}
	}

	private void queuePhoto(String url, GifImageView imageView) {
		
		PhotoToLoad photoToLoad = new PhotoToLoad(url, imageView);
		executorService.submit(new PhotosLoader(photoToLoad));
	}

	/**
	 * Task for the queue
	 */
	private class PhotoToLoad {
		public String url;
		public GifImageView imageView;

		public PhotoToLoad(String u, GifImageView i) {
			url = u;
			imageView = i;
		}
	}

	private class PhotosLoader implements Runnable {
		PhotoToLoad photoToLoad;

		PhotosLoader(PhotoToLoad photoToLoad) {
			this.photoToLoad = photoToLoad;
		}

		@Override
		public void run() {
			// Checked before the download to skip work for views already rebound, and again after
			// it because the download can take up to the connection timeouts.
			if (imageViewReused(photoToLoad))
				return;
			byte[] bm = getBitmap(photoToLoad.url);
			if (imageViewReused(photoToLoad))
				return;
			DisplayImageRunnable displayImageRunnable = new DisplayImageRunnable(bm, photoToLoad, photoToLoad.url);
			// The view's context must be an Activity, since the result is posted to that
			// activity's UI thread.
			Activity activity = (Activity) photoToLoad.imageView.getContext();
			activity.runOnUiThread(displayImageRunnable);
		}
	}

	private class DisplayImageRunnable implements Runnable {
		private byte[] data;
		private PhotoToLoad photoToLoad;
		private String gifUrl;

		public DisplayImageRunnable(byte[] data, PhotoToLoad photoToLoad, String url) {
			this.data = data;
			this.photoToLoad = photoToLoad;
			this.gifUrl = url;
		}

		@Override
		public void run() {
			// Checked again on the UI thread, because another displayImage call may have rebound
			// the view after the worker posted this task.
			if (imageViewReused(photoToLoad))
				return;
			
			if (data != null) {
				try {
					if (endListener != null) {
						endListener.loadEnd(gifUrl);
					}
					GifDrawable drawable = new GifDrawable(data);
					photoToLoad.imageView.setImageDrawable(drawable);
				}catch (Exception e) {
					e.printStackTrace();
					photoToLoad.imageView.setImageResource(default_image_id);
				}
			} else {
				// Null data means the connection or the read failed, so only the default image is
				// shown.
				photoToLoad.imageView.setImageResource(default_image_id);
			}
		}
	}

	/**
	 * download bitmap
	 */
	private byte[]  getBitmap(String url) {

		byte[] value = null;
		try {
			URL imageUrl = new URL(url);
			HttpURLConnection con = (HttpURLConnection) imageUrl.openConnection();
			// Allows up to 5 seconds to connect and 30 seconds per read; exceeding either raises
			// an IOException, which leaves value null.
			con.setConnectTimeout(5000);
			con.setReadTimeout(30000);
			con.setRequestMethod("GET");
			// Asks the server for the body without content encoding, so the stream holds the raw
			// GIF bytes.
			con.setRequestProperty("Accept-Encoding", "identity");
			con.setInstanceFollowRedirects(true);
			InputStream is = con.getInputStream();
			// A read error partway through yields null, so no partial array is cached.
			value = inputStreamToByteArray(is, 8096);

			// An empty body still yields a zero-length array, and that array is cached like any
			// other result.
			if (value != null) {
				lruCacheManager.addBytesToLruCache(url, value);
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return value;
	}

	/**
	 * check imageView if reuse
	 */
	private boolean imageViewReused(PhotoToLoad photoToLoad) {
		
		String tag = mImageViewMap.get(photoToLoad.imageView);
		// A view with no entry, or with a different URL, counts as reused, so its task drops its
		// result.
		if (tag == null || !tag.equals(photoToLoad.url)) {
			return true;
		}

		return false;
	}

	private byte[] inputStreamToByteArray(InputStream is, int bufferSize) {
		ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

		byte[] buffer = new byte[bufferSize];
		int len = 0;

		try {
			while ((len = is.read(buffer)) != -1) {
				byteBuffer.write(buffer, 0, len);
			}
		} catch (IOException e1) {
			e1.printStackTrace();
			return null;
		}

		// Returns null on a read error; an empty stream gives a zero-length array.
		return byteBuffer.toByteArray();
	}
}
