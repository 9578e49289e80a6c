/*
 * Starts a recharge for a PayOrder and then hands it to the Alipay or WeChat payment tool.
 * payOrder passes on only orders whose isVote flag is set. getPayOrderInfo builds the recharge URL
 * from the logged-in user in SolralixSeoulApplication.userInfo, the order's price and its pay
 * type, and fetches it with AQuery. A status of 200 is sent by pay type to AliPayTool or
 * WXPayTool, and any other status becomes a payFailed result. Subclasses implement the four
 * abstract callbacks, which the tools call as the payment moves on.
 */
package com.solralix.pay.base;

import android.os.Bundle;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.solralix.pay.entity.PayAliOrder;
import com.solralix.pay.entity.PayOrder;
import com.solralix.pay.entity.PayResult;
import com.solralix.pay.entity.PayWXOrder;
import com.solralix.pay.tool.AliPay.AliPayTool;
import com.solralix.pay.tool.WXinPay.WXPayTool;
import com.solralix.request.impl.PayOrderRequest;
import com.solralix.seoul.SolralixSeoulApplication;
import com.solralix.seoul.StatisticsBaseActivity;
import com.solralix.utils.HttpUtil;

import java.util.HashMap;

public abstract class BasePayActivity extends StatisticsBaseActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	public void payOrder(final PayOrder payOrder)
	{

		// An order with isVote cleared is dropped silently: no request is made and no callback
		// fires.
		if (payOrder.isVote()) {
			getPayOrderInfo(payOrder);
		}
	}
	
	private void getPayOrderInfo(final PayOrder payOrder)
	{
		String scheduleUrl="https://api.app.example/account/v/recharge.json?";
		HashMap<String, String> paraMap=new HashMap<String, String>();
		paraMap.put("uid", SolralixSeoulApplication.userInfo.getUid());
		paraMap.put("token", SolralixSeoulApplication.userInfo.getToken());
		// The cast truncates the price, so a price of 9.99 is sent as money=9.
		paraMap.put("money", String.valueOf((int)payOrder.getPrice()));
		paraMap.put("style", String.valueOf(payOrder.getPayType()));
		scheduleUrl=HttpUtil.buildURL(paraMap, scheduleUrl);
		AQuery mAquery=new AQuery(this);
		mAquery.ajax(scheduleUrl, PayOrderRequest.class, new AjaxCallback<PayOrderRequest>(){
			@Override
			public void callback(String url, PayOrderRequest object,
					AjaxStatus status) {
				super.callback(url, object, status);
				if(object.getStatus()==200)
				{
					// A pay type other than the two constants reaches default and ends here
					// without any callback.
					switch (payOrder.getPayType()) {
					case PayOrder.TYPE_PAY_ZFB:
						payAli(object.getAliOrder());
						break;
					case PayOrder.TYPE_PAY_WX:
						payWXin(object.getWxOrder());
						break;
					default:
						break;
					}
					
				}else
				{
					// Code 1010 is also the code the Alipay tool uses for a failed payment, so
					// subclasses see pre-pay failures and payment failures with the same code.
					PayResult result=new PayResult();
					result.setMessage("预支付失败:"+object.getMessage());
					result.setResultCode(1010);
					payFailed(result);
				}
			}
			
		}, new PayOrderRequest(payOrder.getPayType()));
	}
	
	private void payAli(PayAliOrder order)
	{
		AliPayTool tool=AliPayTool.obtainAliPay(this, order);
		tool.aliPay();
	}
	
	private void payWXin(PayWXOrder order)
	{
		WXPayTool wxTool = WXPayTool.obtainRechange(this, order);
		wxTool.WXPayorder();
	}
	
	public abstract void paySuccess(PayResult payResult);
	
	public abstract void payFailed(PayResult payResult);
	
	public abstract void payError(PayResult payResult);
	
	public abstract void preparePay();
	

}
