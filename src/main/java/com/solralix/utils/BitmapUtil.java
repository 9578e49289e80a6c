package com.solralix.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.solralix.local.Constants;
import com.solralix.seoul.SolralixSeoulApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Picture URLs on the picture server and local bitmap helpers.
 * <p>
 * Every URL names the media id (mid) at the start of its last path segment, followed by the
 * requested size and options, e.g. {@code http://upload.starclub.example/pic/10023_200x150_q60.png}.
 */
public class BitmapUtil {

	private static final String PIC_PATH = Constants.BASE_PIC_URL + "/pic/";
	private static final String VIDEO_FRAME_PATH = Constants.BASE_PIC_URL + "/vframe/";
	// longest side a picture is reduced to before it is saved for upload
	private static final int MAX_SAVE_SIDE = 1280;

	// ---------------------------------------------------------------- URLs

	/** The picture scaled to the given width. */
	public static String getPicUrl(String mid, int width, String ext) {
		return PIC_PATH + mid + "_" + width + "w." + ext;
	}

	/** The picture scaled to fit width x height. */
	public static String getPicUrl(String mid, int width, int height, String ext) {
		return PIC_PATH + mid + "_" + width + "x" + height + "." + ext;
	}

	/** The picture scaled to fit width x height at the given quality (1-100). */
	public static String getPicUrl(String mid, int width, int height, int quality, String ext) {
		return PIC_PATH + mid + "_" + width + "x" + height + "_q" + quality + "." + ext;
	}

	/** The picture cropped to exactly width x height at the given quality. */
	public static String getTailorPicUrl(String mid, int width, int height, int quality, String ext) {
		return PIC_PATH + mid + "_" + width + "x" + height + "_q" + quality + "_c." + ext;
	}

	/** The picture cropped to width x height with rounded corners of the given radius. */
	public static String getRoundAanglePictureUrl(String mid, int width, int height, int radius, int quality,
			String ext) {
		return PIC_PATH + mid + "_" + width + "x" + height + "_r" + radius + "_q" + quality + "_c." + ext;
	}

	/** A square crop of the given side, used for avatars. */
	public static String getRectHeightPicture(String mid, int side, String ext) {
		return PIC_PATH + mid + "_" + side + "x" + side + "_c." + ext;
	}

	/** A small, low-quality preview shown while the full picture loads. */
	public static String getPreviewThumbsPictureUrl(String mid, int width, String ext) {
		return PIC_PATH + mid + "_" + width + "w_q30." + ext;
	}

	/** The original file (animated pictures keep their frames) no wider than width. */
	public static String orginalPicUrl(String mid, int width, String ext) {
		return PIC_PATH + mid + "_" + width + "w_o." + ext;
	}

	/** The original animated GIF. */
	public static String getGifImg(String mid) {
		return PIC_PATH + mid + ".gif";
	}

	/** A frame of the video, 16:9 when landscape and 9:16 otherwise. */
	public static String getVideoThumbsPictureUrl(String mid, int width, boolean landscape) {
		int height = landscape ? width * 9 / 16 : width * 16 / 9;
		return VIDEO_FRAME_PATH + mid + "_" + width + "x" + height + ".jpg";
	}

	// ---------------------------------------------------------------- folders

	/** Temporary pictures (xfan/tmp): GIF downloads and pictures saved for sharing or upload. */
	public static String getPictempPath(Context context) {
		File dir = new File(new File(LocalUtil.getBaseFilePath(context), Constants.EXTERNALPATH),
				Constants.EXTERNALPICPATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}

	/** Folder for recorded videos (xfanV). */
	public static String getVideoPath(Context context) {
		return new File(LocalUtil.getBaseFilePath(context), Constants.EXTERNALVIDEOPATH).getAbsolutePath();
	}

	// ---------------------------------------------------------------- saving

	/**
	 * Writes the bitmap to a new file in the temporary picture folder and returns its path, or ""
	 * when there is no bitmap or the write fails. ext "png" writes a PNG; anything else ("" or
	 * "jpg") a JPEG at the given quality.
	 */
	public static String saveBitmap(Bitmap bitmap, int quality, String ext) {
		if (bitmap == null || bitmap.isRecycled()) {
			return "";
		}
		boolean png = "png".equalsIgnoreCase(ext);
		File file = new File(getPictempPath(SolralixSeoulApplication.app),
				System.currentTimeMillis() + (png ? ".png" : ".jpg"));
		if (writeBitmap(bitmap, png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, quality, file)) {
			return file.getAbsolutePath();
		}
		return "";
	}

	/**
	 * Re-encodes a local picture as a JPEG no larger than 1280 px on its longest side and returns
	 * the new file's path; the original path is returned when the picture cannot be read.
	 */
	public static String saveBitmap(String path) {
		Bitmap bitmap = decodeFileMaxSide(path, MAX_SAVE_SIDE);
		if (bitmap == null) {
			return path;
		}
		String saved = saveBitmap(bitmap, 80, "jpg");
		bitmap.recycle();
		return saved.length() > 0 ? saved : path;
	}

	/**
	 * Writes the bitmap as a JPEG into a folder under the app's files folder (savePath, e.g.
	 * "/finger/") and returns its path, or null when the write fails.
	 */
	public static String saveToSDCard(Bitmap bitmap, String savePath) {
		File dir = new File(LocalUtil.getBaseFilePath(SolralixSeoulApplication.app) + savePath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, System.currentTimeMillis() + ".jpg");
		if (bitmap != null && writeBitmap(bitmap, Bitmap.CompressFormat.JPEG, 90, file)) {
			return file.getAbsolutePath();
		}
		return null;
	}

	private static boolean writeBitmap(Bitmap bitmap, Bitmap.CompressFormat format, int quality, File file) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			boolean ok = bitmap.compress(format, quality, out);
			out.flush();
			return ok;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	// ---------------------------------------------------------------- decoding

	/** The picture's size (outWidth, outHeight, outMimeType) without decoding its pixels. */
	public static BitmapFactory.Options validatePictureSize(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		return opts;
	}

	/** Decodes a camera JPEG, reduced so that its longest side is at most 1280 px. */
	public static Bitmap getImageBitmap(byte[] data) {
		if (data == null || data.length == 0) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		opts.inSampleSize = sampleSizeFor(opts.outWidth, opts.outHeight, MAX_SAVE_SIDE);
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
	}

	private static Bitmap decodeFileMaxSide(String path, int maxSide) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options opts = validatePictureSize(path);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		opts.inSampleSize = sampleSizeFor(opts.outWidth, opts.outHeight, maxSide);
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, opts);
	}

	private static int sampleSizeFor(int width, int height, int maxSide) {
		int sampleSize = 1;
		while (Math.max(width, height) / sampleSize > maxSide) {
			sampleSize *= 2;
		}
		return sampleSize;
	}

	/** Draws the view as it is laid out now into a new bitmap; null before it has a size. */
	public static Bitmap getViewBitmap(View view) {
		if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);
		return bitmap;
	}

	// ---------------------------------------------------------------- shapes

	/** The largest centred circle of the bitmap, transparent outside (round avatars). */
	public static Bitmap getRoundedCornerBitmap(Bitmap source) {
		if (source == null) {
			return null;
		}
		int side = Math.min(source.getWidth(), source.getHeight());
		Bitmap output = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawCircle(side / 2f, side / 2f, side / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		int left = (source.getWidth() - side) / 2;
		int top = (source.getHeight() - side) / 2;
		canvas.drawBitmap(source, new Rect(left, top, left + side, top + side), new Rect(0, 0, side, side), paint);
		return output;
	}

	/** The bitmap with its corners rounded to the given radius in pixels. */
	public static Bitmap getRoundedCornerBitmap(Bitmap source, int radius) {
		return toRoundCorner(source, radius);
	}

	/** The bitmap with its corners rounded to the given radius in pixels. */
	public static Bitmap toRoundCorner(Bitmap source, int pixels) {
		if (source == null) {
			return null;
		}
		Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Rect rect = new Rect(0, 0, source.getWidth(), source.getHeight());
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(source, rect, rect, paint);
		return output;
	}

	/** A round version of a drawable resource, used as the placeholder of round avatars. */
	public static Drawable getPlaceDrawable(int resId, Context context) {
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
		if (bitmap == null) {
			return context.getResources().getDrawable(resId);
		}
		Bitmap round = getRoundedCornerBitmap(bitmap);
		bitmap.recycle();
		return new BitmapDrawable(context.getResources(), round);
	}

	/**
	 * Shows a blurred copy of the bitmap in the view: the picture is reduced to an eighth and
	 * box-blurred twice, then stretched back by the view. Nothing happens without a bitmap.
	 */
	public static void blur(Bitmap bitmap, ImageView imageView) {
		if (bitmap == null || imageView == null) {
			return;
		}
		int width = Math.max(1, bitmap.getWidth() / 8);
		int height = Math.max(1, bitmap.getHeight() / 8);
		Bitmap small = Bitmap.createScaledBitmap(bitmap, width, height, true);
		int[] pixels = new int[width * height];
		small.getPixels(pixels, 0, width, 0, 0, width, height);
		boxBlur(pixels, width, height, 3);
		boxBlur(pixels, width, height, 3);
		Bitmap blurred = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
		if (small != bitmap) {
			small.recycle();
		}
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setImageBitmap(blurred);
	}

	/** One horizontal and one vertical running-average pass over ARGB pixels. */
	private static void boxBlur(int[] pixels, int width, int height, int radius) {
		int[] tmp = new int[pixels.length];
		blurLine(pixels, tmp, width, height, radius, true);
		blurLine(tmp, pixels, width, height, radius, false);
	}

	private static void blurLine(int[] in, int[] out, int width, int height, int radius, boolean horizontal) {
		int lines = horizontal ? height : width;
		int length = horizontal ? width : height;
		for (int line = 0; line < lines; line++) {
			for (int i = 0; i < length; i++) {
				int a = 0, r = 0, g = 0, b = 0, count = 0;
				for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
					int p = horizontal ? in[line * width + k] : in[k * width + line];
					a += (p >>> 24) & 0xff;
					r += (p >> 16) & 0xff;
					g += (p >> 8) & 0xff;
					b += p & 0xff;
					count++;
				}
				int index = horizontal ? line * width + i : i * width + line;
				out[index] = ((a / count) << 24) | ((r / count) << 16) | ((g / count) << 8) | (b / count);
			}
		}
	}
}
