/*
 * Carries platform, screen width and height, and network type as strings, all final and set once
 * in the constructor, under the interface name ClientInfo.
 */
package com.oblalor.android.bat.service;

/**
 * 发送设备信息，回答是升级信息
 */
public final class ClientInfoRequest extends ServiceRequest {
    public final String platform;
    public final String screenWidth;
    public final String screenHeight;
    public final String netType;

    public ClientInfoRequest(String platform, String screenWidth, String screenHeight, String netType) {
        this.platform = platform;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.netType = netType;
    }

    @Override
    public String getInterfaceName() {
        return "ClientInfo";
    }
}
