/*
 * Lets the user choose a camera recording mode (motion detection, continuous or none) and a motion
 * sensitivity, reading the current values from the device and writing them back through
 * NativeCaller. Loading is a chain: onCreate asks for SD card parameters, callBackRecordSchParams
 * stores them in sdcardBean and posts message 4, whose handler either reports a missing card or
 * reveals the form and asks for alarm parameters, which arrive in callBackAlarmParams as alarmBean
 * and post message 3 to set the buttons. The click and check listeners write each choice straight
 * into both beans, and these beans are what Save sends. Saving calls setSDCard then setAlerm, and
 * result callbacks are posted to mHandler, where getflag and setflag count how far each chain has
 * got.
 */
package com.ralvaren.activity.more.camera;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.ralvaren.activity.R;
import com.ralvaren.activity.more.camera.utils.BridgeService;
import com.ralvaren.base.BaseActivity;
import com.ralvaren.bean.AlarmBean;
import com.ralvaren.bean.SdcardBean;
import com.ralvaren.utils.Utils;

import vstc2.nativecaller.NativeCaller;

/**
 * Implements both bridge listener interfaces so one activity receives SD card, alarm and
 * set-result callbacks; each callback only stores data or forwards a code and then posts a
 * message, so widget changes happen in mHandler.
 */
public class SettingAlarmActivity extends BaseActivity implements BridgeService.AlarmInterface,BridgeService.SDCardInterface{
    private Button btnOk = null;
    /**
     * Camera id from the intent extra "cameraid"; it starts empty but getData sets it to null when
     * the extra is absent, which is why every native call checks it for null first.
     */
    private String did = "";
    private String cameraPwd = "";

    /**
     * Visible only while motion detection is the chosen mode; the mode listeners and message 3
     * toggle its visibility.
     */
    private RadioGroup motion_sensitivity_radiogroup;
    private RadioButton motion_detection_radiobutton;
    private RadioButton continous_recording_radiobutton;
    private RadioButton no_recording_radiobutton;
    private RadioButton low_senstivity_radiobutton;
    private RadioButton mid_senstivity_radiobutton;
    private RadioButton high_senstivity_radiobutton;
    private RadioGroup select_record_mode_radiogroup;
    /**
     * Row containers whose clicks select the matching radio button and write the same bean values
     * as that button's check listener.
     */
    private LinearLayout motion_detection_layout;
    private LinearLayout continous_recording_layout;
    private LinearLayout no_recording_layout;
    private LinearLayout low_senstivity_layout;
    private LinearLayout mid_senstivity_layout;
    private LinearLayout high_senstivity_layout;




