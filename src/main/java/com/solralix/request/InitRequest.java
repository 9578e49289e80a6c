package com.solralix.request;

import com.solralix.entity.PlanetInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The app configuration answered by init-app.json. parse() keeps the attachment's values in the
 * static fields below, which the rest of the app reads; until then they keep their defaults.
 */
public class InitRequest extends BaseJsonRequest {

	/** 1 while the app is under store review (some content is hidden), 0 otherwise. */
	public static int verify;

	public static int SUB_APP_PLANET_TYPE;

	public static int SUB_APP_HOMELAND_ID;

	/** Prefix of the IM account of a user id. */
	public static String LOGIN_PRE = "";

	/** Base URLs that a media id is appended to. */
	public static String BASE_AUDIO_URL = "";

	public static String BASE_VIDEO_URL = "";

	public static String BASE_FILE_URL = "";

	public static List<PlanetInfo> planetInfos;

	public static int MAIN_ACTION_TYPE;

	public static int MAIN_ACTION_VALUE;

	public static String KP_CLASSIFY_TYPE = "";

	public static String KP_CLASSIFY_VALUE = "";

	/** Business card recognition account. */
	public static String CARD_ACCOUNT = "";

	public static String CARD_KEY = "";

	public static String DEFAULT_UMNEG_ANAYLTICS_KEY = "";

	public static String Ali_RSA_PRIVATE = "";

	@Override
	public void parse(JSONObject json) {
		parseBaseConstructure(json);
		// Only a 200 answer with an attachment changes the statics. Any other answer leaves the
		// values from earlier calls in place.
		if (status == 200 && availableJsonObject != null) {
			// Inside a 200 answer, a missing key does not keep the old value. It overwrites it
			// with 0 or "".
			verify = availableJsonObject.optInt("verify");
			SUB_APP_PLANET_TYPE = availableJsonObject.optInt("subAppPlanetType");
			SUB_APP_HOMELAND_ID = availableJsonObject.optInt("subAppHomelandId");
			LOGIN_PRE = availableJsonObject.optString("loginPre");
			BASE_AUDIO_URL = availableJsonObject.optString("baseAudioUrl");
			BASE_VIDEO_URL = availableJsonObject.optString("baseVideoUrl");
			BASE_FILE_URL = availableJsonObject.optString("baseFileUrl");
			MAIN_ACTION_TYPE = availableJsonObject.optInt("mainActionType");
			MAIN_ACTION_VALUE = availableJsonObject.optInt("mainActionValue");
			KP_CLASSIFY_TYPE = availableJsonObject.optString("kpClassifyType");
			KP_CLASSIFY_VALUE = availableJsonObject.optString("kpClassifyValue");
			CARD_ACCOUNT = availableJsonObject.optString("cardAccount");
			CARD_KEY = availableJsonObject.optString("cardKey");
			DEFAULT_UMNEG_ANAYLTICS_KEY = availableJsonObject.optString("umengKey");
			Ali_RSA_PRIVATE = availableJsonObject.optString("aliRsaPrivate");
			JSONArray planets = availableJsonObject.optJSONArray("planets");
			// Without a "planets" array the previous list is kept. planetInfos stays null until
			// some answer brings one.
			if (planets != null) {
				// The list is built separately and assigned only after the loop, so the old list
				// stays in place until the new one is complete.
				List<PlanetInfo> infos = new ArrayList<PlanetInfo>();
				for (int i = 0; i < planets.length(); i++) {
					JSONObject planetObject = planets.optJSONObject(i);
					// Entries that are not objects are skipped.
					if (planetObject != null) {
						PlanetInfo planetInfo = new PlanetInfo();
						planetInfo.fillThis(planetObject);
						infos.add(planetInfo);
					}
				}
				planetInfos = infos;
			}
		}
	}
}
