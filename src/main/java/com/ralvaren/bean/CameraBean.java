/*
 * Holds one camera's uid, name and password, and can turn the stored password into a prefixed
 * AES/Base64 string on demand.
 */
package com.ralvaren.bean;

import com.ralvaren.utils.AESUtil;

import java.io.Serializable;

public class CameraBean implements Serializable{

	private static final long serialVersionUID = 1L;
	private String cam_uid;
	private String cam_name;
	private String cam_pw;
	public String getCam_uid() {
		return cam_uid;
	}
	public void setCam_uid(String cam_uid) {
		this.cam_uid = cam_uid;
	}
	public String getCam_pw() {
		return cam_pw;
	}
	public String getCam_pw_undecrypte() {
		return cam_pw;
	}
	/**
	 * Once the password starts with "plockw" it is returned unchanged; otherwise it is encrypted
	 * to Base64, prefixed, and written back into cam_pw. Later calls, including getCam_pw, return
	 * that stored form, so it is never encrypted twice. A null password throws
	 * NullPointerException from startsWith.
	 */
	public String getCam_pw_encrypte() {
		String enccampw;
		
		if(cam_pw.startsWith("plockw"))
		{
			enccampw  = cam_pw;
		}else
		{
			enccampw = AESUtil.encryptString2Base64(cam_pw,"AES_KEY_16_BYTES","AES_IV_16_BYTES_");
			enccampw  = "plockw" + enccampw;
				
	        cam_pw = enccampw ;
		}
		
		return cam_pw;
	}
	public void setCam_pw(String cam_pw) {
		this.cam_pw = cam_pw;
	}
	public String getCam_name() {
		return cam_name;
	}
	public void setCam_name(String cam_name) {
		this.cam_name = cam_name;
	}
}
