/*
 * Collects a name, ID and password for a hub that already exists and attaches it to the signed-in
 * account through a chain of three server calls. create() checks the fields, then getHubUsers
 * feeds getuserlistener, which calls getHub into gethublistener, which calls addHub into
 * addhublistener. On success getAddHubResult saves the hub locally, marks it as the user's current
 * hub and opens the result screen. The fields name, id and password are set in create() and read
 * by the later callbacks, so those callbacks use the values from the last click.
 */
package com.ralvaren.activity.hub;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ralvaren.activity.R;
import com.ralvaren.base.BaseActivity;
import com.ralvaren.bean.HubBean;
import com.ralvaren.data.AsyncTaskListener;
import com.ralvaren.data.json.values.HubValues;
import com.ralvaren.db.dao.HubDao;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddExistingHUBActivity extends BaseActivity{
	
	private String TAG="AddExistingHUBActivity";
	
	private EditText exHubName,exHubID,exHubPassword;
	private Button addExistingHub;
	private String name,id,password;
	
	private HubDao dao = null;
	
	private String hubId = "";
	
	private Bundle bundle = null;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_existing_hub);
		exHubName = findViewById(R.id.ex_hub_name);
		exHubID = findViewById(R.id.ex_hub_id);
		exHubPassword = findViewById(R.id.ex_hub_password);
		addExistingHub =findViewById(R.id.add_existing_hub);
		addExistingHub.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				create();
			}
		});
		
		// Pre-fills the ID and name from the same extra keys that searchLocalHub sends out; an
		// empty or missing value leaves that field as it is.
		bundle = getIntent().getExtras();
		if (bundle != null) {
			hubId = bundle.getString("localHubId");
			name = bundle.getString("hubName");
			if (hubId != null && !hubId.equals("")) {
				exHubID.setText(hubId);
			}
			if (name != null && !name.equals("")) {
				exHubName.setText(name);
			}
		}
		
		// Moves focus to the first empty field among name and ID, and otherwise to the password.
		if (exHubName.getEditableText().length() == 0) {
			exHubName.requestFocus();
		} else if (exHubID.getEditableText().length() == 0) {
			exHubID.requestFocus();
		} else {
			exHubPassword.requestFocus();
		}
	}
	
	private void create() {
		name=exHubName.getEditableText().toString();
		// Spaces are removed only from the ID, so "AB 12 34" is sent as "AB1234", while the name
		// and password are used exactly as typed.
		id=exHubID.getEditableText().toString().replaceAll(" ", "");
		password=exHubPassword.getEditableText().toString();
		
		// The checks run in order: any empty field shows prompt_4, a name longer than 15
		// characters shows prompt_5, and a password outside 4 to 10 characters shows prompt_6. For
		// example, a 3-character password with a valid name shows prompt_6 and sends no request.
		if(name.length()==0||id.length()==0||password.length()==0){
			showAlertDialog(AddExistingHUBActivity.this, res.getString(R.string.add_existing_hub_prompt_4));
		}else if(name.length()>=1&&name.length()<=15){
			if(password.length()>=4&&password.length()<=10){
				new HubValues(this, getuserlistener, "").getHubUsers(id, password);
			}else{
				showAlertDialog(AddExistingHUBActivity.this, res.getString(R.string.add_existing_hub_prompt_6));
			}
		}else{
			showAlertDialog(AddExistingHUBActivity.this, res.getString(R.string.add_existing_hub_prompt_5));
		}
	}
	
	private AsyncTaskListener addhublistener = new AsyncTaskListener() {
		@Override
		public void onTaskComplete(String result) {
			getAddHubResult(result);
		}
	};
	
	/**
	 * First step of the chain: if the server lists six or more users for this hub, prompt_1 is
	 * shown and the chain stops; otherwise it goes on to fetch the account's hub list. A nonzero
	 * errno is passed to the alert dialog as is.
	 */
	private AsyncTaskListener getuserlistener=new AsyncTaskListener() {
		@Override
		public void onTaskComplete(String result) {
			try {
				JSONObject jsonObject=new JSONObject(result);
				int errno=jsonObject.getInt("errno");
				if(errno==0){
					JSONArray dataArray= jsonObject.getJSONArray("data");
					if(dataArray.length()>=6){
						showAlertDialog(AddExistingHUBActivity.this, res.getString(R.string.add_existing_hub_prompt_1));
					}else{
						new HubValues(AddExistingHUBActivity.this, gethublistener, "").getHub();
					}
				}else{
					showAlertDialog(AddExistingHUBActivity.this, errno);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Second step: the add goes ahead only if no listed hub has the same alias or the same hub ID
	 * as the one entered. The comparison uses the space-stripped id.
	 */
	private AsyncTaskListener gethublistener=new AsyncTaskListener() {
		@Override
		public void onTaskComplete(String result) {
			System.out.println(result);
			try {
				JSONObject jsonObject=new JSONObject(result);
				int errno=jsonObject.getInt("errno");
				if(errno==0){
					JSONArray dataArray=jsonObject.getJSONArray("data");
					// Six or more hubs on the account stops the add here.
					if(dataArray.length()>= 6){
						showAlertDialog(AddExistingHUBActivity.this, res.getString(R.string.add_existing_hub_prompt_2));
						return;
					}
					// sign stays true only if no duplicate was found; the loop stops at the first
					// match so that only one prompt_3 dialog is shown.
					boolean sign=true;
					for(int i=0;i<dataArray.length();i++){
						JSONObject dataObject=dataArray.getJSONObject(i);
						if(name.equals(dataObject.getString("hub_alias"))||id.equals(dataObject.getString("hub_id"))){
							showAlertDialog(AddExistingHUBActivity.this, res.getString(R.string.add_existing_hub_prompt_3));
							sign=false;
							break;
						}
					}
					if(sign){
						new HubValues(AddExistingHUBActivity.this, addhublistener, "").addHub(id, name, password);
					}
				}else{
					showAlertDialog(AddExistingHUBActivity.this, errno);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Final step, called only from addhublistener. An empty result does nothing. Any exception,
	 * including a JSON parse error, is only printed, and in that case no screen opens.
	 */
	private void getAddHubResult(String result) {
		Log.i("result:", result);
		try {
			if (!result.equals("")) {
				JSONObject jObject = new JSONObject(result);
				int error = jObject.getInt("errno");
				Log.i("error", error + "");
				Bundle bundle = new Bundle();
				if (error == 0) {
					HubBean bean = new HubBean();
					bean.setHub_alias(name);
					bean.setHub_id(id);
					bean.setPassword(password);
					
					// dao is made on the first success and kept for later ones in this activity.
					if (dao == null) {
						dao = new HubDao(AddExistingHUBActivity.this);
					}
					// The hub row is stored under the user's email, and then that email's
					// current-hub ID is inserted if none exists yet or replaced otherwise, so the
					// newly added hub becomes the current one.
					dao.add(application.getUserBean().getUser_email(), bean);
					if (dao.getHubId(application.getUserBean().getUser_email()).length() == 0) {
						dao.addHubId(application.getUserBean().getUser_email(), bean.getHub_id());
					} else {
						dao.updateHubId(application.getUserBean()
								.getUser_email(), bean.getHub_id());
					}
					application.setHubBean(bean);
					bundle.putSerializable("hub", bean);
					bundle.putBoolean("flag", true);
				} else {
					bundle.putBoolean("flag", false);
					bundle.putInt("errno", error);
				}
				// The result screen is opened in both cases: with flag true and the hub bean, or
				// with flag false and the errno.
				openActivity(SetHUBSuccessOrFailActivity.class, bundle);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void goBack(View v){
		animFinish();
	}

	/**
	 * Sends the typed name and unstripped ID, plus a "from" marker, to the local search screen.
	 */
	public void searchLocalHub(View v) {
		name = exHubName.getEditableText().toString();
		id = exHubID.getEditableText().toString();
		
		Bundle extras = new Bundle();
		extras.putString("from", "addExistingHUB");
		extras.putString("hubName", name);
		extras.putString("localHubId", id);
		
		openActivity(SearchLocalHubActivity.class, extras);
	}

}
