/*
 * Posts a notification through NotificationHelper, then taps its buttons and body one by one and
 * checks the intent NotificationActivity starts for each: link, dialler, SMS, named activity and
 * the app's launch screen.
 */
package com.ralterel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {

    Application context = RuntimeEnvironment.getApplication();

    /**
     * Sends the pending intent, takes the activity it started, runs NotificationActivity's
     * onCreate on that intent, checks it finished, and returns the intent it started in turn.
     */
    Intent tap(PendingIntent pendingIntent) throws Exception {
        pendingIntent.send();
        Intent opened = shadowOf(context).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(NotificationActivity.class, opened).create().get();
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void tapsStartWhatTheirActionAsksFor() throws Exception {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Map<String, String> data = NotificationHelperTest.push("9", "High", "Body", NotificationHelperTest.BUTTONS, null, null);
        // The body tap is turned into open-activity, with url holding the class to open.
        data.put("onclick_action", "open-activity");
        data.put("url", "ir.renletix.test.MainActivity");
        new NotificationHelper().showNotification(context, data);
        Notification notification = NotificationHelperTest.awaitNotification(notificationManager, 9);

        Intent link = tap(notification.actions[0].actionIntent);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://example.org", link.getDataString());
        // The first tap has already cancelled notification 9.
        assertNull(shadowOf(notificationManager).getNotification(9));

        // Index 1 is Call because the button without a url gets no action, leaving four of the
        // five.
        Intent call = tap(notification.actions[1].actionIntent);
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        // The + of the number arrives encoded as %2B.
        assertEquals("tel:%2B15550100", call.getDataString());

        Intent sms = tap(notification.actions[2].actionIntent);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:%2B15550100", sms.getDataString());
        // The Text button's content becomes the SMS body.
        assertEquals("Hello", sms.getStringExtra("sms_body"));

        Intent page = tap(notification.contentIntent);
        assertEquals("ir.renletix.test.MainActivity", page.getComponent().getClassName());
        assertEquals("{\"k\":1}", page.getStringExtra("json"));

        // The App button has an empty url and ends in the app's launch intent.
        Intent app = tap(notification.actions[3].actionIntent);
        assertEquals("ir.renletix.test.MainActivity", app.getComponent().getClassName());
        assertTrue(app.hasCategory(Intent.CATEGORY_LAUNCHER));
    }
}
