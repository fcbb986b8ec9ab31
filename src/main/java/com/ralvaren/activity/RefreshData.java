/*
 * Keeps the locally stored current hub in step with the hub list the server returns for the
 * logged-in user. checkHubStatus leads to getHubResult, which clears local hub data and opens the
 * welcome screen when the list is empty. When the current hub is in the list, it updates its
 * alias, the label, the application's hub and the handler, then requests its status for the
 * button. When the current hub is not in the list, it is removed locally. refreshCurrentHub takes
 * a lighter path that only updates the alias and the application's hub, touching no views.
 */
package com.ralvaren.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralvaren.activity.others.WelcomeToActivity;
import com.ralvaren.base.BaseApp;
import com.ralvaren.base.Constant;
import com.ralvaren.bean.HubBean;
import com.ralvaren.bean.UserBean;
import com.ralvaren.data.AsyncTaskListener;
import com.ralvaren.data.json.values.HubValues;
import com.ralvaren.db.dao.HubDao;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//获取当前网关的别名等变化
public class RefreshData{
    Context context;
    TextView hubT;
    ImageButton hubB;
    HubDao dao;
    UserBean user;
    HubBean hubBean=null;
    BaseApp application;

    Handler refreshHandler;


    /**
     * The user is read once here, so a later change of logged-in user is not seen by this
     * instance.
     */
    public RefreshData(Context context, TextView hubT, ImageButton hubB, BaseApp application, Handler handler){
        this.context=context;
        this.hubT=hubT;
        this.hubB=hubB;
        this.dao=new HubDao(context);
        this.user=application.getUserBean();
        this.application=application;
        this.refreshHandler=handler;
    }
    /**
     * This constructor leaves the views and handler null, so only refreshCurrentHub may be used with
     * it.
     */
    public RefreshData(Context context,BaseApp application){
        this.context=context;
        this.user=application.getUserBean();
        this.dao=new HubDao(context);
        this.application=application;
    }

    /**
     * The reply goes to getHubResult, which touches the views and handler, so it needs the first
     * constructor.
     */
    public void checkHubStatus(){  //GetHubData 获取 Hub 数据
        HubValues hubValues = new HubValues(context, hubListener, "show");
        hubValues.getHub();
    }
    public void refreshCurrentHub(){  //GetHubData 仅获取 Hub 数据
        // With no logged-in user no request is made, so the application's hub is left as it was.
        if (user != null) {
            HubValues hubValues = new HubValues(context, this.currentHubListener, "show");
            hubValues.getHub();
        }
    }
    public AsyncTaskListener hubListener=new AsyncTaskListener() {
        @Override
        public void onTaskComplete (String result) {
            getHubResult(result);//HubData
        }
    };

    private AsyncTaskListener currentHubListener=new AsyncTaskListener(){ //仅更新当前Hub数据
        @Override
        public void onTaskComplete (String result) {
            getCurrentHubResult(result);
        }
    };

    private AsyncTaskListener hubStatusListener =new AsyncTaskListener() {  //红绿灯
        @Override
        public void onTaskComplete(String result) {
            getReadResult(result);
        }
    };

