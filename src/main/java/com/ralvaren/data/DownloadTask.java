/*
 * Runs one HTTP request off the main thread through JSONParser3 and hands the response string to
 * an AsyncTaskListener. While it runs, a progress dialog is shown unless hideDialog is non-empty.
 * The request's form-encoded parameter string is built from parallel name and value arrays. An
 * empty response also shows a timeout toast before the callback runs.
 */
package com.ralvaren.data;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.ralvaren.activity.R;
import com.ralvaren.data.json.JSONParser3;

public class DownloadTask extends AsyncTask<String[], Void, String> {
	private AsyncTaskListener callback;
	private Context myActivity;
	private JSONParser3 parser = null;
	private ProgressDialog progressDialog ;
	/**
	 * Only the empty string shows the dialog; any other value suppresses it. A null value throws
	 * in onPreExecute, which calls equals on it.
	 */
	private  String  hideDialog = "";
	public DownloadTask(Context context, AsyncTaskListener listener , String hideDialog){
		parser = new JSONParser3(context);
		this.myActivity = context;
		callback = listener;
		this.hideDialog = hideDialog ;
	}

	@Override
	protected String doInBackground(String[]... params) {
		String strtmp = null ;
		String[] namearg; 
		String[] valuearg; 
		if (params.length > 2) {		
			namearg = params[1] ;
			valuearg = params[2] ;
			for (int n = 0; n < namearg.length; n++) {
				if (n == 0) 
					strtmp = namearg[n]+ "=" + Uri.encode(valuearg[n]) ;
				else{	
					strtmp += "&" + namearg[n] + "=" + Uri.encode(valuearg[n]);
				}
				Log.i("DownloadTask","namearg[" + n +"]:"+namearg[n]);
			}		
		}
		Log.i("DownloadTask","params[0][0]:"+params[0][0]+" params[0][0]:"+params[0][1]);
		String result = parser.makeHttpRequest(params[0][0], params[0][1] , strtmp);
		Log.i("res", "res:" + result);
		return result ;
	}
	protected void onPostExecute(String result) {
		// A null result throws here before the callback runs. An empty one shows the timeout toast
		// and still reaches the callback.
		if(result.length() == 0){
			dialogDis();
			Toast.makeText(myActivity,  myActivity.getResources().getString(R.string.connection_timed_out_prompt), Toast.LENGTH_SHORT).show();
		}

		// Calling this a second time after the branch above does nothing, because the first call
		// set the dialog to null.
		dialogDis();
		callback.onTaskComplete(result);
		super.onPostExecute(result);

	}

	@Override
	protected void onCancelled() {
		dialogDis();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if(hideDialog.equals("")){
			try{
	
			progressDialog = new ProgressDialog(this.myActivity);
			progressDialog.show();
			progressDialog.setContentView(R.layout.progress_dialog);
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			}catch(Exception e){
				e.printStackTrace();
			}
			
		}
	}
	/**
	 * Closes and clears the dialog only when one is showing. Any exception from dismiss is
	 * printed, not rethrown.
	 */
	private void dialogDis()
	{
		if(hideDialog.equals("")){	
			if (progressDialog != null && progressDialog.isShowing()) {		
				try {				
					progressDialog.dismiss();							
					progressDialog = null;				
				} catch (Exception e) {				
					e.printStackTrace();			
				}		
			}
		}
	}
}
