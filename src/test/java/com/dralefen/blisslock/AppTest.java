package com.dralefen.blisslock;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.dralefen.blisslock.androidble.BleCrypt;
import com.dralefen.blisslock.androidble.BleKeyModel;
import com.dralefen.blisslock.component.GesturePassWordView;
import com.dralefen.blisslock.model.TempPasswordModel;
import com.dralefen.blisslock.systemservice.DataBaseHelper;
import com.dralefen.blisslock.until.DateUtil;
import com.dralefen.blisslock.until.GetRandomUtils;
import com.dralefen.blisslock.until.PreferenceUtil;

import butterknife.internal.DebouncingOnClickListener;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.ArrayList;

import standin.server.ApiServer;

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

    /** The lock stand-in's address as the lock reports it (locktable.lydz and the preference keys). */
    public static final String MAC = "C4BE841A2B3C";

    /** The gesture that bindLock stores: the top row and the right middle point. */
    public static final int[] GESTURE = {0, 1, 2, 5};

    /**
     * The lock stand-in as binding (J6) leaves it on this phone: its locktable row (the current lock), its key
     * model, bind code and temporary-password table in the preferences, and the gesture. Returns the session key.
     */
    public static String bindLock() {
        ContentValues lock = new ContentValues();
        lock.put("lydz", MAC);
        lock.put("mrmc", "Blisslock-2B3C");
        lock.put("xsmc", "Blisslock-2B3C");
        lock.put("mrdk", 1);
        lock.put("glymm", "123456");
        lock.put("azsj", "2026-12-18");
        lock.put("sfsc", 1);
        lock.put("myd", 1);
        new DataBaseHelper(app()).getWritableDatabase().insert("locktable", null, lock);
        PreferenceUtil pref = PreferenceUtil.instance(app());
        BleKeyModel model = new BleKeyModel();
        model.setMacaddr(MAC);
        model.setRtc(DateUtil.date2BCD(System.currentTimeMillis()));
        model.setSeedc("0102030405060708090A0B0C0D0E");
        model.setSeedb(model.getRtc());
        model.setBtBattery(100);
        pref.setBleKeyModelByMacAdd(MAC, model);
        TempPasswordModel temp = new TempPasswordModel();
        ArrayList<Integer> nums = new ArrayList<>();
        for (int n : GetRandomUtils.shengcheng(200)) {
            nums.add(n);
        }
        temp.setTempPswdArray(nums);
        temp.setPosition(GetRandomUtils.shengcheng());
        pref.setTempPswd(MAC + "temp", temp);
        pref.setInt(MAC + "DeleteTemp", 1);
        pref.setString("tempbindcode" + MAC, GetRandomUtils.getRandomBindCode());
        pref.setString("gesturepassword", "0125");
        return BleCrypt.produceKey(model);
    }

    /** The API server stand-in for one test, with the app pointed at it. */
    public static class Server extends ExternalResource {
        public ApiServer api;

        @Override
        protected void before() throws Throwable {
            api = ApiServer.start(0);
            System.setProperty("blisslock.endpoint", api.url());
        }

        @Override
        protected void after() {
            api.stop();
            System.clearProperty("blisslock.endpoint");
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
     * (after a pattern its timer posts the clearing to the UI thread).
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
            shadowOf(getMainLooper()).idle(); // the grid's timer posts its clearing to the UI thread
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
