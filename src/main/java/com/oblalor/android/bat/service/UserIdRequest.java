/*
 * Has a single mutable deviceId, set after construction, under interface GetUserId.
 */
package com.oblalor.android.bat.service;

/**
 * 获取userID
 */
public final class UserIdRequest extends ServiceRequest {
    public String deviceId;

    @Override
    public String getInterfaceName() {
        return "GetUserId";
    }
}
