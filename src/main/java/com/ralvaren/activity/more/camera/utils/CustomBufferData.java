/*
 * Holds one buffer: its header fields and its payload bytes.
 */
package com.ralvaren.activity.more.camera.utils;

public class CustomBufferData {
	
	 public CustomBufferHead head;

     public byte[] data;
}
