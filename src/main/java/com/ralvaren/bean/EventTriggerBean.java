/*
 * Serializable record of one event trigger. All twelve fields are Strings with plain getters and
 * setters, and each has a constant holding its field name as text. The class checks nothing and
 * converts nothing, so any string, or null, can be stored in any field.
 */
package com.ralvaren.bean;

import java.io.Serializable;

public class EventTriggerBean implements Serializable{
	

	/**
	 * Each constant's text is exactly the name of the field it labels, e.g. SCH_EN is "sch_en".
	 * Renaming a field without changing its constant breaks any match by name.
	 */
	public static final String EVENT_ID="event_id";
	public static final String S_ID="s_id";
	public static final String D_ID="d_id";
	public static final String REPEAT="repeat";
	public static final String SCH_START="sch_start";
	public static final String SCH_END="sch_end";
	public static final String SCH_EN="sch_en";
	public static final String ACTION="action";
	public static final String EVENT_EN="event_en";
	public static final String S_EVENT="s_event";
	public static final String EVENT_NAME="event_name";
	public static final String STATUS_TRI="status_tri";
	


	/**
	 * Fixed at 1, so stored objects keep deserializing after compatible changes to the fields.
	 */
	private static final long serialVersionUID = 1L;
	private String event_id;
	private String s_id;
	private String d_id;
	/**
	 * The repeat and schedule values are kept as raw strings. No parsing or range check takes
	 * place here, so callers must validate their format.
	 */
	private String repeat;
	private String sch_start;
	private String sch_end;
	private String sch_en;
	private String status_tri;
	private String action;
	private String event_en;
	private String s_event;
	private String event_name;

	
	public String getEvent_id() {
		return event_id;
	}
	public void setEvent_id(String event_id) {
		this.event_id = event_id;
	}
	public String getS_id() {
		return s_id;
	}
	public String getS_event() {
		return s_event;
	}
	public void setS_event(String s_event) {
		this.s_event = s_event;
	}
	public String getEvent_name() {
		return event_name;
	}
	public void setEvent_name(String event_name) {
		this.event_name = event_name;
	}
	public void setS_id(String s_id) {
		this.s_id = s_id;
	}

	public String getD_id() {
		return d_id;
	}
	public void setD_id(String d_id) {
		this.d_id = d_id;
	}
	public String getRepeat() {
		return repeat;
	}
	public void setRepeat(String repeat) {
		this.repeat = repeat;
	}
	public String getSch_start() {
		return sch_start;
	}
	public void setSch_start(String sch_start) {
		this.sch_start = sch_start;
	}
	public String getSch_end() {
		return sch_end;
	}
	public void setSch_end(String sch_end) {
		this.sch_end = sch_end;
	}
	public String getSch_en() {
		return sch_en;
	}
	public void setSch_en(String sch_en) {
		this.sch_en = sch_en;
	}
	public String getStatus_tri() {
		return status_tri;
	}
	public void setStatus_tri(String status_tri) {
		this.status_tri = status_tri;
	}
	public String getAction() {
		return action;
	}
	public void setAction(String action) {
		this.action = action;
	}
	public String getEvent_en() {
		return event_en;
	}
	public void setEvent_en(String event_en) {
		this.event_en = event_en;
	}

		

}
