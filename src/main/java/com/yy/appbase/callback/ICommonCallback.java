/*
 * Async answer: the data on success, or an error code and message on failure; both can carry extra
 * values.
 */
package com.yy.appbase.callback;

public interface ICommonCallback<T> {
    void onSuccess(T data, Object... ext);

    void onFail(int errCode, String msg, Object... ext);
}
