package com.solralix.utils;

import android.content.Context;

import java.io.File;

/**
 * Root folder of the app's own files: the app-specific external folder when storage is mounted,
 * otherwise the internal files folder.
 */
public class LocalUtil {

	public static String getBaseFilePath(Context context) {
		File dir = context.getExternalFilesDir(null);
		if (dir == null) {
			dir = context.getFilesDir();
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}
}
