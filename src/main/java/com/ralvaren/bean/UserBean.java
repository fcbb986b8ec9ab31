/*
 * Holds three strings, user_email, user_name and user_password, with plain getters and setters.
 * ZoneAdapter combines the email with the hub id to name a zone's photo file.
 */
package com.ralvaren.bean;

import java.io.Serializable;

public class UserBean implements Serializable{

	private static final long serialVersionUID = 1L;
	private String user_email;
	private String user_name;
	private String user_password;
	public String getUser_email() {
		return user_email;
	}
	public void setUser_email(String user_email) {
		this.user_email = user_email;
	}
	public String getUser_name() {
		return user_name;
	}
	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}
	public String getUser_password() {
		return user_password;
	}
	public void setUser_password(String user_password) {
		this.user_password = user_password;
	}
}
