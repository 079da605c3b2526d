/*
 * Callback pair that reports a finished result or an error, both typed T.
 */
package com.cysalix.mita.download;

public interface CommonListener<T>{
    void onFinish(T result);
    void onError(T error);
}
