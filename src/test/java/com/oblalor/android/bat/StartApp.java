/*
 * Runs the app under Robolectric against a local DataShareServer twice, first as a first launch
 * and then as a later one. For each launch it prints the requests the server received, the page
 * loaded, its cookie and any dialog shown. The second launch reruns the application's onCreate, so
 * it starts from what the first one stored. settle lets background requests finish and posted work
 * run, and DataShareTest reuses it.
 */
package com.oblalor.android.bat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.bat.bjzgzbd.R;
import com.oblalor.android.bat.activities.AndroidBatchActivity;
import com.oblalor.android.bat.application.BatchGJApplication;
import com.oblalor.android.bat.service.ServiceProtocol;
import com.oblalor.android.lib.net.RequestManager;
import com.oblalor.android.lib.net.RequestTask;

import datashare.DataShareServer;

import org.apache.http.client.methods.HttpGet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The host: starts the data-share stand-in, launches the app as a phone would and prints what the
 * screen holds. Run by the README's start command; its name keeps it out of `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /** Lets the app's queued requests finish and runs what they post to the main thread. */
    public static void settle() throws InterruptedException {
        // Three rounds give work posted after one request's answer time to queue further requests,
        // which the next round then waits for.
        for (int round = 0; round < 3; round++) {
            final CountDownLatch done = new CountDownLatch(1);
            // The marker queues behind every task already waiting on the single worker thread, so
            // when its listener fires those tasks have all finished.
            final RequestTask marker = new RequestTask(0, new HttpGet(ServiceProtocol.dataShareUrl));
            marker.setListener(task -> done.countDown());
            RequestManager.getInstance().addTask(marker);
            // The wait is bounded; a timeout is not reported and the round goes on.
            done.await(10, TimeUnit.SECONDS);
            // Idling the main looper then runs whatever those requests posted to the UI thread.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void start() throws Exception {
        // Version, download URL and interval days come from system properties, defaulting to
        // version 1.1.0 and 3 days.
        final DataShareServer server = new DataShareServer(
                System.getProperty("server.version", "1.1.0"),
                System.getProperty("server.downloadUrl", "http://wap.portal.example/download/app.apk"),
                Integer.getInteger("server.intervalDays", 3));
        ServiceProtocol.dataShareUrl = server.start();
        System.out.println("data-share stand-in at " + ServiceProtocol.dataShareUrl);
        launch("First launch", server);
        // The process starts again from what the first launch stored.
        RuntimeEnvironment.getApplication().onCreate();
        launch("Later launch", server);
        server.stop();
    }

    private static void launch(String title, DataShareServer server) throws Exception {
        // Only requests received after this index belong to this launch.
        final int seen = server.received.size();
        System.out.println("== " + title + ", stored user id: "
                + ((BatchGJApplication) RuntimeEnvironment.getApplication()).userId);
        final ActivityController<AndroidBatchActivity> controller =
                Robolectric.buildActivity(AndroidBatchActivity.class).setup();
        final Activity activity = controller.get();
        final WebView webView = activity.findViewById(R.id.webview);
        settle();
        for (DataShareServer.Received r : server.received.subList(seen, server.received.size())) {
            System.out.println("request " + r.interfaceName + " userid=" + r.headers.getFirst("userid")
                    + " versionId=" + r.headers.getFirst("versionId") + " jsonArgs=" + r.jsonArgs);
        }
        final String page = shadowOf(webView).getLastLoadedUrl();
        System.out.println("page: " + page);
        System.out.println("cookie: " + (page == null ? null : CookieManager.getInstance().getCookie(page)));
        // Only a dialog still showing counts, since each launch dismisses the one it printed.
        final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog: " + ((TextView) dialog.findViewById(android.R.id.message)).getText()
                    + " [" + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText()
                    + " | " + dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText() + "]");
            dialog.dismiss();
        } else {
            System.out.println("dialog: none");
        }
        controller.pause().stop().destroy();
    }
}
