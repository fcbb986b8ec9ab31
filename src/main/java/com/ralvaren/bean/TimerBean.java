/*
 * Serializable record of one timer: its id and name, the target device's id and name, schedule
 * time, action, repeat value and label, and on-flag. Every field is a String with a plain getter
 * and setter and no checks.
 */
package com.ralvaren.bean;

import java.io.Serializable;

public class TimerBean implements Serializable{
	private static final long serialVersionUID = 1L;
	private String timer_id;
	private String timer_name;
	private String dev_id;
	/**
	 * Stored separately from dev_id, so nothing here keeps the name matching the id. Callers must
	 * set both.
	 */
	private String dev_name;	
	private String sch_time;
	private String action;
	private String repeat;
	/**
	 * Kept apart from repeat and not derived from it. Changing one leaves the other as it was.
	 */
	private String repeat_name;
	/**
	 * A string, not a boolean. Its meaning depends entirely on what callers store.
	 */
	private String timer_on;
	public String getTimer_id() {
		return timer_id;
	}
	public void setTimer_id(String timer_id) {
		this.timer_id = timer_id;
	}
	public String getTimer_name() {
		return timer_name;
	}
	public void setTimer_name(String timer_name) {
		this.timer_name = timer_name;
	}
	public String getDev_id() {
		return dev_id;
	}
	public void setDev_id(String dev_id) {
		this.dev_id = dev_id;
	}


	public String getSch_time() {
		return sch_time;
	}
	public void setSch_time(String sch_time) {
		this.sch_time = sch_time;
	}
	public String getAction() {
		return action;
	}
	public void setAction(String action) {
		this.action = action;
	}
	public String getRepeat() {
		return repeat;
	}
	public void setRepeat(String repeat) {
		this.repeat = repeat;
	}
	
	public String getTimer_on() {
		return timer_on;
	}
	public void setTimer_on(String timer_on) {
		this.timer_on = timer_on;
	}

	public String getDev_name()
	{
		return dev_name;
	}
	public void setDev_name(String dev_name)
	{
		this.dev_name=dev_name;
	}
	
	public String getRepeat_name()
	{
		return repeat_name;
	}
	public void setRepeat_name(String repeat_name)
	{
		this.repeat_name=repeat_name;
	}

	}
