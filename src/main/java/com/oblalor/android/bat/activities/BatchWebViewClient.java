/*
 * Keeps links inside the app's WebView except mailto: and tel: links, which go to the system, and
 * marks the activity idle when a load fails.
 */
package com.oblalor.android.bat.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class BatchWebViewClient extends WebViewClient {
    final AndroidBatchActivity activity;

    BatchWebViewClient(final AndroidBatchActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceivedError(final WebView view, final int errorCode,
                                      final String description, final String failingUrl) {
        // An error may end a load without progress reaching 100, so the idle state and refresh
        // button are restored here.
        activity.onLoadStopped();
        activity.loading = true;
        activity.updateRefreshButton();
    }

    @Override
    public final boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        // The prefix check is case-sensitive, so a link starting with MAILTO: is loaded in the
        // WebView like any page.
        if (url.startsWith("mailto:") || url.startsWith("tel:")) {
            // 邮箱和电话号码
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try {
                activity.startActivity(intent);
            } catch (final ActivityNotFoundException e) {
                // No app on the device takes this link: stay on the current page.
            }
        } else {
            view.loadUrl(url);
        }
        // Returning true tells the WebView this method has handled the url itself.
        return true;
    }

}
