/*
 * Sends a WeChat pay request built from a server-issued PayWXOrder. obtainRechange ties the tool
 * to the calling activity and the order, and it creates the WeChat API handle and an empty PayReq.
 * WXPayorder copies the seven signing fields into the request. sendPayReq runs only when all seven
 * are non-null and non-empty; otherwise a toast is shown and the activity gets no callback.
 */
package com.solralix.pay.tool.WXinPay;

import android.widget.Toast;

import com.solralix.X1038.R;
import com.solralix.pay.base.BasePayActivity;
import com.solralix.pay.entity.PayWXOrder;
import com.solralix.seoul.SolralixSeoulApplication;
import com.solralix.seoul.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayTool{
	
	
	public BasePayActivity basePayActivity;

	private IWXAPI iwxapi;
	
	private PayWXOrder wxOrder;

	private PayReq req;
	
	private WXPayTool() {
		
	}

	public static WXPayTool obtainRechange(BasePayActivity payActivity, PayWXOrder payOrder)
	{
		WXPayTool rechangeTool = new WXPayTool();
		rechangeTool.fillRechange(payActivity, payOrder);
		return rechangeTool;
	}
	
	private void fillRechange(BasePayActivity payActivity, PayWXOrder payOrder)
	{
		basePayActivity = payActivity;
		wxOrder = payOrder;
		// createWXAPI gets a null app id here, and the id from the order is registered later in
		// sendPayReq.
		iwxapi=WXAPIFactory.createWXAPI(payActivity, null);
		req = new PayReq();
	}

	public void WXPayorder()
	{
		genPayReq();
	}
	
	private void genPayReq() {
		req.appId = wxOrder.getAppId();
		req.partnerId = wxOrder.getPartnerId();
		req.prepayId = wxOrder.getPrepayId();
		req.packageValue = wxOrder.getPackageValue();
		req.nonceStr = wxOrder.getNonceStr();
		req.timeStamp = wxOrder.getTimeStamp();
		req.sign = wxOrder.getSign();
		if (req.appId != null && req.partnerId != null
				&& req.prepayId != null && req.packageValue != null
				&& req.nonceStr != null && req.timeStamp != null
				&& req.sign != null && !"".equals(req.appId) && !"".equals(req.partnerId)
				&& !"".equals(req.prepayId) && !"".equals(req.packageValue) && !"".equals(req.nonceStr)
				&& !"".equals(req.timeStamp) && !"".equals(req.sign)) {
			sendPayReq();
			return;
		} else {
			Toast.makeText(
					SolralixSeoulApplication.app,
					SolralixSeoulApplication.resources
							.getString(R.string.service_back_wrong),
					Toast.LENGTH_SHORT).show();
		}
	}
	
	
	private void sendPayReq() {
		// The activity and the order id are handed to WXPayEntryActivity before the request is
		// sent. preparePay runs only after sendReq has been called.
		WXPayEntryActivity.setPayCallBack(basePayActivity, wxOrder.getOrderId());
		iwxapi.registerApp(req.appId);
		iwxapi.sendReq(req);
		basePayActivity.preparePay();
	}
	
}
