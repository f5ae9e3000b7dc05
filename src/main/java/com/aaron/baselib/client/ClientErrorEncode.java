// baselib: turns a failed request into a text the app can show.
package com.aaron.baselib.client;

import com.google.gson.JsonParseException;

import org.json.JSONException;

import java.io.EOFException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.UnknownHostException;

import retrofit2.HttpException;

/**
 * Maps a request failure to one of a few fixed texts; getInstance and instance give the same
 * object.
 */
public class ClientErrorEncode {

    public static final ClientErrorEncode instance = new ClientErrorEncode();

    public static ClientErrorEncode getInstance() {
        return instance;
    }

    private ClientErrorEncode() {
    }

    /**
     * Returns the text of the first matching check, testing e and then each of its causes; a cause
     * that is its own cause stops the walk, and a null e gets the fallback text.
     */
    public String errorEncode(Throwable e) {
        // The cause chain is searched too, as a failure may arrive wrapped.
        for (Throwable t = e; t != null; t = t.getCause() == t ? null : t.getCause()) {
            // Carries the HTTP status, so a 500 reply shows 500 in the text.
            if (t instanceof HttpException) {
                return "服务器错误（" + ((HttpException) t).code() + "）";
            }
            if (t instanceof JsonParseException || t instanceof JSONException
                    || t instanceof EOFException) {
                return "数据解析错误";
            }
            if (t instanceof UnknownHostException || t instanceof ConnectException
                    || t instanceof NoRouteToHostException) {
                return "网络连接失败，请检查网络";
            }
            // SocketTimeoutException is an InterruptedIOException, so read and connect timeouts
            // land here.
            if (t instanceof InterruptedIOException) {
                return "网络连接超时，请稍后重试";
            }
        }
        return "请求失败，请稍后重试";
    }
}
