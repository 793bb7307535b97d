/*
 * Handles the cancel button of the upgrade dialog by adding one to the decline count, persisting
 * it and closing the dialog; UpgradeCheckCallback stops offering upgrades once the count reaches
 * 3.
 */
package com.oblalor.android.bat.activities;

import android.content.DialogInterface;

import com.oblalor.android.bat.application.BatchGJApplication;

final class CountFailureClickListener implements DialogInterface.OnClickListener {
    final AndroidBatchActivity activity;

    CountFailureClickListener(final AndroidBatchActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dlg, final int which) {
        activity.app.upgradeDeclineTimes++;
        BatchGJApplication.saveIntPreference(activity, "PREFERNCE_KEY_CON_FALSE_TIMES", activity.app.upgradeDeclineTimes);
        dlg.dismiss();
    }
}
