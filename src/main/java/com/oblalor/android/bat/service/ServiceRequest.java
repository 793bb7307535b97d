package com.oblalor.android.bat.service;

/**
 * 服务请求：子类声明的每个字段都被发送
 */
public abstract class ServiceRequest {

    /**
     * @return 接口名，作为 "interface" 头发送
     */
    public abstract String getInterfaceName();
}
