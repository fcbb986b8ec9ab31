package com.ralvaren.utils;

import android.os.Build;

import java.io.BufferedReader;
import java.io.FileReader;

public class Tools {

	/**
	 * Total RAM in GB, read from the MemTotal line of /proc/meminfo; 0 when it cannot be read.
	 */
	public static double getPhoneTotalMemory() {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader("/proc/meminfo"));
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.startsWith("MemTotal:")) {
					String kb = line.substring("MemTotal:".length()).replace("kB", "").trim();
					return Long.parseLong(kb) / 1024.0 / 1024.0;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return 0;
	}

	/**
	 * 1 when the phone has at least 2.8 GB of RAM and runs Android 6.0 or later, else 0.
	 */
	public static int getPhoneMemoryForPlayBack() {
		if (getPhoneTotalMemory() >= 2.8 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return 1;
		}
		return 0;
	}
}
