package com.ralterel.sdk;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

public class Ralterel {

    /**
     * Stores the app's api key, which isRalterelMessage compares with each push, keeps the
     * configuration, and creates its two notification channels.
     */
    public static void initialize(Context context, String apiKey, RalterelConfiguration configuration) {
        // Saved to the preferences so that isRalterelMessage can read the key back after a restart
        // empties the static field.
        context.getSharedPreferences("name", Context.MODE_PRIVATE).edit().putString("api_key", apiKey).apply();
        BitmapUtils.apiKey = apiKey;
        RalterelClient.configuration = configuration;

        // Channels exist only from Android O. Creating a channel that already exists does not
        // reset its importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // showNotification falls back to the default configuration when there is none.
            RalterelConfiguration channels = configuration == null ? new RalterelConfiguration() : configuration;
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(new NotificationChannel(channels.getHighPriorityChannel(), "High priority", NotificationManager.IMPORTANCE_HIGH));
            notificationManager.createNotificationChannel(new NotificationChannel(channels.getLowPriorityChannel(), "Low priority", NotificationManager.IMPORTANCE_LOW));
        }
    }
}
