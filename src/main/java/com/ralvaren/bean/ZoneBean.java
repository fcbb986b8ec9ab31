/*
 * Holds one zone: an int id, a name, a photo address string and a first flag. ZoneAdapter uses
 * first to name the photo with id 1 instead of zoneId, and hands the whole bean to
 * HomeEditActivity under "zone".
 */
package com.ralvaren.bean;

import java.io.Serializable;

public class ZoneBean implements Serializable{

	private static final long serialVersionUID = 1L;
	private int zoneId;
	private String zoneName;
	private String zonePhotoAddress;
	private boolean first;
	public int getZoneId() {
		return zoneId;
	}
	public void setZoneId(int zoneId) {
		this.zoneId = zoneId;
	}
	public String getZoneName() {
		return zoneName;
	}
	public void setZoneName(String zoneName) {
		this.zoneName = zoneName;
	}
	public String getZonePhotoAddress() {
		return zonePhotoAddress;
	}
	public void setZonePhotoAddress(String zonePhotoAddress) {
		this.zonePhotoAddress = zonePhotoAddress;
	}
	public boolean isFirst() {
		return first;
	}
	public void setFirst(boolean first) {
		this.first = first;
	}
}
