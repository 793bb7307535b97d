/*
 * Handles acceptance of the upgrade dialog. The decline count is reset to 0 and persisted, so
 * later upgrade checks may prompt again. The download url is then opened by an ACTION_VIEW intent
 * and the dialog is dismissed.
 */
package com.oblalor.android.bat.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.oblalor.android.bat.application.BatchGJApplication;

final class OpenUrlClickListener implements DialogInterface.OnClickListener {
    final AndroidBatchActivity activity;
    final String url;

    OpenUrlClickListener(final AndroidBatchActivity activity, final String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public final void onClick(final DialogInterface dlg, final int which) {
        activity.app.upgradeDeclineTimes = 0;
        BatchGJApplication.saveIntPreference(activity, "PREFERNCE_KEY_CON_FALSE_TIMES", activity.app.upgradeDeclineTimes);
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        activity.startActivityForResult(intent, 0);
        dlg.dismiss();
    }
}
