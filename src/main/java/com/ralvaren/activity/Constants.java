/*
 * Holds shared service names and timings; each timing is a product with a factor of 1000, so
 * ELAPSED_TIME is 120000 and both delays are 10000.
 */
package com.ralvaren.activity;

public class Constants {

	public static final String POI_SERVICE = "com.ralvaren.activity.UploadPOIService";
	public static final String POI_SERVICE_ACTION = POI_SERVICE + ".ACTION";
	public static final int ELAPSED_TIME = 1000 * 60 * 2;
	public static final int ELAPSED_TIME_DELAY = 1000 * 10;
	public static final int BROADCAST_ELAPSED_TIME_DELAY = 1000 * 10;
	public static final int RETRIVE_SERVICE_COUNT = 50;
}
