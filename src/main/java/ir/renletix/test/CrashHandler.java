/*
 * Reports uncaught exceptions to a remote endpoint. Once installed as a thread's handler, each
 * crash is sent as a POST to reportUrl with the error text and device model, through
 * APIAccessTask. The response is ignored.
 */
package ir.renletix.test;

import android.content.Context;
import android.os.Build;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /** Where crash reports are sent. */
    public static String reportUrl = "https://reports.example/";

    private Context context;

    public CrashHandler(Context context){
        this.context = context;

    }
    @Override
    public void uncaughtException(Thread t, Throwable throwable) {
        // Only the throwable's toString, its class name and message, is sent, with no stack trace.
        sendReport(throwable.toString());

    }

    private void sendReport(String error){
        String deviceModel = Build.MODEL;

        //Create list
        List<Pair<String, String>> dataToSend = new ArrayList<>();

        //Fill list
        dataToSend.add(0, new Pair<>("err", error));
        dataToSend.add(1, new Pair<>("deviceModel", deviceModel));

        // The listener is empty, so the report's result, success or failure, is never acted on.
        APIAccessTask apiAccessTask = new APIAccessTask(context, reportUrl, "POST", dataToSend, new APIAccessTask.OnCompleteListener() {

            @Override
            public void onComplete(APIResponseObject apiResponseObject) {
            }
        });
        apiAccessTask.execute();

    }
}
