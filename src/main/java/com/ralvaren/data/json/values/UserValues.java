/*
 * Builds request descriptors for user account actions and hands each one to the single
 * DownloadTask made in the constructor, whose listener receives the outcome. Each descriptor is a
 * String[][]: the first row holds the HTTP verb and path, and POST calls add a second row of field
 * names and a third row of values matched to those names by index, e.g. "email" pairs with the
 * email argument.
 */
package com.ralvaren.data.json.values;

import android.content.Context;
import android.util.Log;

import com.ralvaren.data.AsyncTaskListener;
import com.ralvaren.data.DownloadTask;

public class UserValues
{
	DownloadTask dtask;
	
	public UserValues(Context c, AsyncTaskListener atl, String hideDialog)
	{
		dtask = new DownloadTask(c, atl, hideDialog);
	}
	
	public void getProfile()
	{
		// GET calls carry only the verb-and-path row, with no field rows after it.
		String[][] qs = {{"GET", "api/user/get_profile"}};
		dtask.execute(qs);
	}
	
	public void editProfile(String name, String email, String password)
	{
		String[][] qs = {{"POST", "api/user/edit_profile"}, {"full_name", "email", "password"}, {name, email, password}};
		dtask.execute(qs);
	}
	
	public void login(String email, String password)
	{
		String[][] qs = {{"POST", "guest/login"}, {"email", "password"}, {email, password}};
		dtask.execute(qs);
	}
	
	public void logout()
	{
		String[][] qs = {{"GET", "api/user/logout"}};
		dtask.execute(qs);
	}
	
	public void register(String name, String email, String password)
	{
		String[][] qs = {{"POST", "guest/register"}, {"full_name", "email", "password"}, {name, email, password}};
		dtask.execute(qs);
	}
	
	public void deleteUser(String password)
	{
		String[][] qs = {{"POST", "api/user/del_user"}, {"password"}, {password}};
		dtask.execute(qs);
	}
	
	public void resetPassword(String email)
	{
		String[][] qs = {{"POST", "guest/reset_pw"}, {"email"}, {email}};
		dtask.execute(qs);
	}

	public void cancel()
	{
		if(dtask != null)
		{
			Log.e("UserValues", "cancel");
			dtask.cancel(true);
		}
	}
}
