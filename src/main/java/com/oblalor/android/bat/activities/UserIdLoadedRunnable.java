package com.oblalor.android.bat.activities;

import com.oblalor.android.bat.application.BatchGJApplication;
import com.oblalor.android.bat.service.ServiceProtocol;

final class UserIdLoadedRunnable implements Runnable {
    final UserIdCallback callback;

    UserIdLoadedRunnable(final UserIdCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        // Once the id request ends, the start page opens as on a later launch; the cookie holds
        // the new id, or nothing when the request failed.
        final AndroidBatchActivity activity = callback.activity;
        final String url = BatchGJApplication.properties.getProperty("url");
        // Without a "url" setting, no cookie is set and no page loads.
        if (url != null) {
            // The cookie is set before loadUrl so the page's first request can carry it.
            AndroidBatchActivity.setUtmCookie(url, ServiceProtocol.mainDomainAlt);
            activity.webView.loadUrl(url + "&from=acme_client_" + BatchGJApplication.properties.getProperty("customerid"));
        }
    }
}
