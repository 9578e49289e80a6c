/*
 * Checked base type that every other vCard exception here extends, directly or indirectly.
 */
package com.solralix.utils.vcard.exception;

public class VCardException extends Exception {

	public VCardException() {
		super();
	}

	public VCardException(String message) {
		super(message);
	}

}
