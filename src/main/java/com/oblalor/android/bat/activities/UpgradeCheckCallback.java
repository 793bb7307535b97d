/*
 * Receives the upgrade check response, stores the parsed info in the application object and
 * persists its reminder interval, then decides whether to show the upgrade dialog.
 */
package com.oblalor.android.bat.activities;

import android.text.format.DateUtils;

import com.oblalor.android.bat.application.BatchGJApplication;
import com.oblalor.android.bat.data.model.UpgradeInfo;
import com.oblalor.android.lib.http.RequestCallback;
import com.oblalor.android.lib.http.RequestResult;

import java.io.InputStream;

final class UpgradeCheckCallback extends RequestCallback {
    final AndroidBatchActivity activity;

    UpgradeCheckCallback(final AndroidBatchActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onComplete() {
    }

    @Override
    public final void onResponse(final RequestResult response) {
        if (!activity.alive) {
            return;
        }
        if (response.statusCode == 0) {
            // 升级信息
            final UpgradeInfo info = UpgradeInfo.parse((InputStream) response.content);
            if (activity.app == null) {
                activity.app = (BatchGJApplication) activity.getApplication();
            }
            activity.app.upgradeInfo = info;
            BatchGJApplication.saveIntPreference(activity, "PREFERNCE_KEY_UPGREAD_DAYS", info.updateIntervalDays);

            // 更新提醒
            if (info.updateFlag == 1
                    && (System.currentTimeMillis() - activity.app.lastUpdateNotifyTime) / DateUtils.DAY_IN_MILLIS >= info.updateIntervalDays
                    && activity.app.upgradeDeclineTimes < 3) {
                activity.showUpgradeDialog(info.downloadUrl);
            }
        }
    }
}
