/*
 * Handles the user id response: a successful result is written to the shared properties, the saved
 * preferences and the application object, and UserIdLoadedRunnable is then posted to the UI
 * thread. onComplete calls sendDeviceInfo, which starts the upgrade check.
 */
package com.oblalor.android.bat.activities;

import com.oblalor.android.bat.application.BatchGJApplication;
import com.oblalor.android.bat.data.model.UserIdResult;
import com.oblalor.android.lib.http.RequestCallback;
import com.oblalor.android.lib.http.RequestResult;

import java.io.InputStream;

final class UserIdCallback extends RequestCallback {
    final AndroidBatchActivity activity;

    UserIdCallback(final AndroidBatchActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onComplete() {
        activity.sendDeviceInfo();
    }

    @Override
    public final void onResponse(final RequestResult response) {
        if (!activity.alive) {
            return;
        }
        if (response.statusCode == 0) {
            // 处理返回的userid
            final UserIdResult result =
                    UserIdResult.parse((InputStream) response.content);
            if (result.status == 0) {
                // properties is updated before UserIdLoadedRunnable is posted, so setUtmCookie
                // reads the new id from then on.
                BatchGJApplication.properties.put("userid", result.userId);
                if (activity.app == null) {
                    activity.app = (BatchGJApplication) activity.getApplication();
                }
                BatchGJApplication.saveStringPreference(activity, "PREFERNCE_KEY_USERID", result.userId);
                activity.app.userId = result.userId;
            }
        }
        // Posted whether or not the request or the parsed result succeeded.
        activity.runOnUiThread(new UserIdLoadedRunnable(this));
        super.onResponse(response);
    }
}
