/*
 * Holds one entry with on and off icon ids, a name, a count, a type code and a Fragment reference.
 * It is Parcelable: writeToParcel and the Parcel constructor use the same field order. The
 * fragment is not written, so an instance rebuilt from a Parcel has a null fragment until
 * setFragment is called.
 */
package com.solralix.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;

public class ExpandMainInfo implements Parcelable {
	
	/**
	 * These type constants run from 0 to 11, and nothing in this class checks type against them.
	 */
	public static final int MAIN_PAGE_FRAGMENT_0_TYPE=0;
	public static final int MAIN_PAGE_FRAGMENT_1_TYPE=1;
	public static final int MAIN_PAGE_FRAGMENT_2_TYPE=2;
	public static final int MAIN_PAGE_FRAGMENT_3_TYPE=3;
	public static final int MAIN_PAGE_FRAGMENT_4_TYPE=4;
	public static final int MAIN_PAGE_FRAGMENT_5_TYPE=5;
	public static final int MAIN_PAGE_FRAGMENT_6_TYPE=6;
	public static final int MAIN_PAGE_FRAGMENT_7_TYPE=7;
	public static final int MAIN_PAGE_FRAGMENT_8_TYPE=8;
	public static final int MAIN_PAGE_FRAGMENT_9_TYPE=9;
	public static final int MAIN_PAGE_FRAGMENT_10_TYPE=10;
	public static final int MAIN_PAGE_FRAGMENT_11_TYPE=11;
	private int iconOnId;
	private int iconOffId;
	private String name;
	private int num;

	private int type;
	
	
	public ExpandMainInfo() {
	}
	
	
	/**
	 * Reads iconOnId, iconOffId, name, num and type in this order; reordering here without the
	 * same change in writeToParcel would put values into the wrong fields.
	 */
	protected ExpandMainInfo(Parcel in) {
		iconOnId = in.readInt();
		iconOffId = in.readInt();
		name = in.readString();
		num = in.readInt();
		type= in.readInt();
	}

	/**
	 * The Parcelable mechanism looks up this static CREATOR field to rebuild instances, and it
	 * hands each Parcel to the protected constructor.
	 */
	public static final Creator<ExpandMainInfo> CREATOR = new Creator<ExpandMainInfo>() {
		@Override
		public ExpandMainInfo createFromParcel(Parcel in) {
			return new ExpandMainInfo(in);
		}

		@Override
		public ExpandMainInfo[] newArray(int size) {
			return new ExpandMainInfo[size];
		}
	};

	@Override
	public int describeContents() {
		// Zero means the parcelled data holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the Parcel constructor's read order exactly.
		dest.writeInt(iconOnId);
		dest.writeInt(iconOffId);
		dest.writeString(name);
		dest.writeInt(num);
		dest.writeInt(type);
	}

	public int getIconOnId() {
		return iconOnId;
	}

	public void setIconOnId(int iconOnId) {
		this.iconOnId = iconOnId;
	}

	public int getIconOffId() {
		return iconOffId;
	}

	public void setIconOffId(int iconOffId) {
		this.iconOffId = iconOffId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	/**
	 * Not part of the Parcel data.
	 */
	private Fragment fragment;

	public Fragment getFragment() {
		return fragment;
	}

	public void setFragment(Fragment fragment) {
		this.fragment = fragment;
	}


	public int getType() {
		return type;
	}


	public void setType(int type) {
		this.type = type;
	}
}
