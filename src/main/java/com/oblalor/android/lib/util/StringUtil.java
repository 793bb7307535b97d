/*
 * Form-encodes with UTF-8, then turns the first encoded equals sign back. For example, "a=b c"
 * becomes "a=b+c".
 */
package com.oblalor.android.lib.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class StringUtil {

    /**
     * 表单编码 name=value：值里的字符都被编码，第一个 '=' 保留
     */
    public static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8").replaceFirst("%3D", "=");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
