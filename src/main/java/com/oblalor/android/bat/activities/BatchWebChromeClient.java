/*
 * Feeds WebView load progress into the activity: it flips the activity's loading flag, refresh
 * button and progress bar, and hides the loading overlay once a page completes while it is still
 * shown.
 */
package com.oblalor.android.bat.activities;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class BatchWebChromeClient extends WebChromeClient {
    final AndroidBatchActivity activity;

    BatchWebChromeClient(final AndroidBatchActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(final WebView view, final int newProgress) {
        activity.progress = newProgress;
        // Only the first report under 100 of a load changes the flag, so the button is updated
        // once per load; for example, progress 10 then 40 switches it once.
        if (newProgress < 100 && activity.loading) {
            activity.loading = false;
            activity.updateRefreshButton();
        }
        if (newProgress >= 100) {
            activity.loading = true;
            activity.onLoadStopped();
            activity.updateRefreshButton();
            if (activity.loadingView.getVisibility() != View.GONE) {
                activity.runOnUiThread(new HideLoadingRunnable(this));
            }
        }
        activity.setProgressBarWidth(newProgress);
    }
}
