/*
 * A plain holder for a buffer's start code and length, set directly.
 */
package com.ralvaren.activity.more.camera.utils;

public class CustomBufferHead {
	
	public int startcode;
	public int length;
	
} // 8Byte;
