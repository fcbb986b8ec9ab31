package com.ralvaren.utils;

public class MyStringUtils {

	/**
	 * Value that follows key in camera CGI text such as "var support_h264_h265_shift=1;", up to the
	 * next ';', '&' or line end, without quotes or surrounding spaces. "" when key is absent.
	 */
	public static String spitValue(String buf, String key) {
		if (buf == null || key == null) {
			return "";
		}
		int start = buf.indexOf(key);
		if (start < 0) {
			return "";
		}
		start += key.length();
		int end = start;
		while (end < buf.length() && ";&\r\n".indexOf(buf.charAt(end)) < 0) {
			end++;
		}
		return buf.substring(start, end).trim().replace("\"", "").replace("'", "").trim();
	}
}