    /**
     * Both beans stay null until the device answers; the callbacks create them fresh, and the
     * listeners and save methods then change them in place.
     */
    private SdcardBean sdcardBean;
    private AlarmBean alarmBean;
    private ProgressDialog progressDialog = null;
    /**
     * setflag counts save calls made since the last Save press and must reach 2 before a success
     * result closes the screen; getflag counts handled load messages, so a value of 1 inside
     * message 3 means message 4 (SD card data) was handled first.
     */
    private int setflag, getflag;
    /**
     * Holds the form; initView hides it and message 4 shows it only when the SD card status is not
     * 0.
     */
    private LinearLayout scrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_settings);
        titleStyle("gone");
        publicBack(this);
        commonTitle(getString(R.string.alerm_setting));
        showDiglog();
        initView();
        setListener();
        getData();
        getSdCardInfo();
    }




    /**
     * Registers this activity for alarm callbacks before asking the device; it is called only from
     * message 4, so alarm data is requested after the SD card answer, which message 3 relies on
     * when it reads sdcardBean.
     */
    private void getAlarmInfo() {
        BridgeService.setAlarmInterface(this);
        if (null != this.did)
            NativeCaller.PPPPGetSystemParams(this.did, 4);
    }

    /**
     * Starts the load chain; getflag is reset so that message 4 moves it to 1 and message 3 later
     * sees that value.
     */
    private void getSdCardInfo() {
        getflag = 0;
        BridgeService.setSDCardInterface(this);
        if (null != this.did)
            NativeCaller.PPPPGetSystemParams(this.did, 22);
    }

    private void initView() {
        btnOk = findViewById(R.id.my_save_button);
        motion_detection_radiobutton = findViewById(R.id.motion_detection_radiobutton);
        continous_recording_radiobutton = findViewById(R.id.continuous_recording_radioButton);
        no_recording_radiobutton = findViewById(R.id.no_recording_radiobutton);
        low_senstivity_radiobutton = findViewById(R.id.low_sensitivity_radiobutton);
        mid_senstivity_radiobutton = findViewById(R.id.mid_sensitivity_radiobutton);
        high_senstivity_radiobutton = findViewById(R.id.high_sensitivity_radiobutton);
        motion_sensitivity_radiogroup = findViewById(R.id.motion_detection_radiogroup);
        select_record_mode_radiogroup = findViewById(R.id.select_record_mode_radiogroup);

        motion_detection_layout = findViewById(R.id.motion_detection_layout);
        continous_recording_layout = findViewById(R.id.continuous_recording_layout);
        no_recording_layout = findViewById(R.id.no_recording_layout);
        low_senstivity_layout = findViewById(R.id.low_sensitivity_layout);
        mid_senstivity_layout = findViewById(R.id.mid_sensitivity_layout);
        high_senstivity_layout = findViewById(R.id.high_sensitivity_layout);
        scrollView = findViewById(R.id.myscrollview);
        // The form stays hidden until the SD card check in message 4 passes.
        scrollView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus){
            LinearLayout.LayoutParams linearParams1 =(LinearLayout.LayoutParams) low_senstivity_radiobutton.getLayoutParams(); //取控件当前的布局参数
            linearParams1.width = low_senstivity_radiobutton.getHeight();// 控件作为方形，直接使用控件高度的值
            low_senstivity_radiobutton.setLayoutParams(linearParams1);
            LinearLayout.LayoutParams linearParams2 =(LinearLayout.LayoutParams) mid_senstivity_radiobutton.getLayoutParams(); //取控件当前的布局参数
            linearParams2.width = mid_senstivity_radiobutton.getHeight();// 控件作为方形，直接使用控件高度的值
            mid_senstivity_radiobutton.setLayoutParams(linearParams2);
            LinearLayout.LayoutParams linearParams3 =(LinearLayout.LayoutParams) high_senstivity_radiobutton.getLayoutParams(); //取控件当前的布局参数
            linearParams3.width = high_senstivity_radiobutton.getHeight();// 控件作为方形，直接使用控件高度的值
            high_senstivity_radiobutton.setLayoutParams(linearParams3);
        }
    }

    /**
     * Every mode and sensitivity has two entry points, the row click and the radio button's own
     * check change, and both keep exactly one button of each set checked and write the matching
     * codes into the beans.
     */
    private void setListener() {
        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // setflag is reset, and each save method increments it once before deciding
                // whether to call the device, so after both calls it is 2.
                setflag = 0;
                setSDCard();
                setAlerm();
            }

        });
        // Each mode maps to a pair of values: motion detection is motion_armed 1 with
        // record_time_enable 0, continuous is 0 and 1, none is 0 and 0.
        motion_detection_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                motion_detection_radiobutton.setChecked(true);
                continous_recording_radiobutton.setChecked(false);
                no_recording_radiobutton.setChecked(false);
                alarmBean.setMotion_armed(1);
                sdcardBean.setRecord_time_enable(0);
                motion_sensitivity_radiogroup.setVisibility(View.VISIBLE);
            }
        });
        continous_recording_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                motion_detection_radiobutton.setChecked(false);
                continous_recording_radiobutton.setChecked(true);
                no_recording_radiobutton.setChecked(false);
                alarmBean.setMotion_armed(0);
                sdcardBean.setRecord_time_enable(1);
                motion_sensitivity_radiogroup.setVisibility(View.INVISIBLE);
            }
        });
        no_recording_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                motion_detection_radiobutton.setChecked(false);
                continous_recording_radiobutton.setChecked(false);
                no_recording_radiobutton.setChecked(true);
                alarmBean.setMotion_armed(0);
                sdcardBean.setRecord_time_enable(0);
                motion_sensitivity_radiogroup.setVisibility(View.INVISIBLE);
            }
        });
        // These rows replace the ones above; until the alarm data has arrived (the spinner can be
        // dismissed with back first) there is nothing to change, so a tap does nothing.
        motion_detection_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null == alarmBean) return;
                motion_detection_radiobutton.setChecked(true);
                continous_recording_radiobutton.setChecked(false);
                no_recording_radiobutton.setChecked(false);
                alarmBean.setMotion_armed(1);
                sdcardBean.setRecord_time_enable(0);
                motion_sensitivity_radiogroup.setVisibility(View.VISIBLE);
            }
        });
        continous_recording_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null == alarmBean) return;
                motion_detection_radiobutton.setChecked(false);
                continous_recording_radiobutton.setChecked(true);
                no_recording_radiobutton.setChecked(false);
                alarmBean.setMotion_armed(0);
                sdcardBean.setRecord_time_enable(1);
                motion_sensitivity_radiogroup.setVisibility(View.INVISIBLE);
            }
        });
        no_recording_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null == alarmBean) return;
                motion_detection_radiobutton.setChecked(false);
                continous_recording_radiobutton.setChecked(false);
                no_recording_radiobutton.setChecked(true);
                alarmBean.setMotion_armed(0);
                sdcardBean.setRecord_time_enable(0);
                motion_sensitivity_radiogroup.setVisibility(View.INVISIBLE);
            }
        });
        // Sensitivity codes run opposite to the labels: low writes 10, mid 5 and high 1, which
        // matches how message 3 maps device values back to buttons.
        low_senstivity_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null == alarmBean) return;
                low_senstivity_radiobutton.setChecked(true);
                mid_senstivity_radiobutton.setChecked(false);
                high_senstivity_radiobutton.setChecked(false);
                alarmBean.setMotion_sensitivity(10);
            }
        });
        mid_senstivity_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null == alarmBean) return;
                low_senstivity_radiobutton.setChecked(false);
                mid_senstivity_radiobutton.setChecked(true);
                high_senstivity_radiobutton.setChecked(false);
                alarmBean.setMotion_sensitivity(5);
            }
        });
        high_senstivity_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null == alarmBean) return;
                low_senstivity_radiobutton.setChecked(false);
                mid_senstivity_radiobutton.setChecked(false);
                high_senstivity_radiobutton.setChecked(true);
                alarmBean.setMotion_sensitivity(1);
            }
        });
        // Checking one button unchecks the others, which fires their listeners with isChecked
        // false; CompoundButton notifies only when the state really changes, so this mutual
        // unchecking stops after one round. The else branch also hides the sensitivity group when
        // another mode takes over.
        motion_detection_radiobutton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    motion_detection_radiobutton.setChecked(true);
                    continous_recording_radiobutton.setChecked(false);
                    no_recording_radiobutton.setChecked(false);
                    alarmBean.setMotion_armed(1);
                    sdcardBean.setRecord_time_enable(0);
                    motion_sensitivity_radiogroup.setVisibility(View.VISIBLE);
                }else{
                    motion_detection_radiobutton.setChecked(false);
                    motion_sensitivity_radiogroup.setVisibility(View.INVISIBLE);
                }
            }
        });
        continous_recording_radiobutton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    continous_recording_radiobutton.setChecked(true);
                    motion_detection_radiobutton.setChecked(false);
                    no_recording_radiobutton.setChecked(false);
                    alarmBean.setMotion_armed(0);
                    sdcardBean.setRecord_time_enable(1);
                    motion_sensitivity_radiogroup.setVisibility(View.INVISIBLE);
                }else{
                    continous_recording_radiobutton.setChecked(false);
                }
            }
        });
        no_recording_radiobutton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    no_recording_radiobutton.setChecked(true);
                    motion_detection_radiobutton.setChecked(false);
                    continous_recording_radiobutton.setChecked(false);
                    alarmBean.setMotion_armed(0);
                    sdcardBean.setRecord_time_enable(0);
                    motion_sensitivity_radiogroup.setVisibility(View.INVISIBLE);
                }else{
                    no_recording_radiobutton.setChecked(false);
                }
            }
        });
        low_senstivity_radiobutton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    low_senstivity_radiobutton.setChecked(true);
                    mid_senstivity_radiobutton.setChecked(false);
                    high_senstivity_radiobutton.setChecked(false);
                    alarmBean.setMotion_sensitivity(10);
                }else{
                    low_senstivity_radiobutton.setChecked(false);
                }
            }
        });
        mid_senstivity_radiobutton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    mid_senstivity_radiobutton.setChecked(true);
                    low_senstivity_radiobutton.setChecked(false);
                    high_senstivity_radiobutton.setChecked(false);
                    alarmBean.setMotion_sensitivity(5);
                }else{
                    mid_senstivity_radiobutton.setChecked(false);
                }
            }
        });
        high_senstivity_radiobutton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    high_senstivity_radiobutton.setChecked(true);
                    low_senstivity_radiobutton.setChecked(false);
                    mid_senstivity_radiobutton.setChecked(false);
                    alarmBean.setMotion_sensitivity(1);
                }else{
                    high_senstivity_radiobutton.setChecked(false);
                }
            }
        });
    }

    /**
     * Either extra can be missing, leaving its field null; getflag is zeroed here and zeroed again
     * by getSdCardInfo just after.
     */
    private void getData() {
        Intent intent = getIntent();
        did = intent.getStringExtra("cameraid");
        cameraPwd = intent.getStringExtra("camerapwd");
        getflag = 0;
    }

    /**
     * Touching outside does not dismiss the spinner; only message 3 dismisses it, once alarm data
     * has arrived.
     */
    private void showDiglog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.alerm_getparams));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Created as a field on the main thread, so it handles messages on that thread's looper; codes
     * 0 and 1 come straight from the result value in callBackSetSystemParamsResult, 3 means alarm
     * data was stored and 4 means SD card data was stored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Utils.show(SettingAlarmActivity.this, R.string.alerm_set_failed, Toast.LENGTH_LONG);
                    break;
                case 1:
                    // Success closes the screen only after both save methods have run: Save sets
                    // setflag to 0, setSDCard makes it 1, setAlerm makes it 2, and a result of 1
                    // then shows the success toast and finishes.
                    if (setflag == 2) {
                        Utils.show(SettingAlarmActivity.this, R.string.alerm_set_success, Toast.LENGTH_LONG);
                        finish();
                    }
                    break;
                case 3:
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                    if (null != alarmBean) {
                        // Disarmed motion means one of the two recording modes; which one is
                        // picked only when the SD card data was handled first (getflag 1), since
                        // it is read from sdcardBean.
                        if (0 == alarmBean.getMotion_armed()) {
                            motion_sensitivity_radiogroup.setVisibility(View.INVISIBLE);
                            if (getflag == 1) {
                                if (sdcardBean.getRecord_time_enable() == 1) {
                                    continous_recording_radiobutton.setChecked(true);
                                } else {
                                    no_recording_radiobutton.setChecked(true);
                                }
                            }
                        } else {
                            // Motion detection is also shown when motion_armed is nonzero but not
                            // 1 and input_armed is 1; checking the button then sets motion_armed
                            // to 1 through its listener.
                            if (1 == alarmBean.getMotion_armed() || 1 == alarmBean.getInput_armed()) {
                                motion_detection_radiobutton.setChecked(true);
                                motion_sensitivity_radiogroup.setVisibility(View.VISIBLE);
                                // Values 1 to 4 count as high, exactly 5 as mid, and anything
                                // else, such as 10 or 0, as low; a device value of 3 checks the
                                // high button, and that button's listener then rewrites the
                                // sensitivity in alarmBean to 1.
                                if (1 <= alarmBean.getMotion_sensitivity() && 5 > alarmBean.getMotion_sensitivity()) {
                                    high_senstivity_radiobutton.setChecked(true);
                                } else if (5 == alarmBean.getMotion_sensitivity()) {
                                    mid_senstivity_radiobutton.setChecked(true);
                                } else {
                                    low_senstivity_radiobutton.setChecked(true);
                                }
                            }
                        }
                    }
                    // Advances the load counter; once message 4 and message 3 have both run it
                    // reads 2.
                    getflag++;
                    break;
                case 4:
                    if(sdcardBean != null){
                        // A status of 0 ends the chain here: the alarm parameters are never
                        // requested, and OK on the dialog closes the activity.
                        if(sdcardBean.getRecord_sd_status() == 0){
                            AlertDialog.Builder builder = new AlertDialog.Builder(SettingAlarmActivity.this);
                            builder.setMessage(res.getString(R.string.record_no_sd_card));
                            builder.setIcon(null);
                            builder.setPositiveButton(res.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    finish();
                                }
                            });
                            builder.create().show();
                        }else{
                            // With a card present, the form is revealed and the second half of the
                            // load chain starts.
                            scrollView.setVisibility(View.VISIBLE);
                            getAlarmInfo();
                        }
                    }
                    getflag++;
                    break;
            }
        }
    };

    @Override
    public void callBackSetSystemParamsResult(String did, int paramType, int result) {
        mHandler.sendEmptyMessage(result);
    }

    /**
     * Every argument except the trailing -1 block is taken from alarmBean as loaded and edited, so
     * alarm fields this screen never shows are sent back as the device reported them; with no
     * loaded data or no id, the failure toast is shown instead.
     */
    private void setAlerm() {
        setflag++;
        if (null != this.did && null != alarmBean)
            NativeCaller.PPPPAlarmSetting(this.did, alarmBean.getAlarm_audio(), alarmBean.getMotion_armed(), alarmBean.getMotion_sensitivity(), alarmBean.getInput_armed(),
                    alarmBean.getIoin_level(), alarmBean.getIoout_level(), alarmBean.getIolinkage(), alarmBean.getAlermpresetsit(), alarmBean.getMail(), alarmBean
                            .getSnapshot(), alarmBean.getRecord(), alarmBean.getUpload_interval(), alarmBean.getSchedule_enable(),
                    -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
                    -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1
            );
        else
            Utils.show(SettingAlarmActivity.this, R.string.alerm_set_failed, Toast.LENGTH_LONG);
    }

    /**
     * Set recording mode
     */
    private void setSDCard() {
        // Schedule slots, timer, size, channel and audio are sent back from sdcardBean as loaded;
        // the screen changes only record_time_enable, and the second argument is always the
        // literal 1 rather than the loaded record_conver_enable.
        setflag++;
        if (null != did && null != sdcardBean)
            NativeCaller.PPPPSDRecordSetting(did, 1, sdcardBean.getRecord_timer(), sdcardBean.getRecord_size(), sdcardBean.getRecord_chnl(), sdcardBean
                    .getRecord_time_enable(), sdcardBean.getSun_0(), sdcardBean.getSun_1(), sdcardBean.getSun_2(), sdcardBean.getMon_0(), sdcardBean
                    .getMon_1(), sdcardBean.getMon_2(), sdcardBean.getTue_0(), sdcardBean.getTue_1(), sdcardBean.getTue_2(), sdcardBean.getWed_0(), sdcardBean
                    .getWed_1(), sdcardBean.getWed_2(), sdcardBean.getThu_0(), sdcardBean.getThu_1(), sdcardBean.getThu_2(), sdcardBean.getFri_0(), sdcardBean
                    .getFri_1(), sdcardBean.getFri_2(), sdcardBean.getSat_0(), sdcardBean.getSat_1(), sdcardBean.getSat_2(), sdcardBean.getEnable_audio());
        else
            Utils.show(SettingAlarmActivity.this, R.string.alerm_set_failed, Toast.LENGTH_LONG);
    }

    /**
     * Builds a new bean from the device values each time, replacing any edits made to the previous
     * one; the reserve values are dropped and alarm_temp is filled from input_armed. The bean is
     * fully set before message 3 is posted, so the handler reads complete data.
     */
    @Override
    public void callBackAlarmParams(String did, int alarm_audio, int motion_armed, int motion_sensitivity, int input_armed, int ioin_level, int iolinkage,
                              int ioout_level, int alermpresetsit, int mail, int snapshot, int record, int upload_interval, int schedule_enable, int reserve_1,
                              int reserve_2, int reserve_3, int reserve_4, int reserve_5, int reserve_6, int reserve_7, int reserve_8, int reserve_9,
                              int reserve_10, int reserve_11, int reserve_12, int reserve_13, int reserve_14, int reserve_15, int reserve_16, int reserve_17,
                              int reserve_18, int reserve_19, int reserve_20, int reserve_21) {
        alarmBean = new AlarmBean();
        alarmBean.setDid(did);
        alarmBean.setMotion_armed(motion_armed);
        alarmBean.setMotion_sensitivity(motion_sensitivity);
        alarmBean.setInput_armed(input_armed);
        alarmBean.setIoin_level(ioin_level);
        alarmBean.setIolinkage(iolinkage);
        alarmBean.setIoout_level(ioout_level);
        alarmBean.setAlermpresetsit(alermpresetsit);
        alarmBean.setMail(mail);
        alarmBean.setSnapshot(snapshot);
        alarmBean.setRecord(record);
        alarmBean.setUpload_interval(upload_interval);
        alarmBean.setAlarm_audio(alarm_audio);
        alarmBean.setAlarm_temp(input_armed);
        alarmBean.setSchedule_enable(schedule_enable);
        mHandler.sendEmptyMessage(3);
    }

    /**
     * Stores the SD card state, including record_sd_status that message 4 checks and the weekly
     * schedule slots that setSDCard sends back, then posts message 4 so the rest of the work runs
     * on the handler's thread.
     */
    @Override
    public void callBackRecordSchParams(String did, int record_conver_enable, int record_timer, int record_size, int record_time_enable, int sun_0, int sun_1, int sun_2, int mon_0, int mon_1, int mon_2, int tue_0, int tue_1, int tue_2, int wed_0, int wed_1, int wed_2, int thu_0, int thu_1, int thu_2, int fri_0, int fri_1, int fri_2, int sat_0, int sat_1, int sat_2, int record_sd_status, int sdtotal, int sdfree, int enable_audio) {
        sdcardBean = new SdcardBean();
        sdcardBean.setDid(did);
        sdcardBean.setRecord_conver_enable(record_conver_enable);
        sdcardBean.setRecord_timer(record_timer);
        sdcardBean.setRecord_size(record_size);
        sdcardBean.setRecord_time_enable(record_time_enable);
        sdcardBean.setRecord_sd_status(record_sd_status);
        sdcardBean.setSdtotal(sdtotal);
        sdcardBean.setSdfree(sdfree);
        sdcardBean.setSun_0(sun_0);
        sdcardBean.setSun_1(sun_1);
        sdcardBean.setSun_2(sun_2);
        sdcardBean.setMon_0(mon_0);
        sdcardBean.setMon_1(mon_1);
        sdcardBean.setMon_2(mon_2);
        sdcardBean.setTue_0(tue_0);
        sdcardBean.setTue_1(tue_1);
        sdcardBean.setTue_2(tue_2);
        sdcardBean.setWed_0(wed_0);
        sdcardBean.setWed_1(wed_1);
        sdcardBean.setWed_2(wed_2);
        sdcardBean.setThu_0(thu_0);
        sdcardBean.setThu_1(thu_1);
        sdcardBean.setThu_2(thu_2);
        sdcardBean.setFri_0(fri_0);
        sdcardBean.setFri_1(fri_1);
        sdcardBean.setFri_2(fri_2);
        sdcardBean.setSat_0(sat_0);
        sdcardBean.setSat_1(sat_1);
        sdcardBean.setSat_2(sat_2);
        sdcardBean.setEnable_audio(enable_audio);
        mHandler.sendEmptyMessage(4);
    }
}
