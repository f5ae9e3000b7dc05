// baselib: the listener every model method reports its result through.
package com.aaron.baselib.imp;

/**
 * onSuccess gets the whole response the server marked successful; onError gets a text to show,
 * either the server's own message or a description of the network failure.
 */
public interface BaseCallback<T> {

    /**
     * In this app T is the whole BaseResponse, so callers read data themselves and must allow for
     * null.
     */
    void onSuccess(T result);

    void onError(String message);
}
