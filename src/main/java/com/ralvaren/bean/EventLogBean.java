/*
 * Holds four strings, log_who, log_event, log_date and log_time, each with a plain getter and
 * setter. Date and time stay strings, so any parsing or sorting is left to whoever reads them.
 */
package com.ralvaren.bean;

import java.io.Serializable;

public class EventLogBean implements Serializable{

	private static final long serialVersionUID = 1L;
	private String log_who;
	private String log_event;
	private String log_date;
	private String log_time;
	public String getLog_who() {
		return log_who;
	}
	public void setLog_who(String log_who) {
		this.log_who = log_who;
	}
	public String getLog_event() {
		return log_event;
	}
	public void setLog_event(String log_event) {
		this.log_event = log_event;
	}
	public String getLog_date() {
		return log_date;
	}
	public void setLog_date(String log_date) {
		this.log_date = log_date;
	}
	public String getLog_time() {
		return log_time;
	}
	public void setLog_time(String log_time) {
		this.log_time = log_time;
	}
}
