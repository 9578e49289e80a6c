/*
 * Shows and edits the sign-in settings of one domain passed in as a DomainInfo extra, and saves
 * them to the server. onCreate copies the entity's values into String fields and fills four
 * summary rows. Each row opens a picker with startActivityForResult, and onActivityResult writes
 * the returned values back into the same fields. Only the domain master sees the confirm action.
 * Confirming sends every non-empty field as a query parameter; on a 200 reply, the fields are
 * copied back into the entity, which is broadcast before the activity closes.
 */
package com.solralix.seoul;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.solralix.commontools.dLog;
import com.solralix.entity.DomainInfo;
import com.solralix.entity.ScheduleLocation;
import com.solralix.request.BaseJsonRequest;
import com.solralix.utils.HttpUtil;
import com.solralix.utils.Utils;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 编辑签到领域设置
 *
 */
public class EditSignDomainActivity extends StatisticsBaseActivity implements View.OnClickListener{

    /**
     * Extra key used twice: to read the incoming entity in onCreate and to attach the updated
     * entity to the broadcast in updateDomain.
     */
    public static final String ARG_DOMAIN_ENTITY_KEY = "domain_entity_key";
    DomainInfo mDomainInfo;

    AQuery mQuery;

    TextView mDomainInterval;
    TextView mDomainTime;
    TextView mDomainAuthMode;
    TextView mDomainAuthority;

    /**
     * The editable settings are kept as Strings so updateDomain can add them to the query map
     * directly; numeric ones are parsed back with Long, Integer or Double.valueOf where needed.
     */
    String signIntervalDay;
    String signIntervalStartTime;
    String signIntervalEndTime;

