/*
 * Callback contract through which a list row reports a delete request by its position.
 */
package com.ralvaren.activity.home.zone;

public abstract interface IClicked {
	public void onItemDelete(int position);
}
