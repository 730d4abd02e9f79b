package com.dralefen.blisslock;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.dralefen.blisslock.component.GesturePassWordView;
import com.dralefen.blisslock.until.PreferenceUtil;

import butterknife.internal.DebouncingOnClickListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: a fresh app state, starting screens as the app starts them, a finger on the gesture grid. */
public final class AppTest {

    private AppTest() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * PreferenceUtil keeps the preferences of the first application it saw; each test has a new one. ButterKnife's
     * click guard waits for a main-looper post that a test ending with a click leaves behind.
     */
    public static void reset() {
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        try {
            Field instance = PreferenceUtil.class.getDeclaredField("sInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    public static <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(app(), cls));
    }

    /** The next screen of the app that was started (permission requests and other system screens skipped). */
    public static Intent nextScreen() {
        for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null) {
                return i;
            }
        }
        return null;
    }

    /** Starts the next screen that the app started, as the system would. */
    public static Activity follow() throws ClassNotFoundException {
        Intent next = nextScreen();
        if (next == null) {
            throw new AssertionError("no screen was started");
        }
        return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The message of the latest dialog that ShowTipMessage.show_msg (or another AlertDialog) showed. */
    public static String dialog() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null ? null : String.valueOf(shadowOf(d).getMessage());
    }

    public static String text(int resId) {
        return app().getString(resId);
    }

    /**
     * Draws a pattern through the grid's points (0-8, row by row) with one finger, once the grid takes touches again
     * (after a pattern it clears itself on its own timer).
     */
    public static void drawPattern(GesturePassWordView view, int... points) throws InterruptedException {
        view.draw(new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888)));
        float[][] at = new float[points.length][];
        try {
            Field grid = GesturePassWordView.class.getDeclaredField("points");
            grid.setAccessible(true);
            GesturePassWordView.Point[][] p = (GesturePassWordView.Point[][]) grid.get(view);
            for (int i = 0; i < points.length; i++) {
                GesturePassWordView.Point q = p[points[i] / 3][points[i] % 3];
                at[i] = new float[]{q.x, q.y};
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        long until = System.currentTimeMillis() + 5000;
        while (!view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0))
                && System.currentTimeMillis() < until) {
            Thread.sleep(20);
        }
        long t = SystemClock.uptimeMillis();
        touch(view, t, MotionEvent.ACTION_DOWN, at[0]);
        for (float[] xy : at) {
            touch(view, t, MotionEvent.ACTION_MOVE, xy);
        }
        touch(view, t, MotionEvent.ACTION_UP, at[at.length - 1]);
        shadowOf(getMainLooper()).idle();
    }

    private static void touch(GesturePassWordView view, long t, int action, float[] xy) {
        MotionEvent event = MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, xy[0], xy[1], 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
