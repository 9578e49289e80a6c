package com.solralix.media.util;

import android.content.Context;

import java.io.File;

/**
 * Folders for recorded media, one per name (e.g. "xfantuan_audio") under the app's own files
 * folder. A folder is created the first time it is asked for.
 */
public class FilePathUtil {

	public static String getFolderDir(Context context, String dir) {
		// getExternalFilesDir returns null when shared storage is not available, so the app's
		// internal files folder is used instead.
		File root = context.getExternalFilesDir(null);
		if (root == null) {
			root = context.getFilesDir();
		}
		File folder = new File(root, dir);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		return folder.getAbsolutePath();
	}

	public static String makeFilePath(Context context, String dir, String name) {
		return getFolderDir(context, dir) + File.separator + name;
	}
}
