/*
 * Serializable record of one device as plain String fields plus an int type and a boolean flag,
 * read and written only through getters and setters. The public constants give each field's name
 * as text, so other code can look fields up by name. The class has no logic beyond storing values.
 */
package com.ralvaren.bean;

import java.io.Serializable;

public class DeviceBean implements Serializable{
	
	/**
	 * Each key's text equals the name of the field it stands for, e.g. DEV_CAM_ID is "dev_cam_id"
	 * for dev_cam_id. A renamed field must get its constant changed too, or lookups by these keys
	 * stop matching.
	 */
	public static final String DEV_ID = "dev_id";
	public static final String DEV_NAME="dev_name";
	public static final String DEV_LOC="dev_loc";
	public static final String DEV_CAT_NAME="dev_cat_name";
	public static final String DEV_DIM="dev_dim";
	public static final String DEV_ALARM="dev_alarm";
	public static final String DEV_CHIME="dev_chime";
	public static final String DEV_PUSH="dev_push";
	public static final String DEV_MAIN="dev_main";
	public static final String DEV_CAM_ID="dev_cam_id";
	public static final String DEV_TYPE="dev_type";

	/**
	 * Java checks this fixed UID when reading a stored object, so stored objects still load after
	 * compatible field changes.
	 */
	private static final long serialVersionUID = 1L;
	private String dev_id;
	private String dev_name;
	private String dev_loc;
	private String dev_cat_name;
	private String dev_dim;
	private String dev_alarm;
	private String dev_chime;
	private String dev_push;
	private String dev_main;
	private String dev_cam_id;
	/**
	 * The only numeric field. DEV_TYPE names it, but it stays 0 until setDev_type is called.
	 */
	private int dev_type;
	/**
	 * Has no key constant, unlike every other instance field. It defaults to false and changes
	 * only through setCellClicked.
	 */
	private boolean cellClicked;

	public String getDev_id() {
		return dev_id;
	}
	public void setDev_id(String dev_id) {
		this.dev_id = dev_id;
	}
	public String getDev_name() {
		return dev_name;
	}
	public void setDev_name(String dev_name) {
		this.dev_name = dev_name;
	}
	public String getDev_loc() {
		return dev_loc;
	}
	public void setDev_loc(String dev_loc) {
		this.dev_loc = dev_loc;
	}
	public String getDev_cat_name() {
		return dev_cat_name;
	}
	public void setDev_cat_name(String dev_cat_name) {
		this.dev_cat_name = dev_cat_name;
	}
	public String getDev_dim() {
		return dev_dim;
	}
	public void setDev_dim(String dev_dim) {
		this.dev_dim = dev_dim;
	}
	public String getDev_alarm() {
		return dev_alarm;
	}
	public void setDev_alarm(String dev_alarm) {
		this.dev_alarm = dev_alarm;
	}
	public String getDev_chime() {
		return dev_chime;
	}
	public void setDev_chime(String dev_chime) {
		this.dev_chime = dev_chime;
	}
	public String getDev_push() {
		return dev_push;
	}
	public void setDev_push(String dev_push) {
		this.dev_push = dev_push;
	}
	public String getDev_main() {
		return dev_main;
	}
	public void setDev_main(String dev_main) {
		this.dev_main = dev_main;
	}
	public String getDev_cam_id() {
		return dev_cam_id;
	}
	public void setDev_cam_id(String dev_cam_id) {
		this.dev_cam_id = dev_cam_id;
	}
	public int getDev_type() {
		return dev_type;
	}
	public void setDev_type(int dev_type) {
		this.dev_type = dev_type;
	}
	public boolean isCellClicked() {
		return cellClicked;
	}
	public void setCellClicked(boolean cellClicked) {
		this.cellClicked = cellClicked;
	}
}
