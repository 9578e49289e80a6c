/*
 * Upload listener contract extended with callbacks for the task id and the uploaded media id.
 */
package com.solralix.utils;

import com.alibaba.sdk.android.media.upload.UploadListener;

public abstract class FileUploadListener implements UploadListener {
	
	public abstract void onPostTaskId(String taskId);
	public abstract void onPostUploadMid(String uploadMid);
}
