/*
 * Hides the loading overlay on the UI thread; once it is GONE the activity stops swallowing key
 * and touch input.
 */
package com.oblalor.android.bat.activities;

import android.view.View;

final class HideLoadingRunnable implements Runnable {
    final BatchWebChromeClient chromeClient;

    HideLoadingRunnable(final BatchWebChromeClient chromeClient) {
        this.chromeClient = chromeClient;
    }

    @Override
    public final void run() {
        chromeClient.activity.loadingView.setVisibility(View.GONE);
    }
}
