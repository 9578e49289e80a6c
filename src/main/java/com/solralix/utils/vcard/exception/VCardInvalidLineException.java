/*
 * Checked VCardException for an invalid line, and parent of VCardInvalidCommentLineException.
 */
package com.solralix.utils.vcard.exception;

public class VCardInvalidLineException extends VCardException {

	public VCardInvalidLineException() {
		super();
	}

	public VCardInvalidLineException(String message) {
		super(message);
	}

}
