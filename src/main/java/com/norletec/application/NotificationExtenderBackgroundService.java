/*
 * Intercepts OneSignal remote notifications and, when a push carries additional data, posts its
 * own local notification in place of the push's. ArticleIdParser reads the data JSON. A non-empty
 * article id makes the notification open MenuPage with the id, title, body and a push flag, and
 * any other result opens SplashActivity. Both branches make sure a "default" channel exists on
 * Android O and later, build a big-text notification from the push's title and body, and then call
 * complete(null).
 */
package com.norletec.application;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.onesignal.OSNotification;
import com.onesignal.OSNotificationReceivedEvent;
import com.onesignal.OneSignal;

import org.json.JSONObject;

public class NotificationExtenderBackgroundService implements OneSignal.OSRemoteNotificationReceivedHandler {

    @Override
    public void remoteNotificationReceived(Context context,
                                           OSNotificationReceivedEvent notificationReceivedEvent) {
        String title = "";
        String sharedpreferencesname = "MyBLF";
        SharedPreferences notification_n = context.getSharedPreferences(sharedpreferencesname, Context.MODE_PRIVATE);

        OSNotification notification = notificationReceivedEvent.getNotification();
        notification.mutableCopy();

        JSONObject data = notification.getAdditionalData();
        // Without additional data, none of the handling below runs.
        if (data != null) {
            try {
                title = notification.getTitle();
                // A missing, empty or literal "null" title is replaced by a fixed app title.
                if (title == null || "null".equals(title) || "".equals(title))
                    title = "ExampleBank";
                String newsId;
                // Any exception while building is logged, and the push's own notification shows.
                try {
                    ArticleIdParser parser = new ArticleIdParser(data.toString());
                    newsId = parser.getArticleId();
                    if (newsId != null && !newsId.isEmpty()) {
                        Intent responseIntent = new Intent(context, MenuPage.class);
                        responseIntent.putExtra("newsid", newsId);
                        responseIntent.putExtra("title", title);
                        responseIntent.putExtra("message", notification.getBody());
                        responseIntent.putExtra("push", "1");

                        NotificationManager notificationManager = (NotificationManager) context
                                .getSystemService(Context.NOTIFICATION_SERVICE);
                        // Creating a channel whose id already exists does not reset its
                        // importance, so repeating this on every push only makes sure the channel
                        // exists.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            int importance = NotificationManager.IMPORTANCE_DEFAULT;
                            NotificationChannel notificationChannel = new NotificationChannel("default", "EXAMPLEBANK_CHANNEL", importance);
                            notificationChannel.setDescription("YOUR_NOTIFICATION_CHANNEL_DISCRIPTION");
                            notificationManager.createNotificationChannel(notificationChannel);
                        }

                        NotificationCompat.Builder builder = new NotificationCompat.Builder(context,"default");

                        builder   .setContentTitle(title)
                                .setAutoCancel(true)
                                .setDefaults(Notification.DEFAULT_ALL)
                                .setStyle(new NotificationCompat.BigTextStyle().bigText(notification.getBody()))
                                .setContentText(notification.getBody());
                        // Lollipop and later get the transparent small icon and the brand accent
                        // color, while older versions get the default icon and no color.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                            builder.setSmallIcon(R.drawable.ic_stat_onesignal_trans);
                            builder.setColor(context.getResources().getColor(R.color.blf_red));

                        } else {
                            builder.setSmallIcon(R.drawable.ic_stat_onesignal_default);

                        }
                        // The current time cast to int is both the PendingIntent request code and
                        // the notification id, so each push gets its own entry instead of
                        // replacing an earlier one. FLAG_UPDATE_CURRENT refreshes the extras if
                        // two codes ever collide.
                        builder.setContentIntent(PendingIntent.getActivity(context,(int) System.currentTimeMillis(), responseIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT));

                        notificationManager.notify((int) System.currentTimeMillis(), builder.build());
                    } else {
                        // direct open home page
                        Intent responseIntent = new Intent(context, SplashActivity.class);
                        // Uses the same channel and time-based id scheme as the article branch,
                        // but passes no extras.
                        PendingIntent contentIntent = PendingIntent.getActivity(context,
                                (int) System.currentTimeMillis(), responseIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT);
                        NotificationManager notificationManager = (NotificationManager) context
                                .getSystemService(Context.NOTIFICATION_SERVICE);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            int importance = NotificationManager.IMPORTANCE_DEFAULT;

                            NotificationChannel notificationChannel = new NotificationChannel("default", "EXAMPLEBANK_CHANNEL", importance);
                            notificationChannel.setDescription("YOUR_NOTIFICATION_CHANNEL_DISCRIPTION");
                            notificationManager.createNotificationChannel(notificationChannel);
                        }

                        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "default");
                        mBuilder   .setContentTitle(title)
                                .setAutoCancel(true)
                                .setDefaults(Notification.DEFAULT_ALL)
                                .setStyle(new NotificationCompat.BigTextStyle().bigText(notification.getBody()))
                                .setContentText(notification.getBody());

                        // Unlike the article branch, this one sets the icon and color without a
                        // version check.
                        mBuilder.setSmallIcon(R.drawable.ic_stat_onesignal_trans);
                        mBuilder.setColor(context.getResources().getColor(R.color.blf_red));

                        mBuilder.setContentIntent(contentIntent);

                        notificationManager.notify((int) System.currentTimeMillis(), mBuilder.build());
                    }
                    // Completing with null tells OneSignal not to display the original push,
                    // leaving only the notification posted above.
                    notificationReceivedEvent.complete(null);
                } catch (Exception e) {
                    Log.e("NotificationExtender", "Failed to post notification", e);
                }
            } catch (Exception e) {
                Log.e("NotificationExtender", "Failed to handle notification", e);
            }
        }
    }
}
