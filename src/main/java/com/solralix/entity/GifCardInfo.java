/*
 * Holds metadata for one image card, either decoded from JSON by fillGifCard or set field by field
 * through the setters. CARD_GIF and CARD_JPG name two extension strings, and nothing in this class
 * compares ext against them.
 */
package com.solralix.entity;

import java.io.Serializable;

import org.json.JSONObject;

public class GifCardInfo implements Serializable{

    public static final String CARD_GIF = "gif";
    public static final String CARD_JPG = "jpg";
    
    /**
     * Filled from the JSON key "galleryId", not "gifId".
     */
    private int gifId;
    private int duration;
    private int encodeStatus;
    private int height;
    private int width;
    private int pid;
    private int report;
    private String ext;
    public int getGifId() {
        return gifId;
    }
    public void setGifId(int gifId) {
        this.gifId = gifId;
    }
    public int getDuration() {
        return duration;
    }
    public void setDuration(int duration) {
        this.duration = duration;
    }
    public int getEncodeStatus() {
        return encodeStatus;
    }
    public void setEncodeStatus(int encodeStatus) {
        this.encodeStatus = encodeStatus;
    }
    public int getHeight() {
        return height;
    }
    public void setHeight(int height) {
        this.height = height;
    }
    public int getWidth() {
        return width;
    }
    public void setWidth(int width) {
        this.width = width;
    }
    public int getPid() {
        return pid;
    }
    public void setPid(int pid) {
        this.pid = pid;
    }
    public int getReport() {
        return report;
    }
    public void setReport(int report) {
        this.report = report;
    }
    public void setExt(String ext) {
		this.ext = ext;
	}
    public String getExt() {
		return ext;
	}
    
    /**
     * Overwrites every field; a missing key gives 0 for the ints and "" for ext, and a null o
     * throws NullPointerException on the first read.
     */
    public void fillGifCard(JSONObject o){
    	
    	gifId = o.optInt("galleryId");
	    duration = o.optInt("duration");
	    encodeStatus = o.optInt("encodeStatus");
	    height = o.optInt("height");
	    width = o.optInt("width");
	    pid = o.optInt("pid");
	    report = o.optInt("report");
	    ext = o.optString("ext");
    	
    }
}
