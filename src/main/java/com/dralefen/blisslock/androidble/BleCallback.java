/*
 * Receives each notification string and reports notify or send failures.
 */
package com.dralefen.blisslock.androidble;

public interface BleCallback {
    void receiveOneNotify(String data);

    void notifyFailed();

    void sendFailed();
}
