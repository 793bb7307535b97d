/*
 * Each test starts from a fresh activity after setup stores user id u7 and reruns the
 * application's onCreate, so the start page loads at once. The helpers read which drawable
 * resource an ImageView was set from, and feed a progress value to the activity's WebChromeClient
 * before idling the main looper. The tests cover the toolbar, history, progress bar, overlay,
 * links, downloads, the back key and rotation.
 */
package com.oblalor.android.bat.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.ImageView;

import com.android.bat.bjzgzbd.R;
import com.oblalor.android.bat.application.BatchGJApplication;
import com.oblalor.android.bat.service.ServiceProtocol;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

/** Jobs that need no server: a stored user id, and a data-share URL where nothing listens. */
@RunWith(RobolectricTestRunner.class)
public class AndroidBatchActivityTest {
    /**
     * The expected start page: the settings url with the from suffix for customer 801 appended.
     */
    private static final String START = "http://wap.portal.example/?ref=client&from=acme_client_801";

    private ActivityController<AndroidBatchActivity> controller;
    private AndroidBatchActivity activity;
    private ShadowWebView web;

    @Before
    public void launch() {
        ServiceProtocol.dataShareUrl = "http://localhost:1/datashare/";
        // Saving before onCreate matters, because onCreate copies the id into userId and the
        // userid property, so the activity starts as a later launch does and never depends on a
        // server answer.
        BatchGJApplication.saveStringPreference(RuntimeEnvironment.getApplication(), "PREFERNCE_KEY_USERID", "u7");
        RuntimeEnvironment.getApplication().onCreate();
        controller = Robolectric.buildActivity(AndroidBatchActivity.class).setup();
        activity = controller.get();
        web = shadowOf(activity.webView);
    }

    private int icon(int id) {
        // getCreatedFromResId reports the drawable resource the icon was set from, which tells
        // refresh from cancel.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private void progress(int value) {
        web.getWebChromeClient().onProgressChanged(activity.webView, value);
        // Idling runs anything the client posted to the main thread before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startShowsToolbarOverlayAndStartPage() {
        // All six toolbar and progress views start visible, the overlay covers the page, and back
        // starts disabled because the history is empty.
        for (int id : new int[] {R.id.back, R.id.forward, R.id.refresh, R.id.home, R.id.app, R.id.progressbar}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        assertEquals(View.VISIBLE, activity.loadingView.getVisibility());
        assertEquals(R.drawable.selector_refresh, icon(R.id.refresh));
        assertFalse(activity.backButton.isEnabled());
        assertEquals(START, web.getLastLoadedUrl());
        assertEquals("__utmganji_v20110909=u7", CookieManager.getInstance().getCookie(START));
    }

    @Test
    public void toolbarWalksHistoryAndReloadsOrStops() {
        // Three pushes leave c current with a and b behind it, so once progress reaches 100 back
        // is enabled and forward is not.
        web.pushEntryToHistory("http://wap.portal.example/a");
        web.pushEntryToHistory("http://wap.portal.example/b");
        web.pushEntryToHistory("http://wap.portal.example/c");
        progress(100);
        assertTrue(activity.backButton.isEnabled());
        assertFalse(activity.forwardButton.isEnabled());
        // Back moves to b, which leaves c ahead, so the next finished load enables forward.
        activity.backButton.performClick();
        assertEquals("http://wap.portal.example/b", activity.webView.getUrl());
        progress(100);
        assertTrue(activity.forwardButton.isEnabled());
        activity.forwardButton.performClick();
        assertEquals("http://wap.portal.example/c", activity.webView.getUrl());
        activity.findViewById(R.id.home).performClick();
        assertEquals("http://wap.portal.example/a", activity.webView.getUrl());
        // At rest refresh reloads once. At 40 percent the same button acts as stop, so the reload
        // count stays 1.
        activity.findViewById(R.id.refresh).performClick();
        assertEquals(1, web.getReloadInvocations());
        progress(40);
        activity.findViewById(R.id.refresh).performClick();
        assertEquals(1, web.getReloadInvocations());
    }

    @Test
    public void appButtonOpensAppListWithCookie() {
        // The app button loads the app download list with the same from suffix and sets the same
        // u7 cookie for that URL.
        activity.findViewById(R.id.app).performClick();
        final String url = ServiceProtocol.appDownloadListUrl;
        assertEquals(url + "&from=acme_client_801", web.getLastLoadedUrl());
        assertEquals("__utmganji_v20110909=u7", CookieManager.getInstance().getCookie(url));
    }

    @Test
    public void progressMovesBarAndIconAndHidesOverlayOnce() {
        // The bar width is screenWidth * percent / 100 in integer math; for example, 40 on a 480
        // pixel screen gives 192. While the load runs, the refresh icon turns into cancel and the
        // overlay stays.
        progress(40);
        assertEquals(BatchGJApplication.screenWidth * 40 / 100,
                activity.findViewById(R.id.progressbar).getLayoutParams().width);
        assertEquals(R.drawable.selector_cancel, icon(R.id.refresh));
        assertEquals(View.VISIBLE, activity.loadingView.getVisibility());
        progress(100);
        assertEquals(R.drawable.selector_refresh, icon(R.id.refresh));
        assertEquals(View.GONE, activity.loadingView.getVisibility());
    }

    @Test
    public void loadErrorPutsToolbarBackToIdle() {
        progress(40);
        // Code -2 is WebViewClient.ERROR_HOST_LOOKUP. An error in mid-load puts the icon back to
        // refresh while the loading flag stays true.
        web.getWebViewClient().onReceivedError(activity.webView, -2, "no host", START);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.loading);
        assertEquals(R.drawable.selector_refresh, icon(R.id.refresh));
    }

