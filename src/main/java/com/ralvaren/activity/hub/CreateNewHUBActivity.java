/*
 * Checks a new hub's name, ID and password against the account's hub list, then passes them on to
 * ReSetHUBActivity. Nothing is sent to the server from this screen. create() calls getHub and
 * gethublistener decides what happens next. The single bundle field carries both the search-screen
 * extras and the hub bean.
 */
package com.ralvaren.activity.hub;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ralvaren.activity.R;
import com.ralvaren.base.BaseActivity;
import com.ralvaren.bean.HubBean;
import com.ralvaren.data.AsyncTaskListener;
import com.ralvaren.data.json.values.HubValues;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateNewHUBActivity extends BaseActivity {
	
	private EditText crHubName,crHubID,crHubPassword;
	private Button createNewHub;
	private String name,id,password;
	private Bundle bundle = null;
	private Bundle intentExtras;
	
	private String hubId = "";
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_new_hub);
		// bundle is always null at this point, so a fresh Bundle is created; searchLocalHub and
		// gethublistener both write into this same instance.
		if(bundle==null){
			bundle=new Bundle();
		}
		crHubName = findViewById(R.id.cr_hub_name);
		crHubID = findViewById(R.id.cr_hub_id);
		crHubPassword = findViewById(R.id.cr_hub_password);
		createNewHub =findViewById(R.id.create_new_hub);
		createNewHub.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				create();
			}
		});
		
		intentExtras = getIntent().getExtras();
		if (intentExtras != null) {
			hubId = intentExtras.getString("localHubId");
			name = intentExtras.getString("hubName");
			if (hubId != null && !hubId.equals("")) {
				crHubID.setText(hubId);
			}
			if (name != null && !name.equals("")) {
				crHubName.setText(name);
			}
		}
		
		if (crHubName.getEditableText().length() == 0) {
			crHubName.requestFocus();
		} else if (crHubID.getEditableText().length() == 0) {
			crHubID.requestFocus();
		} else {
			crHubPassword.requestFocus();
		}
	}

	private void create() {
		name=crHubName.getEditableText().toString();
		// Unlike the add-existing screen, the ID keeps any spaces here.
		id=crHubID.getEditableText().toString();
		password=crHubPassword.getEditableText().toString();
		
		// The rules match the add-existing screen: prompt_4 for an empty field, prompt_5 for a
		// name longer than 15 characters, and prompt_6 for a password outside 4 to 10 characters.
		if(name.length()==0||id.length()==0||password.length()==0){
			showAlertDialog(CreateNewHUBActivity.this, res.getString(R.string.add_existing_hub_prompt_4));
		}else if(name.length()>=1&&name.length()<=15){
			if(password.length()>=4&&password.length()<=10){
				new HubValues(this, gethublistener, "").getHub();
			}else{
				showAlertDialog(CreateNewHUBActivity.this, res.getString(R.string.add_existing_hub_prompt_6));
			}
		}else{
			showAlertDialog(CreateNewHUBActivity.this, res.getString(R.string.add_existing_hub_prompt_5));
		}
	}
	
	/**
	 * Reads "data" without checking errno. It stops at six or more entries and otherwise fetches
	 * the hub list into gethublistener.
	 */
	private AsyncTaskListener getuserlistener=new AsyncTaskListener() {
		@Override
		public void onTaskComplete(String result) {
			System.out.println(result);
			try {
				JSONObject jsonObject=new JSONObject(result);
				JSONArray dataArray= jsonObject.getJSONArray("data");
				if(dataArray.length()>=6){
					showAlertDialog(CreateNewHUBActivity.this, res.getString(R.string.add_existing_hub_prompt_1));
				}else{
					new HubValues(CreateNewHUBActivity.this, gethublistener, "").getHub();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	
	private AsyncTaskListener gethublistener=new AsyncTaskListener() {
		@Override
		public void onTaskComplete(String result) {
			System.out.println(result);
			try {
				JSONObject jsonObject=new JSONObject(result);
				int errno=jsonObject.getInt("errno");
				if(errno==0){
					JSONArray dataArray=jsonObject.getJSONArray("data");
					// Six or more hubs on the account stops the hand-off here.
					if(dataArray.length()>= 6){
						showAlertDialog(CreateNewHUBActivity.this, res.getString(R.string.add_existing_hub_prompt_2));
						return;
					}
					// The hand-off happens only when no existing hub shares the alias or the ID.
					boolean sign=true;
					for(int i=0;i<dataArray.length();i++){
						JSONObject dataObject=dataArray.getJSONObject(i);
						if(name.equals(dataObject.getString("hub_alias"))||id.equals(dataObject.getString("hub_id"))){
							showAlertDialog(CreateNewHUBActivity.this, res.getString(R.string.add_existing_hub_prompt_3));
							sign=false;
							break;
						}
					}
					if(sign){
						HubBean bean = new HubBean();
						bean.setHub_alias(name);
						bean.setHub_id(id);
						bean.setPassword(password);
						// Because bundle is shared, any "from", "hubName" and "localHubId" entries
						// that searchLocalHub put in earlier also travel to ReSetHUBActivity.
						bundle.putSerializable("hub", bean);
						openActivity(ReSetHUBActivity.class, bundle);
						
					}
				}else{
					showAlertDialog(CreateNewHUBActivity.this, errno);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	
	public void goBack(View v){
		animFinish();
	}

	/**
	 * Writes the current field values into the shared bundle before opening the search screen.
	 */
	public void searchLocalHub(View v) {
		name = crHubName.getEditableText().toString();
		id  = crHubID.getEditableText().toString();
		
		bundle.putString("from", "createNewHUB");
		bundle.putString("hubName", name);
		bundle.putString("localHubId", id);
		
		openActivity(SearchLocalHubActivity.class, bundle);
	}
}
