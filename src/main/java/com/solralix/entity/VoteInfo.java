/*
 * Vote card built on CardInfo. fillThis lets the parent parse the shared card fields first, then
 * reads the vote type, voted flag, total count, an optional picture and the option list. Each
 * option is parsed into a VoteContent, and the overridden accessors keep all vote data in this
 * class's own fields.
 */
package com.solralix.entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class VoteInfo extends CardInfo {
	private int type;
	private boolean hasVote;
	private ArrayList<VoteContent> voteList;
	private int voteCount;
	private PictureInfo votePic;

	public static final int TYPE_TEXT = 0;
	public static final int TYPE_TEXT_PIC = 1;
	@Override
	public PictureInfo getVotePic() {
		return votePic;
	}
	@Override
	public void setVotePic(PictureInfo votePic) {
		this.votePic = votePic;
	}



	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public boolean isHasVote() {
		return hasVote;
	}

	@Override
	public void setHasVote(boolean hasVote) {
		this.hasVote = hasVote;
	}

	
	@Override
	public int getVoteCount() {
		return voteCount;
	}

	@Override
	public void setVoteCount(int voteCount) {
		this.voteCount = voteCount;
	}

	@Override
	public ArrayList<VoteContent> getVoteList() {
		return voteList;
	}

	@Override
	public void setVoteList(ArrayList<VoteContent> voteList) {
		this.voteList = voteList;
	}


	@Override
	public void fillThis(JSONObject jsonObject) {
		// Parent parsing runs first; the vote fields below are then assigned regardless of what it
		// set.
		super.fillThis(jsonObject);
		type=jsonObject.optInt("type");
		int haseVote = jsonObject.optInt("hasVote");
		if (haseVote == 0) {
			hasVote = false;
		} else {
			hasVote = true;
		}
		// The total comes from "voteTotalCount", whereas each option reads its own "voteCount".
		voteCount=jsonObject.optInt("voteTotalCount");
		JSONObject picJson=jsonObject.optJSONObject("picture");
		// Always replaced, so votePic is non-null after fillThis and stays empty without a picture
		// object.
		votePic=new PictureInfo();
		if ((picJson != null)
				&& !"null".equals(picJson.toString())
				&& !"".equals(picJson.toString())) {
			votePic.fillThis(picJson);
		}
		JSONArray array = jsonObject.optJSONArray("voteOptionModels");
		// A new list replaces any earlier options and stays empty when the array is missing or has
		// no elements.
		voteList = new ArrayList<VoteContent>();
		if (array != null && array.length() > 0) {
			for (int i = 0; i < array.length(); i++) {
				VoteContent voteContent=new VoteContent();
				// Each element must be a JSON object, because optJSONObject returns null otherwise
				// and VoteContent.fillThis dereferences its argument.
				voteContent.fillThis(array.optJSONObject(i));
				voteList.add(voteContent);
			}
		}
	}

}
