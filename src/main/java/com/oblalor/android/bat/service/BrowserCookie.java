/*
 * Assembles a cookie string from a fixed name and value plus an optional path and domain set
 * afterwards. toString does all the formatting.
 */
package com.oblalor.android.bat.service;

/**
 * 给 CookieManager 的 cookie 字符串
 */
public final class BrowserCookie {
    private final String name;
    private final String value;
    private String path;
    private String domain;

    public BrowserCookie(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    @Override
    public String toString() {
        // For example, name a, value b, path / and no domain give "a=b; path=/". A null value
        // still leaves "a=".
        final StringBuilder builder = new StringBuilder(name).append('=');
        if (value != null) {
            builder.append(value);
        }
        if (path != null) {
            builder.append("; path=").append(path);
        }
        if (domain != null) {
            builder.append("; domain=").append(domain);
        }
        return builder.toString();
    }
}
