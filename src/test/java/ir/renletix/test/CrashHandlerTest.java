/*
 * Starts a local HTTP server, points CrashHandler.reportUrl at it, lets MainActivity install the
 * handler, crashes a thread and checks the one request received: a POST with the form-encoded
 * exception text and device model.
 */
package ir.renletix.test;

import static org.junit.Assert.assertEquals;

import android.os.Build;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    @Test
    public void uncaughtExceptionIsPostedToTheReportUrl() throws Exception {
        BlockingQueue<String> requests = new ArrayBlockingQueue<>(4);
        // Port 0 lets the system pick a free port, read back below.
        HttpServer receiver = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        receiver.createContext("/", exchange -> {
            requests.add(exchange.getRequestMethod() + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // -1 means a response with no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        receiver.start();
        // MainActivity replaces the process-wide default handler, so the old one is restored in
        // finally.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        try {
            CrashHandler.reportUrl = "http://127.0.0.1:" + receiver.getAddress().getPort() + "/";
            Robolectric.buildActivity(MainActivity.class).setup();

            // The & and spaces check that the message is form-encoded.
            IllegalStateException crash = new IllegalStateException("broken & bad");
            Thread thread = new Thread(() -> {
                throw crash;
            });
            thread.start();
            thread.join();

            // Waits up to 10 seconds, since the report arrives from another thread.
            assertEquals("POST err=" + URLEncoder.encode(crash.toString(), "UTF-8") + "&deviceModel=" + URLEncoder.encode(Build.MODEL, "UTF-8"),
                    requests.poll(10, TimeUnit.SECONDS));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
            receiver.stop(0);
        }
    }
}