    /**
     * errno 0 shows the green icon and errno 7 the red one; any other errno leaves the button as
     * it was.
     */
    private void getReadResult(String result) {
        Log.i("getReadResult:", result);
        try {
            JSONObject resultJo = new JSONObject(result);
            //noinspection IfCanBeSwitch
            if (resultJo.getInt("errno") == 0) {
                hubB.setVisibility(View.VISIBLE);
                hubB.setImageResource(R.drawable.green_1);
            }
            else if (resultJo.getInt("errno") == 7) {
                hubB.setVisibility(View.VISIBLE);
                hubB.setImageResource(R.drawable.red_1);
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void getHubResult(String result) {//获取 Hub 数据
        Log.i("result:", result);
        JSONObject resultJo = null;
        try {
            resultJo = new JSONObject(result);
            JSONArray dataJsonArray=null;
            // A nonzero errno leaves the local database, views and application hub untouched.
            int errno = resultJo.getInt("errno");
            if (errno == 0) {
                dataJsonArray = resultJo.getJSONArray("data");
                int length = dataJsonArray.length();
                // An empty server list means the user has no hubs, so all stored hubs and the
                // user's saved hub id are deleted before the welcome screen is opened.
                if(length==0){
                    dao.deleteAll();
                    dao.deleteHubId(user.getUser_email());
                    Intent intent=new Intent(context,WelcomeToActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    context.startActivity(intent);
                }
                else{
                    boolean containsCurrentHub=false;
                    String loginId=user.getUser_email();
                    String hubId="";
                    hubId=dao.getHubId(loginId);//LocalHubId
                    Log.i("ServiceUserEmail",loginId);
                    Log.i("LocalHubId",hubId);
                    for(int i=0;i<length;i++){
                        JSONObject hubObj=dataJsonArray.getJSONObject(i);
                        String serviceHubId=hubObj.getString("hub_id");
                        // Hubs are matched by id only; the loop stops at the first match.
                        if(hubId.equals(serviceHubId)){
                            containsCurrentHub=true;//网关列表中含有当前网关
                            hubBean=dao.select(loginId,hubId);
                            String serviceHubAlias=""+hubObj.getString("hub_alias");
                            // For example, local alias "Home" and server alias "Home 2" update the
                            // row, and the bean is selected again so the label shows the stored
                            // value.
                            if(!serviceHubAlias.equals(hubBean.getHub_alias())){//若别名发生了变更，则更新本地数据库数据
                                dao.updateHub(serviceHubAlias,hubBean.getPassword(),loginId,hubBean.getHub_id());
                                hubBean=dao.select(loginId,hubId);
                                hubT.setText(hubBean.getHub_alias());
                            }
                            hubT.setText(hubBean.getHub_alias());

                            application.setHubBean(hubBean);
                            break;
                        }
                    }
                    // The handler is signalled before the status request; the status reply arrives
                    // later through hubStatusListener.
                    if(containsCurrentHub){
                        refreshHandler.sendEmptyMessage(Constant.REFRESH_WHAT);
                        HubValues hubValues = new HubValues(context, hubStatusListener, "show"); // Hub状态,红色、绿色标志
                        hubValues.getHubStatus(hubBean.getHub_id(), hubBean.getPassword());
                    }
                    else{//仅手机端保留了hubID，后台并无该网关
                        // The saved hub id exists on the phone but not on the server, so that row
                        // and the saved id are removed and the status button is hidden.
                        String hubLocalID=dao.getHubId(application.getUserBean().getUser_email());
                        dao.delete(user.getUser_email(),hubLocalID);
                        dao.deleteHubId(user.getUser_email());
                        application.setHubBean(null);
                        hubB.setVisibility(View.INVISIBLE);
                    }

                }

            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getCurrentHubResult (String result) {//仅更新当前Hub Data
        Log.i("result:", result);
        JSONObject resultJo = null;
        try {
            resultJo = new JSONObject(result);
            int errno = resultJo.getInt("errno");
            if (errno == 0) {
                JSONArray dataJsonArray = resultJo.getJSONArray("data");
                String hubId2 = dao.getHubId(user.getUser_email());
                HubBean hubBean2 = dao.select(user.getUser_email(), hubId2);

                int length = dataJsonArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject hubObj = dataJsonArray.getJSONObject(i);
                    String serviceHubId = hubObj.getString("hub_id");
                    String serviceHubAlias = hubObj.getString("hub_alias");
                    // The alias is updated only for the saved hub and only when it differs; the
                    // return skips the fallback below.
                    if (serviceHubId.equals(hubId2) && !serviceHubAlias.equals(hubBean2.getHub_alias())) {
                        //若alias变化了，则更新本地信息
                        dao.updateHub(serviceHubAlias, hubBean2.getPassword(), user.getUser_email(), hubBean2.getHub_id());
                        this.application.setHubBean(dao.select(user.getUser_email(), hubBean2.getHub_id()));
                        //更新此时的变更hub信息
                        return;
                    }
                }
                // Reached when no alias changed or the saved hub is not in the list; the unchanged
                // local bean is still published.
                if (this.application != null && hubBean2!=null) {
                    this.application.setHubBean(hubBean2);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
