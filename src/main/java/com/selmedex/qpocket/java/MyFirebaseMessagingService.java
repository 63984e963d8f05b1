/*
 * Handles Firebase data messages. Each message is saved as a notification record, the change is
 * announced on EventBus, and a system notification is posted whose tap opens MiPushActivity with
 * the record attached. A new push token is saved and then uploaded.
 */
package com.selmedex.qpocket.java;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.brilefen.wallet.api.db.notify.table.QWNotify;
import com.brilefen.wallet.rx.NotifyChangeEvent;

import com.selmedex.qpocket.R;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import unnamed.NotifyLoader;
import unnamed.NotifyHelper;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Map<String, String> messageData = remoteMessage.getData();
        if (messageData != null) {
            try {
                QWNotify notify = new QWNotify();
                notify.setKey(messageData.get("guid"));
                String type = messageData.get("type");
                notify.setType(type);
                notify.setTimestamp(messageData.get("timestamp"));
                // Coin type and transaction body are copied only for the "transaction" type; other
                // types keep just the key, type and timestamp.
                if (TextUtils.equals("transaction", type)) {
                    notify.setCoinType(messageData.get("coinType"));
                    notify.setBody(messageData.get("transaction"));
                }

                NotifyLoader txModifiedLoader = new NotifyLoader(getApplicationContext());
                txModifiedLoader.save(notify);

                EventBus.getDefault().post(new NotifyChangeEvent(""));

                String title = messageData.get("title");
                String body = messageData.get("body");

                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                Notification.Builder builder;
                // API 26 and later require a channel; calling createNotificationChannel with the
                // existing "Messages" id on each message does not create a duplicate.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    NotificationChannel mChannel = new NotificationChannel("Messages", "Messages", NotificationManager.IMPORTANCE_DEFAULT);
                    notificationManager.createNotificationChannel(mChannel);
                    builder = new Notification.Builder(this, "Messages");
                } else {
                    builder = new Notification.Builder(this);
                }

                Intent intent = new Intent(this, MiPushActivity.class);
                intent.putExtra("gp_notify", notify);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Every notification from here uses request code 0 and the same target, so they
                // share one PendingIntent, and FLAG_UPDATE_CURRENT replaces its extras with the
                // newest notification.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                builder.setContentTitle(title);
                builder.setContentText(body);
                builder.setContentIntent(pendingIntent);
                builder.setTicker("");
                builder.setSmallIcon(R.drawable.gp_notify_icon);
                builder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.gp_notify_icon));
                builder.setAutoCancel(true);
                builder.setDefaults(Notification.DEFAULT_ALL);

                // Visibility, priority and category are set only on API 21 and later.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    builder.setVisibility(Notification.VISIBILITY_PUBLIC).setPriority(Notification.PRIORITY_DEFAULT).setCategory(Notification.CATEGORY_MESSAGE);
                }

                // The id comes from the current time cast to int, which keeps the low 32 bits, so
                // successive messages normally get separate notifications instead of replacing one
                // another.
                int id = (int) System.currentTimeMillis();
                Notification notification = builder.build();
                notificationManager.notify(id, notification);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onNewToken(String s) {
        // The token is saved before the upload, which is given only the context.
        NotifyHelper.saveToken(getApplicationContext(), s);
        NotifyHelper.uploadToken(getApplicationContext());
    }

}
