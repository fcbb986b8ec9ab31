/*
 * Serializable record for one recorded video: device id, file path, size in an int, and time text.
 */
package com.ralvaren.bean;

import java.io.Serializable;

public class PlayBackBean implements Serializable{

	private static final long serialVersionUID = 1L;
	private String did;
	private String path;
	/**
	 * Read and written only through getVideofilesize and setVideofilesize, whose names differ from
	 * the field's. As an int it holds sizes up to Integer.MAX_VALUE.
	 */
	private int size;
	private String videotime;
	public String getDid()
	{
		return did;
	}
	public String getPath()
	{
		return path;
	}
	public String getVideotime()
	{
		return videotime;
	}
	
	public void setDid(String did)
	{
		this.did = did;
	}
	public void setPath(String path)
	{
		this.path = path;
	}
	public void setVideotime(String videotime)
	{
		this.videotime = videotime;
	}
	public int getVideofilesize() {
		return size;
	}
	public void setVideofilesize(int videofilesize)  {
		this.size = videofilesize;
	}
}
