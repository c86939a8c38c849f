package com.telmetra.android.model;

/**
 * One entry of the POI server's {keyword}/list reply: where a place is and its country (cc1).
 */
public class LatlngList {

	private String id;
	private String latitude;
	private String longitude;
	private String cc1;

	public String getId() {
		return id;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getCc1() {
		return cc1;
	}
}
