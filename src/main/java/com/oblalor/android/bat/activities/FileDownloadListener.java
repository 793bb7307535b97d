package com.oblalor.android.bat.activities;

import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

/**
 * Download hook for the WebView. It never fetches anything itself; only the URL is passed on in a
 * view intent.
 */
final class FileDownloadListener implements DownloadListener {
    final AndroidBatchActivity activity;

    FileDownloadListener(final AndroidBatchActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDownloadStart(final String url, final String userAgent,
                                      final String contentDisposition, final String mimetype,
                                      final long contentLength) {
        // The download is handed to the system, which picks the app that fetches the file.
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // If no installed app resolves the intent, startActivity throws ActivityNotFoundException.
        activity.startActivity(intent);
    }
}
