package ir.renletix.test;

import android.app.Activity;
import android.os.Bundle;

/**
 * The launcher activity. Installs the crash reporter for every thread of the app.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces any earlier default handler; the application context outlives this activity.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(getApplicationContext()));
    }
}
