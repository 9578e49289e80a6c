/*
 * Holds string constants whose values are the digits of their own names, from "1001" up to "1058"
 * with gaps between some codes. The values are Strings, not ints, so callers have to compare them
 * with equals. Being static final compile-time constants, they are copied into the classes that
 * read them. Within this code only X1038 is read elsewhere, by WritePidConfig.
 */
package com.solralix.local;

/**
 * The codes are not contiguous: for example, nothing lies between X1001 and X1008, so a value
 * cannot be built by adding an offset to 1001.
 */
public class SubAppId {

	public static final String X1001 = "1001";
	public static final String X1008 = "1008";
	public static final String X1012 = "1012";
	public static final String X1013 = "1013";
	public static final String X1014 = "1014";
	public static final String X1015 = "1015";
	public static final String X1016 = "1016";
	public static final String X1017 = "1017";
	public static final String X1018 = "1018";
	public static final String X1019 = "1019";
	public static final String X1020 = "1020";
	public static final String X1022 = "1022";
	public static final String X1027 = "1027";
	public static final String X1029 = "1029";
	public static final String X1031 = "1031";
	public static final String X1032 = "1032";
	public static final String X1034 = "1034";
	public static final String X1035 = "1035";
	public static final String X1036 = "1036";
	public static final String X1037 = "1037";
	/**
	 * This is the value that WritePidConfig.WRITE_PID starts with.
	 */
	public static final String X1038 = "1038";//写pid
	public static final String X1039 = "1039";
	public static final String X1040 = "1040";
	public static final String X1041 = "1041";
	public static final String X1042 = "1042";
	public static final String X1043 = "1043";
	public static final String X1044 = "1044";
	public static final String X1045 = "1045";
	public static final String X1046 = "1046";
	public static final String X1047 = "1047";
	public static final String X1048 = "1048";
	public static final String X1049 = "1049";
	public static final String X1050 = "1050";
	public static final String X1051 = "1051";
	public static final String X1052 = "1052";
	public static final String X1053 = "1053";
	public static final String X1054 = "1054";
	public static final String X1055 = "1055";
	public static final String X1056 = "1056";
	public static final String X1057 = "1057";
	public static final String X1058 = "1058";
}
