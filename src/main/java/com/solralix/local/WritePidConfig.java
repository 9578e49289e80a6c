/*
 * Exposes code X1038 as WRITE_PID, a static field that is not final, so callers can reassign it.
 */
package com.solralix.local;

public class WritePidConfig {
	public static String WRITE_PID = SubAppId.X1038;
}
