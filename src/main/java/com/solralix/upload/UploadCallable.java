/*
 * Uploads one file as a multipart HTTP POST and records the outcome on the UploadFile it was
 * given. As a Callable it is meant to run on an executor. call builds the request from the file's
 * path and upload URL and sends it. It then sets a status on the UploadFile, reports the server's
 * reply text or null through the optional UploadCallback, and returns that same object.
 */
package com.solralix.upload;

import android.text.TextUtils;

import com.solralix.commontools.dLog;
import com.solralix.entity.UploadFile;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.SystemDefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;

public class UploadCallable implements Callable<UploadFile> {
	private static final int FILENOT_FOUND = 100;
	public static final int UPLOAD_ONE_SUCC = 1;
	public static final int UPLOAD_ONE_ERR = -1;
	private UploadFile mUpload;
	private UploadCallback callback;
	public UploadCallable(UploadFile upload, UploadCallback callback) {
		this.mUpload = upload;
		this.callback = callback;
		
	}
	@Override
	public UploadFile call() throws Exception {
		// Nothing is sent and no status is set when there is no upload or no path.
		if (mUpload == null || mUpload.getPath() == null) {
			return mUpload;
		}
		String url = mUpload.getUploadUrl();
		HttpClient httpclient = new SystemDefaultHttpClient();
		httpclient.getParams().setParameter(
				CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
		HttpPost httppost = new HttpPost(url);
		File file = new File(mUpload.getPath());
		if (!file.exists()) {
			// A missing file sets status 100 and returns without invoking the callback.
			mUpload.setStatus(FILENOT_FOUND);
			return mUpload;
		}
		MultipartEntity mpEntity = new MultipartEntity();
		ContentBody cbFile = new FileBody(file);
		mpEntity.addPart("file", cbFile);
		httppost.setEntity(mpEntity);
		HttpResponse response;
		try {
			response = httpclient.execute(httppost);
			HttpEntity resEntity = response.getEntity();
			// A response with no body returns with the status unchanged and no callback.
			if (resEntity == null) {
				return mUpload;
			}
			int code = -1;
			try {
			code = response.getStatusLine().getStatusCode();
				// Only a 200 with a non-empty body counts as success; a 200 with an empty body
				// leaves the status and the callback untouched.
				if (code == HttpStatus.SC_OK) {
					String s = EntityUtils.toString(resEntity, "utf-8");
					dLog.e("cardTest", s);
					if (!TextUtils.isEmpty(s)) {
						mUpload.setStatus(UPLOAD_ONE_SUCC);
						if (callback != null) {
							callback.callback(mUpload,s);
						}
					}
				}else{
					// Other HTTP codes are stored directly as the status, so a 404 reply sets
					// status 404, distinct from the 1 and -1 constants.
					mUpload.setStatus(code);
					if (callback != null) {
						callback.callback(mUpload,null);
					}
				}
			} catch (Exception e) {
				mUpload.setStatus(UPLOAD_ONE_ERR);
				if (callback != null) {
					callback.callback(mUpload,null);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			mUpload.setStatus(UPLOAD_ONE_ERR);
			if (callback != null) {
				callback.callback(mUpload,null);
			}
		}
		return mUpload;
	}

	public interface UploadCallback {
		public void callback(UploadFile uploadFile,String content);
	}
}
