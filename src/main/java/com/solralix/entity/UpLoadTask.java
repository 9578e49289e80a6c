/*
 * Mutable holder with a single public string field, uploadMid, and no behaviour.
 */
package com.solralix.entity;

public class UpLoadTask {
	public String uploadMid;
}
