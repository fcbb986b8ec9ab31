/*
 * Holds five strings, hw, fw_ver, path, port and host, each with a plain getter and setter and no
 * checks. port is a String here, so any numeric use needs the caller to parse it.
 */
package com.ralvaren.bean;

import java.io.Serializable;

public class FirmwareBean implements Serializable{

	private static final long serialVersionUID = 1L;
	private String hw;
	private String fw_ver;
	private String path;
	private String port;
	private String host;
	public String getHw() {
		return hw;
	}
	public void setHw(String hw) {
		this.hw = hw;
	}
	public String getFw_ver() {
		return fw_ver;
	}
	public void setFw_ver(String fw_ver) {
		this.fw_ver = fw_ver;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public String getPort() {
		return port;
	}
	public void setPort(String port) {
		this.port = port;
	}
	public String getHost() {
		return host;
	}
	public void setHost(String host) {
		this.host = host;
	}
}
