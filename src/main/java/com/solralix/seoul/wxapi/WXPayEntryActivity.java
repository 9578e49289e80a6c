/*
 * Receives WeChat payment results and forwards them to the screen that started the payment. A
 * caller first registers the paying BasePayActivity and its order id through setPayCallBack, which
 * stores both in static fields. The WeChat API then delivers the intent to onCreate or
 * onNewIntent, and handleIntent dispatches it to onResp. onResp builds a PayResult, calls the
 * matching callback and closes the activity.
 */
package com.solralix.seoul.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.solralix.pay.base.BasePayActivity;
import com.solralix.pay.entity.PayResult;
import com.solralix.seoul.SolralixSeoulApplication;
import com.solralix.seoul.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wx_pay_result);
		
		// The API object is kept in a field because onNewIntent reuses it when the activity is
		// already running.
		api = WXAPIFactory.createWXAPI(this, "");
        api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent keeps getIntent consistent with the result now being
		// handled.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		// 5: WeChat pay response
		if (resp.getType() == 5) {
			PayResult result = new PayResult();
			// Only cancel, communication error and success produce a callback; any other error
			// code goes straight to finish with no result reported.
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				if (payActivity != null) {
					result.setMessage(SolralixSeoulApplication.resources.getString(R.string.pay_error));
					result.setOrderId(orderId);
					result.setResultCode(1111);
					payActivity.payError(result);
				}
				break;
			case BaseResp.ErrCode.ERR_COMM:
				if (payActivity != null) {
					result.setMessage(SolralixSeoulApplication.resources.getString(R.string.pay_failed));
					result.setOrderId(orderId);
					result.setResultCode(1010);
					payActivity.payFailed(result);
				}
				break;
			case BaseResp.ErrCode.ERR_OK:
				if (payActivity != null) {
					result.setMessage(SolralixSeoulApplication.resources.getString(R.string.pay_success));
					result.setOrderId(orderId);
					result.setResultCode(4545);
					payActivity.paySuccess(result);
				}
				break;
			}
			finish();
		}
	}
	
	/**
	 * Static so that the pair registered before payment starts is still there when this activity,
	 * created separately, handles the response; each call to setPayCallBack overwrites the
	 * previous pair.
	 */
	private static BasePayActivity payActivity;
	private static String orderId;
	
	public static void setPayCallBack(BasePayActivity activity, String orderId) {
		payActivity = activity;
		WXPayEntryActivity.orderId = orderId;
	}
}
