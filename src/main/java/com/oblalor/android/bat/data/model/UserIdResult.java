/*
 * Turns the JSON answer to the user-id request into a UserIdResult, reading the stream whole as
 * one token.
 */
package com.oblalor.android.bat.data.model;

import com.oblalor.android.lib.util.Logger;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.Scanner;

/**
 * 服务器返回的userid
 */
public final class UserIdResult {
    // 0 表示成功；无法解析的回答保持 -1
    public int status = -1;
    public String userId;

    public static UserIdResult parse(InputStream in) {
        final UserIdResult result = new UserIdResult();
        try {
            final JSONObject json = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            result.status = json.getInt("status");
            // With the key absent, the null fallback leaves userId null.
            result.userId = json.optString("userId", null);
        } catch (Exception e) {
            Logger.error("UserIdResult", e.getMessage(), e);
        }
        return result;
    }
}
