/*
 * Turns a JSON upgrade answer into an UpgradeInfo, reading the whole stream as one token through
 * the \A delimiter.
 */
package com.oblalor.android.bat.data.model;

import com.oblalor.android.lib.util.Logger;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.Scanner;

/**
 * 升级信息
 */
public final class UpgradeInfo {
    // 1 表示有新版本
    public int updateFlag;
    // 两次提醒之间的天数
    public int updateIntervalDays;
    public String downloadUrl;

    public static UpgradeInfo parse(InputStream in) {
        final UpgradeInfo info = new UpgradeInfo();
        try {
            final JSONObject json = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            info.updateFlag = json.getInt("updateFlag");
            info.updateIntervalDays = json.getInt("updateIntervalDays");
            info.downloadUrl = json.optString("downloadUrl", null);
        } catch (Exception e) {
            Logger.error("UpgradeInfo", e.getMessage(), e);
        }
        return info;
    }
}
