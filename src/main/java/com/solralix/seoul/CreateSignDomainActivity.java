/*
 * Drives a form that gathers the settings for a new sign-in planet, then submits them to the
 * server as a create request. Each row opens a child screen with startActivityForResult.
 * onActivityResult then stores the returned values in string fields and shows a summary in the
 * matching TextView. The create button runs createMyDomain, which checks the required fields in a
 * fixed order, builds the request parameters from those fields and the two text views, and sends
 * them with AQuery. On a 200 response that carries a homeland object, it opens the main screen
 * with the new planet's id and type and closes itself.
 */
package com.solralix.seoul;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.solralix.entity.DomainInfo;
import com.solralix.entity.ScheduleLocation;
import com.solralix.local.Constants;
import com.solralix.request.BaseJsonRequest;
import com.solralix.utils.BitmapUtil;
import com.solralix.utils.DomainUtils;
import com.solralix.utils.HttpUtil;
import com.solralix.utils.Tool;
import com.solralix.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * The form state lives only in the fields below and in the view text. Nothing is saved to the
 * Bundle, so values picked before the activity is recreated are kept only where the TextViews
 * restore their own text.
 */
public class CreateSignDomainActivity extends StatisticsBaseActivity implements View.OnClickListener {

    /**
     * Every view lookup and the network call go through this AQuery instance, created in onCreate
     * before initView uses it.
     */
    private AQuery mQuery;
    private TextView mDomainTitle;
    private TextView mDomainIntroduce;
    private TextView mDomainLabelDesc;
    private TextView mDomainLabel1;
    private TextView mDomainLabel2;

    private TextView mDomainInterval;
    private TextView mDomainTime;
    private TextView mDomainAuthMode;
    private TextView mDomainAuthority;
    private TextView mRedSetting;

    private TextView mPlanetTitle;
    private ImageView mPlanetImg;
    /**
     * Planet extras read from the launching Intent. Only the icon and name are shown; the id and
     * type are stored but not sent in the request.
     */
    private String mPlanetId, mPlanetIcon, mPlanetName, mPlanetType;

    /**
     * Comma-joined label names returned by the label editor, sent as tagname.
     */
    private String mLabelTex;
    /**
     * Label ids returned with the label names, sent as tagid.
     */
    private String labelId;
    /**
     * Interval selection string from SelectRangeActivity, passed back to it when the row is
     * reopened and sent as-is.
     */
    private String signIntervalDay;
    /**
     * Start and end of the daily window, held as epoch-millisecond strings so they can be sent
     * unchanged and parsed back with Long.valueOf.
     */
    private String signIntervalStartTime;
    private String signIntervalEndTime;
    /**
     * "1", "2" or "4", or null when neither Wi-Fi nor location was returned; derived by
     * getAuthWay.
     */
    private String signAuthWay;
    /**
     * Wi-Fi network name, sent as signAuthName when present.
     */
    private String signSSIDValue;
    /**
     * Wi-Fi BSSID, sent as signAuthValue. If it is non-empty, the auth-mode screen is reopened
     * with Wi-Fi preselected.
     */
    private String signAuthValue;
    /**
     * Radius around the location centre as returned by WifiListActivity; parsed with
     * Integer.valueOf when the auth screen is reopened.
     */
    private String signAuthRange;
    /**
     * Coordinates kept as strings from the last returned location. They are only overwritten when
     * a new location comes back, never cleared.
     */
    private String latitude, longitude;
    /**
     * Join permission from SelectRangeActivity: "0" shows the direct-entry text, any other value
     * the audit text.
     */
    private String allow;

    /**
     * Extra keys used to read the Wi-Fi and location results in the AUTH_MODE_REQUEST_CODE branch
     * of onActivityResult.
     */
    public final static String LBS_SATELLITE_COORDINATE_ARG = "lbs_satellite_coordinate";
    public final static String LBS_CENTER_AROUND_ARG = "lbs_center_around";
    public final static String WIFI_SSID_KEY_ARG = "wifi_ssid_key";
    public final static String WIFI_BSSID_KEY_ARG = "wifi_bssid_key";
    /**
     * Red packet settings from EditRedSignDomainActivity, kept as strings. The amount and deposit
     * are in whole units and are multiplied by 100 before sending.
     */
    private String redType;
    private String redAmount;
    private String redNum;
    private String redDeposit;

