/*
 * Builds and dispatches requests to the data-share service. A request bean is turned by reflection
 * into an encoded jsonArgs body, sendRequest adds identity headers, and executeRequest wraps both
 * in an HTTP request and queues it on the RequestManager with the caller's listener. Static fields
 * hold the endpoint addresses and client identity values. The identity values are loaded from
 * application properties and string resources on the first send, and later sends reuse them.
 */
package com.oblalor.android.bat.service;

import android.content.res.Resources;

import com.android.bat.bjzgzbd.R;
import com.oblalor.android.bat.application.BatchGJApplication;
import com.oblalor.android.lib.http.RequestCallback;
import com.oblalor.android.lib.net.RequestListener;
import com.oblalor.android.lib.net.RequestManager;
import com.oblalor.android.lib.net.RequestTask;
import com.oblalor.android.lib.util.Logger;
import com.oblalor.android.lib.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;

/**
* 服务协议
*
*/
public final class ServiceProtocol {

    /**
     * sendRequest posts to this address; since it is public and not final, reassigning it changes
     * where later requests go.
     */
    public static String dataShareUrl = "http://data.portal.example/datashare/";
    public static String dataShareFallbackUrl = "http://data.portal.example/datashare/";
    public static String clientLogUrl = "http://logs.portal.example/ClientLog.ashx";
    public static String appDownloadListUrl = "http://wap.portal.example/misc/?ac=tgappdown&func=list&plat=android";
    public static String mainDomain = "portal.example";
    public static String mainDomainAlt = "portal.example";
    public static String staticDomain = "cdn3.example";
    public static String mainDomainDefault = "portal.example";
    
    /**
     * Header values that stay null until the first sendRequest fills them in.
     */
    public static String customerId;
    public static String agencyId;
    public static String versionId;
    public static String clientAgent;
    public static String clientTest;
    public static String model;
    public static String contentFormat;
    public static String dataVersion;
    
    /**
     * 把Bean转换成jsonArgs
     * @param request 请求对象，其非空字段被写入JSON
     * @return 编码后的jsonArgs字符串
     */
    private static String toJsonArgs(Object request) {
        // Each scalar value is written as a quoted string, so an int field age = 5 becomes
        // "age":"5".
        StringBuilder builder = new StringBuilder("jsonArgs={");
        Class cls = null;
        try {
            cls = request.getClass();
            // Only fields declared by the request's own class are serialized; inherited fields are
            // not.
            Field[] fields = cls.getDeclaredFields();
            for (Field field : fields) {
                Object obj = field.get(request);
                // Null fields are left out of the JSON rather than sent as null.
                if (obj == null) {
                    continue;
                }
                if (field.getType().isArray()) {
                    int length = Array.getLength(obj);
                    if (length == 0) {
                        builder.append("\"").append(field.getName())
                                .append("\":[]").append(",");
                    } else {
                        builder.append("\"").append(field.getName())
                                .append("\":[");
                        for (int i = 0; i < length; ++i) {
                            builder.append("\"").append(escapeJson(Array.get(obj, i)))
                                    .append("\",");
                        }
                        // Removes the comma after the last element, so {"a","b"} becomes
                        // "tags":["a","b"], with the field separator still in place.
                        builder.deleteCharAt(builder.length() - 1).append("],");
                    }
                } else {
                    builder.append("\"").append(field.getName()).append("\":\"")
                            .append(escapeJson(obj)).append("\",");
                }
            }
        } catch (Exception e) {
            // Any reflection failure becomes an unchecked exception that names the request class.
            throw new RuntimeException(
                    "ServiceProtocol.toJsonArgs() error, please check your request class: "
                            + cls.getName());
        }
        // Removes the comma after the last field. If no field was written, the builder still holds
        // jsonArgs={ and becomes jsonArgs={}.
        if (builder.charAt(builder.length() - 1) == ',') {
            builder.deleteCharAt(builder.length() - 1);
        }
        builder.append("}");
        return StringUtil.encode(builder.toString());
    }

