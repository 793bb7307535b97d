/*
 * Builds and shows the upgrade prompt. The positive button goes to an OpenUrlClickListener and the
 * negative to a CountFailureClickListener, both supplied by the caller.
 */
package com.oblalor.android.bat.activities;

import android.app.AlertDialog;

import com.android.bat.bjzgzbd.R;

final class UpgradeDialogRunnable implements Runnable {
    final AndroidBatchActivity activity;
    final OpenUrlClickListener openListener;
    final CountFailureClickListener cancelListener;

    /**
     * Both listeners are kept as passed and reused by every run, so showing the dialog again
     * shares their state.
     */
    UpgradeDialogRunnable(final AndroidBatchActivity activity, final OpenUrlClickListener openListener,
                          final CountFailureClickListener cancelListener) {
        this.activity = activity;
        this.openListener = openListener;
        this.cancelListener = cancelListener;
    }

    @Override
    public final void run() {
        // 升级对话框
        new AlertDialog.Builder(activity)
                .setTitle(R.string.upgrade_title)
                .setMessage(R.string.upgrade_message)
                .setPositiveButton(R.string.upgrade_ok, openListener)
                .setNegativeButton(R.string.upgrade_cancel, cancelListener)
                .show();
    }
}
