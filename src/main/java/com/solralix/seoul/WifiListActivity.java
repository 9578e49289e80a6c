/*
 * Screen for choosing how check-in is verified: by selected Wi-Fi networks, by a map coordinate
 * with a radius, or both. A DomainInfo extra's sign way sets the initial switches and picks, a
 * NETWORK_STATE_CHANGED receiver fills the Wi-Fi list on each CONNECTED state, and
 * LocationActivity and SelectRangeActivity return the coordinate and radius through
 * onActivityResult. The fields wifis, location and around hold the picks; the confirm button
 * checks them against the switches and returns comma-joined SSIDs and BSSIDs plus the location and
 * radius.
 */
package com.solralix.seoul;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.solralix.entity.DomainInfo;
import com.solralix.entity.ScheduleLocation;
import com.solralix.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WifiListActivity extends StatisticsBaseActivity implements CompoundButton.OnCheckedChangeListener{
	/**
	 * Intent key under which the caller passes a DomainInfo to pre-fill the screen.
	 */
	public static final  String SIGN_DOMAIN_ENTITY_KEY = "sign_domain_entity_key";
	/**
	 * Request codes that onActivityResult uses to tell the coordinate result from the radius
	 * result.
	 */
	public static final  int COORDINATE_REQUEST_CODE = 160;
	public static final  int AROUND_REQUEST_CODE = 161;
	AQuery mQuery;
	Switch wifiSwitch;
	Switch lbsSwitch;
	View wifiDesc;
	View lbsDesc;
	ListView lvWifi;
	View lbsLayout;
	WifiManager wm;
	WifiAdapter wifiAdapter;
	TextView vCoordinate;
	TextView vAround;
	/**
	 * Chosen coordinate; null means none, and a zero latitude or longitude is rejected at confirm.
	 */
	ScheduleLocation location;
	/**
	 * Radius in meters as text, shown with an "m" suffix.
	 */
	String around;
	/**
	 * BSSIDs preset by DomainInfo; getWifi marks scan results with these BSSIDs as selected.
	 */
	List<String> wifiBSSIDs;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wifi_list);
		mQuery = new AQuery(this);
		wm = (WifiManager) getSystemService(WIFI_SERVICE);

		ImageView back = (ImageView) mQuery.id(R.id.title_back).getView();
		back.setImageResource(R.mipmap.arrow_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mQuery.id(R.id.title_title).text("认证方式");
		mQuery.id(R.id.title_other).text("确认").clicked(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// With Wi-Fi on at least one network must be selected; with it off the list is
				// cleared so the returned SSID and BSSID extras are null.
				if(wifiSwitch.isChecked()){
					if(Utils.textIsEmpty(getWifiBSSID())){
						Toast.makeText(SolralixSeoulApplication.app, "请选择wifi", Toast.LENGTH_SHORT).show();
						return;
					}

				}else{
					wifis.clear();
				}
				if(lbsSwitch.isChecked()){
					// A latitude or longitude of exactly 0 counts as no coordinate chosen.
					if(location == null || location.getLongitude() == 0 || location.getLatitude() == 0){
						Toast.makeText(SolralixSeoulApplication.app, "请选择打卡坐标", Toast.LENGTH_SHORT).show();
						return;
					}
					if(Utils.textIsEmpty(around)){
						Toast.makeText(SolralixSeoulApplication.app, "请选择打卡距离", Toast.LENGTH_SHORT).show();
						return;
					}
				} else {
					// Location mode off drops the picked coordinate and radius so both are
					// returned as null.
					location = null;
					around = null;
				}
				
				Intent intent = new Intent();
				
				// SSIDs and BSSIDs are built from the same selected entries in the same order, so
				// position n of one string matches position n of the other.
				intent.putExtra("wifi_ssid_key", getWifiSSID());
				intent.putExtra("wifi_bssid_key", getWifiBSSID());
				intent.putExtra("lbs_satellite_coordinate", location);
				intent.putExtra("lbs_center_around", around);
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		wifiSwitch = (Switch) mQuery.id(R.id.wifi_switch).getView();
		wifiSwitch.setOnCheckedChangeListener(this);
		lbsSwitch = (Switch) mQuery.id(R.id.lbs_switch).getView();
		lbsSwitch.setOnCheckedChangeListener(this);
		wifiDesc = mQuery.id(R.id.wifi_desc).getTextView();
		lbsDesc = mQuery.id(R.id.lbs_desc).getTextView();
		lvWifi = (ListView) mQuery.id(R.id.list_datas).getListView();
		lbsLayout = mQuery.id(R.id.lbs_items).getView();

		wifiAdapter = new WifiAdapter();
		lvWifi.setAdapter(wifiAdapter);

		mQuery.id(R.id.coordinate_layout).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(WifiListActivity.this, LocationActivity.class);
				// Only an existing pick is sent along, together with request type 1001.
				if(location != null){
					intent.putExtra("location_request_type", 1001);
					intent.putExtra("schedule_location", location);
				}
				startActivityForResult(intent, COORDINATE_REQUEST_CODE);
			}
		});

		mQuery.id(R.id.around_layout).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(WifiListActivity.this, SelectRangeActivity.class);
				intent.putExtra("select_type", 102);
				if(!Utils.textIsEmpty(around))
					intent.putExtra("select_range_str", around);
				startActivityForResult(intent, AROUND_REQUEST_CODE);
			}
		});

		vCoordinate = mQuery.id(R.id.coordinate).getTextView();
		vAround = mQuery.id(R.id.around).getTextView();

		Intent intent = getIntent();
		if(intent != null) {
			DomainInfo di = (DomainInfo) intent.getSerializableExtra(SIGN_DOMAIN_ENTITY_KEY);
			if(di != null){
				
				// A sign way other than 1, 2 or 4 changes nothing here, leaving the fallback below
				// to set the switches.
				switch (di.getSignWay()) {
				// wifi only
				case 1:
					wifiSwitch.setChecked(true);
					// The radio is switched on because the list is only filled by a CONNECTED
					// network broadcast.
					wm.setWifiEnabled(true);
					lbsSwitch.setChecked(false);
					wifiDesc.setVisibility(View.VISIBLE);
					lvWifi.setVisibility(View.VISIBLE);
					lbsDesc.setVisibility(View.GONE);
					lbsLayout.setVisibility(View.GONE);
					wifiBSSIDs = di.getWifi_bssid();
					location = null;
					around = null;
					break;
					
				// location only
				case 2:
					wifiSwitch.setChecked(false);
					lbsSwitch.setChecked(true);
					wifiDesc.setVisibility(View.GONE);
					lvWifi.setVisibility(View.GONE);
					lbsDesc.setVisibility(View.VISIBLE);
					lbsLayout.setVisibility(View.VISIBLE);
					location = di.getLocation();
					if(location != null){
						vCoordinate.setText(String.format(SolralixSeoulApplication.resources.getString(R.string.location_detail), location.getLatitude(),
								location.getLongitude()));
					}
					// The range number becomes text, e.g. 300 becomes "300" and is shown as
					// "300m".
					around = di.getSignRange()+"";
					vAround.setText(around+"m");
					wifiBSSIDs = null;
					break;

				// wifi and location
				case 4:
					wifiSwitch.setChecked(true);
					wm.setWifiEnabled(true);
					lbsSwitch.setChecked(true);
					wifiDesc.setVisibility(View.VISIBLE);
					lvWifi.setVisibility(View.VISIBLE);
					lbsDesc.setVisibility(View.VISIBLE);
					lbsLayout.setVisibility(View.VISIBLE);
					wifiBSSIDs = di.getWifi_bssid();
					location = di.getLocation();
					if(location != null){
						vCoordinate.setText(String.format(SolralixSeoulApplication.resources.getString(R.string.location_detail), location.getLatitude(),
								location.getLongitude()));
					}
					around = di.getSignRange()+"";
					vAround.setText(around+"m");
					break;

				default:
					break;
				}

			}
		}

		// With no preset BSSIDs and no location (no extra, or an unmatched sign way), the Wi-Fi
		// option follows whether the radio is on and the location option is switched on.
		if(wifiBSSIDs == null && location == null){
			if (wm.isWifiEnabled()) {
				wifiSwitch.setChecked(true);
				wifiDesc.setVisibility(View.VISIBLE);
				lvWifi.setVisibility(View.VISIBLE);
			} else {
				wifiSwitch.setChecked(false);
				wifiDesc.setVisibility(View.GONE);
				lvWifi.setVisibility(View.GONE);
			}

			lbsSwitch.setChecked(true);
			lbsDesc.setVisibility(View.VISIBLE);
			lbsLayout.setVisibility(View.VISIBLE);
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		// Unregistered in onDestroy; the Wi-Fi list is filled by this receiver, not in onCreate.
		registerReceiver(mWifiBReceiver, filter);
	}

	/**
	 * Joins the SSIDs of selected entries with commas and drops the trailing one: selected "A" and
	 * "C" give "A,C"; no selection gives null.
	 */
	private String getWifiSSID() {
		StringBuilder ss = new StringBuilder();

		for (int i = 0; i < wifis.size(); i++) {
			if (wifis.get(i).selected) {
				ss.append(wifis.get(i).ssid + ",");
			}
		}
		return !Utils.textIsEmpty(ss.toString()) && ss.length() !=0 ? ss.toString().substring(0, ss.length() - 1) : null;
	}

	/**
	 * Same joining as getWifiSSID but over BSSIDs, so its order matches the SSID string.
	 */
	private String getWifiBSSID() {
		StringBuilder ss = new StringBuilder();

		for (int i = 0; i < wifis.size(); i++) {
			if (wifis.get(i).selected) {
				ss.append(wifis.get(i).bssid + ",");
			}
		}
		return !Utils.textIsEmpty(ss.toString()) && ss.length() !=0 ? ss.toString().substring(0, ss.length() - 1) : null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or empty result keeps the previous pick.
		if(resultCode != RESULT_OK || data == null)return;
		switch (requestCode) {
		case COORDINATE_REQUEST_CODE:
			location = (ScheduleLocation) data.getSerializableExtra("schedule_location");
			if(location != null){
				String lat = String.format(SolralixSeoulApplication.resources.getString(R.string.location_detail), location.getLatitude(),
						location.getLongitude());
				vCoordinate.setText(lat);
			}
			break;
		case AROUND_REQUEST_CODE:
			// The radius arrives as text and is stored unchanged.
			around = data.getStringExtra("select_result");
			vAround.setText(around+"m");
			break;

		default:
			break;
		}
	}

	List<WInfo> wifis = new ArrayList<WInfo>();

	/**
	 * Builds the list with the connected network first and selected, then scan results from other
	 * SSIDs, each selected only if its BSSID was preset.
	 */
	private void getWifi() {

		WifiInfo aInfo = wm.getConnectionInfo();
		WInfo info = new WInfo();
		// The connection info reports the SSID wrapped in double quotes, unlike scan results, so
		// the quotes are stripped before comparing.
		info.ssid = aInfo.getSSID().replace("\"", "");
		info.bssid = aInfo.getBSSID();
		info.selected = true;
		// Each CONNECTED broadcast rebuilds the list from scratch, so entries do not pile up if
		// the network connects more than once.
		wifis.clear();
		wifis.add(info);

		List<android.net.wifi.ScanResult> scans = wm.getScanResults();

		for (ScanResult sr : scans) {
			WInfo info1 = new WInfo();
			info1.ssid = sr.SSID;
			info1.bssid = sr.BSSID;
			// Each scan result with the connected SSID is skipped, including other access points
			// of that network, so that name appears once.
			if (sr.SSID.equals(aInfo.getSSID().replace("\"", ""))) {
			} else {
				info1.selected = false;
				if(wifiBSSIDs!=null && wifiBSSIDs.size() > 0 && wifiBSSIDs.contains(info1.bssid)) info1.selected = true;
				wifis.add(info1);
			}
		}

		// The adapter reads wifis directly and shows the rebuilt list only after this
		// notification.
		wifiAdapter.notifyDataSetChanged();

	}

	/**
	 * One list row: network name, access point ID and whether it is picked; the same objects are
	 * read by the adapter and the confirm handler.
	 */
	class WInfo implements Serializable{
		String ssid;
		String bssid;
		boolean selected = false;
	}

	class WifiAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return wifis.size();
		}

		@Override
		public Object getItem(int i) {
			return wifis.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {

			ViewHolder holder;

			if (view == null) {

				// Inflated rows are reused by the ListView, with the ViewHolder tag saving the
				// child lookups.
				view = getLayoutInflater().inflate(R.layout.wifi_list_item, null);

				holder = new ViewHolder();

				holder.name = (TextView) view.findViewById(R.id.name);
				holder.state = (ImageView) view.findViewById(R.id.state);

				view.setTag(holder);

			} else {
				holder = (ViewHolder) view.getTag();
			}

			final WInfo info = wifis.get(i);
			final ViewHolder holder1 = holder;
			holder.name.setText(Utils.textIsEmpty(info.ssid) ? "没被定义" : info.ssid);

			if (info.selected) {
				holder.state.setImageResource(R.mipmap.right_selected);
			} else {
				holder.state.setImageResource(R.mipmap.right_unselect);
			}

			// A tap flips selected on the WInfo itself, which is what getWifiSSID and getWifiBSSID
			// read; the icon is updated in place rather than through notifyDataSetChanged.
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View iview) {
					if (info.selected) {
						holder1.state.setImageResource(R.mipmap.right_unselect);
					} else {
						holder1.state.setImageResource(R.mipmap.right_selected);
					}
					info.selected = !info.selected;
				}
			});

			return view;
		}

		class ViewHolder {
			TextView name;
			ImageView state;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mWifiBReceiver);
	}

	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
		switch (compoundButton.getId()) {
		case R.id.wifi_switch:
			// Turning the Wi-Fi option on switches the radio on if needed; turning it off only
			// hides the list and leaves the radio as it is.
			if(b){
				if(!wm.isWifiEnabled())wm.setWifiEnabled(true);
				wifiDesc.setVisibility(View.VISIBLE);
				lvWifi.setVisibility(View.VISIBLE);
			}else{
				if(wm.isWifiEnabled()){
				}
				wifiDesc.setVisibility(View.GONE);
				lvWifi.setVisibility(View.GONE);
			}			
			break;
		case R.id.lbs_switch:
			if(b){
				lbsDesc.setVisibility(View.VISIBLE);
				lbsLayout.setVisibility(View.VISIBLE);
			}else{
				lbsLayout.setVisibility(View.GONE);
				lbsDesc.setVisibility(View.GONE);
			}
			break;

		default:
			break;
		}
	}

	BroadcastReceiver mWifiBReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {

				NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

				// A DISCONNECTED state leaves the list as it was; only CONNECTED rebuilds it.
				if (info.getState().equals(NetworkInfo.State.DISCONNECTED)) {

				} else if (info.getState().equals(NetworkInfo.State.CONNECTED)) {
					getWifi();

				}
			}
		}
	};
}
