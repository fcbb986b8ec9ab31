/*
 * Lists the cameras belonging to the current hub and opens the settings screen for a tapped camera
 * or the add-camera screen. Each onResume with a hub clears both the screen's list and the shared
 * static CameraList.cameraListArray, then asks CameraValues for the hub's cameras. The async
 * result reaches getCameraResult through calistener, which parses it and fills both lists with the
 * same CameraBean objects.
 */
package com.ralvaren.activity.more.camera;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvaren.activity.R;
import com.ralvaren.adapter.CameraSettingsAdapter;
import com.ralvaren.base.BaseActivity;
import com.ralvaren.bean.CameraBean;
import com.ralvaren.data.AsyncTaskListener;
import com.ralvaren.data.json.values.CameraValues;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCamerasActivity extends BaseActivity {
    private List<CameraBean> caL;
    private TextView no_data;
    private ListView caLV;
    private Bundle bundle;
    private CameraSettingsAdapter sadapter;
    private LinearLayout add_timerorcam_layout;
    private RelativeLayout add_timerorcam;
    public CameraList camlis;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system);
        commonTitle(res.getString(R.string.camwifi_setup_title));
        titleStyle("gone");
        publicBack(this);
        camlis = new CameraList();
        // The static list is shared through CameraList, so creating this screen discards whatever
        // another screen left in it.
        CameraList.cameraListArray = new ArrayList<CameraBean>();
        // The field is never set before this point, so a fresh Bundle is always created here.
        if(bundle==null){
            bundle = new Bundle();
        }
        caL = new ArrayList<>();
        caLV=findViewById(R.id.public_list);
        no_data=findViewById(R.id.no_data);
        sadapter = new CameraSettingsAdapter(this, caL);
        caLV.setAdapter(sadapter);

        caLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The same bundle is reused, so each tap overwrites "cam".
                bundle.putSerializable("cam", caL.get(position));
                openActivity(CameraSettingsActivity.class,bundle);
            }
        });
        add_timerorcam_layout=findViewById(R.id.add_timerorcam_layout);
        add_timerorcam_layout.setVisibility(View.VISIBLE);
        add_timerorcam=findViewById(R.id.add_timerorcam);
        add_timerorcam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(AddcamBanner.class,null);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without a hub bean nothing is cleared or requested, and the list keeps its previous
        // contents.
        if(application.getHubBean()!=null){
            // Both lists are emptied before each request so returning to the screen does not
            // duplicate entries.
            caL.clear();
            sadapter.notifyDataSetChanged();
            if(CameraList.cameraListArray == null){
                CameraList.cameraListArray = new ArrayList<CameraBean>();
            }else{
                CameraList.cameraListArray.clear();
            }
            new CameraValues(GetCamerasActivity.this,calistener).getCam(application.getHubBean());
        }
    }

    private AsyncTaskListener calistener=new AsyncTaskListener() {

        @Override
        public void onTaskComplete(String result) {
           getCameraResult(result);
        }
    };
    /**
     * Expects an object with errno and, when errno is 0, a data array of objects with cam_uid,
     * cam_name and cam_pw. A non-zero errno is passed to showAlertDialog, and a malformed response
     * is only logged.
     */
    private void getCameraResult(String result){
        Log.i("result:",result);
        // Set before parsing so the no-data view appears whenever the list ends up empty,
        // including on errors.
        caLV.setEmptyView(no_data);
        try {
            JSONObject obj=new JSONObject(result);
            int errno=obj.getInt("errno");
            if (errno==0){
                JSONArray data=obj.getJSONArray("data");
                if(data.length()==0){
                    caLV.setEmptyView(no_data);
                }
                for (int i=0;i<data.length();i++){
                    JSONObject c=data.getJSONObject(i);
                    CameraBean cb=new CameraBean();
                    cb.setCam_uid(c.getString("cam_uid"));
                    cb.setCam_name(c.getString("cam_name"));
                    cb.setCam_pw(c.getString("cam_pw"));
                    caL.add(cb);
                    CameraList.cameraListArray.add(cb);
                }
                sadapter.notifyDataSetChanged();
            }else{
                showAlertDialog(GetCamerasActivity.this, errno);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
