/*
 * Serializable pairing of an interest list and an integer type; the list starts empty, but the
 * setter can replace it with any reference, including null.
 */
package com.solralix.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class UserInsterest implements Serializable {
	private ArrayList<InterestInfo> interestInfos=new ArrayList<InterestInfo>();
	private int treateType;

	public ArrayList<InterestInfo> getInterestInfos() {
		return interestInfos;
	}
	public void setInterestInfos(ArrayList<InterestInfo> interestInfos) {
		this.interestInfos = interestInfos;
	}
	public int getTreateType() {
		return treateType;
	}
	public void setTreateType(int treateType) {
		this.treateType = treateType;
	}
	
	
}
