/*
 * VCardNotSupportedException subtype for a nested vCard, with an optional message.
 */
package com.solralix.utils.vcard.exception;

public class VCardNestedException extends VCardNotSupportedException {

	public VCardNestedException() {
		super();
	}

	public VCardNestedException(String message) {
		super(message);
	}

}
