/*
 * Holds one process-wide camera list in a static field, initially null.
 */
package com.ralvaren.activity.more.camera;

import com.ralvaren.bean.CameraBean;

import java.util.ArrayList;

public class CameraList {
	public static ArrayList<CameraBean> cameraListArray = null;
}