    // 转义JSON字符串值中的反斜杠和引号
    private static String escapeJson(Object value) {
        // Backslashes are escaped before quotes so the backslashes added for quotes are not
        // doubled again; a"b becomes a\"b.
        return String.valueOf(value).replace("\\", "\\\\").replace("\"", "\\\"");
    }
    
    /**
     * 获取userID
     */
    public static void fetchUserId(UserIdRequest request, RequestCallback callback) {
        // Passes straight to sendRequest; the interface header comes from the request object.
        sendRequest(request, callback);
    }

    /**
     * 发送设备信息，回答是升级信息
     */
    public static void checkUpgrade(ClientInfoRequest request, RequestCallback callback) {
        sendRequest(request, callback);
    }

    /**
     * 发送请求
     * @param request 要发送的请求
     * @param callback 请求完成后的回调
     */
    @SuppressWarnings("unchecked")
    public static void sendRequest(ServiceRequest request, RequestListener callback) {
        String interfaceName = request.getInterfaceName();
        String jsonArgs = toJsonArgs(request);
        String url = dataShareUrl;
        // header
        HashMap<String, String> header = new HashMap<String, String>();
        header.put("interface", interfaceName);
        // Only customerId is checked. If the properties lack customerid, it stays null and this
        // block runs again on every send.
        if (customerId == null) {
            Resources r = BatchGJApplication.getInstance().getResources();
            customerId = BatchGJApplication.properties.getProperty("customerid");
            agencyId = BatchGJApplication.properties.getProperty("agencyid");
            versionId=BatchGJApplication.properties.getProperty("versionid");
            clientAgent = r.getString(R.string.clientAgent);
            clientTest = r.getString(R.string.clientTest);
            model = r.getString(R.string.model);
            contentFormat = r.getString(R.string.contentformat);
            dataVersion = r.getString(R.string.gjDataVersion);
        }
        header.put("CustomerId", customerId);
        // userid is read on every call and never cached, so a changed value takes effect on the
        // next request.
        header.put("userid", BatchGJApplication.properties.getProperty("userid"));
        header.put("clientTest", clientTest);
        header.put("contentformat", contentFormat);
        header.put("agency", agencyId);
        header.put("GjData-Version", dataVersion);
        header.put("model", model);
        header.put("versionId", versionId);
        header.put("clientAgent", clientAgent);
        executeRequest(url, jsonArgs, header, callback);
    }

    // 执行Http请求
    @SuppressWarnings("unchecked")
    private static void executeRequest(String url, String args, HashMap header,
            RequestListener callback) {
        // GET|POST
        HttpUriRequest base;
        // A null args value yields a bodiless GET. sendRequest always passes the result of
        // toJsonArgs.
        if (args == null) {
            // GET
            base = new HttpGet(url);
        } else {
            // POST
            base = new HttpPost(url);
        }
        // header
        if (header != null) {
            Iterator iterator = header.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> element = (Map.Entry<String, String>) iterator
                        .next();
                base.addHeader(element.getKey(), element.getValue());
            }
        }
        // args
        if (args != null) {
            try {
                // Reads the interface header, which sendRequest always adds before calling this
                // method.
                if (Logger.enabled) {
                    Logger.debug("ServiceProtocol",
                            base.getHeaders("interface")[0].getValue()
                                    + " post: " + args);
                }
                StringEntity se = new StringEntity(args);
                // Sets the form content type in place of the entity's default text type.
                se.setContentType("application/x-www-form-urlencoded");
                ((HttpPost) base).setEntity(se);
            } catch (UnsupportedEncodingException e) {
                Logger.error("ServiceProtocol", e.getMessage(), e);
                // 参数错误
                RequestTask task = new RequestTask();
                // When the body cannot be built, the listener is called at once on this thread
                // with a bare task whose status is -1, and nothing is queued.
                task.status=-1;
                callback.onComplete(task);
                return;
            }
        }
        RequestTask task = new RequestTask(0, base);
        // The listener is attached before the task is handed to the shared RequestManager.
        task.setListener(callback);
        RequestManager.getInstance().addTask(task);
    }
}
