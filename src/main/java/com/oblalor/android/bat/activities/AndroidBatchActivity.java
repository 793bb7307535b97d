/*
 * Hosts a full-screen WebView with back, forward, refresh/cancel, home and app buttons, and shares
 * its state with the helper classes in this package, which read and write its package-private
 * fields directly. onCreate wires the views and clients. It then either requests a user id, whose
 * callback later calls sendDeviceInfo, or, when an id is already known, loads the configured start
 * page with a cookie and calls sendDeviceInfo itself. sendDeviceInfo starts the upgrade check,
 * which may end in showUpgradeDialog. Until the loading overlay is set to GONE, key and touch
 * input are swallowed.
 */
package com.oblalor.android.bat.activities;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.CookieManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.bat.bjzgzbd.R;
import com.oblalor.android.bat.application.BatchGJApplication;
import com.oblalor.android.bat.service.BrowserCookie;
import com.oblalor.android.bat.service.ClientInfoRequest;
import com.oblalor.android.bat.service.ServiceProtocol;
import com.oblalor.android.bat.service.UserIdRequest;

public class AndroidBatchActivity extends Activity implements OnClickListener{

    ImageView backButton;
    ImageView forwardButton;
    private ImageView refreshButton;
    private ImageView homeButton;
    private ImageView appButton;
    private ImageView progressBar;
    // 是否还在工作
    boolean alive;

    WebView webView;

    /**
     * Despite the name, true means no page load is running: the chrome client clears it while
     * progress is under 100 and sets it at 100 or on error. The refresh button reloads when it is
     * true and stops loading when it is false.
     */
    boolean loading = true;
    /**
     * Overlay that, while not GONE (visible or invisible), makes dispatchKeyEvent and
     * dispatchTouchEvent consume all input.
     */
    View loadingView;
    /**
     * Last progress value reported by the WebView, 0 to 100, kept so the bar can be resized after
     * a configuration change.
     */
    int progress;
    private Drawable refreshDrawable;
    private Drawable cancelDrawable;

    // 类似于全局变量 用于Task之间数据共享
    BatchGJApplication app;

    /**
     * 开始或者停止载入时，状态的改变
     */
    final void onLoadStopped() {
        runOnUiThread(new LoadStoppedRunnable(this));
    }

