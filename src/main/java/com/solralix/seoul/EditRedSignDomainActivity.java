/*
 * Shows and edits a domain's red-packet sign-in settings: an on/off switch plus amount, count and
 * deposit fields. If the launching intent carries a DomainInfo, the screen edits that existing
 * domain; only its master gets the confirm button and editable fields. On confirm, updateDomain
 * sends the values to the server, and on status 200 it writes them back into the DomainInfo and
 * broadcasts it. Without a DomainInfo the screen runs in create mode: it reads the settings from
 * intent extras and returns them to the caller through setResult under the same keys. mSignType
 * ("0" off, "1" on) decides which rows are visible and what is sent.
 */
package com.solralix.seoul;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.solralix.entity.DomainInfo;
import com.solralix.request.BaseJsonRequest;
import com.solralix.utils.HttpUtil;
import com.solralix.utils.Utils;

import java.util.HashMap;

import org.json.JSONObject;

public class EditRedSignDomainActivity extends StatisticsBaseActivity implements View.OnClickListener{
	View layoutAmount;
	View layoutNum;
	View layoutDeposit;
	EditText vLateAmount;
	EditText vLateNum;
	EditText vDeposit;
	Switch vRedSwitch;
	/**
	 * True only when the intent has no DomainInfo; it then lets every user edit and confirm.
	 */
	boolean isCreateDomain = false;
	DomainInfo mDomainInfo;
	/**
	 * Text copies of the settings. In edit mode they are String.valueOf of the DomainInfo ints, so
	 * a stored 0 arrives as "0".
	 */
	String mLateAmount;
	String mLateNum;
	String mDeposit;
	String mSignType;
	AQuery mQuery;

