/*
 * Handles Firebase Cloud Messaging for the app. A new token is sent to the backend through
 * PushNoteValues and saved in a private preferences file with the app version code and a
 * timestamp. An incoming message queues a MyWorker job when it has a data payload. When it has a
 * notification payload, it is turned into a local notification that opens MainActivity.
 * sendNotification picks the channel and sound, creates the channel on Oreo and later, and posts
 * with an id taken from the clock.
 */
package com.ralvaren.activity;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ralvaren.activity.others.MainActivity;
import com.ralvaren.data.AsyncTaskListener;
import com.ralvaren.data.json.values.PushNoteValues;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        Log.d(TAG, "Refreshed token: " + s);
        // The server request is started before the local save, and the save does not depend on the
        // server's reply.
        sendRegistrationToserver(s);
        storeRegistrationId(this, s);
    }

    /**
     * Writes the token, the current version code and the formatted save time together; commit
     * writes them synchronously before returning.
     */
    private void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getGCMPreferences(context);
        int appVersion = getAppVersion(context);
        Log.i("GCM", "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("registration_id", regId);
        editor.putInt("appVersion", appVersion);
        Date d = new Date();
        CharSequence s  = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss").format(d);
        editor.putString("registration_time", s.toString());
        editor.commit();
    }

    /**
     * A missing own package is turned into an unchecked exception, so the token save fails loudly
     * rather than storing a wrong version.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    private SharedPreferences getGCMPreferences(Context context)
    {
        return getSharedPreferences("skylink_pushnote_data",Context.MODE_PRIVATE);
    }

    public void sendRegistrationToserver(String id)
    {
        PushNoteValues pushNoteValues = new PushNoteValues(this,addpushdataListener,"show");
        pushNoteValues.addPushData(id);
    }

    /**
     * Only logs the backend reply and reads errno to check that it parses; a non-JSON reply or a
     * missing errno is caught and printed, and nothing else changes.
     */
    private AsyncTaskListener addpushdataListener = new AsyncTaskListener() {
        @Override
        public void onTaskComplete(String result) {

            Log.i("addpushdataListener:",result);

            try
            {
                JSONObject jsonObject = new JSONObject(result);
                jsonObject.getInt("errno");

            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }

    };

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            scheduleJob();
        }
        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {

            Log.i(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            Log.i(TAG, "Message Notification Sound: " + remoteMessage.getNotification().getSound());
            Log.i(TAG, "Message Notification Data: " + remoteMessage.getData());
            Log.i(TAG, "Message Notification chancel_id: " + remoteMessage.getNotification().getChannelId());

            // The sound and channel id come straight from the payload and may be null;
            // sendNotification tolerates a null sound.
            sendNotification(remoteMessage.getNotification().getBody(), remoteMessage.getNotification().getSound(), remoteMessage.getNotification().getChannelId());
        }
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    @Override
    public void onMessageSent(String s) {
        super.onMessageSent(s);
    }

    @Override
    public void onSendError(String s, Exception e) {
        super.onSendError(s, e);
    }

    /**
     * Schedule async work using WorkManager.
     */
    private void scheduleJob() {
        OneTimeWorkRequest work = new OneTimeWorkRequest.Builder(MyWorker.class)
                .build();
        WorkManager.getInstance().beginWith(work).enqueue();
    }

    private void handleNow() {
        Log.d(TAG, "Short lived task is done.");
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private void sendNotification(String messageBody,String notificationSound, String incomingChannelId) {

        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = null;
        // From Android 12 on, a pending intent must state its mutability, so FLAG_IMMUTABLE is
        // added there; with request code 0 and FLAG_UPDATE_CURRENT, each notification reuses one
        // pending intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        else
            pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent, PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        String channelId = getString(R.string.default_notification_channel_id);
        String msg= messageBody;
        // If messageBody is null, replace throws and msg stays null; if only notificationSound is
        // null, the prefix is already stripped but the default sound and channel are kept.
        try{
            msg = messageBody.replace("Skylink Hub Alert - ", "");
            if(notificationSound.equals("alarm"))
            {
                // The alarm sound is addressed by its raw resource id.
                defaultSoundUri = Uri.parse("android.resource://"+getPackageName()+"/"+R.raw.alarm);
                // The alarm sound and its own channel id go together because a channel's sound is
                // tied to its channel.
                channelId = "RalvaRen_Alarm";
            }
        }
        catch (Exception e){
            e.getMessage();
        }
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText(msg)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setDefaults(Notification.DEFAULT_VIBRATE)//震动
                        .setContentIntent(pendingIntent);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    "RalvaRen",
                    NotificationManager.IMPORTANCE_HIGH);
            channel.setBypassDnd(true);
            channel.setShowBadge(true);
            channel.setSound(defaultSoundUri, Notification.AUDIO_ATTRIBUTES_DEFAULT);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.enableVibration(true);
            channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notificationManager.createNotificationChannel(channel);
        }
        // The id is the last five digits of the millisecond clock, so a count ending in 04217
        // gives id 4217; ids fall in 0 to 99999, and two posts in the same millisecond share an
        // id.
        long ts = new Date().getTime();
        String now=String.valueOf(ts);
        now=now.substring(now.length() -5);
        notificationManager.notify(Integer.valueOf(now)/* ID of notification */, notificationBuilder.build());
    }

}
