package com.oblalor.android.bat.activities;

/**
 * Reads the WebView history after a load ends. The buttons keep their old state until this runs.
 */
final class LoadStoppedRunnable implements Runnable {
    final AndroidBatchActivity activity;

    LoadStoppedRunnable(final AndroidBatchActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Back and forward show whether the WebView has history in their direction.
        activity.backButton.setEnabled(activity.webView.canGoBack());
        activity.forwardButton.setEnabled(activity.webView.canGoForward());
    }
}