    /**
     * Reads the planet extras before initView, because initView shows the icon and name from these
     * fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_sign_domain);
        mQuery = new AQuery(this);

        Intent intent = getIntent();
        if (intent != null) {
            mPlanetIcon = intent.getStringExtra("planet_icon");
            mPlanetName = intent.getStringExtra("planet_name");
            mPlanetType = intent.getStringExtra("planet_type");
            mPlanetId = intent.getStringExtra("planet_id");
        }

        initView();
    }

    /**
     * Request codes for the child screens. The title, introduction and label editors use the
     * literals 100, 101 and 102 instead, so new codes must avoid that range too.
     */
    public final static int INTERVAL_REQUEST_CODE = 150;
    public final static int TIME_REQUEST_CODE = 151;
    public final static int AUTH_MODE_REQUEST_CODE = 152;
    public final static int AUTHORITY_REQUEST_CODE = 153;
    public final static int RED_SETTING_REQUEST_CODE = 154;


    /**
     * Binds the views and click listeners. It must run after setContentView, and before any click
     * or result can touch the TextView fields it assigns.
     */
    private void initView() {

        ImageView back = (ImageView) mQuery.id(R.id.title_back).getView();
        back.setImageResource(R.mipmap.arrow_back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mQuery.id(R.id.title_title).text("创建星球");

        mPlanetImg = mQuery.id(R.id.planet_img).getImageView();
        mPlanetTitle = mQuery.id(R.id.planet_name).getTextView();
        if (!Utils.textIsEmpty(mPlanetIcon)) {
            // Loads the icon at half the screen width less a 30dp margin. For example, a 1080px
            // screen with dp2px returning 90 requests a width of (1080 - 90) / 2 = 495.
            String url = BitmapUtil.getPicUrl(mPlanetIcon, (SolralixSeoulApplication.screenWidth - Tool.dp2px(this, 30)) / 2, "png");
            Picasso.with(this).load(url).into(mPlanetImg);
        }
        if (!Utils.textIsEmpty(mPlanetName)) {
            mPlanetTitle.setText(mPlanetName);
        }

        // Each row sends its click to onClick below, which tells them apart by view id.
        mQuery.id(R.id.domain_title_layout).clicked(this);
        mQuery.id(R.id.domain_introduce).clicked(this);
        mQuery.id(R.id.domain_lable_layout).clicked(this);

        mQuery.id(R.id.domain_interval).clicked(this);
        mQuery.id(R.id.domain_time).clicked(this);
        mQuery.id(R.id.domain_auth_mode).clicked(this);
        mQuery.id(R.id.domain_authority).clicked(this);
        mQuery.id(R.id.create_domain_btn).clicked(this);
        mQuery.id(R.id.red_setting).clicked(this);

        mDomainTitle = mQuery.id(R.id.domain_title).getTextView();
        mDomainIntroduce = mQuery.id(R.id.domain_content).getTextView();
        mDomainLabelDesc = mQuery.id(R.id.optional_txt).getTextView();
        mDomainLabel1 = mQuery.id(R.id.label1).getTextView();
        mDomainLabel2 = mQuery.id(R.id.label2).getTextView();

        mDomainInterval = mQuery.id(R.id.domain_interval_content).getTextView();
        mDomainTime = mQuery.id(R.id.domain_time_content).getTextView();
        mDomainAuthMode = mQuery.id(R.id.domain_auth_mode_content).getTextView();
        mDomainAuthority = mQuery.id(R.id.domain_authority_content).getTextView();
        mRedSetting = mQuery.id(R.id.red_setting_content).getTextView();
    }

    /**
     * Starts the child screen for the tapped row. Where a value was already chosen, it is sent
     * along so the child can show the current choice.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.domain_title_layout:
                // Current title text is passed in so the editor opens with it; the edited title
                // comes back under the same key.
                Intent intent = new Intent(this, EdittextDoaminActivity.class);
                intent.putExtra(EdittextDoaminActivity.EDIT_TYPE, EdittextDoaminActivity.EDIT_TITLE);
                intent.putExtra("domain_title", mDomainTitle.getText().toString());
                startActivityForResult(intent, 100);
                break;
            case R.id.domain_introduce:
                Intent itn = new Intent(this, EdittextDoaminActivity.class);
                itn.putExtra(EdittextDoaminActivity.EDIT_TYPE, EdittextDoaminActivity.EDIT_INTRODUCE);
                itn.putExtra("special_type", 5);
                itn.putExtra("domain_introduce", mDomainIntroduce.getText().toString());
                startActivityForResult(itn, 101);
                break;
            // The label editor gets no current labels; its result replaces mLabelTex and labelId
            // whole.
            case R.id.domain_lable_layout:
                Intent lIntent = new Intent(this, EdittextDoaminActivity.class);
                lIntent.putExtra(EdittextDoaminActivity.EDIT_TYPE, EdittextDoaminActivity.EDIT_LABEL);
                startActivityForResult(lIntent, 102);
                break;
            // SelectRangeActivity is shared by the interval and authority rows; select_type 101 or
            // 103 tells it which list to show.
            case R.id.domain_interval:
                Intent intervalIntent = new Intent(this, SelectRangeActivity.class);
                intervalIntent.putExtra("select_type", 101);
                if (!Utils.textIsEmpty(signIntervalDay)) {
                    intervalIntent.putExtra("select_range_str", signIntervalDay);
                }
                startActivityForResult(intervalIntent, INTERVAL_REQUEST_CODE);
                break;
            // The saved millisecond strings are parsed back to long extras. They were built with
            // String.valueOf(long), so Long.valueOf reads them back.
            case R.id.domain_time:
                Intent timeIntent = new Intent(this, CalendarSelectActivity.class);
                timeIntent.putExtra("select_calendar_type", 12);
                if (!Utils.textIsEmpty(signIntervalStartTime)) {
                    timeIntent.putExtra("select_calendar_start_time", Long.valueOf(signIntervalStartTime));
                }
                if (!Utils.textIsEmpty(signIntervalEndTime)) {
                    timeIntent.putExtra("select_calendar_end_time", Long.valueOf(signIntervalEndTime));
                }
                startActivityForResult(timeIntent, TIME_REQUEST_CODE);
                break;
            // Rebuilds a DomainInfo from the last auth choice so WifiListActivity can preselect
            // it. With a BSSID only, sign way is 1.
            case R.id.domain_auth_mode:
                Intent authModeIntent = new Intent(this, WifiListActivity.class);
                DomainInfo dm = null;
                if (!Utils.textIsEmpty(signAuthValue)) {
                    dm = new DomainInfo();
                    dm.setSignAuthValue(signAuthValue);
                    dm.setSignWay(1);
                }
                // Location data counts only when latitude, longitude and range are all present. A
                // missing range therefore drops the location from the prefill even if coordinates
                // exist.
                if (!Utils.textIsEmpty(latitude) && !Utils.textIsEmpty(longitude) && !Utils.textIsEmpty(signAuthRange)) {
                    if (dm == null) {
                        dm = new DomainInfo();
                    }
                    ScheduleLocation sl = new ScheduleLocation();
                    sl.setLatitude(Double.valueOf(latitude));
                    sl.setLongitude(Double.valueOf(longitude));
                    dm.setLocation(sl);
                    dm.setSignRange(Integer.valueOf(signAuthRange));
                    // A sign way already set to 1 by the Wi-Fi branch becomes 4 (both). When
                    // getSignWay is not positive, 2 (location only) is set.
                    if (dm.getSignWay() > 0) {
                        dm.setSignWay(4);
                    } else {
                        dm.setSignWay(2);
                    }
                }
                // No extra is added when nothing was chosen, so the child opens without a preset.
                if (dm != null) {
                    authModeIntent.putExtra("sign_domain_entity_key", dm);
                }
                startActivityForResult(authModeIntent, AUTH_MODE_REQUEST_CODE);
                break;
            case R.id.domain_authority:
                Intent authorityIntent = new Intent(this, SelectRangeActivity.class);
                authorityIntent.putExtra("select_type", 103);
                if (!Utils.textIsEmpty(allow)) {
                    authorityIntent.putExtra("select_range_str", allow);
                }
                startActivityForResult(authorityIntent, AUTHORITY_REQUEST_CODE);
                break;
            // Each red packet value is forwarded only if set. After a non-red result, all three
            // are null and the editor opens empty.
            case R.id.red_setting:
                Intent redIntent = new Intent(this, EditRedSignDomainActivity.class);
                if (!Utils.textIsEmpty(redType)) {
                    redIntent.putExtra("create_red_type_key", redType);
                }
                if (!Utils.textIsEmpty(redAmount)) {
                    redIntent.putExtra("create_red_amount_key", redAmount);
                }
                if (!Utils.textIsEmpty(redNum)) {
                    redIntent.putExtra("create_red_num_key", redNum);
                }
                if (!Utils.textIsEmpty(redDeposit)) {
                    redIntent.putExtra("create_red_deposit_key", redDeposit);
                }
                startActivityForResult(redIntent, RED_SETTING_REQUEST_CODE);
                break;
            // All validation and sending happen in createMyDomain; this row only triggers it.
            case R.id.create_domain_btn:
                createMyDomain();
                break;
        }
    }

    /**
     * Stores the child's result in the fields and refreshes the summary text. Cancelled results
     * and results without data are ignored before any branch runs.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            case 100:
                String title = data.getStringExtra("domain_title");
                mDomainTitle.setText(title);
                break;
            case 101:
                String content = data.getStringExtra("domain_content");
                mDomainIntroduce.setText(content);
                break;
            // Shows up to two labels. One label goes to the second slot and two labels fill both,
            // with the hint hidden in each case. Three or more labels leave the views as they
            // were, though mLabelTex still keeps the full string.
            case 102:
                mLabelTex = data.getStringExtra("domain_label");
                String[] strings = mLabelTex.split(",");
                if (strings.length > 0) {
                    if (strings.length == 1) {
                        mDomainLabelDesc.setVisibility(View.GONE);
                        mDomainLabel1.setVisibility(View.GONE);
                        mDomainLabel2.setVisibility(View.VISIBLE);
                        mDomainLabel2.setText(strings[0]);
                    } else if (strings.length == 2) {
                        mDomainLabelDesc.setVisibility(View.GONE);
                        mDomainLabel1.setVisibility(View.VISIBLE);
                        mDomainLabel2.setVisibility(View.VISIBLE);
                        mDomainLabel1.setText(strings[0]);
                        mDomainLabel2.setText(strings[1]);
                    }
                } else {
                    mDomainLabelDesc.setVisibility(View.GONE);
                    mDomainLabel1.setVisibility(View.GONE);
                    mDomainLabel2.setVisibility(View.GONE);
                }
                // Ids are stored separately from the names, and both are sent only when at least
                // one is non-empty.
                labelId = data.getStringExtra("domain_label_ids");
                break;
            // Utils.showWeedDesc turns the stored selection string into the displayed text; the
            // raw string is what is sent.
            case INTERVAL_REQUEST_CODE:
                signIntervalDay = data.getStringExtra("select_result");
                mDomainInterval.setText(Utils.showWeedDesc(signIntervalDay));
                break;
            // Both calendars are stored as millis before validation. A rejected pair still stays
            // in the fields, and createMyDomain repeats the start-before-end check before sending.
            // For example, 09:00 to 08:30 shows the error toast and leaves the old display text.
            case TIME_REQUEST_CODE:
                Calendar startCal = (Calendar) data.getSerializableExtra("select_result_start_calendar");
                Calendar endCal = (Calendar) data.getSerializableExtra("select_result_end_calendar");
                signIntervalStartTime = String.valueOf(startCal.getTimeInMillis());
                signIntervalEndTime = String.valueOf(endCal.getTimeInMillis());
                if (Utils.textIsEmpty(signIntervalStartTime) || Utils.textIsEmpty(signIntervalEndTime) || startCal.getTimeInMillis() >= endCal.getTimeInMillis()) {
                    Toast.makeText(SolralixSeoulApplication.app, SolralixSeoulApplication.resources.getString(R.string.selection_of_punch_time_error_please_reselect), Toast.LENGTH_SHORT).show();
                    break;
                }
                // Only hours and minutes are shown, such as "08:30-18:00", although the full
                // millisecond values are kept.
                mDomainTime.setText(Utils.getCalendarString(startCal, "HH:mm") + "-" + Utils.getCalendarString(endCal, "HH:mm"));
                break;
            // The SSID, BSSID and range are always overwritten, possibly with null, but latitude
            // and longitude change only when a location is returned.
            case AUTH_MODE_REQUEST_CODE:
                signSSIDValue = data.getStringExtra(WIFI_SSID_KEY_ARG);
                signAuthValue = data.getStringExtra(WIFI_BSSID_KEY_ARG);
                ScheduleLocation location = (ScheduleLocation) data.getSerializableExtra(LBS_SATELLITE_COORDINATE_ARG);
                if (location != null) {
                    latitude = String.valueOf(location.getLatitude());
                    longitude = String.valueOf(location.getLongitude());
                }
                signAuthRange = data.getStringExtra(LBS_CENTER_AROUND_ARG);
                // The mode is derived from the fresh BSSID and location, so an earlier location
                // kept in latitude and longitude does not count toward it.
                signAuthWay = getAuthWay(signAuthValue, location);
                mDomainAuthMode.setText(getAuthModeDesc(signAuthWay));
                break;
            case AUTHORITY_REQUEST_CODE:
                allow = data.getStringExtra("select_result");
                // Compares with "0" on the returned string; every other value is shown as
                // requiring audit.
                mDomainAuthority.setText(allow.equals("0") ? SolralixSeoulApplication.resources.getString(R.string.allow_direct_entry) : SolralixSeoulApplication.resources.getString(R.string.join_the_audit));
                break;
            // Only type "1" keeps the amount, count and deposit, shown as "amount,count,deposit".
            // Any other type clears all three, so no red packet parameters are sent and signType
            // ends up "0".
            case RED_SETTING_REQUEST_CODE:
                redType = data.getStringExtra("create_red_type_key");
                if ("1".equals(redType)) {
                    redAmount = data.getStringExtra("create_red_amount_key");
                    redNum = data.getStringExtra("create_red_num_key");
                    redDeposit = data.getStringExtra("create_red_deposit_key");
                    mRedSetting.setText(redAmount + "," + redNum + "," + redDeposit);
                } else {
                    redAmount = null;
                    redNum = null;
                    redDeposit = null;
                    mRedSetting.setText("");
                }
                break;
        }
    }

    // "1" wifi, "2" lbs, "4" wifi and lbs
    private String getAuthWay(String signAuthValue, ScheduleLocation location) {
        // Maps the Wi-Fi value and location to a mode: both give "4", BSSID only gives "1",
        // location only gives "2". Neither gives null, which createMyDomain rejects as no auth
        // method chosen.
        if (!Utils.textIsEmpty(signAuthValue) && location != null) {
            return "4";
        }
        if (!Utils.textIsEmpty(signAuthValue) && location == null) {
            return "1";
        }
        if (Utils.textIsEmpty(signAuthValue) && location != null) {
            return "2";
        }
        return null;
    }

    /**
     * Turns the mode code into the row's display text, with an empty string for null or unknown
     * codes.
     */
    private String getAuthModeDesc(String mode) {
        if ("4".equals(mode)) {
            return "Wifi,Lbs";
        }
        if ("2".equals(mode)) {
            return "Lbs";
        }
        if ("1".equals(mode)) {
            return "Wifi";
        }
        return "";
    }

    /**
     * Validates the form and sends the create request. Each failed check shows a toast and returns
     * before any network work, checked in this order: title, title length, introduction, interval,
     * time window, auth mode, permission, then start before end.
     */
    private void createMyDomain() {
        if (TextUtils.isEmpty(mDomainTitle.getText().toString())) {
            Toast.makeText(SolralixSeoulApplication.app, SolralixSeoulApplication.resources.getString(R.string.create_error_tip), Toast.LENGTH_SHORT).show();
            return;
        }
        String mdomainTitle = mDomainTitle.getText().toString();
        // Length counts Java chars, so a 3-character title passes and an 11-character one is
        // rejected.
        if (mdomainTitle.length() < 3 || mdomainTitle.length() > 10) {
            Toast.makeText(SolralixSeoulApplication.app, "亲,星球名要在3-10个字范围内哦", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(mDomainIntroduce.getText().toString())) {
            Toast.makeText(SolralixSeoulApplication.app, SolralixSeoulApplication.resources.getString(R.string.create_error_tip), Toast.LENGTH_SHORT).show();
            return;
        }
        if (Utils.textIsEmpty(signIntervalDay)) {
            Toast.makeText(SolralixSeoulApplication.app, "请完善打卡间隔", Toast.LENGTH_SHORT).show();
            return;
        }
        if (Utils.textIsEmpty(signIntervalStartTime) || Utils.textIsEmpty(signIntervalEndTime)) {
            Toast.makeText(SolralixSeoulApplication.app, "请选择打卡时间段", Toast.LENGTH_SHORT).show();
            return;
        }
        if (Utils.textIsEmpty(signAuthWay)) {
            Toast.makeText(SolralixSeoulApplication.app, "请选择认证方式", Toast.LENGTH_SHORT).show();
            return;
        }
        if (Utils.textIsEmpty(allow)) {
            Toast.makeText(SolralixSeoulApplication.app, "请选择加入权限", Toast.LENGTH_SHORT).show();
            return;
        }
        // Parses both millisecond strings. Equal times are rejected as well as reversed ones.
        if (Long.valueOf(signIntervalStartTime) >= Long.valueOf(signIntervalEndTime)) {
            Toast.makeText(SolralixSeoulApplication.app, "设置结束时间不能小于开始时间", Toast.LENGTH_SHORT).show();
            return;
        }
        // Taken before the request so the callback can pass the elapsed interval to
        // Utils.googleMathEvent.
        final long startTime = System.currentTimeMillis();
        // uid and token come from the global user info, so a user must be logged in before this
        // screen submits.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", SolralixSeoulApplication.userInfo.getUid());
        params.put("token", SolralixSeoulApplication.userInfo.getToken());

        params.put("descrp", mDomainIntroduce.getText().toString());
        params.put("name", mDomainTitle.getText().toString());

        // Both label keys are always present; empty strings are sent when neither names nor ids
        // were chosen.
        if (TextUtils.isEmpty(mLabelTex) && TextUtils.isEmpty(labelId)) {
            params.put("tagname", "");
            params.put("tagid", "");
        } else {
            params.put("tagname", mLabelTex);
            params.put("tagid", labelId);
        }

        params.put("appid", Constants.PID);
        params.put("signIntervalDay", signIntervalDay);
        params.put("signIntervalStartTime", signIntervalStartTime);
        params.put("signIntervalEndTime", signIntervalEndTime);
        params.put("signAuthWay", signAuthWay);
        // Optional auth values are added only when set, so a location-only choice sends no
        // signAuthName or signAuthValue.
        if (!Utils.textIsEmpty(signSSIDValue)) {
            params.put("signAuthName", signSSIDValue);
        }
        if (!Utils.textIsEmpty(signAuthValue)) {
            params.put("signAuthValue", signAuthValue);
        }
        if (!Utils.textIsEmpty(signAuthRange)) {
            params.put("signAuthRange", signAuthRange);
        }
        if (!Utils.textIsEmpty(longitude)) {
            params.put("longitude", longitude);
        }
        if (!Utils.textIsEmpty(latitude)) {
            params.put("latitude", latitude);
        }
        if (TextUtils.isEmpty(allow)) {
            params.put("auth", "0");
        } else {
            params.put("auth", allow);
        }

        // Parsed with Integer.valueOf, so the amount must be a whole-number string. For example,
        // "12" is sent as "1200".
        if (!Utils.textIsEmpty(redAmount)) {
            //红包金额要传分,这里由元转成分
            params.put("redPacketAmount", String.valueOf(Integer.valueOf(redAmount) * 100));
        }
        if (!Utils.textIsEmpty(redNum)) {
            params.put("redPacketCount", redNum);
        }
        if (!Utils.textIsEmpty(redDeposit)) {
            //同上
            params.put("foregift", String.valueOf(Integer.valueOf(redDeposit) * 100));
        }
        // signType is "1" only when amount, count and deposit are all set; otherwise it is "0".
        if (!Utils.textIsEmpty(redAmount) && !Utils.textIsEmpty(redNum) && !Utils.textIsEmpty(redDeposit)) {
            params.put("signType", "1");
        } else {
            params.put("signType", "0");
        }

        // Every parameter, including uid and token, is handed to HttpUtil.buildURL with this
        // endpoint, and the resulting URL is fetched by AQuery.
        String url = "https://api.app.example/m0/homeland/v/add-sign-homeland.json";
        url = HttpUtil.buildURL(params, url);
        // The second BaseJsonRequest is the handler AQuery uses to parse the response. The
        // callback receives the parsed object along with the AjaxStatus.
        mQuery.ajax(url, BaseJsonRequest.class, new AjaxCallback<BaseJsonRequest>() {

            @Override
            public void callback(String url, BaseJsonRequest object, AjaxStatus status) {
                super.callback(url, object, status);

                // Reports the elapsed time from startTime under the planet-creation event constant
                // before the status is checked, so failures are reported too.
                Utils.googleMathEvent(startTime, Constants.CREATE_TEXT_PLANET);
                // Success needs status 200 and an available JSON object holding "homeland". A 200
                // response without those does nothing, and the screen stays open.
                if (object.getStatus() == 200) {
                    if (object.getAvailableJsonObject() != null) {
                        JSONObject homelandObject = object.getAvailableJsonObject().optJSONObject("homeland");
                        if (homelandObject != null) {
                            DomainInfo domainInfo = new DomainInfo();
                            domainInfo.fillThis(homelandObject);
                            // optInt returns 0 when id or planetType is missing, so the main
                            // screen then receives 0 for that value.
                            int homeLandId = homelandObject.optInt("id");
                            int planetType = homelandObject.optInt("planetType");
                            // The new planet's id and type go inside a nested Bundle under
                            // main_bundle, with action_value 100 telling the main screen what to
                            // do.
                            Intent intent = new Intent(CreateSignDomainActivity.this, ExpandMainActivity.class);
                            intent.putExtra("action_value", 100);
                            Bundle bundle = new Bundle();
                            bundle.putInt("create_domain_planet_type", planetType);
                            bundle.putInt("create_domain_homeland_id", homeLandId);
                            intent.putExtra("main_bundle", bundle);
                            // The main screen opens the new planet (action 100); opening it here as well showed it twice.
                            CreateSignDomainActivity.this.startActivity(intent);
                            // Closes the form after starting the main screen, so back navigation
                            // does not return to a submitted form.
                            CreateSignDomainActivity.this.finish();
                        }
                    }
                } else {
                    // Shows the server status code in the failure toast, and the form stays filled
                    // so the user can retry.
                    Toast.makeText(SolralixSeoulApplication.app, "创建失败" + object.getStatus(), Toast.LENGTH_SHORT).show();
                }
            }
        }, new BaseJsonRequest() {

            // Delegates parsing to parseBaseConstructure, which fills the status and JSON object
            // the callback reads.
            @Override
            public void parse(JSONObject json) {
                parseBaseConstructure(json);
            }
        });
    }

}
