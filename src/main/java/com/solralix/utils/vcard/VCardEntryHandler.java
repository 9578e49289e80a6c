/*
 * Three callbacks: a start hook, a hook receiving a created VCardEntry, and an end hook.
 */
package com.solralix.utils.vcard;

public interface VCardEntryHandler {

	public abstract void onStart();

	public abstract void onEntryCreated(VCardEntry entry);

	public abstract void onEnd();

}
