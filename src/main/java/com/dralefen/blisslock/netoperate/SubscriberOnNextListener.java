/*
 * Callback for a result of type T, or the error instead.
 */
package com.dralefen.blisslock.netoperate;

public interface SubscriberOnNextListener<T> {
    void onNext(T t);

    void onError(Throwable e);
}
