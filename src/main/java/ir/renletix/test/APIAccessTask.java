/*
 * Sends a list of key/value pairs as a form-encoded body with the given HTTP method on a
 * background thread, reads the status code and body, and passes them to the listener on the main
 * thread. A failure to connect, send or read becomes a response code of -1 rather than an
 * exception.
 */
package ir.renletix.test;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Sends a form-encoded request in the background and hands the response to the listener.
 */
public class APIAccessTask extends AsyncTask<Void, Void, APIResponseObject> {

    /**
     * Called on the main thread with the result, failures included.
     */
    public interface OnCompleteListener {
        void onComplete(APIResponseObject apiResponseObject);
    }

    private Context context;
    private final String url;
    private final String method;
    private final List<Pair<String, String>> data;
    private final OnCompleteListener listener;

    public APIAccessTask(Context context, String url, String method, List<Pair<String, String>> data, OnCompleteListener listener) {
        this.context = context;
        this.url = url;
        this.method = method;
        this.data = data;
        this.listener = listener;
    }

    @Override
    protected APIResponseObject doInBackground(Void... voids) {
        APIResponseObject apiResponseObject = new APIResponseObject();
        try {
            // Encodes the pairs in their order.
            StringBuilder body = new StringBuilder();
            // Example: ("err","broken & bad") then ("deviceModel","X 1") gives
            // err=broken+%26+bad&deviceModel=X+1; the & is written only between pairs.
            for (Pair<String, String> pair : data) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(pair.first, "UTF-8")).append('=').append(URLEncoder.encode(pair.second, "UTF-8"));
            }

            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // Needed before getOutputStream, which otherwise refuses to write a body.
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }

            apiResponseObject.responseCode = connection.getResponseCode();
            // For 400 and above getInputStream throws, so the error stream is read; it can be null
            // when there is no body, which leaves the response empty.
            InputStream in = apiResponseObject.responseCode < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    byte[] buffer = new byte[4096];
                    for (int n; (n = stream.read(buffer)) != -1; ) {
                        response.write(buffer, 0, n);
                    }
                }
            }
            apiResponseObject.response = response.toString("UTF-8");
            connection.disconnect();
        } catch (IOException e) {
            // -1 marks a failure to connect, send or read; the exception text takes the place of
            // the body.
            apiResponseObject.responseCode = -1;
            apiResponseObject.response = e.toString();
        }
        return apiResponseObject;
    }

    @Override
    protected void onPostExecute(APIResponseObject apiResponseObject) {
        // Runs on the main thread after doInBackground returns.
        listener.onComplete(apiResponseObject);
    }
}