    /**
     * Scales the bar to the share of the screen width given by progress, multiplying before
     * dividing so integer division keeps precision; with screenWidth 720 and progress 45 the width
     * is 720*45/100 = 324 pixels.
     */
    final void setProgressBarWidth(final int progress) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) progressBar.getLayoutParams();
        lp.width = BatchGJApplication.screenWidth * progress / 100;
        progressBar.setLayoutParams(lp);
    }

    /**
     * 记录提醒时间并弹出升级对话框
     */
    void showUpgradeDialog(final String url) {
        // The notify time is stored and persisted before the dialog is shown, so
        // UpgradeCheckCallback measures the next reminder interval from this moment even if the
        // user never answers.
        app.lastUpdateNotifyTime = System.currentTimeMillis();
        BatchGJApplication.saveLongPreference(this, "PREFERNCE_KEY_LAST_UPDATE_NOTIFY", app.lastUpdateNotifyTime);
        // Accepting resets the decline count and opens url; cancelling adds one decline, and once
        // three declines are recorded no further dialogs are offered.
        final OpenUrlClickListener openListener = new OpenUrlClickListener(this, url);
        final CountFailureClickListener cancelListener = new CountFailureClickListener(this);
        runOnUiThread(new UpgradeDialogRunnable(this, openListener, cancelListener));
    }

    /**
     * 按钮状态由载入变为取消
     */
    final void updateRefreshButton() {
        // When idle the button shows the refresh image and during a load the cancel image; both
        // drawables are set in onCreate before the first call.
        if (loading) {
            refreshButton.setImageDrawable(refreshDrawable);
        } else {
            refreshButton.setImageDrawable(cancelDrawable);
        }
    }

    /**
     * Sets the tracking cookie for url, valued with the userid property, on path / of the given
     * domain, so pages loaded afterwards send it. UserIdCallback puts userid into the properties
     * after a successful fetch.
     */
    static void setUtmCookie(final String url, final String domain) {
        final BrowserCookie cookie = new BrowserCookie(
                "__utmganji_v20110909",
                BatchGJApplication.properties.getProperty("userid")
        );
        cookie.setPath("/");
        cookie.setDomain(domain);
        CookieManager.getInstance().setCookie(url, cookie.toString());
    }

    final void sendDeviceInfo() {
        // 获取屏幕像素信息
        final DisplayMetrics dm = new DisplayMetrics();
        // Reads the real pixel width of the default display, which is sent as a string in the
        // request.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // 发送设备信息
        final ClientInfoRequest req = new ClientInfoRequest(
                "1",
                dm.widthPixels + "",
                "",
                "1"
        );
        // The response is handled by UpgradeCheckCallback, which may open the upgrade dialog.
        ServiceProtocol.checkUpgrade(req, new UpgradeCheckCallback(this));
    }

    /**
     * 提示退出对话框
     */
    private void showExitPrompt() {
        runOnUiThread(new ExitPromptRunnable(this));
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent key) {
        // Every key event is consumed while the overlay shows; only a back key press opens the
        // exit prompt, so other keys and back key releases are simply dropped.
        if (loadingView.getVisibility() != View.GONE) {
            if (key.getKeyCode() == KeyEvent.KEYCODE_BACK
                    && key.getAction() == KeyEvent.ACTION_DOWN) {
                showExitPrompt();
                return true;
            } else {
                return true;
            }
        } else {
            return super.dispatchKeyEvent(key);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touches are blocked the same way until the overlay is GONE.
        if (loadingView.getVisibility() != View.GONE) {
            return true;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                try {
                    webView.goBack();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.forward:
                try {
                    webView.goForward();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.refresh:
                try {
                    // With loading true (idle) the button reloads the page; during a load it stops
                    // it.
                    if (loading)
                        webView.reload();
                    else
                        webView.stopLoading();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.home:
                try {
                    // Stepping back by the current index lands on the first history entry: at
                    // index 3 the step is -3, reaching index 0; at index 0 the step is 0 and
                    // nothing moves.
                    WebBackForwardList webBackForwardList = webView
                            .copyBackForwardList();
                    if (webBackForwardList != null)
                        webView.goBackOrForward(-webBackForwardList
                                .getCurrentIndex());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.app:
                try {
                    // The app list page gets the cookie on mainDomain, and the customerid property
                    // is appended as the from parameter.
                    final String url = ServiceProtocol.appDownloadListUrl;
                    setUtmCookie(url, ServiceProtocol.mainDomain);
                    webView.loadUrl(url + "&from=acme_client_" + BatchGJApplication.properties.getProperty("customerid"));
                }
                catch (Exception e){
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        int ori = newConfig.orientation;
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {

        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {

        }
        // Screen size is refreshed in the shared static fields and the bar is redrawn with the
        // last progress, so its width matches the new screen width after rotation.
        DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
        BatchGJApplication.screenHeight = dm.heightPixels;
        BatchGJApplication.screenWidth = dm.widthPixels;
        setProgressBarWidth(progress);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (BatchGJApplication) getApplication();
        setContentView(R.layout.main);
        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(this);
        forwardButton = (ImageView) findViewById(R.id.forward);
        forwardButton.setOnClickListener(this);
        homeButton = (ImageView) findViewById(R.id.home);
        homeButton.setOnClickListener(this);
        appButton = (ImageView) findViewById(R.id.app);
        appButton.setOnClickListener(this);
        refreshButton = (ImageView) findViewById(R.id.refresh);
        refreshButton.setOnClickListener(this);
        progressBar = (ImageView) findViewById(R.id.progressbar);
        loadingView = findViewById(R.id.loading_linearlayout);
        webView = (WebView) findViewById(R.id.webview);
        // Navigation, progress and downloads are delegated to the package's client classes, each
        // holding this activity.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new BatchWebViewClient(this));
        webView.setWebChromeClient(new BatchWebChromeClient(this));
        webView.setDownloadListener(new FileDownloadListener(this));

        // The drawables must be loaded before updateRefreshButton runs just below, or the button
        // would be given null images.
        refreshDrawable = getResources().getDrawable(R.drawable.selector_refresh);
        cancelDrawable = getResources().getDrawable(R.drawable.selector_cancel);
        onLoadStopped();
        updateRefreshButton();
        // alive is set before any request is sent, so the callbacks do not drop their responses.
        alive = true;

        // 获取userID
        if (app.userId == null) {
            // With no user id yet, the device id (null when no telephony service is available) is
            // sent; UserIdCallback stores the returned id and its onComplete calls sendDeviceInfo.
            final UserIdRequest req = new UserIdRequest();
            final TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            req.deviceId = telManager != null ? telManager.getDeviceId() : null;
            ServiceProtocol.fetchUserId(req, new UserIdCallback(this));
        } else {
            // With a known user id the configured start page, when set, is loaded right away with
            // the cookie on the alternate domain; device info is sent even when no url is
            // configured.
            final String url = BatchGJApplication.properties.getProperty("url");
            if (url != null) {
                setUtmCookie(url, ServiceProtocol.mainDomainAlt);
                webView.loadUrl(url + "&from=acme_client_" + BatchGJApplication.properties.getProperty("customerid"));
            }
            sendDeviceInfo();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing alive makes late network responses return without touching the destroyed views.
        alive = false;
        if (webView != null) {
            webView.destroy();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Reached only once the overlay is GONE, since dispatchKeyEvent consumes keys before that;
        // back walks the WebView history and, at its start, opens the exit prompt instead of
        // leaving.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                showExitPrompt();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
