/*
 * Holds a skin colour as three 0–255 channels, white by default; setColorNet parses the first six
 * hex characters of COLOR_NET, so "FF8000" gives 255, 128, 0.
 */
package com.solralix.local;

public class SkinSp {
	public static String COLOR_NET;
	
	public static int   SKIN_RED=255;
	
	public static int   SKIN_GREEN=255;
	
	public static int   SKIN_BLUE=255;
	
	public static void setColorNet(){
		char[] c = COLOR_NET.toCharArray();
		
		SKIN_RED = Integer.parseInt( String.valueOf(c[0])+String.valueOf(c[1]),16 ); 
		SKIN_GREEN = Integer.parseInt( String.valueOf(c[2])+String.valueOf(c[3]),16 ); 
		SKIN_BLUE = Integer.parseInt( String.valueOf(c[4])+String.valueOf(c[5]),16 ); 

	}
}