    @Test
    public void mailAndTelLinksLeaveOthersStay() {
        // A tel link goes to the system as an ACTION_VIEW intent. An http link also returns true,
        // but it loads in the WebView and starts no activity.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(activity.webView, "tel:10086"));
        final Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("tel:10086", intent.getDataString());
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(activity.webView, "http://wap.portal.example/x"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("http://wap.portal.example/x", web.getLastLoadedUrl());
    }

    @Test
    public void telLinkWithNoAppToTakeItStaysPut() {
        // checkActivities makes startActivity fail when nothing resolves the intent. The link is
        // still reported as handled, and the WebView stays on the start page.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(activity.webView, "tel:10086"));
        assertEquals(START, web.getLastLoadedUrl());
    }

    @Test
    public void downloadGoesToSystem() {
        // Only the URL is used, as the data of an ACTION_VIEW intent; the other arguments are
        // ignored.
        web.getDownloadListener().onDownloadStart("http://wap.portal.example/f.apk", "ua", "", "application/octet-stream", 10);
        final Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://wap.portal.example/f.apk", intent.getDataString());
    }

    @Test
    public void backWhileOverlayShowsAsksToExitAndConfirmExits() {
        // While the overlay still shows, back asks to exit at once instead of walking history, and
        // confirming finishes the activity.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backKeyWalksHistoryThenAsksToExit() {
        // Progress 100 hides the overlay first, so back walks history: from b it goes to a with no
        // dialog, and from a, with nothing behind, it shows the exit dialog.
        progress(100);
        web.pushEntryToHistory("http://wap.portal.example/a");
        web.pushEntryToHistory("http://wap.portal.example/b");
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("http://wap.portal.example/a", activity.webView.getUrl());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void rotationReadsScreenAgainAndKeepsBarProportion() {
        // At 50 percent the bar is half the screen. After the switch to landscape it is recomputed
        // from the new width; for example, 800 pixels give 400.
        progress(50);
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        final int width = activity.getResources().getDisplayMetrics().widthPixels;
        assertEquals(width, BatchGJApplication.screenWidth);
        assertEquals(width / 2, activity.findViewById(R.id.progressbar).getLayoutParams().width);
    }
}
