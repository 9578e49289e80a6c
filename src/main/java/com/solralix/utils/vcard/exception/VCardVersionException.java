/*
 * VCardException for a version problem, directly under the base type.
 */
package com.solralix.utils.vcard.exception;

public class VCardVersionException extends VCardException {

	public VCardVersionException() {
		super();
	}

	public VCardVersionException(String message) {
		super(message);
	}

}
