/*
 * Holds the Activity method names that InjectUtils looks up by reflection.
 */
package com.solralix.annotation.inject;

public class InjectKeys {
	public static final String ACTIVITY_SET_CONTENT_VIEW="setContentView";
	public static final String ACTIVITY_FIND_VIEW_BY_ID="findViewById";
}
