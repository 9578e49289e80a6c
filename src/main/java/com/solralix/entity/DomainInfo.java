/*
 * Models a domain record filled from two JSON shapes: fillThis reads the full object, including
 * nested user and planet objects, sign-in settings and packet amounts, while fillVoice reads a
 * smaller shape with a nested "user" object. Both write into the same fields and fill the nested
 * UserInfo, PlanetInfo and ScheduleLocation objects in place rather than replacing them, so those
 * objects must be non-null when a fill runs. The public int constants are grouped by name prefix
 * and are not read by this class itself.
 */
package com.solralix.entity;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public class DomainInfo implements Serializable{

    public static final int HAS_RECOMMENED = 1;
    public static final int UN_RECOMMEN = 0;
    
    public static final int STATUS_NOT_ATTENTION = 0;
    public static final int STATUS_ATTENTIONING = 2;
    public static final int STATUS_ATTENTION = 1;
    
    public static final int DOMAIN_TOP = 1;
    public static final int DOMAIN_UN_TOP = 0;
    
    public static final int SIGN_AUTH_WIFI = 1;

	public static final int SIGN_AUTH_LBS = 2;

	public static final int SIGN_AUTH_BOTH = 4;
    
    /**
     * Raw comma-separated string from "signAuthValue"; fillThis also splits it into wifi_bssid.
     */
    private String signAuthValue;
	/**
	 * Raw comma-separated string from "signAuthName"; fillThis splits it into wifi_ssid, while
	 * fillVoice never reads it.
	 */
	private String signAuthName;

	private int auth;
	private long startTime;
	private long endTime;


	private int signWay;
	private int signRange;
	private String descrp;
	private String tagName;
	/**
	 * Both fill methods read this from the JSON key "bevyId".
	 */
	private long domainChatGroup;
	private int id;
	private int planetType;
	private String name;
	private int icon;
	private int allow;
	/**
	 * Created eagerly because the fill methods fill it in place, so after setDomainMaster(null) a
	 * fill that finds a user object would throw NullPointerException.
	 */
	private UserInfo domainMaster = new UserInfo();
	private int houseCount;
	/**
	 * Same in-place rule as domainMaster: fillThis calls planet.fillThis, so it must stay
	 * non-null.
	 */
	private PlanetInfo planet = new PlanetInfo();
	private int attentionStatus;
	private int recomm;
	
	/**
	 * Both fill methods read this from "houseCount", the same key as houseCount, so the two hold
	 * equal values after a fill.
	 */
	private int totalHouseCount;
	/**
	 * Read from "createHouseCount" by fillThis only.
	 */
	private int mineHouseCount;
	private int domainTopStatus;
	private long modifyTime;
	
	/**
	 * Only fillThis sets it, from "houseCountText"; fillVoice leaves the old value.
	 */
	private String houseCountText;
	
	private String address;
	/**
	 * The fills write only latitude and longitude; a missing key gives NaN because optDouble
	 * defaults to NaN.
	 */
	private ScheduleLocation location = new ScheduleLocation();
	/**
	 * The fill methods only append to these lists and never clear them, so filling the same
	 * instance twice keeps the earlier entries as well.
	 */
	private ArrayList<String> wifi_bssid = new ArrayList<>();
	private ArrayList<String> wifi_ssid = new ArrayList<>();

	/**
	 * Holds the "redPacketAmount" value divided by 100 with integer division.
	 */
	private int redSignAmount;
	private int redSignNum;
	/**
	 * Holds "foregift" divided by 100, truncated the same way as redSignAmount.
	 */
	private int redSignDeposit;
	private int redSignType;


	private int viewCount;
	private int cover;
	private int noSeeHouseCount;
	
	public int getSignWay() {
		return signWay;
	}
	public void setSignWay(int signWay) {
		this.signWay = signWay;
	}
	public int getSignRange() {
		return signRange;
	}
	public void setSignRange(int signRange) {
		this.signRange = signRange;
	}
	public long getClockEndTime() {
		return clockEndTime;
	}
	public void setClockEndTime(long clockEndTime) {
		this.clockEndTime = clockEndTime;
	}
	public long getClockStartTime() {
		return clockStartTime;
	}
	public void setClockStartTime(long clockStartTime) {
		this.clockStartTime = clockStartTime;
	}
	public String getClockTime() {
		return clockTime;
	}
	public void setClockTime(String clockTime) {
		this.clockTime = clockTime;
	}
	/**
	 * Set from the string key "signIntervalDay", while the start and end below come from the long
	 * keys "signIntervalStartTime" and "signIntervalEndTime".
	 */
	private String clockTime;
	private long clockEndTime;
	private long clockStartTime;
	
	
	
	
	public int getViewCount() {
		return viewCount;
	}
	public int getCover() {
		return cover;
	}
	public long getModifyTime() {
		return modifyTime;
	}
	public void setModifyTime(long modifyTime) {
		this.modifyTime = modifyTime;
	}
	public String getHouseCountText() {
		return houseCountText;
	}
	public void setNoSeeHouseCount(int noSeeHouseCount){
		this.noSeeHouseCount = noSeeHouseCount;
	}
	public int getNoSeeHouseCount(){
		return noSeeHouseCount;
	}
	public int getId() {
		return id;
	}
	public int getHouseCount() {
		return houseCount;
	}
	public int getPlanetType() {
		return planetType;
	}
	public String getName() {
		return name;
	}
	public int getIcon() {
		return icon;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setIcon(int icon) {
		this.icon = icon;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setPlanetType(int planetType) {
		this.planetType = planetType;
	}
	public void setHouseCount(int testCount) {
		this.houseCount = testCount;
	}
	public int getAllow() {
		return allow;
	}
	public void setAllow(int allow) {
		this.allow = allow;
	}
	public String getDescrp() {
		return descrp;
	}
	public void setDescrp(String descrp) {
		this.descrp = descrp;
	}
	public String getTagName() {
		return tagName;
	}
	public void setTagName(String tagName) {
		this.tagName = tagName;
	}
	public UserInfo getDomainMaster() {
		return domainMaster;
	}
	public void setDomainMaster(UserInfo domainMaster) {
		this.domainMaster = domainMaster;
	}
	public PlanetInfo getPlanet() {
		return planet;
	}
	public void setPlanet(PlanetInfo planet) {
		this.planet = planet;
	}
	
	public void setRecomm(int recomm) {
		this.recomm = recomm;
	}
	public int getRecomm() {
		return recomm;
	}
	public void setTotalHouseCount(int totalHouseCount) {
		this.totalHouseCount = totalHouseCount;
	}
	public int getTotalHouseCount() {
		return totalHouseCount;
	}
	public void setMineHouseCount(int mineHouseCount) {
		this.mineHouseCount = mineHouseCount;
	}
	
    public long getDomainChatGroup() {
        return domainChatGroup;
    }
    public void setDomainChatGroup(long domainChatGroup) {
        this.domainChatGroup = domainChatGroup;
    }
    public int getMineHouseCount() {
		return mineHouseCount;
	}
	public void setDomainTopStatus(int domainTopStatus) {
		this.domainTopStatus = domainTopStatus;
	}
	public int getDomainTopStatus() {
		return domainTopStatus;
	}
	public int getAttentionStatus() {
		return attentionStatus;
	}
	public void setAttentionStatus(int attentionStatus) {
		this.attentionStatus = attentionStatus;
	}


	public int getAuth() {
		return auth;
	}

	public void setAuth(int auth) {
		this.auth = auth;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}


	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setLocation(ScheduleLocation location) {
		this.location = location;
	}

	public ScheduleLocation getLocation() {
		return location;
	}

	/**
	 * Returns the live list, so changes the caller makes show up in this object.
	 */
	public ArrayList<String> getWifi_ssid() {
		return wifi_ssid;
	}

	public void setWifi_ssid(ArrayList<String> wifi_ssid) {
		this.wifi_ssid = wifi_ssid;
	}

	public ArrayList<String> getWifi_bssid() {
		return wifi_bssid;
	}

	public void setWifi_bssid(ArrayList<String> wifi_bssid) {
		this.wifi_bssid = wifi_bssid;
	}
	public String getSignAuthName() {
		return signAuthName;
	}
	public void setSignAuthName(String signAuthName) {
		this.signAuthName = signAuthName;
	}
	public String getSignAuthValue() {
		return signAuthValue;
	}
	public void setSignAuthValue(String signAuthValue) {
		this.signAuthValue = signAuthValue;
	}

	public int getRedSignAmount() {
		return redSignAmount;
	}

	public void setRedSignAmount(int redSignAmount) {
		this.redSignAmount = redSignAmount;
	}

	public int getRedSignNum() {
		return redSignNum;
	}

	public void setRedSignNum(int redSignNum) {
		this.redSignNum = redSignNum;
	}

	public int getRedSignDeposit() {
		return redSignDeposit;
	}

	public void setRedSignDeposit(int redSignDeposit) {
		this.redSignDeposit = redSignDeposit;
	}

	public int getRedSignType() {
		return redSignType;
	}

	public void setRedSignType(int redSignType) {
		this.redSignType = redSignType;
	}



	/**
	 * Copies the full shape into this object; each missing scalar key resets its field to 0, "" or
	 * NaN, while the nested user and planet objects keep their state when "userModel" or
	 * "planetModel" is absent or not an object.
	 */
	public void fillThis(JSONObject jsonObject) {
		id = jsonObject.optInt("id");
		icon = jsonObject.optInt("icon");
		planetType = jsonObject.optInt("planetType");
		houseCount = jsonObject.optInt("houseCount");
		name = jsonObject.optString("name");
		tagName = jsonObject.optString("tagName");
		allow = jsonObject.optInt("allow");
		descrp = jsonObject.optString("descrp");
		domainChatGroup = jsonObject.optLong("bevyId");
		noSeeHouseCount = jsonObject.optInt("noSeeHouseCount");
		// Nested user data comes from "userModel" here but from "user" in fillVoice.
		JSONObject domainObject = jsonObject.optJSONObject("userModel");
		if (domainObject != null) {
			domainMaster.fillThis(domainObject);
		}
		JSONObject planetObject = jsonObject.optJSONObject("planetModel");
		if (planetObject != null) {
			planet.fillThis(planetObject);
		}
		recomm = jsonObject.optInt("recommend");
		attentionStatus = jsonObject.optInt("follow");
		// Same key as houseCount above, so totalHouseCount equals houseCount.
		totalHouseCount = jsonObject.optInt("houseCount");
		mineHouseCount = jsonObject.optInt("createHouseCount");
		houseCountText = jsonObject.optString("houseCountText");
		modifyTime = jsonObject.optLong("modifyTime");
		auth = jsonObject.optInt("auth");
		startTime = jsonObject.optLong("startTime");
		endTime = jsonObject.optLong("endTime");
		location.setLatitude(jsonObject.optDouble("latitude"));
		location.setLongitude(jsonObject.optDouble("longitude"));
		address = jsonObject.optString("address");
		viewCount= jsonObject.optInt("viewCount");
		cover = jsonObject.optInt("cover");
		clockTime = jsonObject.optString("signIntervalDay");
		clockStartTime = jsonObject.optLong("signIntervalStartTime");
		clockEndTime = jsonObject.optLong("signIntervalEndTime");

		signAuthValue = jsonObject.optString("signAuthValue");
		// An empty string, the default for a missing key, adds nothing; "a,b" adds "a" and "b",
		// and "a," adds only "a" because String.split drops trailing empty strings.
		if (!TextUtils.isEmpty(signAuthValue)){
			String[] wi = signAuthValue.split(",");
			for (int i = 0; i < wi.length; i++) {
				wifi_bssid.add(wi[i]);
			}
		}
		signAuthName = jsonObject.optString("signAuthName");
		// Same comma splitting as above, appended to wifi_ssid.
		if (!TextUtils.isEmpty(signAuthName)){
			String[] wi = signAuthName.split(",");
			for (int i = 0; i < wi.length; i++) {
				wifi_ssid.add(wi[i]);
			}
		}
		signWay = jsonObject.optInt("signAuthWay");
		signRange = jsonObject.optInt("signAuthRange");
		redSignAmount = jsonObject.optInt("redPacketAmount");
		// Integer division truncates, so 250 becomes 2 and 99 becomes 0.
		redSignAmount /= 100;
		redSignNum = jsonObject.optInt("redPacketCount");
		redSignDeposit = jsonObject.optInt("foregift");
		// Same truncating division as the amount, so 1050 becomes 10.
		redSignDeposit /= 100;
		redSignType = jsonObject.optInt("signType");
	}

	/**
	 * Fills from a smaller JSON shape; the fields it doesn't read, such as houseCountText,
	 * modifyTime, mineHouseCount, attentionStatus, noSeeHouseCount, the red packet values,
	 * signAuthName and wifi_ssid, keep their previous values.
	 */
	public void fillVoice(JSONObject jsonObject) {
		id = jsonObject.optInt("id");
		allow = jsonObject.optInt("allow");
		descrp = jsonObject.optString("descrp");
		totalHouseCount = jsonObject.optInt("houseCount");
		houseCount = jsonObject.optInt("houseCount");
		icon = jsonObject.optInt("icon");
		name = jsonObject.optString("name");
		tagName = jsonObject.optString("tagName");
		planetType = jsonObject.optInt("planetType");
		recomm = jsonObject.optInt("recommend");
		domainChatGroup = jsonObject.optLong("bevyId");
		auth = jsonObject.optInt("auth");
		startTime = jsonObject.optLong("startTime");
		endTime = jsonObject.optLong("endTime");
		address = jsonObject.optString("address");
		location.setLatitude(jsonObject.optDouble("latitude"));
		location.setLongitude(jsonObject.optDouble("longitude"));
		viewCount= jsonObject.optInt("viewCount");
		cover = jsonObject.optInt("cover");
		// Nested user data is read with fillVoiceUser from the key "user", and an absent key
		// leaves domainMaster as it was.
		JSONObject domainObject = jsonObject.optJSONObject("user");
		if (domainObject != null) {
			domainMaster.fillVoiceUser(domainObject);
		}
		clockTime = jsonObject.optString("signIntervalDay");
		clockStartTime = jsonObject.optLong("signIntervalStartTime");
		clockEndTime = jsonObject.optLong("signIntervalEndTime");

		// The raw value goes into a local, so this method leaves the signAuthValue field
		// unchanged.
		String wifis = jsonObject.optString("signAuthValue");
		if (!TextUtils.isEmpty(wifis)){
			String[] wi = wifis.split(",:!;");
			for (int i = 0; i < wi.length; i++) {
				wifi_bssid.add(wi[i]);
			}
		}

		signWay = jsonObject.optInt("signAuthWay");
		signRange = jsonObject.optInt("signAuthRange");
	}
}
