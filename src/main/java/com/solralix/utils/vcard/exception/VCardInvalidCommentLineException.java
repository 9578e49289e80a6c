/*
 * Subtype of VCardInvalidLineException for a bad comment line; catching VCardInvalidLineException
 * or VCardException also catches it.
 */
package com.solralix.utils.vcard.exception;

public class VCardInvalidCommentLineException extends VCardInvalidLineException {

	public VCardInvalidCommentLineException() {
		super();
	}

	public VCardInvalidCommentLineException(String message) {
		super(message);
	}

}
