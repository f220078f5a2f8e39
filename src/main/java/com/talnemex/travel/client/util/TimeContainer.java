/*
 * Static fields shared process-wide; most start at -1, yn at 0.
 */
package com.talnemex.travel.client.util;

public class TimeContainer {

	public static int year = -1;

	public static int month = -1;

	public static int day = -1;

	public static int yn = 0;
	
	public static int check=-1;

	public static int torc=-1;
}
