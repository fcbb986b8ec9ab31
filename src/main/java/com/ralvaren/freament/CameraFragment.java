package com.ralvaren.freament;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvaren.activity.R;
import com.ralvaren.activity.RefreshData;
import com.ralvaren.activity.more.camera.AddCameraByVoice;
import com.ralvaren.activity.more.camera.AddcamBanner;
import com.ralvaren.activity.more.camera.CameraList;
import com.ralvaren.activity.more.camera.CameraSettingsActivity;
import com.ralvaren.activity.more.camera.LocalRecords;
import com.ralvaren.activity.more.camera.PlayActivity;
import com.ralvaren.activity.more.camera.utils.BridgeService;
import com.ralvaren.activity.others.MainActivity;
import com.ralvaren.base.BaseFragment;
import com.ralvaren.base.Constant;
import com.ralvaren.bean.CameraBean;
import com.ralvaren.data.AsyncTaskListener;
import com.ralvaren.data.json.values.CameraValues;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vstc2.nativecaller.NativeCaller;

/**
 * Camera tab: lists the cameras of the selected hub, connects each one and shows its live status,
 * which is also cached per UID in BaseApp for the camera screens. A tap on an online camera opens
 * the live view; each row also opens the local records and the camera settings.
 */
public class CameraFragment extends BaseFragment implements BridgeService.IpcamClientInterface {
	private static final String STR_MSG_PARAM = "msgparam";
	private static final String STR_DID = "did";
	private static final String USERNAME = "admin";
	private ListView camera_list;
	private TextView no_data;
	//Hub Status
	private TextView hubT;
	private ImageButton hubbtn;
	private List<CameraBean> caL = new ArrayList<CameraBean>();
	/** Last snapshot per upper-cased UID, shown as the row's picture. */
	private Hashtable<String, Bitmap> thumbs = new Hashtable<String, Bitmap>();
	private CameraAdapter cadapter;

