/*
 * Lets a lock function report its start, success with a value, failure with a reason, or a
 * command-building error.
 */
package com.dralefen.blisslock.androidble;

/**
 * 各个功能开始和结束的通知接口
 */
public interface BleFuncCallback {
    void data2cmdError();

    void startFunc();

    void endFuncDataSuccess(String value);

    void endFuncFailed(String reason);

    void endFuncSuccess(String value);

}
