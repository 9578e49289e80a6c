/*
 * Runs an Alipay payment for a PayAliOrder and reports the outcome to the BasePayActivity that
 * started it. obtainAliPay builds the tool with the activity and the order. aliPay checks for a
 * private key and calls preparePay. On a worker thread it then builds the quoted key=value order
 * string, signs it with InitRequest.Ali_RSA_PRIVATE, and starts a second thread that runs the
 * Alipay PayTask. The raw result string comes back through mHandler, which maps its resultStatus
 * onto paySuccess, preparePay, payError or payFailed.
 */
package com.solralix.pay.tool.AliPay;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.solralix.X1038.R;
import com.solralix.pay.base.BasePayActivity;
import com.solralix.pay.entity.PayAliOrder;
import com.solralix.request.InitRequest;
import com.solralix.seoul.SolralixSeoulApplication;
import com.solralix.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class AliPayTool {
	// 商户PID
	public static final String PARTNER = "";
	// 商户收款账号
	public static final String SELLER = "";
	// 商户私钥，pkcs8格式
	public static final String RSA_PRIVATE = "";

	private static final int SDK_PAY_FLAG = 1;
	
	private BasePayActivity basePayActivity;

	private PayAliOrder payOrderInfo;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		// The handler was built with the no-arg constructor, so this runs on the looper of the
		// thread that constructed the tool. Success reports code 4545, cancel reports 1111 through
		// payError, and any other status reports 1010 through payFailed.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				// The unqualified PayResult is this package's Alipay result parser, which is why
				// the entity class of the same name is written fully qualified below.
				PayResult payResult = new PayResult((String) msg.obj);
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				payResult.getResult();

				String resultStatus = payResult.getResultStatus();
				com.solralix.pay.entity.PayResult result=new com.solralix.pay.entity.PayResult();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, String.valueOf(9000))) {
					result.setMessage(SolralixSeoulApplication.resources.getString(R.string.pay_success));
					result.setOrderId(payOrderInfo.getPayOrderId());
					result.setResultCode(4545);
					basePayActivity.paySuccess(result);
				} else {
					// 判断resultStatus 为非9000则代表可能支付失败
					// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, String.valueOf(8000))) {
						basePayActivity.preparePay();
					} else if(TextUtils.equals(resultStatus, String.valueOf(6001))){//"6001"代表用户中途取消
						
						result.setMessage(SolralixSeoulApplication.resources.getString(R.string.pay_cancel));
						result.setOrderId(payOrderInfo.getPayOrderId());
						result.setResultCode(1111);
						basePayActivity.payError(result);
								
					}else {
						// 其他值就可以判断为支付失败，包括系统返回的错误
						
						result.setMessage(SolralixSeoulApplication.resources.getString(R.string.alipay_pay_fail));
						result.setOrderId(payOrderInfo.getPayOrderId());
						result.setResultCode(1010);
						basePayActivity.payFailed(result);
					}
				}
				break;
			}
			default:
				break;
			}
		}
	};


	private AliPayTool() 
	{
		
	}

	public static AliPayTool obtainAliPay(BasePayActivity context, PayAliOrder payOrder)
	{
		AliPayTool tool=new AliPayTool();
		tool.fillAliPay(context, payOrder);
		return tool;
	}
	
	private void fillAliPay(BasePayActivity basePayActivity, PayAliOrder order)
	{
		this.basePayActivity=basePayActivity;
		this.payOrderInfo=order;
	}
	
	public void aliPay()
	{
		// Without a key nothing is signed. payError gets a message but no order id or result code,
		// and preparePay is never called.
		if(Utils.IsEmptyOrNullString(InitRequest.Ali_RSA_PRIVATE))
		{
			com.solralix.pay.entity.PayResult result=new com.solralix.pay.entity.PayResult();
			result.setMessage("无法进行支付");
			basePayActivity.payError(result);
			return;
		}
		basePayActivity.preparePay();
		Runnable orderRunnable=new Runnable() {
			
			@Override
			public void run() {
				// Every value is wrapped in double quotes and the pairs are joined with &. An
				// empty partner or seller id falls back to a placeholder, while the other order
				// fields are used as given, so a null field appears as the text null.
				String orderInfo = getOrderInfo(payOrderInfo);

				// 对订单做RSA签名
				String sign = sign(orderInfo);
				try {
					// 仅需对sign 做URL编码
					if(sign==null)
					{
						// Looper.prepare gives this worker thread a message queue before payFailed
						// runs on it. Looper.loop then blocks the thread while it processes that
						// queue, so the return after it is reached only if the looper quits.
						Looper.prepare();
						com.solralix.pay.entity.PayResult result=new com.solralix.pay.entity.PayResult();
						result.setMessage(SolralixSeoulApplication.resources.getString(R.string.change_pay_style));
						result.setOrderId(payOrderInfo.getPayOrderId());
						result.setResultCode(1010);
						basePayActivity.payFailed(result);
						Looper.loop();
						return;
					}
					// UTF-8 is a charset every Java platform must support, so the catch below is
					// not expected to run.
					sign = URLEncoder.encode(sign, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				// 完整的符合支付宝参数规范的订单信息
				final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
						+ getSignType();
				// PayTask.pay blocks until Alipay returns, so it runs on its own thread, and its
				// result is passed back as a Message tagged SDK_PAY_FLAG.
				Runnable payRunnable = new Runnable() {

					@Override
					public void run() {
						// 构造PayTask 对象
						PayTask alipay = new PayTask(basePayActivity);
						// 调用支付接口，获取支付结果
						String result = alipay.pay(payInfo, true);

						Message msg = new Message();
						msg.what = SDK_PAY_FLAG;
						msg.obj = result;
						mHandler.sendMessage(msg);
					}
				};

				// 必须异步调用
				Thread payThread = new Thread(payRunnable);
				payThread.start();
				
			}
		};
		new Thread(orderRunnable).start();
	}
	
	/**
	 * create the order info. 创建订单信息
	 * 
	 */
	private String getOrderInfo(PayAliOrder payOrderInfo) {
		// 签约合作者身份ID
		String orderInfo = "partner=" + "\"" + (Utils.IsEmptyOrNullString(payOrderInfo.getPartner())?"YOUR_PARTNER_ID":payOrderInfo.getPartner()) + "\"";

		// 签约卖家支付宝账号
		orderInfo += "&seller_id=" + "\""+ (Utils.IsEmptyOrNullString(payOrderInfo.getSellerId())?"seller@shop.example":payOrderInfo.getSellerId()) + "\"";

		// 商户网站唯一订单号
		orderInfo += "&out_trade_no=" + "\"" + payOrderInfo.getPayOrderId()
				+ "\"";

		// 商品名称
		orderInfo += "&subject=" + "\"" + payOrderInfo.getCommodityName()
				+ "\"";

		// 商品详情
		orderInfo += "&body=" + "\"" + payOrderInfo.getCommodityDescr() + "\"";

		// 商品金额
		orderInfo += "&total_fee=" + "\"" + payOrderInfo.getTotalPrice() + "\"";

		// 服务器异步通知页面路径
		orderInfo += "&notify_url=" + "\"" + payOrderInfo.getNotifyUrl()
				+ "\"";

		// 服务接口名称， 固定值
		orderInfo += "&service=\"mobile.securitypay.pay\"";

		// 支付类型， 固定值
		orderInfo += "&payment_type=\"1\"";

		// 参数编码， 固定值
		orderInfo += "&_input_charset=\"utf-8\"";

		// 设置未付款交易的超时时间
		// 默认30分钟，一旦超时，该笔交易就会自动被关闭。
		// 取值范围：1m～15d。
		// m-分钟，h-小时，d-天，1c-当天（无论交易何时创建，都在0点关闭）。
		// 该参数数值不接受小数点，如1.5h，可转换为90m。
		orderInfo += "&it_b_pay=\"30m\"";

		// 支付宝处理完请求后，当前页面跳转到商户指定页面的路径，可空
		orderInfo += "&return_url=\"m.alipay.com\"";

		return orderInfo;
	}

	/**
	 * get the out_trade_no for an order. 获取外部订单号
	 * 
	 */
	private String getOutTradeNo() {
		// Builds 15 characters: 10 digits of month, day and time, then the first 5 characters of a
		// random int's decimal text, which may start with a minus sign. A random value shorter
		// than 5 characters, such as 42, makes substring throw.
		SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss",
				Locale.getDefault());
		Date date = new Date();
		String key = format.format(date);

		Random r = new Random();
		key = key + r.nextInt();
		key = key.substring(0, 15);
		return key;
	}

	/**
	 * sign the order info. 对订单信息进行签名
	 * 
	 * @param content
	 *            待签名订单信息
	 */
	private String sign(String content) {
		// aliPay treats a null result as a failed payment and reports it with code 1010 and the
		// change_pay_style message.
		return SignUtils.sign(content, InitRequest.Ali_RSA_PRIVATE);
	}

	/**
	 * get the sign type we use. 获取签名方式
	 * 
	 */
	private String getSignType() {
		return "sign_type=\"RSA\"";
	}
}