	/**
	 * In create mode these keys carry the caller's current settings in and the confirmed settings
	 * back out.
	 */
	public static final String DOMAIN_CREATE_RED_TYPE_KEY = "create_red_type_key";//红包类型
	public static final String DOMAIN_CREATE_RED_AMOUNT_KEY = "create_red_amount_key";//红包总额
	public static final String DOMAIN_CREATE_RED_NUM_KEY = "create_red_num_key";//红包数量
	public static final String DOMAIN_CREATE_RED_DEPOSIT_KEY = "create_red_deposit_key";//红包押金
	/**
	 * Used both to receive the domain and to send it in the update broadcast.
	 */
	public static final String ARG_DOMAIN_ENTITY_KEY = "domain_entity_key";//领地
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_red_sign_domain);

		mQuery = new AQuery(this);
		// Back closes the screen without setting a result, so the caller keeps its old settings.
		mQuery.id(R.id.title_back).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		}).getImageView().setImageResource(R.mipmap.arrow_back);
		mQuery.id(R.id.title_title).text(SolralixSeoulApplication.resources.getString(R.string.red_sign_setting));
		
		layoutAmount = mQuery.id(R.id.red_amount_layout).getView();
		layoutAmount.setOnClickListener(this);
		layoutNum = mQuery.id(R.id.red_num_layout).getView();
		layoutNum.setOnClickListener(this);
		layoutDeposit = mQuery.id(R.id.red_deposit_layout).getView();
		layoutDeposit.setOnClickListener(this);
		vRedSwitch = (Switch)mQuery.id(R.id.red_switch).getView();
		vLateAmount = mQuery.id(R.id.red_amount).getEditText();
		vLateNum = mQuery.id(R.id.red_num).getEditText();
		vDeposit = mQuery.id(R.id.red_deposit).getEditText();

		Intent mIntent = this.getIntent();
		if(mIntent!=null){
			mDomainInfo = (DomainInfo) mIntent.getSerializableExtra(ARG_DOMAIN_ENTITY_KEY);
			if(mDomainInfo!=null){
				// Only the domain master gets the confirm action; everyone else gets a read-only
				// view.
				if(mDomainInfo.getDomainMaster().getUid().equals(SolralixSeoulApplication.userInfo.getUid())){
					mQuery.id(R.id.title_other).text("确认").clicked(this);
				}
				mLateAmount = String.valueOf(mDomainInfo.getRedSignAmount());
				mLateNum = String.valueOf(mDomainInfo.getRedSignNum());
				mDeposit = String.valueOf(mDomainInfo.getRedSignDeposit());
				mSignType = String.valueOf(mDomainInfo.getRedSignType());
			}else{
				isCreateDomain = true;
				mQuery.id(R.id.title_other).text("确认").clicked(this);
				// Any type other than "1", including a missing extra, is normalized to "0" with
				// the rows hidden.
				mSignType = mIntent.getStringExtra(DOMAIN_CREATE_RED_TYPE_KEY);
				if("1".equals(mSignType)){
					vRedSwitch.setChecked(true);
					mLateAmount = mIntent.getStringExtra(DOMAIN_CREATE_RED_AMOUNT_KEY);
					mLateNum = mIntent.getStringExtra(DOMAIN_CREATE_RED_NUM_KEY);
					mDeposit = mIntent.getStringExtra(DOMAIN_CREATE_RED_DEPOSIT_KEY);
					layoutAmount.setVisibility(View.VISIBLE);
					layoutNum.setVisibility(View.VISIBLE);
					layoutDeposit.setVisibility(View.VISIBLE);
				}else {
					mSignType = "0";
					vRedSwitch.setChecked(false);
					layoutAmount.setVisibility(View.GONE);
					layoutNum.setVisibility(View.GONE);
					layoutDeposit.setVisibility(View.GONE);
				}
			}
		}

		//这样做，如果消息有0值，也可以解决
		if(!Utils.textIsEmpty(mLateAmount) && 
				!"0".equals(mLateAmount)){
			// Empty or "0" values are shown only as a hint, leaving the field empty, so the
			// confirm check treats them as not filled in.
			vLateAmount.setText(mLateAmount);
		}else {
			vLateAmount.setHint("0");
		}
		if(!Utils.textIsEmpty(mLateNum) && 
				!"0".equals(mLateNum)){
			vLateNum.setText(mLateNum);
		}else {
			vLateNum.setHint("0");
		}
		if(!Utils.textIsEmpty(mDeposit) 
				&& ! "0".equals(mDeposit)){
			vDeposit.setText(mDeposit);
		}else {
			vDeposit.setHint("0");
		}
		
		// Applies the loaded type in edit mode. A type other than "0" or "1" leaves the switch and
		// rows as the layout defines them.
		if("0".equals(mSignType)){
			vRedSwitch.setChecked(false);
			layoutAmount.setVisibility(View.GONE);
			layoutNum.setVisibility(View.GONE);
			layoutDeposit.setVisibility(View.GONE);
		}else if("1".equals(mSignType)){
			vRedSwitch.setChecked(true);
			layoutAmount.setVisibility(View.VISIBLE);
			layoutNum.setVisibility(View.VISIBLE);
			layoutDeposit.setVisibility(View.VISIBLE);
		}

		// Registered after the initial setChecked calls, so loading the state does not run this
		// handler.
		vRedSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				if(isCreateDomain || mDomainInfo.getDomainMaster().getUid().equals(SolralixSeoulApplication.userInfo.getUid())){
					if(isChecked){
						mSignType = "1";
						layoutAmount.setVisibility(View.VISIBLE);
						layoutNum.setVisibility(View.VISIBLE);
						layoutDeposit.setVisibility(View.VISIBLE);
					}else{
						mSignType = "0";
						layoutAmount.setVisibility(View.GONE);
						layoutNum.setVisibility(View.GONE);
						layoutDeposit.setVisibility(View.GONE);
					}
				}else {
					// For a non-master, the toggle is set straight back, so the sign type never
					// changes.
					vRedSwitch.setChecked(!isChecked);
				}
			}
		});

		// Non-masters cannot edit the fields; the switch is guarded by its listener instead.
		if(!isCreateDomain
				&& !mDomainInfo.getDomainMaster().getUid().equals(SolralixSeoulApplication.userInfo.getUid())){
			//设置只读
			vLateAmount.setEnabled(false);
			vLateNum.setEnabled(false);
			vDeposit.setEnabled(false);
		}
		
	}

	@Override
	public void onClick(View v) {
		// The same ownership test gates every click, so for non-masters even the row taps do
		// nothing.
		if(isCreateDomain
				|| mDomainInfo.getDomainMaster().getUid().equals(SolralixSeoulApplication.userInfo.getUid())){
			switch (v.getId()) {
			case R.id.title_other://创建/更新领地
				// With the switch off, no field is validated. Create mode returns type "0" with
				// empty values; edit mode sends only the type and identity parameters.
				if(!vRedSwitch.isChecked()){//关闭群红包
					if(isCreateDomain){//创建领地时
						Intent intent=new Intent();
						intent.putExtra(DOMAIN_CREATE_RED_TYPE_KEY, "0");
						intent.putExtra(DOMAIN_CREATE_RED_AMOUNT_KEY, "");
						intent.putExtra(DOMAIN_CREATE_RED_NUM_KEY, "");
						intent.putExtra(DOMAIN_CREATE_RED_DEPOSIT_KEY, "");
						setResult(RESULT_OK, intent);
						finish();
					}else{//更新领地
						updateDomain();
					}
					return;
				}

				// The fields are read only on the enabled path; the off path keeps the previously
				// loaded strings.
				mLateAmount = vLateAmount.getText().toString();
				mLateNum = vLateNum.getText().toString();
				mDeposit = vDeposit.getText().toString();
				if(vRedSwitch.isChecked()
						&&(Utils.textIsEmpty(mLateAmount)||Utils.textIsEmpty(mLateNum)||Utils.textIsEmpty(mDeposit))){
					Toast.makeText(SolralixSeoulApplication.app, "请完善红包设置", Toast.LENGTH_SHORT).show();
					return;
				}
				
				// Rejects a field whose text is exactly "0", which is the value the hints suggest.
				if("0".equals(mLateAmount) || "0".equals(mLateNum) || "0".equals(mDeposit)){
					Toast.makeText(SolralixSeoulApplication.app, "设置不能为 0", Toast.LENGTH_SHORT).show();
					return;
				}
				
				if(isCreateDomain){//创建领地时
					// Equal values pass. For example, deposit "50" with amount "100" is rejected,
					// while "100"/"100" is accepted.
					if(Integer.valueOf(mDeposit)<Integer.valueOf(mLateAmount)){
						Toast.makeText(SolralixSeoulApplication.app, "红包金额不能大于押金金额", Toast.LENGTH_SHORT).show();
						return;
					}else {
						Intent intent=new Intent();
						intent.putExtra(DOMAIN_CREATE_RED_TYPE_KEY, mSignType);
						if("1".equals(mSignType)){
							intent.putExtra(DOMAIN_CREATE_RED_AMOUNT_KEY, mLateAmount);
							intent.putExtra(DOMAIN_CREATE_RED_NUM_KEY, mLateNum);
							intent.putExtra(DOMAIN_CREATE_RED_DEPOSIT_KEY, mDeposit);
						}
						setResult(RESULT_OK, intent);
						finish();
					}
				}else{//更新领地
					updateDomain();
				}


				break;
			// Tapping anywhere on a row moves the focus to that row's input.
			case R.id.red_amount_layout:
				vLateAmount.requestFocus();
				break;
			case R.id.red_num_layout:
				vLateNum.requestFocus();
				break;
			case R.id.red_deposit_layout:
				vDeposit.requestFocus();
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Builds the update request for an existing domain. When the type is "1", it checks each field
	 * in turn and stops with a toast at the first empty one. The amount and deposit are multiplied
	 * by 100 before sending, so an amount of "5" goes out as "500", while the count is sent
	 * unchanged. The deposit-versus-amount check runs last, but still before any request is made.
	 */
	private void updateDomain() {
		HashMap<String, String> mParamsMap = new HashMap<String, String>();
		if("1".equals(mSignType)){
			if(Utils.textIsEmpty(mLateAmount)){
				Toast.makeText(SolralixSeoulApplication.app, "请填写迟到金额", Toast.LENGTH_SHORT).show();
				return;
			}
			mParamsMap.put("redPacketAmount", String.valueOf(Integer.valueOf(mLateAmount)*100));
			if(Utils.textIsEmpty(mLateNum)){
				Toast.makeText(SolralixSeoulApplication.app, "请填写红包数量", Toast.LENGTH_SHORT).show();
				return;
			}
			mParamsMap.put("redPacketCount", mLateNum);
			if(Utils.textIsEmpty(mDeposit)){
				Toast.makeText(SolralixSeoulApplication.app, "请填写押金金额", Toast.LENGTH_SHORT).show();
				return;
			}
			mParamsMap.put("foregift", String.valueOf(Integer.valueOf(mDeposit)*100));
			if(Integer.valueOf(mDeposit)<Integer.valueOf(mLateAmount)){
				Toast.makeText(SolralixSeoulApplication.app, "押金必须大于迟到金额", Toast.LENGTH_SHORT).show();
				return;
			}
		}

		// These parameters are sent for both types, so turning the switch off still updates the
		// server.
		mParamsMap.put("signType", mSignType);
		mParamsMap.put("uid", SolralixSeoulApplication.userInfo.getUid());
		mParamsMap.put("token", SolralixSeoulApplication.userInfo.getToken());
		mParamsMap.put("homelandId", String.valueOf(mDomainInfo.getId()));

		String mUrl = "https://api.service.example/m0/homeland/v/update-sign-homeland.json";
		// The parameter map becomes part of the request URL through HttpUtil.buildURL.
		mUrl = HttpUtil.buildURL(mParamsMap, mUrl);

		mQuery.ajax(mUrl, BaseJsonRequest.class, new AjaxCallback<BaseJsonRequest>(){

			@Override
			public void callback(String url, BaseJsonRequest object, AjaxStatus status) {
				super.callback(url, object, status);
				// A null object means the request or its parsing produced nothing, so the
				// AjaxStatus message is shown instead.
				if(object==null){
					Toast.makeText(SolralixSeoulApplication.app, "修改失败:"+status.getMessage(), Toast.LENGTH_SHORT).show();
					return;
				}
				if(object.getStatus()==200){
					Toast.makeText(SolralixSeoulApplication.app, "修改成功", Toast.LENGTH_SHORT).show();

					// Stores the unscaled values. When the switch was off, these are the strings
					// loaded at start, so the amounts keep their old values while the type becomes
					// 0.
					mDomainInfo.setRedSignAmount(Integer.valueOf(mLateAmount));
					mDomainInfo.setRedSignNum(Integer.valueOf(mLateNum));
					mDomainInfo.setRedSignDeposit(Integer.valueOf(mDeposit));
					mDomainInfo.setRedSignType(Integer.valueOf(mSignType));

					// Announces the changed DomainInfo to any receiver registered for this action,
					// then closes the screen.
					Intent mIntent = new Intent("action_update_domain_info");
					mIntent.putExtra(ARG_DOMAIN_ENTITY_KEY, mDomainInfo);
					sendBroadcast(mIntent);
					
					EditRedSignDomainActivity.this.finish();
				}else{
					Toast.makeText(SolralixSeoulApplication.app, "修改失败:"+object.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
			
		}, new BaseJsonRequest() {
			
			// Parsing goes through parseBaseConstructure, and the callback then reads getStatus
			// and getMessage from the resulting object.
			@Override
			public void parse(JSONObject json) {
				parseBaseConstructure(json);
			}
		});
	}
}
