/*
 * Holds the table and column names for one SQL table and builds its CREATE TABLE statement from
 * them, so code that reads or writes the table can reuse the same names.
 */
package com.solralix.db.entity;

public class TopDomainEntity {
	public static final String TOP_DOMAIN_TABLE = "top_domain_table";
	public static final String TOP_DOMAIN_ID = "topDomainId";
	public static final String TOP_DOMAIN_ICON = "icon";
	public static final String TOP_DOMAIN_PLANET_TYPE = "planetType";
	public static final String TOP_DOMAIN_NAME = "name";
	public static final String TOP_DOMAIN_USER_ID = "user_id";

	/**
	 * Built once when the class loads; _id is the primary key, while topDomainId is a plain
	 * INTEGER, so duplicate topDomainId values are accepted.
	 */
	public static String CREATE_TOP_DOMAIN_TABLE = "CREATE TABLE "
			+ TOP_DOMAIN_TABLE + " ( _id INTEGER PRIMARY KEY," + TOP_DOMAIN_ID
			+ " INTEGER," + TOP_DOMAIN_ICON + "  INTEGER," + TOP_DOMAIN_PLANET_TYPE + " INTEGER," + TOP_DOMAIN_USER_ID
			+ " varchar(15)," + TOP_DOMAIN_NAME + " varchar(30) )";

}
