/*
 * Each onResume registers for BridgeService's SD-card callback and asks the camera for parameter
 * type 22. callBackRecordSchParams keeps only three of its values: the card status, the total
 * space and the free space. It stores them in fields and posts an empty message, and mHandler
 * formats those fields into the three rows.
 */
package com.ralvaren.activity.more.camera;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.ralvaren.activity.R;
import com.ralvaren.activity.more.camera.utils.BridgeService;
import com.ralvaren.base.BaseActivity;

import vstc2.nativecaller.NativeCaller;

/**
 * Shows the state of the camera's SD card with its total and free space, read from the camera's
 * record parameters (system parameters type 22). The session is held by the settings screen.
 */
public class SettingSDCardActivity extends BaseActivity implements BridgeService.SDCardInterface {
	private String did;
	private TextView sd_status;
	private TextView sd_total;
	private TextView sd_free;
	/**
	 * These fields are written by the callback and read by mHandler. The message carries no data,
	 * so the rows always show the latest reply.
	 */
	private int sdStatus, sdTotal, sdFree;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sd_card_setting);
		titleStyle("gone");
		publicBack(this);
		commonTitle(res.getString(R.string.sd_card_title));
		Intent intent = getIntent();
		did = intent.getStringExtra("cameraid");
		sd_status = findViewById(R.id.sd_status);
		sd_total = findViewById(R.id.sd_total);
		sd_free = findViewById(R.id.sd_free);
		// This text stays until a reply arrives, and stays for good if none does.
		sd_status.setText(R.string.sd_card_reading);
	}

	@Override
	protected void onResume() {
		super.onResume();
		BridgeService.setSDCardInterface(this);
		// Without a camera id no request is sent, and the rows keep their initial text.
		if (did != null) {
			NativeCaller.PPPPGetSystemParams(did, 22);
		}
	}

	/** Fills the rows on the main thread; status 0 means no card is inserted. */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (sdStatus == 0) {
				sd_status.setText(R.string.sd_card_absent);
				sd_total.setText("");
				sd_free.setText("");
			} else {
				sd_status.setText(R.string.sd_card_present);
				// The camera's numbers go into sd_card_size_mb unchanged, so a total of 7580 is
				// shown with 7580.
				sd_total.setText(res.getString(R.string.sd_card_size_mb, sdTotal));
				sd_free.setText(res.getString(R.string.sd_card_size_mb, sdFree));
			}
		}
	};

	@Override
	public void callBackRecordSchParams(String did, int record_conver_enable, int record_timer, int record_size, int record_time_enable, int sun_0, int sun_1, int sun_2, int mon_0, int mon_1, int mon_2, int tue_0, int tue_1, int tue_2, int wed_0, int wed_1, int wed_2, int thu_0, int thu_1, int thu_2, int fri_0, int fri_1, int fri_2, int sat_0, int sat_1, int sat_2, int record_sd_status, int sdtotal, int sdfree, int enable_audio) {
		// Replies for other cameras are ignored, and the id compare ignores case.
		if (this.did == null || !this.did.equalsIgnoreCase(did)) {
			return;
		}
		sdStatus = record_sd_status;
		sdTotal = sdtotal;
		sdFree = sdfree;
		mHandler.sendEmptyMessage(0);
	}

	public void callBackSetSystemParamsResult(String did, int paramType, int result) {

	}
}
