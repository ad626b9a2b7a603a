/*
 * Turns a push message's key/value map into a posted Android notification, and checks whether a
 * message belongs to this app's API key. showNotification reads the map, builds a tap intent with
 * createPendingIntent, and picks a channel and priority. It may wake the screen, adds up to one
 * action per JSON button, then loads the icon and large image. The notification is posted through
 * sendNotification from both the success and error callbacks of that load, so it is never posted
 * before the load finishes. The constructor and every instance share one ImageLoader singleton.
 */
package com.ralterel.sdk;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.PowerManager;
import android.util.Pair;

import androidx.core.app.NotificationCompat;

import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationHelper {

    /**
     * Set to true in the static block, so every assertion check guarded by it is skipped and never
     * throws.
     */
    private static final boolean assertionsDisabled;
    public final ImageSource imageLoader;

    public NotificationHelper() {
        // Lazily creates the shared ImageLoader with a double check, so every helper after the
        // first reuses the same loader.
        if (ImageLoader.instance == null) {
            synchronized (ImageLoader.class) {
                if (ImageLoader.instance == null) {
                    ImageLoader.instance = new ImageLoader();
                }
            }
        }

        imageLoader = ImageLoader.instance;
    }

    public static String[] notificationKeys = {
            "body",
            "title",
            "api_key",
            "website_id",
            "buttons",
            "icon",
            "image",
            "onclick_action",
            "complete_url",
            "url",
            "priority"
    };

    /**
     * Packs the click data into extras for NotificationActivity. Each call draws a random request
     * code from 0 to 543253, so a body intent and its button intents usually get distinct
     * PendingIntents. Android treats intents that differ only in extras as equal, so a shared code
     * would return the first PendingIntent with its old extras.
     */
    public final PendingIntent createPendingIntent(Context context, String onclickAction, int notificationId, String actionAddress, String completeUrl, String content, String uuid, String json) {
        Intent intent = new Intent(context, NotificationActivity.class);
        intent.putExtra("uuid", uuid);
        intent.putExtra("onclick_action", onclickAction);
        intent.putExtra("final_address", actionAddress);
        intent.putExtra("notification_id", notificationId);
        intent.putExtra("notification_content", content);
        intent.putExtra("complete_url", completeUrl);
        intent.putExtra("json", json);
        return PendingIntent.getActivity(context, new Random().nextInt(543254), intent, PendingIntent.FLAG_IMMUTABLE);
    }

    public void showNotification(final Context context, Map<String, String> data) {
        // Falls back to a default configuration when the client has none yet, so channel lookup
        // still works before initialization.
        final RalterelConfiguration configuration = RalterelClient.configuration == null ? new RalterelConfiguration() : RalterelClient.configuration;

        final String id = data.get("notification_id");
        String address = data.get("url");
        String action = data.get("onclick_action");
        String notificationContent = data.get("notification_content");
        String completeUrl = data.get("complete_url");
        String priority = data.get("priority");
        String uuid = data.get("uuid");

        Logger.log("NotificationUtils", data.toString());

        // Integer.parseInt throws NumberFormatException if notification_id is missing or not
        // numeric, and the notification is then never built. A null notification_content is passed
        // on as an empty string.
        PendingIntent addressIntent = createPendingIntent(context, action, Integer.parseInt(id), address, completeUrl, notificationContent == null ? "" : notificationContent, uuid, data.get("json"));

        String title = data.get("title");
        String body = data.get("body");

        if (!assertionsDisabled && title == null) {
            throw new AssertionError();
        }

        if (!assertionsDisabled && body == null) {
            throw new AssertionError();
        }
        if (!assertionsDisabled && priority == null) {
            throw new AssertionError();
        }

        // Any priority other than "High" (case-insensitive), or none, routes to the low-priority channel.
        String channelId = "High".equalsIgnoreCase(priority) ? configuration.getHighPriorityChannel() :
                configuration.getLowPriorityChannel();
        Logger.log("NotificationUtils", "channel id: "+channelId);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, channelId);

        mBuilder.setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true);

        // A body of 50 or more characters switches to the expandable big-text style, with the
        // title as its expanded title. A later big picture style replaces it.
        if (body.length() >= 50) {
            Logger.log("NotificationUtils", "big text");
            mBuilder.setContentText(body);
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            mBuilder.setStyle(bigTextStyle.setBigContentTitle(title));
        }

        // Sets the priority only for "High" or "Low". Any other value, or none, keeps the builder default.
        if ("High".equalsIgnoreCase(priority)) {
            mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        }
        else if("Low".equalsIgnoreCase(priority)) {
            mBuilder.setPriority(NotificationCompat.PRIORITY_LOW);
        }

        if (addressIntent != null) {
            mBuilder.setContentIntent(addressIntent);
        }

        String lightUpDevice = data.get("light_up_screen");

        // Only the exact text "true", in any case, wakes the device, and only while the screen is
        // off.
        if (lightUpDevice != null && lightUpDevice.equalsIgnoreCase("true")) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (!powerManager.isScreenOn()) {
                PowerManager.WakeLock wl;
                wl = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK |
                        PowerManager.ACQUIRE_CAUSES_WAKEUP |
                        PowerManager.ON_AFTER_RELEASE, "ralterel::wakelog");
                // Both locks are acquired with a 10000 ms timeout, so they release themselves
                // after ten seconds without an explicit release call.
                wl.acquire(10000);

                PowerManager.WakeLock wl_cpu;
                wl_cpu = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ralterel::wakelog");
                wl_cpu.acquire(10000);
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            try {
                // A missing buttons value, or one that does not parse as a JSON array, skips all buttons, and the
                // notification still shows.
                JSONArray buttons = new JSONArray(String.valueOf(data.get("buttons")));
                // The id is parsed again for each button, so all buttons carry the same
                // notification id as the body.
                for (int i = 0; i < buttons.length(); i++) {
                    int notificationId = Integer.parseInt(id);
                    JSONObject button = buttons.getJSONObject(i);
                    // A button missing any of url, title, content, onclick_action, complete_url or
                    // uuid throws here. Only that button is skipped, and the rest are still added.
                    try {
                        String finalAddress = button.getString("url");
                        String buttonTitle = button.getString("title");
                        String content = button.getString("content");
                        String onclickActionId = button.getString("onclick_action");
                        String buttonCompleteUrl = button.getString("complete_url");
                        String buttonAction;
                        // Maps the numeric action code to an action name. For example "3" becomes
                        // "open-call", while "1", any unlisted code or a non-numeric value falls
                        // to "open-app".
                        switch (onclickActionId) {
                            case "0":
                                buttonAction = "open-link";
                                break;
                            case "2":
                                buttonAction = "open-activity";
                                break;
                            case "3":
                                buttonAction = "open-call";
                                break;
                            case "4":
                                buttonAction = "open-sms";
                                break;
                            case "5":
                                buttonAction = "open-telegram-channel";
                                break;
                            case "6":
                                buttonAction = "join-telegram-channel";
                                break;
                            default:
                                buttonAction = "open-app";
                        }

                        String buttonUuid = button.getString("uuid");
                        // Button intents pass null for json, unlike the body intent, which passes
                        // the message's json value.
                        PendingIntent buttonIntent = createPendingIntent(context, buttonAction, notificationId, finalAddress, buttonCompleteUrl, content, buttonUuid, null);
                        mBuilder.addAction(new NotificationCompat.Action(R.drawable.notif_btn_icon_default, buttonTitle, buttonIntent));
                    } catch (JSONException ex) {
                        Logger.log("NotificationUtils", "button signature is wrong");
                    }

                }
            } catch (JSONException ex) {
                Logger.log("NotificationUtils", "Notification has no buttons");
            }
        }

        String icon = data.get("icon");
        String bigImage = data.get("image");

        // Loads both images in one step, as a pair of icon first and big image second. A null
        // bitmap for either is simply skipped when the notification is styled.
        CompletableFuture.supply(() -> new Pair<>(imageLoader.load(icon), imageLoader.load(bigImage)))
                .onSuccess((images) -> {
                    Bitmap bitmap = images.second;
                    if (bitmap != null) {
                        // A big image becomes a big picture style with the body as summary,
                        // replacing any big text style set earlier.
                        bitmap = BitmapUtils.process(bitmap);

                        NotificationCompat.BigPictureStyle bps = new NotificationCompat.BigPictureStyle()
                                .bigPicture(bitmap)
                                .setBigContentTitle(title)
                                .setSummaryText(body);
                        mBuilder.setStyle(bps);
                    }

                    bitmap = images.first;
                    if (bitmap != null) {
                        bitmap = BitmapUtils.process(bitmap);
                        mBuilder.setLargeIcon(bitmap);
                    }

                    sendNotification(context, mBuilder, Integer.parseInt(id));

                })
                .onError((exception) -> {
                    sendNotification(context, mBuilder, Integer.parseInt(id));
                    exception.printStackTrace();
                    return null;
                });
    }

    /**
     * Finishes the builder and posts it. The small icon comes from the client configuration, or
     * the SDK default when none is set.
     */
    public void sendNotification(Context context, NotificationCompat.Builder mBuilder, int id) {
        // Add as notification
        RalterelConfiguration configuration = RalterelClient.configuration;
        int smallIcon = configuration == null ? R.drawable.ralterel_notification_icon : configuration.getNotificationSmallIcon();
        Logger.log("NotificationUtils", "small icon: "+smallIcon);
        mBuilder.setSmallIcon(smallIcon);

        mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
        // Requests a blue light, on for 1000 ms and off for 300 ms.
        mBuilder.setLights(Color.BLUE, 1000, 300);

        NotificationManager notificationManager =
                (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);

        if (!assertionsDisabled && notificationManager == null) {
            throw new AssertionError();
        }
        else {
            Logger.log("NotificationUtils" , "Sending notification to android.");
            // Posting with the message's id replaces any notification already shown with that id.
            notificationManager.notify(id, mBuilder.build());
        }
    }

    static {
        assertionsDisabled = true;
    }

    /**
     * Returns true only when the message's api_key equals the locally stored key. The local key
     * comes from the cached BitmapUtils.apiKey, or else from the "name" shared preferences, and is
     * then cached for later calls.
     */
    public boolean isRalterelMessage(Context context, Map<String, String> data) {
        String key = data.get("api_key");
        String localKey = BitmapUtils.apiKey;
        // An empty cached key is treated like a missing one and reloaded from preferences.
        if (localKey == null || localKey.isEmpty()) {
            localKey = context.getSharedPreferences("name", Context.MODE_PRIVATE).getString("api_key", null);
            BitmapUtils.apiKey = localKey;
        }

        // A null local key means no key was ever stored, so every message is rejected.
        if (localKey == null) {
            Logger.error("NotificationUtils", "You must call Ralterel.initialize() before using isRalterelMessage method");
            return false;
        }

        if (key == null) {
            Logger.error("NotificationUtils", "Provide api_key from message is null, contact support!");
            return false;
        }

        boolean condition = key.equals(localKey);
        if (!condition) {
            Logger.error("NotificationUtils" , "Provide api_key from message is not equal to localApiKey.");
        }

        return condition;
    }
}
