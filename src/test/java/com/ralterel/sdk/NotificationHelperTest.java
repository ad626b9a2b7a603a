/*
 * Drives NotificationHelper with maps built by push and checks recognition by api key, the
 * channels Ralterel.initialize creates, and the posted notification: channel, texts, icons,
 * buttons, images, wake lock and the intent behind a tap. Static state, the cached key and the
 * configuration, is reset before each test, and notifications are waited for by polling because
 * they can appear after showNotification returns.
 */
package com.ralterel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.os.PowerManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest {

    /**
     * Five buttons, of which the second has no url; the tests expect four actions with Call
     * second, so that one is left out. The onclick_action codes here are numbers, unlike the names
     * used for the notification's own action.
     */
    static final String BUTTONS = "[{\"url\":\"https://example.org\",\"title\":\"Visit\",\"content\":\"c\",\"onclick_action\":\"0\",\"complete_url\":\"u\",\"uuid\":\"b1\"},"
            + "{\"title\":\"No url\",\"content\":\"c\",\"onclick_action\":\"0\",\"complete_url\":\"u\",\"uuid\":\"b2\"},"
            + "{\"url\":\"+15550100\",\"title\":\"Call\",\"content\":\"c\",\"onclick_action\":\"3\",\"complete_url\":\"u\",\"uuid\":\"b3\"},"
            + "{\"url\":\"+15550100\",\"title\":\"Text\",\"content\":\"Hello\",\"onclick_action\":\"4\",\"complete_url\":\"u\",\"uuid\":\"b4\"},"
            + "{\"url\":\"\",\"title\":\"App\",\"content\":\"c\",\"onclick_action\":\"1\",\"complete_url\":\"u\",\"uuid\":\"b6\"}]";

    Application context;
    NotificationManager notificationManager;

    /**
     * Statics outlive a test within the same process, so the cached key and the configuration
     * would leak into the next test without this.
     */
    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        BitmapUtils.apiKey = null;
        RalterelClient.configuration = null;
    }

    /**
     * Null arguments are put into the map as null values, standing for fields the push lacks.
     */
    static Map<String, String> push(String id, String priority, String body, String buttons, String icon, String image) {
        Map<String, String> data = new HashMap<>();
        data.put("notification_id", id);
        data.put("title", "Sale");
        data.put("body", body);
        data.put("priority", priority);
        data.put("url", "https://example.com/sale");
        data.put("onclick_action", "open-link");
        data.put("buttons", buttons);
        data.put("icon", icon);
        data.put("image", image);
        data.put("json", "{\"k\":1}");
        return data;
    }

    /**
     * Checks every 50 ms for up to 100 tries, about 5 seconds, then fails the test.
     */
    static Notification awaitNotification(NotificationManager notificationManager, int id) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            Notification notification = shadowOf(notificationManager).getNotification(id);
            if (notification != null) {
                return notification;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("notification " + id + " was not posted");
    }

    /**
     * Writes a blank PNG of that size into the cache dir and returns its file: URI, so images load
     * without a network.
     */
    String png(int width, int height) throws Exception {
        File file = File.createTempFile("image", ".png", context.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.toURI().toString();
    }

    @Test
    public void recognisesOnlyPushesWithTheInitialisedKey() {
        NotificationHelper helper = new NotificationHelper();
        Map<String, String> data = new HashMap<>();
        data.put("api_key", "key-1");
        // No key has been initialised yet, so even a push carrying one is refused.
        assertFalse(helper.isRalterelMessage(context, data));

        Ralterel.initialize(context, "key-1", new RalterelConfiguration());
        BitmapUtils.apiKey = null; // read back from the preferences
        assertTrue(helper.isRalterelMessage(context, data));
        // A different key, and below no key at all, are both refused.
        data.put("api_key", "key-2");
        assertFalse(helper.isRalterelMessage(context, data));
        data.remove("api_key");
        assertFalse(helper.isRalterelMessage(context, data));

        // initialize made both channels with the default names and the stated importances.
        assertEquals(NotificationManager.IMPORTANCE_HIGH, notificationManager.getNotificationChannel("ralterel_high_priority").getImportance());
        assertEquals(NotificationManager.IMPORTANCE_LOW, notificationManager.getNotificationChannel("ralterel_low_priority").getImportance());
    }

    @Test
    public void showsPushWithButtonsImagesAndWakeLock() throws Exception {
        Ralterel.initialize(context, "key-1", new RalterelConfiguration() {
            @Override
            public int getNotificationSmallIcon() {
                // A custom small icon shows the configuration's getter is used.
                return R.drawable.notif_btn_icon_default;
            }
        });
        // The screen is off, so light_up_screen takes a wake lock.
        shadowOf((PowerManager) context.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        // hIGH and TRUE are expected to match in any letter case; the picture is wider than 1024
        // so it gets scaled.
        Map<String, String> data = push("7", "hIGH", "A body that is long enough for the big text style, surely.", BUTTONS, png(40, 40), png(2048, 1000));
        data.put("light_up_screen", "TRUE");

        new NotificationHelper().showNotification(context, data);

        Notification notification = awaitNotification(notificationManager, 7);
        assertEquals("ralterel_high_priority", notification.getChannelId());
        assertEquals("Sale", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(data.get("body"), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.notif_btn_icon_default, notification.getSmallIcon().getResId());
        assertEquals(4, notification.actions.length);
        assertEquals("Call", notification.actions[1].title.toString());
        Icon largeIcon = notification.getLargeIcon();
        assertEquals(40, largeIcon.getBitmap().getWidth());
        Bitmap picture = notification.extras.getParcelable(Notification.EXTRA_PICTURE, Bitmap.class);
        // Only the aspect ratio is checked, with 2 px of slack for integer rounding.
        assertEquals(2048 * picture.getHeight() / 1000, picture.getWidth(), 2);
        // Worked example of process: longest side 2048, so width 2048*1024/2048 = 1024 and height
        // 1000*1024/2048 = 500.
        Bitmap fitted = BitmapUtils.process(Bitmap.createBitmap(2048, 1000, Bitmap.Config.ARGB_8888));
        assertEquals(1024, fitted.getWidth());
        assertEquals(500, fitted.getHeight());
        Bitmap small = Bitmap.createBitmap(1024, 10, Bitmap.Config.ARGB_8888);
        // A longest side of exactly 1024 is within the limit, so the same bitmap comes back
        // unscaled.
        assertSame(small, BitmapUtils.process(small));
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        // The tap goes to NotificationActivity, carrying the action, the url as final_address, the
        // id and the json.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(NotificationActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("open-link", intent.getStringExtra("onclick_action"));
        assertEquals("https://example.com/sale", intent.getStringExtra("final_address"));
        assertEquals(7, intent.getIntExtra("notification_id", 0));
        assertEquals("{\"k\":1}", intent.getStringExtra("json"));
    }

    @Test
    public void showsPushWithoutImagesWhenTheirAddressFails() throws Exception {
        // No initialize call, so the default configuration applies; the icon file is missing and
        // buttons isn't JSON, yet the notification is still posted.
        new NotificationHelper().showNotification(context, push("8", "normal", "A body of exactly fifty characters, for big texts.", "not an array", "file:/missing/icon.png", null));

        Notification notification = awaitNotification(notificationManager, 8);
        // normal maps to the low priority channel.
        assertEquals("ralterel_low_priority", notification.getChannelId());
        assertEquals(R.drawable.ralterel_notification_icon, notification.getSmallIcon().getResId());
        // Unparseable buttons give no actions and the failed icon gives no large icon.
        assertNull(notification.actions);
        assertNull(notification.getLargeIcon());
        // A 50-character body gets the big text style.
        assertEquals(Notification.BigTextStyle.class.getName(), notification.extras.getString(Notification.EXTRA_TEMPLATE));
        assertNotNull(notification.contentIntent);

        // A push without priority also goes to the low channel.
        new NotificationHelper().showNotification(context, push("9", null, "No priority", null, null, null));
        assertEquals("ralterel_low_priority", awaitNotification(notificationManager, 9).getChannelId());
    }
}
