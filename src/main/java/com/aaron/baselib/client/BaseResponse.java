// baselib: the response envelope {"code", "msg", "data"} every API call returns.
package com.aaron.baselib.client;

/**
 * Read by Gson from the server's JSON. code 200 means success, 401 means the login has expired
 * (or no valid token was sent); any other code is a refusal whose reason is in msg.
 */
public class BaseResponse<T> {

    /**
     * Set by Gson from the JSON; a reply without "code" leaves 0, which is neither success nor
     * expired login.
     */
    private int code;
    private String msg;
    /**
     * May be null even when code is 200, if the server sends no data; callers such as
     * LoginActivity read it null-safely.
     */
    private T data;

    public boolean isSuccess() {
        return code == 200;
    }

    /** True when the server asks the user to log in again. */
    public boolean isLoginExpired() {
        return code == 401;
    }

    public String getMessage() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
