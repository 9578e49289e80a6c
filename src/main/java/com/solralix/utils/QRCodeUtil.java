/*
 * Builds and reads QR codes with ZXing. gerateLogoCode turns a string into a black-and-white
 * bitmap and paints the app icon over its middle. recognitionQRcode decodes a picture file and
 * returns the ZXing Result, or null. Before scanning, it shrinks the picture by a power of two
 * until its longer side is at most MAX_SCAN_SIDE. The two methods share no state.
 */
package com.solralix.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.solralix.X1038.R;

import java.util.EnumMap;
import java.util.Map;

/**
 * QR codes: the share codes carry the app icon in their centre, which the highest error
 * correction level leaves readable.
 */
public class QRCodeUtil {

	// longest side a picture is reduced to before it is scanned
	private static final int MAX_SCAN_SIDE = 1024;

	/** A size x size QR code of url with the app icon over its centre fifth. */
	public static Bitmap gerateLogoCode(Context context, String url, int size) throws WriterException {
		Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
		hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
		hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
		// A margin of 1 keeps a quiet zone of one module instead of the writer's wider default, so
		// the code itself fills more of the bitmap.
		hints.put(EncodeHintType.MARGIN, 1);
		// The matrix can come out larger than size when the content needs more modules than size
		// pixels, so the real width and height are read back from it below.
		BitMatrix matrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, size, size, hints);
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Row-major layout: pixel (x, y) sits at y * width + x, which is what createBitmap
				// expects with a stride of width.
				pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap code = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
		Bitmap logo = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);
		if (logo == null) {
			return code;
		}
		// A bitmap made from a pixel array is immutable, so a mutable copy is needed for the
		// Canvas; the first bitmap is recycled because only the copy is returned.
		Bitmap output = code.copy(Bitmap.Config.ARGB_8888, true);
		code.recycle();
		// For size 500 the icon side is 100 and its square runs from 200 to 300 on both axes.
		int logoSide = Math.min(width, height) / 5;
		int left = (width - logoSide) / 2;
		int top = (height - logoSide) / 2;
		Canvas canvas = new Canvas(output);
		canvas.drawBitmap(logo, null, new Rect(left, top, left + logoSide, top + logoSide), null);
		logo.recycle();
		return output;
	}

	/** Reads the QR code in a picture file; null when the file holds no readable code. */
	public static Result recognitionQRcode(String path) {
		if (path == null || path.length() == 0) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass only fills outWidth and outHeight, without allocating pixels; an
		// undecodable file leaves them non-positive, which the next check catches.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		int sampleSize = 1;
		// For example, 4000x3000 goes 4000, 2000, then 1000, so sampleSize ends at 4 and the
		// picture is decoded at 1000x750.
		while (Math.max(opts.outWidth, opts.outHeight) / sampleSize > MAX_SCAN_SIDE) {
			sampleSize *= 2;
		}
		// This must be reset, or the second decode would again return bounds only and no bitmap.
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		// The pixels have been copied into the array, so the bitmap can be released before the
		// slower decode.
		bitmap.recycle();
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
		// TRY_HARDER makes the reader search the image more thoroughly, and POSSIBLE_FORMATS
		// limits it to QR codes.
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, java.util.Collections.singletonList(BarcodeFormat.QR_CODE));
		BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
		try {
			return new MultiFormatReader().decode(binaryBitmap, hints);
		} catch (NotFoundException e) {
			// MultiFormatReader reports a picture without a readable code as NotFoundException,
			// which is mapped to null here.
			return null;
		}
	}
}
