/*
 * Hook called when a progress dialog is cancelled; ProgressSubscriber unsubscribes in it.
 */
package com.dralefen.blisslock.netoperate;

public interface ProgressCancelListener {
    void onCancelProgress();
}
