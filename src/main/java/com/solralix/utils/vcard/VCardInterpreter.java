/*
 * Callbacks for vCard parsing events: start and end of a vCard, start and end of an entry, and a
 * hook receiving a created VCardProperty.
 */
package com.solralix.utils.vcard;

public interface VCardInterpreter {

	public abstract void onVCardStarted();

	public abstract void onVCardEnded();

	public abstract void onEntryStarted();

	public abstract void onEntryEnded();

	public abstract void onPropertyCreated(VCardProperty property);

}
