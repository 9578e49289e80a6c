/*
 * VCardException for unsupported content, and parent of the agent and nested exceptions.
 */
package com.solralix.utils.vcard.exception;

public class VCardNotSupportedException extends VCardException {

	public VCardNotSupportedException() {
		super();
	}

	public VCardNotSupportedException(String message) {
		super(message);
	}

}
