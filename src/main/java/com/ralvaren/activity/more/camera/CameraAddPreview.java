/*
 * Shows a live preview of a camera through the native P2P library and then registers it with the
 * selected hub. In onResume a background thread opens the connection. BridgeService calls this
 * activity's interface methods, and it posts connection statuses to PPPPMsgHandler and video
 * frames to mHandler, so view updates run on the thread that built the activity. An online status
 * lets the user save, sets the camera clock to the phone's time and starts the stream, while
 * failure statuses close the connection. The save button sends addCam through CameraValues, and
 * addlistener opens CameraAddSucc when the reply's errno is 0. onPause and onDestroy both tear the
 * stream down.
 */
package com.ralvaren.activity.more.camera;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvaren.activity.R;
import com.ralvaren.activity.more.camera.utils.BridgeService;
import com.ralvaren.base.BaseActivity;
import com.ralvaren.bean.DateBean;
import com.ralvaren.data.AsyncTaskListener;
import com.ralvaren.data.json.values.CameraValues;
import com.ralvaren.utils.Utils;

import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONObject;

import vstc2.nativecaller.NativeCaller;

public class CameraAddPreview extends BaseActivity implements
		BridgeService.AddCameraInterface, BridgeService.PlayInterface,
		BridgeService.IpcamClientInterface, BridgeService.DateTimeInterface {

	private TextView connect_status = null;
	private ImageView videoViewStandard;
	private Button saveBtn;
	private int iCamBrand = 0;
	/**
	 * Gates the save button: set true by an online status or by any video frame, and set false
	 * again by a failure status.
	 */
	private boolean issave = false;
	private String cameraID = "";
	private String cameraPW = "";
	private String cameraName = "";
	private DateBean dateBean;
	private static final String USERNAME = "admin";
	private static final String STR_DID = "did";
	private static final String STR_MSG_PARAM = "msgparam";
	/**
	 * Read from the "cameraWays" extra; the value 2 makes save ask for a name before adding.
	 */
	private int cameraWays;

	/**
	 * Reads "errno" from the JSON reply: 0 opens CameraAddSucc with the name, UID and password; 7
	 * shows the hub-offline text, 8 the already-added text, and any other value a generic failure.
	 * Malformed JSON is only printed.
	 */
	private AsyncTaskListener addlistener = new AsyncTaskListener() {

		@Override
		public void onTaskComplete(String result) {
			try {
				JSONObject object = new JSONObject(result);

				int errno = object.getInt("errno");
				if (errno == 0) {
					Intent intent = new Intent(CameraAddPreview.this,
							CameraAddSucc.class);

					intent.putExtra("cameraName", cameraName);
					intent.putExtra("cameraUID", cameraID);
					intent.putExtra("cameraPswd", cameraPW);
					startActivity(intent);

				} else {
					if (errno == 7) {
						Utils.showAlertDialog(CameraAddPreview.this,
								res.getString(R.string.message_hub_offline));
					} else if (errno == 8) {
						Utils.showAlertDialog(CameraAddPreview.this,
								res.getString(R.string.camera_already_added_prompt));
					} else {
						Utils.showAlertDialog(CameraAddPreview.this,
								res.getString(R.string.message_operation_failed));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	// Handles the PPPP connection status messages posted by BSMsgNotifyData
	private Handler PPPPMsgHandler = new Handler() {

		public void handleMessage(Message msg) {

			Bundle bd = msg.getData();
			int param = bd.getInt(STR_MSG_PARAM);

			int resID = 0;
			// Only message type 0 is handled; its param is the connection status, which is mapped
			// to a string resource and shown in connect_status.
			switch (msg.what) {
			case 0:

				switch (param) {
				case 0:
					resID = R.string.pppp_status_connecting;
					break;
				case 3:
					resID = R.string.pppp_status_connect_failed;
					break;
				case 4:
					resID = R.string.pppp_status_disconnect;
					break;
				case 1:
					resID = R.string.pppp_status_initialing;
					break;
				case 5:
					resID = R.string.pppp_status_invalid_id;
					break;
				case 2:
					resID = R.string.pppp_status_online;
					break;
				case 7:
					resID = R.string.pppp_status_connect_timeout;
					break;
				case 6:
					resID = R.string.device_not_on_line;
					break;
				case 8:
					resID = R.string.pppp_status_pwd_error;
					break;
				default:
					resID = R.string.pppp_status_unknown;
				}
				connect_status.setText(res.getString(resID));
				Log.e("Camera_TAG", getResources().getString(resID));

				// Status 2 (online string) enables saving, pushes the phone's clock to the camera,
				// then starts the live stream for the DID carried in the message.
				if (param == 2) {

					issave = true;
					try {
						checkDeviceAsPhoneTime();
						NativeCaller.StartPPPPLivestream(
								bd.getString(STR_DID), 10, 1);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Statuses 5, 3, 6, 7 and 8 (invalid ID, connect failed, not online, timeout,
				// password error) end the connection and record status 4 for the DID. Statuses 0,
				// 1 and 4 only update the text.
				if (param == 5
						|| param == 3
						|| param == 6
						|| param == 7
						|| param == 8) {
					Log.e("Camera_TAG", "stop pppp");
					issave = false;
					try {
						NativeCaller.StopPPPP(bd.getString(STR_DID));// stop
																		// pppp
						application.setCameraUIDStatus(bd.getString(STR_DID),
								4);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			}
		}

	};

	/**
	 * Written by callBackVideoData off the UI thread; a later frame can replace these before an
	 * earlier message is handled, so a JPEG frame travels in its message instead.
	 */
	private byte[] videodata = null;
	private int videoDataLen = 0;
	/**
	 * Set only by the JPEG path in mHandler; the callback just logs them.
	 */
	private int nVideoWidth = 0;
	private int nVideoHeight = 0;
	public int nVideoWidths = 0;
	public int nVideoHeights = 0;
	Bitmap mBmp = null;
	/**
	 * What 1 shows the mBmp the callback has already built. What 2 decodes the JPEG bytes in
	 * msg.obj, of length arg1. If decoding fails, the handler returns and the previous image stays
	 * on screen.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				try {
					if (mBmp != null) {
						videoViewStandard.setImageBitmap(mBmp);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				break;
			case 2:
				try {
					mBmp = BitmapFactory.decodeByteArray((byte[]) msg.obj, 0,
							msg.arg1);
					if (mBmp == null) {
						Log.d("hooo", "bmp can't be decode...");
						return;
					}
					nVideoWidth = mBmp.getWidth();
					nVideoHeight = mBmp.getHeight();
					videoViewStandard.setImageBitmap(mBmp);
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera_add_preview);

		publicBack(this);
		commonTitle(res.getString(R.string.camera_preview_title));
		titleStyle("gone");

		iCamBrand = 0;
		dateBean = new DateBean();
		// initData must run first because the later steps and onResume use cameraID and cameraPW.
		// connectInterfaces registers this activity with BridgeService before onResume starts the
		// connection, so the earliest callbacks reach it.
		initData();
		initView();
		initListener();
		connectInterfaces();
	}

	private void initView() {
		connect_status = findViewById(R.id.connect_status);
		videoViewStandard = findViewById(R.id.streamImg);
		saveBtn = findViewById(R.id.saveCamBtn);

	}

	private void initListener() {
		saveBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (issave) {
					if (application != null && application.getHubBean() != null) {
						// With cameraWays 2, a non-cancelable dialog offers the UID as a hint.
						// Empty input falls back to the UID as the name, and Cancel dismisses the
						// dialog without adding.
						if(cameraWays == 2){
							LayoutInflater factory = LayoutInflater
									.from(CameraAddPreview.this);
							View view = factory.inflate(R.layout.dialog_view, null);
							final EditText edit = view.findViewById(R.id.dialog_et);
							edit.setInputType(InputType.TYPE_CLASS_TEXT);
							edit.setHint(cameraID);
							AlertDialog.Builder builder = new AlertDialog.Builder(CameraAddPreview.this);
							builder.setCancelable(false);
							builder.setTitle("Please rename for this camera");
							builder.setView(view);
							builder.setPositiveButton(R.string.save,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											if(edit.getText().toString().length() != 0 ){
												cameraName = edit.getText().toString();
											}else{
												cameraName = cameraID;
											}
											CameraValues camvalues = new CameraValues( CameraAddPreview.this, addlistener);
											camvalues.addCam(application.getHubBean(), cameraID, cameraName, cameraPW);
											
										}
									});

							builder.setNegativeButton(R.string.cancel, null);

							builder.show();
						}else{
								// Other modes add the camera under the name passed in the intent.
								CameraValues camvalues = new CameraValues( CameraAddPreview.this, addlistener);
								camvalues.addCam(application.getHubBean(), cameraID, cameraName, cameraPW);
							}
							
					} else {
						showAlertDialog(CameraAddPreview.this, res
								.getString(R.string.no_hub_is_selected_prompt));
					}

				} else {
					showAlertDialog(
							CameraAddPreview.this,
							res.getString(R.string.no_camera_preview_prompt));
				}

			}
		});
	}
	
	

	private void initData() {
		// Requires the launching intent to carry extras; cameraWays is 0 when the extra is absent.
		Bundle bundle = this.getIntent().getExtras();
		cameraName = bundle.getString("cameraName");
		cameraID = bundle.getString("cameraUID");
		cameraPW = bundle.getString("cameraPswd");
		cameraWays = bundle.getInt("cameraWays");

	}

	protected void onResume() {

		// Runs on every resume, and onPause tears the connection down, so returning to the screen
		// reconnects from scratch.
		this.startPPPStream();
		super.onResume();
	}

	protected void onDestroy() {
		stopCam();
		super.onDestroy();
	}

	protected void onPause() {
		stopCam();
		super.onPause();
	}

	/**
	 * Stops the stream, the connection and playback for the UID and records status 4; it does
	 * nothing when the UID is null or empty. On finish it runs from both onPause and onDestroy.
	 */
	private void stopCam() {
		if (cameraID != null && cameraID.length() > 0) {
			Log.e("Camera_TAG", "StopPPPPLivestream");
			NativeCaller.StopPPPPLivestream(cameraID);

			NativeCaller.StopPPPP(cameraID);
			NativeCaller.StopPlayBack(cameraID);
			application.setCameraUIDStatus(cameraID, 4);
		}
	}

	private void connectInterfaces() {
		BridgeService.setDateTimeInterface(this); // Date Time
		BridgeService.setAddCameraInterface(this);
		BridgeService.setPlayInterface(this);
		BridgeService.setIpcamClientInterface(this);
	}

	/**
	 * start PPPP
	 */
	private void startPPPStream() {
		if (cameraID != null && cameraID.length() > 0) {
			NativeCaller.PPPPGetSystemParams(cameraID, 4);
		}
		NativeCaller.Init();
		// The connection is opened off the UI thread after two 100 ms sleeps, one here in run and
		// one in startCameraPPPP, about 200 ms in all.
		new Thread(new StartPPPPThread()).start();
	}

	class StartPPPPThread implements Runnable {

		@Override
		public void run() {
			try {
				Thread.sleep(100);
				startCameraPPPP();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void startCameraPPPP() {
		try {
			Thread.sleep(100);
		} catch (Exception e) {
		}
		// Logs in with the fixed user name and the password from the intent; status messages then
		// arrive through BSMsgNotifyData.
		BridgeService.StartPPPPExt(cameraID, USERNAME, cameraPW);
	}

	@Override
	public void callBackVideoData(final byte[] videobuf, int h264Data,
			int len, int width, int height) {
		Log.d("info", "Call VideoData..." + "h264Data: " + h264Data + " len: "
				+ len + " videobuf len: " + videobuf.length + "width=="
				+ nVideoWidth + "height==" + nVideoHeight);
		videodata = videobuf;
		videoDataLen = len;
		nVideoWidths = width;
		nVideoHeights = height;
		Message msg = new Message();
		// For h264Data 1 the buffer is YUV420, converted to RGB565 at 2 bytes per pixel, so
		// 640x480 needs 614,400 bytes. The bitmap is built here, and the message only asks the
		// handler to display it.
		if (h264Data == 1) {
			Log.i("info", "h264Data....");
			byte[] rgb = new byte[nVideoWidths * nVideoHeights * 2];
			NativeCaller
					.YUV4202RGB565(videodata, rgb, nVideoWidths, nVideoHeights);
			ByteBuffer buffer = ByteBuffer.wrap(rgb);
			mBmp = Bitmap
					.createBitmap(nVideoWidths, nVideoHeights,
							Bitmap.Config.RGB_565);
			mBmp.copyPixelsFromBuffer(buffer);
			issave = true;
			msg.what = 1;
		} else {
			Log.i("info", "MJPEG....");
			issave = true;
			msg.what = 2;
			msg.obj = videobuf;
			msg.arg1 = len;

		}
		mHandler.sendMessage(msg);

	}

	@Override
	public void callBackH264Data(byte[] h264, int type, int size) {

	}

	@Override
	public void callBackAudioData(byte[] pcm, int size) {

	}

	@Override
	public void BSSnapshotNotify(String did, byte[] imgBuf, int len) {

	}

	@Override
	public void callBackSearchResultData(int cameraType, String strMac,
			String strName, String strDeviceID, String strIpAddr, int port) {

	}

	@Override
	public void callBackMessageNotify(String did, int msgType, int param) {

	}

	@Override
	public void BSMsgNotifyData(String did, int msgType, int Param) {

		// Packs the status param and DID into a Bundle, because PPPPMsgHandler reads both from
		// msg.getData().
		Bundle bd = new Bundle();
		Message msg = PPPPMsgHandler.obtainMessage();
		msg.what = msgType;
		bd.putInt(STR_MSG_PARAM, Param);
		bd.putString(STR_DID, did);
		msg.setData(bd);
		PPPPMsgHandler.sendMessage(msg);
	}

	@Override
	public void CameraStatus(String strDID, int status) {

	}

	@Override
	public void callBackDatetimeParams(String did, int now, int tz,
			int ntp_enable, String ntp_svr) {
		// Stores the camera's reported clock settings in dateBean.
		dateBean.setNow(now);
		dateBean.setTz(tz);
		dateBean.setNtp_enable(ntp_enable);
		dateBean.setNtp_ser(ntp_svr);
	}

	public void callBackCameraParamNotify(String did, int resolution,
			int brightness, int contrast, int mode, int flicker, int flipMode,
			int version) {

	}

	@Override
	public void callBackUserParams(final String did, final String user1,
			final String pwd1, String user2, String pwd2, String user3,
			String pwd3) {

	}

	@Override
	public void callBackSetSystemParamsResult(String did, int paramType,
			int result) {

	}

	/**
	 * Synchronizes the camera's date and time with the phone's.
	 */
	private void checkDeviceAsPhoneTime() {
		TimeZone timeZone = TimeZone.getDefault();
		// The raw offset is in milliseconds and excludes daylight saving; it is negated and
		// converted to seconds, so UTC+2 (7,200,000 ms) becomes -7200.
		int tz = -timeZone.getRawOffset() / 1000;
		// Current epoch time in seconds, truncated to int.
		int time = (int) (((Calendar.getInstance().getTimeInMillis()) / 1000));

		// Sends the phone's time and zone with the NTP flag set to 1 and a fixed time server name.
		NativeCaller.PPPPDatetimeSetting(cameraID, time, tz, 1,"time.windows.com");

	}

}
