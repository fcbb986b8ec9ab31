/*
 * Lists the account's hubs and opens the settings screen for the one tapped. Each onResume clears
 * the list and fetches it again from the server, so edits and deletes made on the settings screen
 * show up when the user returns. If the account has no hubs, the app goes to the welcome screen
 * and this screen closes.
 */
package com.ralvaren.activity.hub;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralvaren.activity.R;
import com.ralvaren.activity.others.WelcomeToActivity;
import com.ralvaren.adapter.HubSettingsAdapter;
import com.ralvaren.base.BaseActivity;
import com.ralvaren.bean.HubBean;
import com.ralvaren.data.AsyncTaskListener;
import com.ralvaren.data.json.values.HubValues;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetHubsActivity extends BaseActivity{
	private HubSettingsAdapter sadapter;
	private ListView hubLV;
	private List<HubBean> hubL;
	private Bundle bundle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system);
		commonTitle(res.getString(R.string.hub_settings_title));
		titleStyle("gone");
		publicBack(this);
		// bundle is always null here, so one Bundle is created and then reused on every tap; each
		// tap overwrites its "hub" entry.
		if(bundle==null){
			bundle=new Bundle();
		}
		hubL=new ArrayList<HubBean>();
		hubLV=findViewById(R.id.public_list);
		sadapter=new HubSettingsAdapter(this, hubL);
		hubLV.setAdapter(sadapter);
		hubLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				bundle.putSerializable("hub", hubL.get(position));
				openActivity(HubSettingsActivity.class, bundle);
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Nothing is fetched when no user is signed in, and then the list stays as it was.
		if(application.getUserBean()!=null){
			// The list is cleared and the adapter told before the request goes out, so old rows
			// are not shown together with the new ones.
			hubL.clear();
			sadapter.notifyDataSetChanged();
			new HubValues(GetHubsActivity.this, hublistener, "").getHub();
		}
	}
	
	private AsyncTaskListener hublistener=new AsyncTaskListener() {
		@Override
		public void onTaskComplete(String gethub_result) {
			getHubResult(gethub_result);
		}
	};
	
	private void getHubResult(String result){
		Log.i("result:", result);
		try {
			JSONObject jsonObject = new JSONObject(result);
			int error = jsonObject.getInt("errno");
			if(error==0){
				JSONArray dataArray=jsonObject.getJSONArray("data");
				// An empty data array with errno 0 means the account has no hubs.
				if(dataArray.length()==0){
					openActivity(WelcomeToActivity.class, null);
					this.finish();
				}else{
					for (int i = 0; i < dataArray.length(); i++) {
						JSONObject dataObject=dataArray.getJSONObject(i);
						// Only the alias and ID are filled in, so the bean passed to the settings
						// screen has no password.
						HubBean hub=new HubBean();
						hub.setHub_alias(dataObject.getString("hub_alias"));
						hub.setHub_id(dataObject.getString("hub_id"));
						hubL.add(hub);
					}
					sadapter.notifyDataSetChanged();
				}
			}else{
				showAlertDialog(GetHubsActivity.this, error);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
}
