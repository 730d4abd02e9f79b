/*
 * Tests the two ends that server calls share. BaseNetHandle.check tells whether the device is
 * offline and, if it is, fails the subscriber at once. ProgressSubscriber shows a progress dialog
 * on start; on error it dismisses the dialog and passes the error to the screen's listener.
 */
package com.dralefen.blisslock.netoperate;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.dralefen.blisslock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.observers.TestSubscriber;

import static android.os.Looper.getMainLooper;
import static com.dralefen.blisslock.AppTest.app;
import static com.dralefen.blisslock.AppTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What every server call rests on: the offline check before it and the error path after it. */
@RunWith(RobolectricTestRunner.class)
public class NetRulesTest {

    @Test
    public void offlineCallFailsAtOnceWithTheNetMessage() {
        TestSubscriber<String> online = new TestSubscriber<>();
        // check returns false while a network is present and leaves the subscriber untouched.
        assertFalse(BaseNetHandle.check(app(), online));
        online.assertNoErrors();

        // Removing the active network info is how Robolectric makes the device look offline.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        TestSubscriber<String> offline = new TestSubscriber<>();
        // Offline, check returns true and has already sent onError with the not-connected text, so
        // the caller can skip the server call.
        assertTrue(BaseNetHandle.check(app(), offline));
        assertEquals(text(R.string.common_error_net_not_connected), offline.getOnErrorEvents().get(0).getMessage());
    }

    @Test
    public void failedCallClosesItsDialogAndHandsTheErrorToTheScreen() {
        List<Throwable> got = new ArrayList<>();
        ProgressSubscriber<String> call = new ProgressSubscriber<>(new SubscriberOnNextListener<String>() {
            @Override
            public void onNext(String s) {
            }

            @Override
            public void onError(Throwable e) {
                got.add(e);
            }
        }, Robolectric.buildActivity(Activity.class).setup().get(), true);
        call.onStart();
        // The dialog is shown through the main looper, so the looper is idled before the check.
        shadowOf(getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        ConnectException refused = new ConnectException();
        call.onError(refused);
        shadowOf(getMainLooper()).idle();
        // The listener gets the very exception passed to onError, not a wrapped one.
        assertEquals(Collections.singletonList(refused), got);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
