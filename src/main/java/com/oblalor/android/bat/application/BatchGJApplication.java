/*
 * Holds process-wide state. onCreate loads the raw settings resource into the shared Properties,
 * records the screen size in pixels, and restores the stored user id, upgrade decline count and
 * last notify time from the private "batch" preferences. The static save helpers write single
 * values to that same file for the next onCreate to read. getInstance returns null until onCreate
 * has run.
 */
package com.oblalor.android.bat.application;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;

import com.android.bat.bjzgzbd.R;
import com.oblalor.android.bat.data.model.UpgradeInfo;
import com.oblalor.android.lib.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 全局数据：设置文件、屏幕尺寸和保存的偏好
 */
public class BatchGJApplication extends Application {

    private static final String PREFERENCES = "batch";

    // 设置文件 res/raw/settings.properties，加上取得的 userid
    public static Properties properties = new Properties();
    public static int screenWidth;
    public static int screenHeight;
    private static BatchGJApplication instance;

    public String userId;
    public int upgradeDeclineTimes;
    public long lastUpdateNotifyTime;
    public UpgradeInfo upgradeInfo;

    /**
     * @return 正在运行的应用
     */
    public static BatchGJApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // A new Properties on each onCreate drops any userid put there by an earlier run, so a
        // restarted process sees only what the preferences hold.
        properties = new Properties();
        try {
            final InputStream in = getResources().openRawResource(R.raw.settings);
            properties.load(in);
            in.close();
        } catch (IOException e) {
            // A read failure is only logged, leaving the properties empty or partly filled.
            Logger.error("BatchGJApplication", e.getMessage(), e);
        }
        final DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // What the callbacks saved on an earlier launch
        final SharedPreferences sp = getSharedPreferences(PREFERENCES, MODE_PRIVATE);
        userId = sp.getString("PREFERNCE_KEY_USERID", null);
        // Without a stored id the userid property stays absent.
        if (userId != null) {
            properties.put("userid", userId);
        }
        upgradeDeclineTimes = sp.getInt("PREFERNCE_KEY_CON_FALSE_TIMES", 0);
        lastUpdateNotifyTime = sp.getLong("PREFERNCE_KEY_LAST_UPDATE_NOTIFY", 0);
    }

    public static void saveStringPreference(Context context, String key, String value) {
        // commit writes before returning, so an onCreate run right after sees the value.
        context.getSharedPreferences(PREFERENCES, MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public static void saveIntPreference(Context context, String key, int value) {
        context.getSharedPreferences(PREFERENCES, MODE_PRIVATE).edit().putInt(key, value).commit();
    }

    public static void saveLongPreference(Context context, String key, long value) {
        context.getSharedPreferences(PREFERENCES, MODE_PRIVATE).edit().putLong(key, value).commit();
    }
}
