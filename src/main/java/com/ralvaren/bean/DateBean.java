/*
 * Holds the ints now, tz and ntp_enable and the string ntp_ser, each with a plain getter and
 * setter. It is Serializable with a fixed version id, so it fits in a Bundle.
 */
package com.ralvaren.bean;

import java.io.Serializable;

public class DateBean implements Serializable{

	private static final long serialVersionUID = 1L;
	private int now;
	private int tz;
	private int ntp_enable;
	private String ntp_ser;
	public int getNow() {
		return now;
	}
	public void setNow(int now) {
		this.now = now;
	}
	public int getTz() {
		return tz;
	}
	public void setTz(int tz) {
		this.tz = tz;
	}
	public int getNtp_enable() {
		return ntp_enable;
	}
	public void setNtp_enable(int ntp_enable) {
		this.ntp_enable = ntp_enable;
	}
	public String getNtp_ser() {
		return ntp_ser;
	}
	public void setNtp_ser(String ntp_ser) {
		this.ntp_ser = ntp_ser;
	}
}
