/*
 * Callback that receives a background task's result string.
 */
package com.ralvaren.data;

public abstract interface AsyncTaskListener {

	public abstract void onTaskComplete(String result);
}
