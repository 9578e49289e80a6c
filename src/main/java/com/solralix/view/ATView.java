/*
 * TextView tile for one voice-change option: fillThis copies its id, icon, sex, name and pitch,
 * rate and tempo numbers from JSON and shows the name. setIsSelected switches between two fixed
 * background and text color pairs.
 */
package com.solralix.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.solralix.X1038.R;
import com.solralix.seoul.SolralixSeoulApplication;

import org.json.JSONObject;

public class ATView extends TextView {
	
	/**
	 * Separate from View's own selected state: View.setSelected never changes it, and the
	 * overridden isSelected below returns it.
	 */
	private boolean isSelected = false;
	private int typeId, icon , sex;
	private float beat, rate, speed;
	private String  typeDesc;
	private int unSelectBg = Color.parseColor("#5a64ab");
	/**
	 * Zero alpha, so a selected tile shows its parent through, while the unselected color is
	 * opaque.
	 */
	private int selectBg = Color.parseColor("#00000000");
	/**
	 * Read through a static resources field while the view is built, so that field must already be
	 * set before any ATView is constructed.
	 */
	private int selectFontColor = SolralixSeoulApplication.resources.
			getColor(R.color.change_audio_select_font);
	private int unSelectFontColor = SolralixSeoulApplication.resources.
			getColor(R.color.change_audio_un_select_font);
	
	
	public ATView(Context context){
		super(context);
		
		setGravity(Gravity.CENTER);
		setTextColor(unSelectFontColor);
		setBackgroundColor(unSelectBg);
	}


	public int getTypeId() {
		return typeId;
	}


	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}


	public int getIcon() {
		return icon;
	}


	public void setIcon(int icon) {
		this.icon = icon;
	}


	public int getSex() {
		return sex;
	}


	public void setSex(int sex) {
		this.sex = sex;
	}


	public String getTypeDesc() {
		return typeDesc;
	}


	public void setTypeDesc(String typeDesc) {
		this.typeDesc = typeDesc;
	}


	public float getBeat() {
		return beat;
	}


	public void setBeat(float beat) {
		this.beat = beat;
	}


	public float getRate() {
		return rate;
	}


	public void setRate(float rate) {
		this.rate = rate;
	}


	public float getSpeed() {
		return speed;
	}


	public void setSpeed(float speed) {
		this.speed = speed;
	}


	@Override
	public boolean isSelected() {
		return isSelected;
	}


	public void setIsSelected(boolean isSelected) {
		//设置当前view是否被选中
		this.isSelected = isSelected;
		
		if(isSelected){
			setBackgroundColor(selectBg);
			setTextColor(selectFontColor);
		}else {
			setBackgroundColor(unSelectBg);
			setTextColor(unSelectFontColor);
		}
	}
	
	
	public void fillThis(JSONObject json) {

		if (json != null) {
			setTypeId(json.optInt("id"));
			setIcon(json.optInt("icon"));
			setSex(json.optInt("type"));
			setTypeDesc(json.optString("name"));
			// optInt truncates fractional numbers, so a pitch of 2.5 is stored as 2.0; missing
			// keys give 0 and a missing name gives an empty string.
			setBeat(json.optInt("pitchSemiTonesNum"));
			setRate(json.optInt("rateChangeNum"));
			setSpeed(json.optInt("tempoChangeNum"));
		}
		// Runs even for null JSON, redisplaying whatever typeDesc already holds.
		setText(typeDesc);
	}

}
