/*
 * Lists hubs found on the local network and passes the tapped one on to the create or add hub
 * screen. Each time the activity resumes, a background thread runs a UDP search through
 * UDPSendAndReceive, drops duplicate hubs and posts the list to the adapter through the handler.
 * The "from" extra read in getData decides which screen a tap opens, and the name extra is carried
 * along.
 */
package com.ralvaren.activity.hub;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvaren.activity.R;
import com.ralvaren.adapter.SearchLocalHubAdapter;
import com.ralvaren.base.BaseActivity;
import com.ralvaren.bean.LocalHubBean;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * <p>Title:SearchLocalHubActivity.java</p>
 * 搜索本地hub
 */
public class SearchLocalHubActivity extends BaseActivity {
    private static final String TAG = "SearchLocalHubActivity";
    private static final String BROADCASTIP = "255.255.255.255";
    private static final int BROADCASTPORT = 30303;
    private List<LocalHubBean> localHubL;
    private SearchLocalHubAdapter localHubA;
    /**
     * The message doUdpFind sends to BROADCASTIP on BROADCASTPORT, repeating it until a reply adds
     * no new hub.
     */
    private static final String BROADCASTDATA = "{\"op\":\"5\"}\r\n";
    private UDPSendAndReceive udpObj;

    private ListView localHubV;
    private TextView noData;
    private String name, id;
    private static final Handler handler = new Handler();
    private Bundle bundle = null;
    private String from = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system);
        titleStyleIcon("gone");
        commonTitle(res.getString(R.string.search_local_hub_title));
        publicBack(this);
        udpObj = new UDPSendAndReceive();
        initView();
        setListener();
        getData();
    }

    private void initView() {
        localHubV = findViewById(R.id.public_list);
        noData = findViewById(R.id.no_data);
    }

    private void setListener() {
        // The adapter starts with an empty list, and setEmptyView shows noData until a search
        // posts results.
        localHubL = new ArrayList();
        localHubA = new SearchLocalHubAdapter(SearchLocalHubActivity.this,
                localHubL);
        localHubV.setAdapter(localHubA);
        localHubV.setEmptyView(noData);
        localHubV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {
                Bundle bundle = new Bundle();
                if (localHubL != null) {
                    LocalHubBean myBean = localHubL.get(position);
                    // from is only set when extras exist, so with no extras it stays empty and a
                    // tap opens nothing; any value other than the two below also opens nothing.
                    if (from.equals("createNewHUB")) {
                        bundle.putString("hubName", name);
                        bundle.putString("localHubId", id);
                        // Bundle keeps the last value put for a key, so localHubId carries the
                        // tapped hub's id, not the id extra put on the line before.
                        bundle.putString("localHubId", myBean.getHubId());
                        openActivity(CreateNewHUBActivity.class, bundle);
                    } else if (from.equals("addExistingHUB")) {
                        bundle.putString("hubName", name);
                        bundle.putString("localHubId", id);
                        bundle.putString("localHubId", myBean.getHubId());
                        openActivity(AddExistingHUBActivity.class, bundle);
                    }
                }
            }
        });
    }

    private void getData() {
        bundle = getIntent().getExtras();
        if (bundle != null) {
            from = bundle.getString("from");
            name = bundle.getString("hubName");
            id = bundle.getString("localHubId");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onCreate has already built all three, so the search reruns each time the screen returns
        // to the front.
        if (udpObj != null && localHubA != null && localHubL != null) {
            getLocalHubData();
        }
    }

    private void getLocalHubData() {
        new Thread() {
            public void run() {
                // doUdpFind blocks while it sends and waits for replies, so it runs off the main
                // thread; the field then points at the new list, which onItemClick reads.
                localHubL = udpObj.doUdpFind(BROADCASTDATA, BROADCASTPORT,
                        BROADCASTIP);
                removeDuplicates(localHubL);
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        // The adapter is updated on the handler's thread rather than on the search
                        // thread.
                        localHubA.setLocalHubL(localHubL);
                    }
                });
            };
        }.start();
    }

    /**
     * Keeps the first copy of each hub in order, judging copies by LocalHubBean's equals and
     * hashCode, and rewrites the same list in place; for example, [A, B, A] becomes [A, B].
     */
    public static void removeDuplicates(List<LocalHubBean> localHubL) {
        Set<LocalHubBean> set = new HashSet<LocalHubBean>();
        List<LocalHubBean> newList = new ArrayList<LocalHubBean>();
        for (Iterator<LocalHubBean> iter = localHubL.iterator(); iter.hasNext(); ) {
            LocalHubBean element = iter.next();
            if (set.add(element))
                newList.add(element);
        }
        localHubL.clear();
        localHubL.addAll(newList);
    }

    public static void remove(List<LocalHubBean> list) {
        for (int i = 0; i < list.size() - 1; i++) {
            for (int j = list.size() - 1; j > i; j--) {
                if (list.get(j).equals(list.get(i))) {
                    list.remove(j);
                }
            }
        }
    }
}
