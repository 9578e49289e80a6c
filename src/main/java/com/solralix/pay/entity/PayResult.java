package com.solralix.pay.entity;

/**
 * The outcome of a payment as handed to BasePayActivity: the message to show, the order it is
 * about and a result code (4545 paid, 1010 failed, 1111 cancelled).
 */
public class PayResult {

	private String message;
	private String orderId;
	private int resultCode;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	/**
	 * The code is stored as given. Nothing here limits it to the three codes listed above.
	 */
	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}
}
