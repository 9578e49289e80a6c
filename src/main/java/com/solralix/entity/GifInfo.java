package com.solralix.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A picture of the GIF gallery that can be dubbed: the gallery id, the picture's mid (pid),
 * extension and size, its caption, and the domain it is used in.
 */
public class GifInfo implements Parcelable {

	private int id;
	private int pid;
	private String ext;
	private int width;
	private int height;
	private String text;
	private int homelandId;
	private String homelandName;
	private int status;

	public GifInfo() {
	}

	/**
	 * Fields must be read in the exact order writeToParcel writes them.
	 */
	protected GifInfo(Parcel in) {
		id = in.readInt();
		pid = in.readInt();
		ext = in.readString();
		width = in.readInt();
		height = in.readInt();
		text = in.readString();
		homelandId = in.readInt();
		homelandName = in.readString();
		status = in.readInt();
	}

	public static final Creator<GifInfo> CREATOR = new Creator<GifInfo>() {
		@Override
		public GifInfo createFromParcel(Parcel in) {
			return new GifInfo(in);
		}

		@Override
		public GifInfo[] newArray(int size) {
			return new GifInfo[size];
		}
	};

	@Override
	public int describeContents() {
		// No file descriptors are written, so no flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the Parcel constructor's read order.
		dest.writeInt(id);
		dest.writeInt(pid);
		dest.writeString(ext);
		dest.writeInt(width);
		dest.writeInt(height);
		dest.writeString(text);
		dest.writeInt(homelandId);
		dest.writeString(homelandName);
		dest.writeInt(status);
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getPid() {
		return pid;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public String getExt() {
		return ext;
	}

	public void setExt(String ext) {
		this.ext = ext;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getHomelandId() {
		return homelandId;
	}

	public void setHomelandId(int homelandId) {
		this.homelandId = homelandId;
	}

	public void setHomelandName(String homelandName) {
		this.homelandName = homelandName;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getText() {
		return text;
	}

	/**
	 * Reads a gallery item. The domain fields are kept when the item does not carry them, so a
	 * refresh from the server keeps the domain the picture was opened from.
	 */
	public void fillThis(JSONObject jsonObject) {
		// A null object leaves every field as it was.
		if (jsonObject == null) {
			return;
		}
		// These fields are always overwritten; a missing key gives 0 or "".
		id = jsonObject.optInt("id");
		pid = jsonObject.optInt("pid");
		ext = jsonObject.optString("ext");
		width = jsonObject.optInt("width");
		height = jsonObject.optInt("height");
		text = jsonObject.optString("text");
		// The status comes from the "encodeStatus" key.
		status = jsonObject.optInt("encodeStatus");
		// The domain fields change only when the key is present.
		if (jsonObject.has("homelandId")) {
			homelandId = jsonObject.optInt("homelandId");
		}
		if (jsonObject.has("homelandName")) {
			homelandName = jsonObject.optString("homelandName");
		}
	}
}
