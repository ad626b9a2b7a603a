/*
 * Handles the intent of a tapped notification or button: cancels that notification by its id,
 * turns onclick_action and final_address into an intent for a link, the dialler, an SMS screen, a
 * named activity or the app's launch screen, starts it and finishes without a layout.
 */
package com.ralterel.sdk;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Opened by a tapped notification or one of its buttons: cancels the notification, starts what
 * its onclick_action asks for, and finishes without showing anything.
 */
public class NotificationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing notification_id cancels id 0.
        Intent intent = getIntent();
        String address = intent.getStringExtra("final_address");

        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(intent.getIntExtra("notification_id", 0));

        Intent target;
        // String.valueOf turns a missing action into the text "null", so the switch, which would
        // throw on a null string, falls to the default launch intent instead.
        switch (String.valueOf(intent.getStringExtra("onclick_action"))) {
            case "open-link":
            case "open-telegram-channel":
            case "join-telegram-channel":
                target = new Intent(Intent.ACTION_VIEW, Uri.parse(address));
                break;
            case "open-call":
                // fromParts encodes the number, so +15550100 becomes tel:%2B15550100.
                target = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", address, null));
                break;
            case "open-sms":
                target = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", address, null));
                target.putExtra("sms_body", intent.getStringExtra("notification_content"));
                break;
            case "open-activity":
                // address is taken as the full class name of an activity in this app's package.
                target = new Intent().setClassName(this, address);
                target.putExtra("json", intent.getStringExtra("json"));
                break;
            default:
                target = getPackageManager().getLaunchIntentForPackage(getPackageName());
                target.putExtra("json", intent.getStringExtra("json"));
        }
        // The started screen is asked for a task of its own rather than resting on this activity,
        // which finishes straight away.
        target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(target);
        finish();
    }
}
