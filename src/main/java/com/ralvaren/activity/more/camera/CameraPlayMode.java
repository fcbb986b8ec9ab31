/*
 * Shows a live camera stream and lets the user set mirror/flip and switch the video encoding.
 * Native callbacks arrive through the BridgeService interfaces registered in onCreate. They store
 * frame bytes and camera settings in fields and post messages to three handlers, which then update
 * the views on the thread that created the activity. Frames flagged as H.264 go to a
 * VideoFramePool rendered on the GLSurfaceView; other frames are decoded as bitmaps for the
 * ImageView. onResume queries settings and starts the stream, while onPause, onStop and onDestroy
 * exit the pool and stop the stream, so every resume restarts it.
 */
package com.ralvaren.activity.more.camera;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvaren.activity.R;
import com.ralvaren.activity.more.camera.utils.BridgeService;
import com.ralvaren.activity.more.camera.utils.MyRender;
import com.ralvaren.activity.more.camera.utils.VideoFramePool;
import com.ralvaren.base.BaseActivity;
import com.ralvaren.utils.MyStringUtils;

import vstc2.nativecaller.NativeCaller;

public class CameraPlayMode extends BaseActivity implements BridgeService.PlayInterface,BridgeService.CallBackMessageInterface, BridgeService.IpcamClientInterface {
	
