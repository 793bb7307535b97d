/*
 * A DataShareServer starts before each test and stops after, and the data-share URL points at it.
 * launch builds the activity and waits through StartApp.settle. promptAfter stores a decline count
 * and last notify time, restarts the application, and returns the upgrade dialog only if that
 * launch opened a new one that is showing. The tests cover the first-launch id request, later
 * launches, the prompt's accept, decline and suppression rules, the request format and failures.
 */
package com.oblalor.android.bat.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.webkit.CookieManager;

import com.oblalor.android.bat.StartApp;
import com.oblalor.android.bat.application.BatchGJApplication;
import com.oblalor.android.bat.service.ServiceProtocol;
import com.oblalor.android.bat.service.UserIdRequest;

import datashare.DataShareServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Scanner;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Jobs that talk to the data-share stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DataShareTest {
    private static final String START = "http://wap.portal.example/?ref=client&from=acme_client_801";
    private static final String DOWNLOAD = "http://wap.portal.example/app.apk";

    private DataShareServer server;
    private BatchGJApplication app;
    private String url;

    @Before
    public void startServer() throws Exception {
        // The server reports version 1.1.0 with a 3-day interval, while the app sends 1.0.0, so an
        // upgrade is offered.
        server = new DataShareServer("1.1.0", DOWNLOAD, 3);
        url = server.start();
        ServiceProtocol.dataShareUrl = url;
        app = (BatchGJApplication) RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private AndroidBatchActivity launch() throws InterruptedException {
        final AndroidBatchActivity activity = Robolectric.buildActivity(AndroidBatchActivity.class).setup().get();
        StartApp.settle();
        return activity;
    }

    /** Stores the given counters, then starts the process again as a later launch does. */
    private AlertDialog promptAfter(int declines, long lastNotify) throws InterruptedException {
        BatchGJApplication.saveIntPreference(app, "PREFERNCE_KEY_CON_FALSE_TIMES", declines);
        BatchGJApplication.saveLongPreference(app, "PREFERNCE_KEY_LAST_UPDATE_NOTIFY", lastNotify);
        app.onCreate();
        final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        launch();
        final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Comparing with the dialog from before the launch keeps a leftover dialog from counting.
        return dialog != before && dialog.isShowing() ? dialog : null;
    }

    private SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE, the mode the application opens these preferences with.
        return app.getSharedPreferences("batch", 0);
    }

    @Test
    public void firstLaunchStoresIdAndOpensPageWithIt() throws Exception {
        // With a device id set and nothing stored, the first request carries that id as JSON. The
        // returned id is stored in preferences, userId and the properties, then used for the start
        // page cookie and for the userid header of the following ClientInfo request.
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("dev-1");
        final AndroidBatchActivity activity = launch();
        assertEquals("{\"deviceId\":\"dev-1\"}", server.received.get(0).jsonArgs);
        final String id = app.userId;
        assertEquals(id, prefs().getString("PREFERNCE_KEY_USERID", null));
        assertEquals(id, BatchGJApplication.properties.getProperty("userid"));
        assertEquals(START, shadowOf(activity.webView).getLastLoadedUrl());
        assertEquals("__utmganji_v20110909=" + id, CookieManager.getInstance().getCookie(START));
        assertEquals("ClientInfo", server.received.get(1).interfaceName);
        assertEquals(id, server.received.get(1).headers.getFirst("userid"));
    }

    @Test
    public void laterLaunchOpensPageAtOnceWithoutIdRequest() throws Exception {
        BatchGJApplication.saveStringPreference(app, "PREFERNCE_KEY_USERID", "u5");
        app.onCreate();
        // Only create runs, yet the start page is already loaded. After settling, the server has
        // seen just ClientInfo, with u5 as its userid header.
        final AndroidBatchActivity activity = Robolectric.buildActivity(AndroidBatchActivity.class).create().get();
        assertEquals(START, shadowOf(activity.webView).getLastLoadedUrl());
        StartApp.settle();
        assertEquals(1, server.received.size());
        assertEquals("ClientInfo", server.received.get(0).interfaceName);
        assertEquals("u5", server.received.get(0).headers.getFirst("userid"));
    }

    @Test
    public void acceptOpensDownloadAndResetsDeclines() throws Exception {
        // Two declines and no earlier notice still allow the prompt, and the server's 3-day
        // interval is stored. Accepting starts ACTION_VIEW on the download URL through the
        // application and resets declines to 0.
        final AlertDialog dialog = promptAfter(2, 0);
        assertEquals(3, prefs().getInt("PREFERNCE_KEY_UPGREAD_DAYS", 0));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(DOWNLOAD, intent.getDataString());
        assertEquals(0, prefs().getInt("PREFERNCE_KEY_CON_FALSE_TIMES", -1));
    }

    @Test
    public void declineCountsAndPromptStopsAtThreeOrWithinIntervalOrWithoutNewVersion() throws Exception {
        // A third decline stores count 3 and a notify time, and at 3 declines the prompt no longer
        // shows.
        promptAfter(2, 0).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, prefs().getInt("PREFERNCE_KEY_CON_FALSE_TIMES", 0));
        assertTrue(prefs().getLong("PREFERNCE_KEY_LAST_UPDATE_NOTIFY", 0) > 0);
        assertNull(promptAfter(3, 0));
        // A notice 2 days ago falls within the 3-day interval and suppresses the prompt; one 3
        // days ago lets it show again.
        final long day = 24 * 60 * 60 * 1000L;
        assertNull(promptAfter(0, System.currentTimeMillis() - 2 * day));
        assertTrue(promptAfter(0, System.currentTimeMillis() - 3 * day) != null);
        // A server reporting the app's own version 1.0.0 offers nothing, so there is no prompt
        // even with zero declines.
        final DataShareServer current = new DataShareServer("1.0.0", DOWNLOAD, 3);
        ServiceProtocol.dataShareUrl = current.start();
        assertNull(promptAfter(0, 0));
        current.stop();
    }

    @Test
    public void sendRequestPostsJsonArgsAndHeadersAndHandsOnTheAnswer() throws Exception {
        final UserIdRequest request = new UserIdRequest();
        // The quote must come out escaped in the JSON, while & and = must arrive unchanged.
        request.deviceId = "a\"b&c=d";
        final String[] answer = new String[1];
        final CountDownLatch done = new CountDownLatch(1);
        ServiceProtocol.sendRequest(request, task -> {
            // The callback runs on the worker thread, so the latch hands the result to the test
            // thread. The content is read here while the stream is still open.
            answer[0] = task.status + " " + new Scanner(task.content, "UTF-8").useDelimiter("\\A").next();
            done.countDown();
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        final DataShareServer.Received received = server.received.get(0);
        assertEquals("{\"deviceId\":\"a\\\"b&c=d\"}", received.jsonArgs);
        // The headers carry the interface name, customer id 801, client version 1.0.0 and platform
        // android.
        assertEquals("GetUserId", received.headers.getFirst("interface"));
        assertEquals("801", received.headers.getFirst("CustomerId"));
        assertEquals("1.0.0", received.headers.getFirst("versionId"));
        assertEquals("android", received.headers.getFirst("clientAgent"));
        assertTrue(answer[0], answer[0].startsWith("0 {\"status\":0,\"userId\":\"u"));
    }

    @Test
    public void failureReachesCallbackAndAppGoesOn() throws Exception {
        // With nothing listening the id request fails: userId stays null, yet the start page still
        // loads.
        ServiceProtocol.dataShareUrl = "http://localhost:1/datashare/";
        final AndroidBatchActivity activity = launch();
        assertNull(app.userId);
        assertEquals(START, shadowOf(activity.webView).getLastLoadedUrl());
        final int[] status = new int[1];
        final CountDownLatch done = new CountDownLatch(1);
        // A wrong path on the live server gives a 404, which reaches the callback unchanged as the
        // status.
        ServiceProtocol.dataShareUrl = url.replace("datashare", "none");
        ServiceProtocol.sendRequest(new UserIdRequest(), task -> {
            status[0] = task.status;
            done.countDown();
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(404, status[0]);
        // The failure leaves the activity running.
        assertFalse(activity.isFinishing());
    }
}
