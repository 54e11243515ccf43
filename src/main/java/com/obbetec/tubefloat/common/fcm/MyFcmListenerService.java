/*
 * Turns incoming Firebase Cloud Messaging messages into system notifications. Each message is
 * reduced to one string: its data map serialized as JSON, or its notification body.
 * sendNotification parses that string into a PushMessage, builds a notification that opens
 * MainActivity with the push link as an extra, and posts it. Image URLs in the message are
 * downloaded synchronously through getBitmapFromURL to fill the large icon and the expanded
 * picture. The NotificationManager is fetched once and kept in a static field.
 */
package com.obbetec.tubefloat.common.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.obbetec.tubefloat.MainActivity;
import com.obbetec.tubefloat.R;
import com.obbetec.tubefloat.common.util.CommonLog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class MyFcmListenerService extends FirebaseMessagingService {

    private static final String TAG = "MyFcmListenerService";

    /**
     * Filled lazily on the first notification and reused afterwards; being static, it outlives a
     * single service instance.
     */
    private static NotificationManager notiManager;

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        CommonLog.e(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            CommonLog.d(TAG, "Message data payload: " + remoteMessage.getData());
        }

        // Any exception while building the string or posting is logged and swallowed, so a
        // malformed message does not crash the service.
        try {
            String msg = "";

            // The data payload is serialized to JSON; otherwise the notification body is used
            if(remoteMessage.getData().size() > 0) {
                Map<String, String> msgMap = remoteMessage.getData();
                Gson gson 	= new Gson();
                sendNotification(gson.toJson(msgMap));
            } else if (remoteMessage.getNotification() != null){
                msg = remoteMessage.getNotification().getBody();
                sendNotification(msg);
            }

            // msg is only assigned in the notification branch, so for data messages this logs an
            // empty body.
            CommonLog.d(TAG, "Message Notification Body: " + msg);
        }catch(Exception e) {
            CommonLog.e(e);
        }
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     */
    private void sendNotification(String msg) {

        if(msg == null || msg.isEmpty()) {
            CommonLog.e(TAG, "PUSH MESSAGE IS NULL");
            return;
        }

        PushMessage push = PushMessage.createFromJsonString(msg);

        /**
         * 이미지가 없을경우 BigTextStyle 사용.
         * Android API가 Jelly bean 4.1 (API 16)
         * 이상부터 BigText/BigPicture 적용 가능.
         */
        if (notiManager == null)
            notiManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        try {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("link", push.link);
            // NEW_TASK is needed to start an activity from a service context; SINGLE_TOP lets a
            // MainActivity already on top receive the link through onNewIntent instead of being
            // recreated.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // pushId serves as both request code and notification id. With FLAG_UPDATE_CURRENT a
            // matching pending intent keeps its identity but takes this intent's extras, and
            // notify with the same id replaces the earlier notification.
            PendingIntent pIntent = PendingIntent.getActivity(this, push.pushId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
            builder = builder.setContentIntent(pIntent)
                    .setSmallIcon(R.drawable.ic_music_video_white_24dp)
                    .setContentTitle(push.title)
                    .setContentText(push.message)
                    .setTicker(push.title)
                    .setWhen(System.currentTimeMillis() + 100)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setAutoCancel(true)
                    .setColor(ContextCompat.getColor(this,R.color.colorPrimary))
                    .setDefaults(Notification.DEFAULT_ALL);

            // The icon is fetched over the network on the calling thread; a failed download yields
            // null, which leaves the notification without a large icon.
            if(push.icon != null && !push.icon.isEmpty()) {
                builder.setLargeIcon(getBitmapFromURL(push.icon));
            }


            // Expanded styles are only applied on API 16 and up; older devices get the plain
            // single-line notification.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                if(push.image != null && !push.image.isEmpty()) {
                    try {
                        Bitmap notiImg = getBitmapFromURL(push.image);
                        // A URL that could not be downloaded or decoded falls back to the same
                        // big-text style used when no image is given.
                        if(notiImg != null) {
                            NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle(builder);
                            bigPictureStyle.setBigContentTitle(push.title);
                            bigPictureStyle.setSummaryText(push.message);
                            bigPictureStyle.bigPicture(notiImg);
                            builder.setStyle(bigPictureStyle);
                        }else {
                            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                            bigTextStyle.setBigContentTitle(push.title);
                            bigTextStyle.bigText(push.message);

                            builder.setStyle(bigTextStyle);
                        }
                    }catch(Exception e) {
                        CommonLog.e(TAG, "BigPictureStyle error : " + e.getStackTrace());
                    }

                }else {
                    NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                    bigTextStyle.setBigContentTitle(push.title);
                    bigTextStyle.bigText(push.message);

                    builder.setStyle(bigTextStyle);
                }
            }

            Notification noti = builder.build();
            notiManager.notify(push.pushId, noti);
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Returns null on any failure, including a malformed URL, a network error or an HTTP error
     * status, and BitmapFactory itself returns null for undecodable data; the connection is
     * released in finally on every path.
     */
    public Bitmap getBitmapFromURL(String src) {
        Bitmap bitmap = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(src);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            bitmap = BitmapFactory.decodeStream(input);
            input.close();
            return bitmap;
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }
}
