/*
 * Shows a confirmation dialog. Its positive button is handled by this same object, which dismisses
 * the dialog and finishes the activity. The negative button has no listener.
 */
package com.oblalor.android.bat.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.android.bat.bjzgzbd.R;

final class ExitPromptRunnable implements Runnable, DialogInterface.OnClickListener {
    final AndroidBatchActivity activity;

    ExitPromptRunnable(final AndroidBatchActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // 退出对话框; the negative button just closes it.
        new AlertDialog.Builder(activity)
                .setMessage(R.string.exit_message)
                .setPositiveButton(R.string.exit_ok, this)
                .setNegativeButton(R.string.exit_cancel, null)
                .show();
    }

    @Override
    public final void onClick(final DialogInterface dlg, final int which) {
        // `which` is not checked because only the positive button is wired to this listener.
        dlg.dismiss();
        activity.finish();
    }
}