    String signAuthName;
    String signAuthValue;
    String latitude;
    String longitude;
    String signAuthRange;
    String signAuthWay;
    String allow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_sign_domain);
        if (getIntent() != null) {
            mDomainInfo = (DomainInfo) getIntent().getSerializableExtra(ARG_DOMAIN_ENTITY_KEY);
        }
        // Every later step dereferences mDomainInfo, so without the entity the activity logs and
        // closes before building any UI.
        if (mDomainInfo == null) {
            dLog.e("EditSignDomainActivity", "error,EditSignDomainActivity must be args domainInfo");
            finish();
            return;
        }
        mQuery = new AQuery(this);
        mQuery.id(R.id.title_back).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }).getImageView().setImageResource(R.mipmap.arrow_back);
        mQuery.id(R.id.title_title).text(SolralixSeoulApplication.resources.getString(R.string.sign_setting));
        // The confirm action is only labelled and wired for the domain master; onClick repeats the
        // same uid check, so taps from anyone else do nothing.
        if (mDomainInfo.getDomainMaster().getUid().equals(SolralixSeoulApplication.userInfo.getUid())) {
            mQuery.id(R.id.title_other).text("确认").clicked(this);
        }

        mQuery.id(R.id.domain_interval).clicked(this);
        mQuery.id(R.id.domain_time).clicked(this);
        mQuery.id(R.id.domain_auth_mode).clicked(this);
        mQuery.id(R.id.domain_authority).clicked(this);

        mDomainInterval = mQuery.id(R.id.domain_interval_content).getTextView();
        mDomainTime = mQuery.id(R.id.domain_time_content).getTextView();
        mDomainAuthMode = mQuery.id(R.id.domain_auth_mode_content).getTextView();
        mDomainAuthority = mQuery.id(R.id.domain_authority_content).getTextView();

        signIntervalDay = mDomainInfo.getClockTime();
        // Start and end times are kept as the String form of the entity's values; onClick turns
        // them back into longs with Long.valueOf before passing them to the time picker.
        signIntervalStartTime = String.valueOf(mDomainInfo.getClockStartTime());
        signIntervalEndTime = String.valueOf(mDomainInfo.getClockEndTime());

        signAuthName = mDomainInfo.getSignAuthName();
        signAuthValue = mDomainInfo.getSignAuthValue();

        // Latitude and longitude come from getLocation(), so the entity must carry a location
        // here.
        latitude = String.valueOf(mDomainInfo.getLocation().getLatitude());
        longitude = String.valueOf(mDomainInfo.getLocation().getLongitude());

        signAuthRange = String.valueOf(mDomainInfo.getSignRange());

        signAuthWay = String.valueOf(mDomainInfo.getSignWay());
        allow = String.valueOf(mDomainInfo.getAuth());

        mDomainInterval.setText(Utils.showWeedDesc(signIntervalDay));
        // Times are shown as HH:mm; if either formats to empty text, "00:00" is shown instead, so
        // the row always reads like "00:00-18:00".
        String startTime = Utils.getFormatTimeString(mDomainInfo.getClockStartTime(), "HH:mm");
        String endTime = Utils.getFormatTimeString(mDomainInfo.getClockEndTime(), "HH:mm");
        if (Utils.textIsEmpty(startTime)) {
            startTime = "00:00";
        }
        if (Utils.textIsEmpty(endTime)) {
            endTime = "00:00";
        }
        mDomainTime.setText(startTime + "-" + endTime);
        mDomainAuthMode.setText(getAuthModeDesc(signAuthWay));
        // An auth value of exactly "0" shows the direct-entry label; any other value shows the
        // join-audit label.
        mDomainAuthority.setText("0".equals(allow) ?
                SolralixSeoulApplication.resources.getString(R.string.allow_direct_entry):
                SolralixSeoulApplication.resources.getString(R.string.join_the_audit));
    }

    @Override
    public void onClick(View v) {
        // Each case starts a picker with its own request code (150 to 153); onActivityResult uses
        // the same numbers to tell which picker has returned.
        if (mDomainInfo.getDomainMaster().getUid().equals(SolralixSeoulApplication.userInfo.getUid())) {
            switch (v.getId()) {
                case R.id.title_other:
                    updateDomain();
                    break;
                case R.id.domain_interval:
                    Intent intervalIntent = new Intent(this, SelectRangeActivity.class);
                    intervalIntent.putExtra("select_type", 101);
                    // The current selection is passed only when present, so the picker can open
                    // with it preselected.
                    if (!Utils.textIsEmpty(signIntervalDay)) {
                        intervalIntent.putExtra("select_range_str", signIntervalDay);
                    }
                    startActivityForResult(intervalIntent, 150);
                    break;
                case R.id.domain_time:
                    Intent timeIntent = new Intent(this, CalendarSelectActivity.class);
                    timeIntent.putExtra("select_calendar_type", 12);
                    if (!Utils.textIsEmpty(signIntervalStartTime)) {
                        timeIntent.putExtra("select_calendar_start_time", Long.valueOf(signIntervalStartTime));
                    }
                    if (!Utils.textIsEmpty(signIntervalEndTime)) {
                        timeIntent.putExtra("select_calendar_end_time", Long.valueOf(signIntervalEndTime));
                    }
                    startActivityForResult(timeIntent, 151);
                    break;
                case R.id.domain_auth_mode:
                    // The auth-mode picker receives the whole entity rather than single fields.
                    Intent authModeIntent = new Intent(this, WifiListActivity.class);
                    authModeIntent.putExtra("sign_domain_entity_key", mDomainInfo);
                    startActivityForResult(authModeIntent, 152);
                    break;
                case R.id.domain_authority:
                    Intent authorityIntent = new Intent(this, SelectRangeActivity.class);
                    authorityIntent.putExtra("select_type", 103);
                    if (!Utils.textIsEmpty(allow)) {
                        authorityIntent.putExtra("select_range_str", allow);
                    }
                    startActivityForResult(authorityIntent, 153);
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers and results without data leave every field and label unchanged.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case 150:
                    //签到时间间隔
                    signIntervalDay = data.getStringExtra("select_result");
                    mDomainInterval.setText(Utils.showWeedDesc(signIntervalDay));
                    break;
                case 151:
                    Calendar startCalendar = (Calendar) data.getSerializableExtra("select_result_start_calendar");
                    Calendar endCalendar = (Calendar) data.getSerializableExtra("select_result_end_calendar");
                    // The new range is rejected when either stored time string is empty or the
                    // returned start is not strictly earlier than the end. For example, if the
                    // picker returns 09:00 to 09:00, the times are equal, so a toast is shown and
                    // the previous times stay.
                    if (Utils.textIsEmpty(signIntervalStartTime) || Utils.textIsEmpty(signIntervalEndTime) || startCalendar.getTimeInMillis() >= endCalendar.getTimeInMillis()) {
                        Toast.makeText(SolralixSeoulApplication.app, SolralixSeoulApplication.resources.getString(R.string.selection_of_punch_time_error_please_reselect), Toast.LENGTH_SHORT).show();
                    } else {
                        // Stored as epoch milliseconds in String form, the same form onCreate
                        // produces and updateDomain sends.
                        signIntervalStartTime = String.valueOf(startCalendar.getTimeInMillis());
                        signIntervalEndTime = String.valueOf(endCalendar.getTimeInMillis());
                        mDomainTime.setText(Utils.getCalendarString(startCalendar, "HH:mm") + "-" + Utils.getCalendarString(endCalendar, "HH:mm"));
                    }
                    break;
                case 152:
                    //签到认证模式
                    signAuthName = data.getStringExtra("wifi_ssid_key");
                    signAuthValue = data.getStringExtra("wifi_bssid_key");
                    // Coordinates are replaced only when a location comes back; otherwise the
                    // previous latitude and longitude are kept.
                    ScheduleLocation location = (ScheduleLocation) data.getSerializableExtra("lbs_satellite_coordinate");
                    if (location != null) {
                        latitude = String.valueOf(location.getLatitude());
                        longitude = String.valueOf(location.getLongitude());
                    }
                    // The range is overwritten even if the extra is absent. getStringExtra then
                    // yields null, so updateDomain omits signAuthRange and the success path keeps
                    // the entity's old range.
                    signAuthRange = data.getStringExtra("lbs_center_around");
                    // The mode is derived from the returned BSSID value and the location, not from
                    // the SSID name. If neither is present, the mode becomes null, the label is
                    // blank and the parameter is not sent.
                    signAuthWay = getAuthWay(signAuthValue, location);
                    mDomainAuthMode.setText(getAuthModeDesc(signAuthWay));
                    break;
                case 153:
                    //认证权限
                    allow = data.getStringExtra("select_result");
                    mDomainAuthority.setText(allow.equals("0") ?
                            SolralixSeoulApplication.resources.getString(R.string.allow_direct_entry):
                            SolralixSeoulApplication.resources.getString(R.string.join_the_audit));
                    break;
            }
        }
    }

    /**
     * uid and token are always sent. Each other setting is added only when non-empty, so values
     * that were never set are left out of the request.
     */
    private void updateDomain() {
        String url = "https://api.appservice.example/m0/homeland/v/update-sign-homeland.json";
        HashMap<String ,String > params = new HashMap<String, String>();
        params.put("uid", SolralixSeoulApplication.userInfo.getUid());
        params.put("token", SolralixSeoulApplication.userInfo.getToken());
        if (!Utils.textIsEmpty(signAuthWay)) {
            params.put("signAuthWay",signAuthWay);
        }
        if (!Utils.textIsEmpty(signAuthName)) {
            params.put("signAuthName",signAuthName);
        }
        if (!Utils.textIsEmpty(signAuthValue)) {
            params.put("signAuthValue",signAuthValue);
        }
        if (!Utils.textIsEmpty(signAuthRange)) {
            params.put("signAuthRange",signAuthRange);
        }
        if (!Utils.textIsEmpty(longitude)) {
            params.put("longitude",longitude);
        }
        if (!Utils.textIsEmpty(latitude)) {
            params.put("latitude",latitude);
        }
        if (!Utils.textIsEmpty(String.valueOf(mDomainInfo.getId()))) {
            params.put("homelandId",String.valueOf(mDomainInfo.getId()));
        }
        if (!Utils.textIsEmpty(signIntervalDay)) {
            params.put("signIntervalDay",signIntervalDay);
        }
        if (!Utils.textIsEmpty(signIntervalStartTime)) {
            params.put("signIntervalStartTime",signIntervalStartTime);
        }
        if (!Utils.textIsEmpty(signIntervalEndTime)) {
            params.put("signIntervalEndTime",signIntervalEndTime);
        }

        if (!Utils.textIsEmpty(allow)) {
            params.put("auth",allow);
        }
        // The parameter map is passed to HttpUtil.buildURL, and AQuery requests the URL it
        // returns.
        url = HttpUtil.buildURL(params, url);
        mQuery.ajax(url, BaseJsonRequest.class, new AjaxCallback<BaseJsonRequest>() {
            @Override
            public void callback(String url, BaseJsonRequest object, AjaxStatus status) {
                super.callback(url, object, status);
                // Only a status of 200 counts as success. Any other status keeps the screen open
                // and shows the server's message after the failure text.
                if (object.getStatus() == 200) {
                    Toast.makeText(SolralixSeoulApplication.app, "修改成功", Toast.LENGTH_SHORT).show();
                    // The SSID and BSSID strings are written back even when null. Numeric fields
                    // are only written when their String is non-empty, because Integer.valueOf and
                    // Long.valueOf cannot parse empty text.
                    mDomainInfo.setSignAuthName(signAuthName);
                    mDomainInfo.setSignAuthValue(signAuthValue);
                    if (!Utils.textIsEmpty(signAuthRange)) {
                        mDomainInfo.setSignRange(Integer.valueOf(signAuthRange));
                    }
                    if (!Utils.textIsEmpty(signAuthWay)) {
                        mDomainInfo.setSignWay(Integer.valueOf(signAuthWay));
                    }
                    if (!Utils.textIsEmpty(signIntervalStartTime)) {
                        mDomainInfo.setClockStartTime(Long.valueOf(signIntervalStartTime));
                    }
                    if (!Utils.textIsEmpty(signIntervalEndTime)) {
                        mDomainInfo.setClockEndTime(Long.valueOf(signIntervalEndTime));
                    }
                    mDomainInfo.setClockTime(signIntervalDay);
                    if (!Utils.textIsEmpty(allow)) {
                        mDomainInfo.setAuth(Integer.valueOf(allow));
                    }
                    // A new ScheduleLocation replaces the old one, so a coordinate that is empty
                    // here is left at whatever the new object starts with, not at its previous
                    // value.
                    ScheduleLocation location = new ScheduleLocation();
                    if (!Utils.textIsEmpty(latitude)) {
                        location.setLatitude(Double.valueOf(latitude));
                    }
                    if (!Utils.textIsEmpty(longitude)) {
                        location.setLongitude(Double.valueOf(longitude));
                    }
                    mDomainInfo.setLocation(location);
                    // The SSID and BSSID strings are also stored as lists built by
                    // Utils.getListForString.
                    mDomainInfo.setWifi_ssid(Utils.getListForString(signAuthName));
                    mDomainInfo.setWifi_bssid(Utils.getListForString(signAuthValue));
                    // The updated entity goes out in a broadcast with action
                    // "action_update_domain_info" under ARG_DOMAIN_ENTITY_KEY, and the activity
                    // then closes.
                    Intent bIntent = new Intent("action_update_domain_info");
                    bIntent.putExtra(ARG_DOMAIN_ENTITY_KEY, mDomainInfo);
                    sendBroadcast(bIntent);
                    finish();
                } else {
                    Toast.makeText(SolralixSeoulApplication.app, "修改失败:" + object.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }, new BaseJsonRequest() {
            @Override
            public void parse(JSONObject jsonObject) {
                parseBaseConstructure(jsonObject);
            }
        });
    }

    /**
     * Maps which factors are present to a mode code. Both present gives "4", only the first
     * argument gives "1", only the location gives "2", and neither gives null. For example, value
     * "aa:bb" with no location gives "1", which getAuthModeDesc shows as "Wifi".
     */
    private String getAuthWay(String ssid, ScheduleLocation scheduleLocation) {
        if (!Utils.textIsEmpty(ssid) && scheduleLocation != null) {
            return "4";
        } else if (!Utils.textIsEmpty(ssid) && scheduleLocation == null) {
            return "1";
        } else if (Utils.textIsEmpty(ssid) && scheduleLocation != null) {
            return "2";
        }
        return null;
    }

    /**
     * Turns a mode code into its label. "4", "2" and "1" have labels; null or any other code
     * yields an empty label.
     */
    private String getAuthModeDesc(String authWay) {
        if ("4".equals(authWay)) {
            return "Wifi,Lbs";
        }
        if ("2".equals(authWay)) {
            return "Lbs";
        }
        if ("1".equals(authWay)) {
            return "Wifi";
        }
        return "";
    }
}
