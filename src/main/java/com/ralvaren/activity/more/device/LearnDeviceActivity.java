/*
 * Shows pairing instructions for the device type in the extras and asks the selected hub to pair
 * the device with the given dev_id. onCreate picks the prompt text and, for types with a video, a
 * looping instruction clip. The learnNow button sends pairDevice. getPairResult then opens
 * CompletedActivity, or, when the hub reports a different id for types 4 to 7, 9 or 11, first
 * calls updateDeviceId; getUpdateResult opens CompletedActivity once that call succeeds.
 * learnLater leaves for the main screen without pairing.
 */
package com.ralvaren.activity.more.device;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.ralvaren.activity.R;
import com.ralvaren.activity.others.MainActivity;
import com.ralvaren.base.BaseActivity;
import com.ralvaren.data.AsyncTaskListener;
import com.ralvaren.data.json.values.DeviceValues;

import org.json.JSONException;
import org.json.JSONObject;

public class LearnDeviceActivity extends BaseActivity {
    /**
     * Video resource chosen by type; the completion and error listeners reload from it, so it must
     * be set before playback starts.
     */
    public Uri path;
    private String dev_id;
    private TextView first_word;
    private TextView second_word;
    private VideoView learn_video;
    private LinearLayout learn_video_pan;
    private int type;
    private Bundle bundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learn_mode);

        titleStyle("gone");
        publicBack(this);
        learn_video = findViewById(R.id.learn_video);
        first_word = findViewById(R.id.first_word);
        second_word = findViewById(R.id.second_word);
        learn_video_pan = findViewById(R.id.learn_video_pan);

        commonTitle(res.getString(R.string.add_device_title));

        // The extras are read once on a fresh activity; getString and getInt return null and 0 for
        // missing keys.
        if (bundle == null) {
            bundle = getIntent().getExtras();
            dev_id = bundle.getString("dev_id");
            type = bundle.getInt("type");
        }

        // Types 1, 2, 3, 8, 12 and 13 show text only. Any type that is not listed leaves path null and the
        // text as laid out.
        switch (type) {
            case 1:
            case 2:
            case 3:
            case 8:
            case 12:
            case 13:
                first_word.setText(res.getString(R.string.learn_device_prompt_1));
                second_word.setText(res.getString(R.string.learn_device_prompt_2));
                learn_video.setVisibility(View.GONE);
                break;
            // Types 4 and 11 share the sensor video; types 5, 6 and 9 below use the same "sensor"
            // wording, each with its own video.
            case 4:
            case 11:
                showLearnPrompt("sensor");
                path = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.learn_sensor);
                break;
            case 5:
                showLearnPrompt("sensor");
                path = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.learn_panel);
                break;
            case 6:
                showLearnPrompt("sensor");
                path = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.learn_remote);
                break;
            case 9:
                showLearnPrompt("sensor");
                path = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.learn_pet);
                break;
            // Type 7 is the only case worded with "remote".
            case 7:
                showLearnPrompt("remote");
                path = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.learn_remote_can_control);
                break;
        }
        learn_video.setVideoURI(path);
        // Playback is started here and again in onPrepared, which also turns on looping so the
        // video repeats.
        learn_video.start();
        learn_video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.start();
                mediaPlayer.setLooping(true);
            }
        });
        learn_video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Reloads the same path after a run ends.
                learn_video.setVideoURI(path);
                learn_video.start();
            }
        });
        learn_video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                // Resets the player and reloads path; returning true reports the error as handled.
                mediaPlayer.reset();
                learn_video.setVideoURI(path);
                learn_video.start();
                return true;
            }
        });
    }

    private void showLearnPrompt(String word) {
        // Example: with word "sensor", the first line is prompt_3 + "sensor" + prompt_5 and the
        // second uses prompt_4 and prompt_6 around the same word; the video panel is then made
        // visible.
        first_word.setText(res.getString(R.string.learn_device_prompt_3) + word + res.getString(R.string.learn_device_prompt_5));
        second_word.setText(res.getString(R.string.learn_device_prompt_4) + word + res.getString(R.string.learn_device_prompt_6));
        learn_video_pan.setVisibility(View.VISIBLE);
    }

    public void learnNow(View v) {
        //连接设备
        if (application.getHubBean() != null) {
            // The type is sent as its decimal string, so 8 becomes "8".
            new DeviceValues(LearnDeviceActivity.this, pairlistener, "").pairDevice(application.getHubBean(), dev_id, type + "");
        } else {
            showAlertDialog(LearnDeviceActivity.this, res.getString(R.string.no_hub_is_selected_prompt));
        }
    }

    /**
     * 连接设备后返回事件
     */
    private AsyncTaskListener pairlistener = new AsyncTaskListener() {
        @Override
        public void onTaskComplete(String result) {
            getPairResult(result);
        }
    };

    /**
     * 解析连接设备结果
     */
    private void getPairResult(String result) {
        Log.i("result ", result);
        JSONObject resultO;
        try {
            resultO = new JSONObject(result);
            int errno = resultO.getInt("errno");
            if (errno == 0) {
                JSONObject dataO = resultO.getJSONObject("data");
                // A reply without data.dev_id throws JSONException, which is only logged.
                String new_dev_id = dataO.getString("dev_id");

                //连接设备成功后，如果设备类型为4,5,6,7,9,11 更新设备id
                if ((type >= 4 && type <= 7) || type == 9 || type == 11) {
                    // Example: type 5 paired with dev_id X and a reply id Y calls updateDeviceId
                    // from X to Y, and CompletedActivity opens only after that reply. An equal id,
                    // or type 1, 8 or 13, goes straight to CompletedActivity.
                    if (!new_dev_id.equals(dev_id)) {
                        new DeviceValues(LearnDeviceActivity.this, updatelistener, "")
                                .updateDeviceId(application.getHubBean(), dev_id, new_dev_id);
                    } else {
                        openActivity(CompletedActivity.class, null);
                    }
                } else {
                    openActivity(CompletedActivity.class, null);
                }
            } else {
                // Any nonzero errno goes to the base dialog, and the user stays on this screen to
                // try again.
                this.showAlertDialog(this, errno);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新设备id后返回事件
     */
    private AsyncTaskListener updatelistener = new AsyncTaskListener() {
        @Override
        public void onTaskComplete(String result) {
            getUpdateResult(result);
        }
    };

    /**
     * 解析更新设备id结果
     */
    private void getUpdateResult(String result) {
        Log.i("result ", result);
        JSONObject resultO;
        try {
            resultO = new JSONObject(result);
            int errno = resultO.getInt("errno");
            if (errno == 0) {
                // A successful id update ends the flow; an error keeps the user on this screen.
                openActivity(CompletedActivity.class, null);
            } else {
                this.showAlertDialog(this, errno);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void learnLater(View v) {
        // No pairing request is sent, and this screen is not finished.
        openActivity(MainActivity.class, null);
    }
}