	private AsyncTaskListener calistener = new AsyncTaskListener() {
		@Override
		public void onTaskComplete(String result) {
			getCameraResult(result);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_camera, container, false);
		hubT = view.findViewById(R.id.hubtext);
		hubbtn = view.findViewById(R.id.hubbtn);
		no_data = view.findViewById(R.id.no_data);
		camera_list = view.findViewById(R.id.camera_list);
		camera_list.setEmptyView(no_data);
		cadapter = new CameraAdapter();
		camera_list.setAdapter(cadapter);
		camera_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The live view does not connect by itself, so it opens only on an online camera.
				CameraBean cam = caL.get(position);
				if (application.getCameraUIDStatus(cam.getCam_uid()) == 2) {
					Bundle bundle = new Bundle();
					bundle.putString("did", cam.getCam_uid());
					openActivity(PlayActivity.class, bundle);
				} else {
					showShortToast(R.string.camera_offline_prompt);
				}
			}
		});
		view.findViewById(R.id.add_camera).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addCamera();
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Other camera screens take the listener slot and stop sessions, so both are renewed here.
		BridgeService.setIpcamClientInterface(this);
		if (application != null && application.getHubBean() != null) {
			no_data.setText("");
			new RefreshData(context, hubT, hubbtn, application, refreshHandler).checkHubStatus();
			new CameraValues(context, calistener).getCam(application.getHubBean());
		} else {
			caL.clear();
			cadapter.notifyDataSetChanged();
			no_data.setText(R.string.no_hub_is_selected_prompt);
		}
	}

	private void getCameraResult(String result) {
		Log.i("result:", result);
		try {
			JSONObject obj = new JSONObject(result);
			int errno = obj.getInt("errno");
			if (errno == 0) {
				caL.clear();
				CameraList.cameraListArray = new ArrayList<CameraBean>();
				JSONArray data = obj.getJSONArray("data");
				for (int i = 0; i < data.length(); i++) {
					JSONObject c = data.getJSONObject(i);
					CameraBean cb = new CameraBean();
					cb.setCam_uid(c.getString("cam_uid"));
					cb.setCam_name(c.getString("cam_name"));
					cb.setCam_pw(c.getString("cam_pw"));
					caL.add(cb);
					CameraList.cameraListArray.add(cb);
				}
				if (caL.isEmpty()) {
					no_data.setText(R.string.no_camera_prompt);
				}
				cadapter.notifyDataSetChanged();
				connectCameras();
			} else {
				showAlertDialog(context, errno);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Connects every camera that is not online yet; the results come back through
	 * BSMsgNotifyData. The connects run off the main thread after a short wait, as in the
	 * camera settings screen.
	 */
	private void connectCameras() {
		final List<CameraBean> cams = new ArrayList<CameraBean>(caL);
		NativeCaller.Init();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				for (CameraBean cam : cams) {
					// 0 connecting, 1 initialising and 2 online already have a session.
					if (application.getCameraUIDStatus(cam.getCam_uid()) > 2) {
						BridgeService.StartPPPPExt(cam.getCam_uid(), USERNAME, cam.getCam_pw());
					}
				}
			}
		}).start();
	}

	/** Lets the user pick how to add a camera: by UID or QR code, or by sound pairing. */
	private void addCamera() {
		String[] ways = { res.getString(R.string.add_camera_by_uid), res.getString(R.string.add_camera_by_voice) };
		new AlertDialog.Builder(context).setTitle(res.getString(R.string.add_camera_title))
				.setItems(ways, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							openActivity(AddcamBanner.class, null);
						} else {
							openActivity(AddCameraByVoice.class, null);
						}
					}
				})
				.setNegativeButton(res.getString(R.string.cancel), null)
				.show();
	}

	/** Maps a connection status to its text; the codes are those of BSMsgNotifyData type 0. */
	private int statusText(int status) {
		switch (status) {
		case 0:
			return R.string.pppp_status_connecting;
		case 1:
			return R.string.pppp_status_initialing;
		case 2:
			return R.string.pppp_status_online;
		case 3:
			return R.string.pppp_status_connect_failed;
		case 4:
			return R.string.pppp_status_disconnect;
		case 5:
			return R.string.pppp_status_invalid_id;
		case 6:
			return R.string.device_not_on_line;
		case 7:
			return R.string.pppp_status_connect_timeout;
		case 8:
			return R.string.pppp_status_pwd_error;
		default:
			return R.string.pppp_status_unknown;
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == Constant.REFRESH_WHAT && application != null && application.getHubBean() != null) {
				MainActivity.connect(context, application.getHubBean());
			}
		}
	};

	// Caches and shows the P2P connection state reported for each camera
	@SuppressLint("HandlerLeak")
	private Handler PPPPMsgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bd = msg.getData();
			int msgParam = bd.getInt(STR_MSG_PARAM);
			String did = bd.getString(STR_DID);
			if (msg.what == 0) {
				application.setCameraUIDStatus(did, msgParam);
				// A failed attempt is closed, so the next resume connects again.
				if (msgParam == 3 || msgParam == 5 || msgParam == 6 || msgParam == 7 || msgParam == 8) {
					NativeCaller.StopPPPP(did);
				}
				cadapter.notifyDataSetChanged();
			}
		}
	};

	/** Called off the main thread, so the data is posted to PPPPMsgHandler. */
	@Override
	public void BSMsgNotifyData(String did, int type, int param) {
		Bundle bd = new Bundle();
		Message msg = PPPPMsgHandler.obtainMessage();
		msg.what = type;
		bd.putInt(STR_MSG_PARAM, param);
		bd.putString(STR_DID, did);
		msg.setData(bd);
		PPPPMsgHandler.sendMessage(msg);
	}

	@Override
	public void BSSnapshotNotify(String did, byte[] bImage, int len) {
		Bitmap bmp = BitmapFactory.decodeByteArray(bImage, 0, len);
		if (did != null && bmp != null) {
			thumbs.put(did.toUpperCase(), bmp);
			PPPPMsgHandler.post(new Runnable() {
				@Override
				public void run() {
					cadapter.notifyDataSetChanged();
				}
			});
		}
	}

	@Override
	public void callBackUserParams(String did, String user1, String pwd1, String user2, String pwd2, String user3, String pwd3) {

	}

	@Override
	public void CameraStatus(String did, int status) {

	}

	/** One row per camera: picture, name, status, and the records and settings buttons. */
	class CameraAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return caL.size();
		}

		@Override
		public Object getItem(int position) {
			return caL.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_camera, parent, false);
			}
			final CameraBean cam = caL.get(position);
			final int status = application.getCameraUIDStatus(cam.getCam_uid());
			ImageView img = convertView.findViewById(R.id.camera_item_img);
			img.setImageBitmap(thumbs.get(cam.getCam_uid().toUpperCase()));
			((TextView) convertView.findViewById(R.id.camera_item_name)).setText(cam.getCam_name());
			TextView statusTv = convertView.findViewById(R.id.camera_item_status);
			statusTv.setText(statusText(status));
			statusTv.setTextColor(status == 2 ? 0xFF2E7D32 : 0xFF757575);
			Button records = convertView.findViewById(R.id.camera_item_records);
			records.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("camera_name", cam.getCam_name());
					bundle.putString("cameraid", cam.getCam_uid());
					bundle.putString("camera_pwd", cam.getCam_pw());
					bundle.putString("camera_user", USERNAME);
					openActivity(LocalRecords.class, bundle);
				}
			});
			Button settings = convertView.findViewById(R.id.camera_item_settings);
			settings.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("cam", cam);
					bundle.putBoolean("online", application.getCameraUIDStatus(cam.getCam_uid()) == 2);
					openActivity(CameraSettingsActivity.class, bundle);
				}
			});
			return convertView;
		}
	}
}
