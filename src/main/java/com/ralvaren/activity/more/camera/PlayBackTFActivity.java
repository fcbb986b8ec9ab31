/*
 * Asks the camera once, in onCreate, for the recordings on its SD card. Each file reported back is
 * wrapped in a PlayBackBean and posted to mHandler, which appends it to two parallel lists behind
 * the list view. A tap starts that file's playback. Decoded frames are converted to a Bitmap on
 * the callback side, and mHandler puts the newest one in the image view.
 */
package com.ralvaren.activity.more.camera;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvaren.activity.R;
import com.ralvaren.activity.more.camera.utils.BridgeService;
import com.ralvaren.base.BaseActivity;
import com.ralvaren.bean.PlayBackBean;

import java.util.ArrayList;
import java.util.List;

import vstc2.nativecaller.NativeCaller;

/**
 * Lists the recordings on the camera's SD card and plays the one tapped. It uses the session the
 * camera tab opened; playback is stopped on leaving.
 */
public class PlayBackTFActivity extends BaseActivity implements BridgeService.PlayBackInterface {
	private static final int MSG_FILE = 0;
	private static final int MSG_FRAME = 1;
	private String strDID;
	private ListView playback_list;
	private TextView no_data;
	private ImageView playback_view;
	/**
	 * records and labels share indexes, so a list position picks the matching record when tapped.
	 */
	private List<PlayBackBean> records = new ArrayList<PlayBackBean>();
	private List<String> labels = new ArrayList<String>();
	private ArrayAdapter<String> recordAdapter;
	/** The newest frame, written by the callback thread and shown by mHandler. */
	private Bitmap mBmp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_playback_tf);
		titleStyle("gone");
		publicBack(this);
		commonTitle(res.getString(R.string.playback_tf_title));
		Intent intent = getIntent();
		strDID = intent.getStringExtra("cameraid");
		playback_view = findViewById(R.id.playback_view);
		no_data = findViewById(R.id.no_data);
		no_data.setText(R.string.no_video);
		playback_list = findViewById(R.id.playback_list);
		playback_list.setEmptyView(no_data);
		recordAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labels);
		playback_list.setAdapter(recordAdapter);
		playback_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Any current playback is stopped before the tapped file is started.
				NativeCaller.StopPlayBack(strDID);
				NativeCaller.PPPPStartPlayBack(strDID, records.get(position).getPath());
			}
		});
		// Registration comes before the file-list request so its results reach this screen.
		// onResume registers again on each return.
		BridgeService.setPlayBackInterface(this);
		if (strDID != null) {
			// Without a camera id nothing is requested, and the list shows its no_data empty view.
			NativeCaller.PPPPGetRecordFileList(strDID);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		BridgeService.setPlayBackInterface(this);
	}

	@Override
	protected void onPause() {
		// Playback stops on every pause and is not restarted on resume, so the user taps a file
		// again.
		NativeCaller.StopPlayBack(strDID);
		super.onPause();
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_FILE) {
				PlayBackBean bean = (PlayBackBean) msg.obj;
				records.add(bean);
				// The size uses integer division by 1024, so 2560000 is shown as 2500.
				labels.add(res.getString(R.string.playback_item, bean.getVideotime(), bean.getVideofilesize() / 1024));
				recordAdapter.notifyDataSetChanged();
			} else if (msg.what == MSG_FRAME && mBmp != null) {
				playback_view.setImageBitmap(mBmp);
			}
		}
	};

	@Override
	public void callBackRecordFileSearchResult(String did, String filename, int size, String time) {
		if (did == null || !did.equalsIgnoreCase(strDID)) {
			return;
		}
		PlayBackBean bean = new PlayBackBean();
		bean.setDid(did);
		bean.setPath(filename);
		bean.setVideofilesize(size);
		bean.setVideotime(time);
		mHandler.obtainMessage(MSG_FILE, bean).sendToTarget();
	}

	/** The frames are I420, converted through RGB565 for the image view. */
	@Override
	public void callBackPlaybackVideoData(byte[] videobuf, int len, int width, int height) {
		// Frames with a zero or negative size are dropped before any buffer is allocated.
		if (width <= 0 || height <= 0) {
			return;
		}
		// RGB565 takes 2 bytes per pixel, so a 640x480 frame needs 614400 bytes.
		byte[] rgb = new byte[width * height * 2];
		NativeCaller.YUV4202RGB565(videobuf, rgb, width, height);
		// Each little-endian RGB565 pixel is widened to ARGB.
		int[] colors = new int[width * height];
		for (int i = 0; i < colors.length; i++) {
			int p = (rgb[2 * i] & 0xff) | ((rgb[2 * i + 1] & 0xff) << 8);
			// Each 5- or 6-bit channel is moved to the top of its 8-bit slot. The bytes 0x1F, 0xF8
			// give p = 0xF81F and then 0xFFF800F8, and white 0xFFFF becomes 0xFFF8FCF8.
			colors[i] = 0xFF000000 | ((p >> 11 & 0x1f) << 19) | ((p >> 5 & 0x3f) << 10) | ((p & 0x1f) << 3);
		}
		// Each frame replaces mBmp. The handler shows whatever bitmap is newest when it runs, so
		// frames can be skipped.
		mBmp = Bitmap.createBitmap(colors, width, height, Bitmap.Config.ARGB_8888);
		mHandler.sendEmptyMessage(MSG_FRAME);
	}
}
