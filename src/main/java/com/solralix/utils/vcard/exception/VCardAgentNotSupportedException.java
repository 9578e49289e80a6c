/*
 * Checked exception for unsupported agent content; since it is a VCardNotSupportedException,
 * handlers for that type catch it too.
 */
package com.solralix.utils.vcard.exception;

public class VCardAgentNotSupportedException extends VCardNotSupportedException {

	public VCardAgentNotSupportedException() {
		super();
	}

	public VCardAgentNotSupportedException(String message) {
		super(message);
	}

}