	/**
	 * Bundle keys that BSMsgNotifyData writes and msgHandler reads back.
	 */
	private static final String STR_MSG_PARAM = "msgparam";
	private static final String STR_DID = "did";
	private String cameraPwd;
	private String strDID;
	private GLSurfaceView myGlSurfaceView;
	private VideoFramePool framePool;
	private MyRender myRender;
	private LinearLayout linearLayout;
	private RelativeLayout camera_decode_layout;
	private TextView decode_textView;
	private String strFilePath;
	private ProgressDialog progressDialog;
	private int strFilesize;
	private Bitmap mBmp;
	private ImageView playImage;
	private Switch horizontal_switch;
	private Switch  vertical_switch;
	/**
	 * Local copy of the camera's mirror state; each switch listener combines its new value with
	 * the other axis flag to build the 0-3 mode it sends.
	 */
	private boolean m_bLeftRightMirror = false;
	private boolean m_bUpDownMirror = false;
	/**
	 * Written by callBackVideoData and read later by mHandler; the field is not copied, so the
	 * handler reads whatever array the latest callback stored.
	 */
	private byte[] videodata = null;// 视频数据
	private int videoDataLen = 0;// 视频数据长度
	private int nVideoWidth = 0;
	private int nVideoHeight = 0;
	/**
	 * Set when a frame of that kind arrives; nothing in this class clears them again.
	 */
	public boolean isH264 = false;
	public boolean isJpeg = false;
	private int nResolution=0;
	private int nBrightness=0;
	private int nContrast=0;
	private boolean bInitCameraParam = false;
	private boolean bDisplayFinished = true;
	/**
	 * Boxed flags stay null until CallBackGetStatus assigns them; mHandler and the decode dialog
	 * unbox them, so those paths rely on a status reply having arrived first.
	 */
	private Boolean isSupportH265;
	private Boolean h265decode;
	@SuppressLint("HandlerLeak")
	private Handler deviceParamsHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// 根据设备返回的值设置镜像/翻转开关
			switch (msg.what) {
			case 0://Normal
			{
				m_bLeftRightMirror=false;
				m_bUpDownMirror=false;
				horizontal_switch.setChecked(m_bLeftRightMirror);//设置水平开关
				vertical_switch.setChecked(m_bUpDownMirror);//设置垂直开关
			}
			break;
			case 1://Flip
			{
				m_bLeftRightMirror=false;
				m_bUpDownMirror=true;
				horizontal_switch.setChecked(m_bLeftRightMirror);//设置水平开关
				vertical_switch.setChecked(m_bUpDownMirror);
			}
			break;
			case 2://Mirror
			{
				m_bLeftRightMirror=true;
				m_bUpDownMirror=false;
				horizontal_switch.setChecked(m_bLeftRightMirror);//设置水平开关
				vertical_switch.setChecked(m_bUpDownMirror);
			}
			break;
			case 3://Mirror+Flip
			{
				m_bLeftRightMirror=true;
				m_bUpDownMirror=true;
				horizontal_switch.setChecked(m_bLeftRightMirror);//设置水平开关
				vertical_switch.setChecked(m_bUpDownMirror);
			}
			break;
			}
		}
	};
	
	// handler Message
	private Handler msgHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			Bundle b = msg.getData();
			int msgParam = b.getInt(STR_MSG_PARAM);
			int msgType = msg.what;
			String did = b.getString(STR_DID);
			Log.e("Camera_TAG","haveVideoDatas:=== did："+did+"=== msgType："+msgType+"=== msgParam："+msgParam);
			switch (msgType) {
				case 0:     // 联网状态
					if (msgParam == 2) {
						// 在线
					} else {
						// 断线
						Log.d("tag","断线了");
						Toast.makeText(getApplicationContext(),R.string.pppp_status_disconnect,Toast.LENGTH_SHORT).show();
						finish();
					}
					application.setCameraUIDStatus(did, msgParam);
					break;
				default:
					break;
			}
		};
	};
	
	/**
	 * Codes 1 and 2 come from callBackVideoData and also choose which of the GL view and the
	 * ImageView is visible; 24577, 21051 and 21052 come from CallBackGetStatus.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			
			if (msg.what == 1) {
				myGlSurfaceView.setVisibility(View.VISIBLE);				
				playImage.setVisibility(View.GONE);
			}
			if (msg.what == 2) {				
				myGlSurfaceView.setVisibility(View.GONE);
				playImage.setVisibility(View.VISIBLE);
			}
			int nScreenWidth = getWindowManager().getDefaultDisplay().getWidth();
			int nScreenHeight = getWindowManager().getDefaultDisplay().getHeight();
			switch (msg.what) {
			
			case 1:
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					ViewGroup.LayoutParams linearParams = linearLayout.getLayoutParams();// 取控件当前的布局参数
					linearParams.width = nScreenWidth;// 宽度设为屏幕宽度
					// Integer math: a 1080-pixel-wide screen with 1280x720 video gives
					// 1080*720/1280 = 607. nVideoWidth is nonzero here because callBackVideoData
					// returns early on width 0.
					linearParams.height = nScreenWidth * nVideoHeight / nVideoWidth;// 高度按视频宽高比计算
					linearLayout.setLayoutParams(linearParams);
				} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					FrameLayout.LayoutParams frameLayout = new FrameLayout.LayoutParams(nScreenWidth, nScreenHeight);
					frameLayout.gravity = Gravity.CENTER;
					myGlSurfaceView.setLayoutParams(frameLayout);
				}
				// The pool takes the shared buffer with its size and dimensions and drives
				// myRender.
				framePool.pushBytes(videodata, videoDataLen, nVideoWidth, nVideoHeight);
				break;
			case 2:
				mBmp = BitmapFactory.decodeByteArray(videodata, 0, videoDataLen);
				// decodeByteArray yields null for undecodable bytes; the frame is skipped, and
				// returning early drops nothing else because only code 2 reaches this branch.
				if(mBmp == null) {
					bDisplayFinished = true;
					return;
				}				
				nVideoWidth = mBmp.getWidth();
				nVideoHeight = mBmp.getHeight();
				
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {					
					// Portrait forces a 4:3 box whatever the bitmap size: width 1080 gives
					// 1080*3/4 = 810.
					Bitmap bmp = Bitmap.createScaledBitmap(mBmp, nScreenWidth, nScreenWidth*3/4, true);
					playImage.setImageBitmap(bmp);
				} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					Bitmap bmp = Bitmap.createScaledBitmap(mBmp, nScreenWidth, nScreenHeight, true);
					playImage.setImageBitmap(bmp);
				}
				break;

			}
			if (msg.what == 1 || msg.what == 2) {
				bDisplayFinished = true;
			}

			// 公共设置
			if (msg.what==24577){
				if (isSupportH265){
					camera_decode_layout.setVisibility(View.VISIBLE);
				}else {
					camera_decode_layout.setVisibility(View.GONE);
				}
			}

			if (msg.what==21051) {
				if (h265decode){
					decode_textView.setText("H.265");
				}else {
					decode_textView.setText("H.264");
				}
			}

			if (msg.what==21052) {
				// Built once and reused for later reboot notices.
				if(progressDialog == null){
				progressDialog = new ProgressDialog(CameraPlayMode.this);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage(res.getString(R.string.wait_camera_reboot));
				}
				progressDialog.show();
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera_play_mode);
		publicBack(this);
		commonTitle("Image Settings");
		
		initView();		
		setListener();		
		// The renderer must exist before initData builds the frame pool, which takes myRender.
		myRender = new MyRender(myGlSurfaceView);
		myGlSurfaceView.setRenderer(myRender);
		
		BridgeService.setIpcamClientInterface(this);
		BridgeService.setPlayInterface(this);
		BridgeService.setCallBackMessage(this);
		
		strDID = getIntent().getStringExtra("cameraid");
		cameraPwd = getIntent().getStringExtra("camerapwd");
	}

	@Override
	protected void onDestroy() {
		// framePool exists here because onResume runs initData before the activity can pause.
		framePool.exit();
		NativeCaller.StopPPPPLivestream(strDID);
		super.onDestroy();
	}
	
	@Override
	protected void onStop() {
		framePool.exit();
		NativeCaller.StopPPPPLivestream(strDID);
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		initData();
	}

	@Override
	public void onPause() {
		framePool.exit();
		NativeCaller.StopPPPPLivestream(strDID);
		super.onPause();
	}


	private void initView() {
		// 主页面
		linearLayout = findViewById(R.id.playview_linearlayout);
		myGlSurfaceView = findViewById(R.id.mysurfaceview);
		horizontal_switch = findViewById(R.id.horizontal_switch);
		vertical_switch = findViewById(R.id.vertical_switch);
		playImage = findViewById(R.id.playback_img);
		// 公共
		camera_decode_layout = findViewById(R.id.camera_decode);
		camera_decode_layout.setVisibility(View.GONE);
		camera_decode_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showChangeCameraDecodeAlert();
			}
		});
		decode_textView = findViewById(R.id.camera_decode_mode);

	}

	private void setListener() {
		horizontal_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				// Mode uses the same 0-3 scheme as deviceParamsHandler; for example, turning
				// mirror on while m_bUpDownMirror is true sends 3, and turning it off while false
				// sends 0.
				int paramValue;
				if (b) {
					if (m_bUpDownMirror) {
						paramValue = 3;
					} else {
						paramValue = 2;
					}
				} else {
					if (m_bUpDownMirror) {
						paramValue = 1;
					} else {
						paramValue = 0;
					}
				}
				NativeCaller.PPPPCameraControl(strDID, 5, paramValue);
				m_bLeftRightMirror = b;
			}
		});
		vertical_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				// Mirror image of the horizontal listener: turning flip on with m_bLeftRightMirror
				// true sends 3, and turning it off sends 2.
				int paramValue;
				if (b) {
					if (m_bLeftRightMirror) {
						paramValue = 3;
					} else {
						paramValue = 1;
					}
				} else {
					if (m_bLeftRightMirror) {
						paramValue = 2;
					} else {
						paramValue = 0;
					}
				}
				NativeCaller.PPPPCameraControl(strDID, 5, paramValue);
				m_bUpDownMirror = b;
			}
		});
	}
	/**
	 * First resume builds and starts the pool at 15 fps; later resumes only clear mExitFlag so the
	 * pool left by exit() in onPause runs again.
	 */
	private void initData() {
		
		getCameraParams();
		if(framePool != null){
			framePool.mExitFlag = false;
		}else{
			framePool = new VideoFramePool(myGlSurfaceView, myRender);
			framePool.setFrameRate(15);
			framePool.start();
		}
		NativeCaller.StartPPPPLivestream(strDID, 10, 1);		
	}

	private void getCameraParams() {		
		// Settings are requested before the stream starts; replies come back later through
		// callBackCameraParamNotify and CallBackGetStatus.
		NativeCaller.PPPPGetSystemParams(strDID, 2);
		getCameraDecode();
		getCameraStatus();
	}

	//更改编码
	private void showChangeCameraDecodeAlert() {
		new AlertDialog.Builder(this)
				.setTitle(res.getString(R.string.message))
				.setMessage(res.getString(R.string.camera_change_decode_message))
				.setCancelable(false)
				.setPositiveButton(res.getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Passes the reported format; changeCameraDecode maps true to
								// videoFormat=0 and false to videoFormat=1, so it asks for the
								// other format from the one reported as videoFormat=1.
								changeCameraDecode(h265decode);
							}
						})
				.setNegativeButton(res.getString(R.string.cancel), new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {}})
				.create().show();
	}
    //获取摄像头基本信息
	public void callBackCameraParamNotify(String did,int resolution, int brightness,int contrast, int mode, int flicker,int flipMode, int version) 
	{
		Log.e("设备返回的参数",resolution+","+brightness+","+contrast+","+mode+","+flicker+","+flipMode+","+version);
		//存储显示相同的参数
		nBrightness = brightness;
		nContrast = contrast;		
		nResolution = resolution;   
		bInitCameraParam = true;
		// The flipMode argument selects the mirror/flip case in deviceParamsHandler;
		// brightness, contrast and resolution are only stored.
		deviceParamsHandler.sendEmptyMessage(flipMode);
	}
	public void callBackUserParams(String did,String user1, String pwd1,
			String user2, String pwd2, String user3, String pwd3)
	{
		
	}
	
	public void CameraStatus(String did,int status)
	{
		
	}
	public void callBackH264Data(byte[] h264Data, int type, int size)
	{
		// Nothing to do here
		
	}
	
	public void callBackAudioData(byte[] pcm, int size)
	{
		
	}

	/**
	 * The buffer is stored before the width check, so a width-0 frame still replaces videodata but
	 * posts nothing. For type 1 the size comes from the callback; otherwise mHandler takes it from
	 * the decoded bitmap.
	 */
	public void callBackVideoData(byte[] videobuf, int h264Data, int len,int width, int height) 
	{
		Log.d("底层返回数据","videobuf:"+videobuf+"--h264Data"+h264Data+"len"+len+"width"+width+"height"+height);
		videodata = videobuf;
		videoDataLen = len;
		Message msg = new Message();
		if(width==0) return;

		if (h264Data == 1) {
			nVideoWidth = width;
			nVideoHeight = height;
			isH264 = true;
			msg.what = 1;
		} else {
			isJpeg = true;
			msg.what = 2;
		}
		mHandler.sendMessage(msg);
	}
	
	/**
	 * For a link-status event on this camera it posts what 1 with no bundle, which msgHandler's
	 * switch routes to its default branch, so only its log runs.
	 */
	public void callBackMessageNotify(String did, int msgType, int param)
	{
		Log.d("tag",	"MessageNotify did: "+did
				+" msgType: "+msgType
				+" param: "+param
				);
		switch(msgType)
		{
		case 0://PPPP Status
		if(!did.equals(strDID))
		{
			return;
		}
		Message msg = new Message();
		msg.what = 1;
		msgHandler.sendMessage(msg);
		break;
		}
	}
	/**
	 * Forwards the native type as the message code, with param and did in the bundle; type 0 is
	 * handled as link status.
	 */
	@Override
	public void BSMsgNotifyData(String did, int type, int param)
	{
		Log.d("ip", "type:" + type + " param:" + param);
		Bundle bd = new Bundle();
		Message msg = msgHandler.obtainMessage();
		msg.what = type;
		bd.putInt(STR_MSG_PARAM, param);
		bd.putString(STR_DID, did);
		msg.setData(bd);
		msgHandler.sendMessage(msg);

	}

	@Override
	public void BSSnapshotNotify(String did,byte[] bImage, int len) {

	}

	private void getCameraDecode(){
		// Query form (command=1); the reply returns to CallBackGetStatus as cmd 2105 carrying
		// command=1 and videoFormat.
		String command="trans_cmd_string.cgi?cmd=2105&command=1&loginuse=admin&loginpas="+cameraPwd+"&user=admin&pwd="+cameraPwd;
		NativeCaller.TransferMessage(strDID, command,1);
	}

	private void getCameraStatus(){
		String command = "get_status.cgi?loginuse=admin&loginpas=" + cameraPwd + "&user=admin&pwd=" + cameraPwd;
		NativeCaller.TransferMessage(strDID,command,1);

	}

	/**
	 * Set form (command=2); a reply carrying command=2 brings up the reboot progress dialog.
	 */
	private void changeCameraDecode(boolean decode){
		String command;
		if (decode){
			command="trans_cmd_string.cgi?cmd=2105&command=2&videoFormat=0&loginuse=admin&loginpas="+cameraPwd+"&user=admin&pwd="+cameraPwd;

		}else {
			command="trans_cmd_string.cgi?cmd=2105&command=2&videoFormat=1&loginuse=admin&loginpas="+cameraPwd+"&user=admin&pwd="+cameraPwd;

		}
		NativeCaller.TransferMessage(strDID, command,1);
	}

	@Override
	public void CallBackGetStatus(String did, String resultPbuf, int cmd) {
		Log.i("CallBackStatus", "resultBuf" + resultPbuf + "cmd====" + cmd);
		// 是否支持 H.264/H.265 切换
		if (cmd == 24577) {
			// Value after the key; "1" shows the decode row through mHandler, and anything else
			// hides it.
			String type = MyStringUtils.spitValue(resultPbuf, "support_h264_h265_shift=");
			if (type.equals("1")) {
				isSupportH265 = true;
			} else {
				isSupportH265 = false;
			}
			Message msg = new Message();
			msg.what = cmd;
			mHandler.sendMessage(msg);
		}

		// 编码查询/设置结果
		if (cmd == 2105) {
			// command=1 marks a query reply that updates the format label; command=2 marks a set
			// reply.
			String decodeType = MyStringUtils.spitValue(resultPbuf, "command=");
			if (decodeType.equals("1")) {
				String decode = MyStringUtils.spitValue(resultPbuf, "videoFormat=");
				if (decode.equals("1")) {
					h265decode = true;
				} else
					h265decode = false;
				Message msg = new Message();
				msg.what = 21051;
				mHandler.sendMessage(msg);
			}

			if (decodeType.equals("2")) {
				Message msg = new Message();
				msg.what = 21052;
				mHandler.sendMessage(msg);
			}
		}
	}

}
