/*
 * Drives the account screens in Robolectric and checks their effect on PreferenceUtil.
 * Registration stores the phone and password under CELLPHONE and SuperAdministrator, the gesture
 * screens store the pattern under gesturepassword as the drawn cell indices, and the gesture gate
 * counts misses in GESTURE_NUM. Each test starts from AppTest's reset() and writes preferences
 * directly where it needs a stored account or gesture. It then opens the screen with start(),
 * draws with drawPattern, and follows the screen the app fires with follow() or nextScreen().
 */
package com.dralefen.blisslock.uiactivity;

import android.content.Intent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.dralefen.blisslock.R;
import com.dralefen.blisslock.component.GesturePassWordView;
import com.dralefen.blisslock.until.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static com.dralefen.blisslock.AppTest.*;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1-J5: the local account and the gesture password. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @Before
    public void setUp() {
        // Runs before each test, so every test begins from AppTest's reset state.
        reset();
    }

    @Test
    public void registerStoresTheAccountAndAsksForAGesture() throws Exception {
        NewRegisterActivity register = start(NewRegisterActivity.class);
        register.findViewById(R.id.new_register_btnv_into).performClick();
        // With every field empty, the click shows a dialog and stores nothing.
        assertEquals(text(R.string.newAccountNullTip), dialog());

        ((EditText) register.findViewById(R.id.new_register_edtv_phone)).setText("13800138000");
        ((EditText) register.findViewById(R.id.new_register_edtv_password)).setText("abc123");
        ((EditText) register.findViewById(R.id.new_register_edtv_password1)).setText("abc123");
        register.findViewById(R.id.new_register_btnv_into).performClick();

        // Phone and password are both stored as typed.
        assertEquals("13800138000", PreferenceUtil.instance(app()).getString("CELLPHONE", null));
        assertEquals("abc123", PreferenceUtil.instance(app()).getString("SuperAdministrator", null));
        assertTrue(follow() instanceof LoginGestureActivity);
    }

    @Test
    public void gestureIsStoredWhenDrawnTwiceAlike() throws Exception {
        // Set to 0 before the setting screen opens; the five-miss test does the same before its
        // own setting screen.
        Parameter.programeInitFlag = 0;
        LoginGestureActivity set = start(LoginGestureActivity.class);
        GesturePassWordView grid = set.findViewById(R.id.gpvGesture);
        drawPattern(grid, 0, 1, 2, 5);
        // The second drawing differs in its last cell, so it does not confirm the first.
        drawPattern(grid, 0, 1, 2, 8);
        assertEquals(text(R.string.gesture_different), toast());
        // A mismatch stores nothing.
        assertNull(PreferenceUtil.instance(app()).getString("gesturepassword", null));

        drawPattern(grid, 0, 1, 2, 5);
        drawPattern(grid, 0, 1, 2, 5);
        // The pattern is stored as its cell indices in order: cells 0, 1, 2, 5 give "0125".
        assertEquals("0125", PreferenceUtil.instance(app()).getString("gesturepassword", null));
        assertEquals(text(R.string.gesture_set_success), toast());
        assertEquals(MainActivity.class.getName(), nextScreen().getComponent().getClassName());
    }

    @Test
    public void splashAsksForTheStoredGestureAndCountsMisses() throws Exception {
        PreferenceUtil.instance(app()).setString("gesturepassword", "0125");
        start(StartActivity.class);
        Intent next = null;
        for (int i = 0; i < 50 && next == null; i++) { // the splash posts its delayed message from a thread
            // The real sleep gives the splash's thread time to post, and the idle then runs two
            // seconds of looper time so the delayed message fires; up to 50 rounds are tried.
            Thread.sleep(10);
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
            next = nextScreen();
        }
        // Opens the gate with the splash's own intent, so the gate sees whatever extras the splash
        // set.
        LockSoftGestureActivity gate = start(LockSoftGestureActivity.class, next);
        GesturePassWordView grid = gate.findViewById(R.id.lock_soft_gpvGesture);

        drawPattern(grid, 0, 1, 2, 8);
        assertEquals(text(R.string.gesture_input_error),
                ((TextView) gate.findViewById(R.id.lock_soft_gesture_txtv_tip)).getText().toString());
        // Each miss raises the stored counter, here from 0 to 1.
        assertEquals(1, PreferenceUtil.instance(app()).getNum("GESTURE_NUM", 0));

        drawPattern(grid, 0, 1, 2, 5);
        assertEquals(MainActivity.class.getName(), nextScreen().getComponent().getClassName());
        // A correct gesture sets the counter back to 0.
        assertEquals(0, PreferenceUtil.instance(app()).getNum("GESTURE_NUM", 0));
    }

    @Test
    public void aMissedGestureIsClearedOnTheUiThread() throws Exception {
        PreferenceUtil.instance(app()).setString("gesturepassword", "0125");
        // The tag extra MAIN_ACTIVITY is given the same way in every test that opens the gate
        // directly.
        Intent gesture = new Intent(app(), LockSoftGestureActivity.class).putExtra("tag", "MAIN_ACTIVITY");
        GesturePassWordView grid = start(LockSoftGestureActivity.class, gesture).findViewById(R.id.lock_soft_gpvGesture);
        drawPattern(grid, 0, 1, 2, 8);
        Thread.sleep(800); // past the grid's clear time
        MotionEvent cancel = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0);
        assertFalse(grid.onTouchEvent(cancel)); // the timer thread left the path alone
        drawPattern(grid, 0, 1, 2, 5); // it waits for the UI thread to clear the path
        assertEquals(MainActivity.class.getName(), nextScreen().getComponent().getClassName());
    }

    @Test
    public void afterFiveMissesOnlyANewGestureOpensTheGate() throws Exception {
        PreferenceUtil.instance(app()).setString("gesturepassword", "0125");
        // Five misses are already counted before the gate opens.
        PreferenceUtil.instance(app()).setInt("GESTURE_NUM", 5);
        Intent gesture = new Intent(app(), LockSoftGestureActivity.class).putExtra("tag", "MAIN_ACTIVITY");
        drawPattern(start(LockSoftGestureActivity.class, gesture).findViewById(R.id.lock_soft_gpvGesture), 0, 1, 2, 5);
        // With the count at 5, even the right gesture opens no screen.
        assertNull(nextScreen());

        Parameter.programeInitFlag = 0;
        GesturePassWordView set = start(LoginGestureActivity.class).findViewById(R.id.gpvGesture);
        drawPattern(set, 3, 4, 5, 8);
        drawPattern(set, 3, 4, 5, 8);
        nextScreen(); // the home screen that setting the gesture opens
        // The newly set gesture now opens the home screen, so setting a new one has lifted the
        // block.
        drawPattern(start(LockSoftGestureActivity.class, gesture).findViewById(R.id.lock_soft_gpvGesture), 3, 4, 5, 8);
        assertEquals(MainActivity.class.getName(), nextScreen().getComponent().getClassName());
    }

    @Test
    public void forgottenGestureIsResetWithTheAccount() throws Exception {
        PreferenceUtil.instance(app()).setString("gesturepassword", "0125");
        PreferenceUtil.instance(app()).setString("CELLPHONE", "13800138000");
        PreferenceUtil.instance(app()).setString("SuperAdministrator", "abc123");
        Intent gesture = new Intent(app(), LockSoftGestureActivity.class).putExtra("tag", "MAIN_ACTIVITY");
        // The find link on the gate opens a confirmation dialog, and its sure button leads to the
        // login screen.
        start(LockSoftGestureActivity.class, gesture).findViewById(R.id.lock_soft_getsture_txtv_find).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.key_dialog_txtv_sure).performClick();
        LoginActivity login = (LoginActivity) follow();
        // The login screen is filled in with the stored phone.
        assertEquals("13800138000", ((EditText) login.findViewById(R.id.new_login_edtv_phone)).getText().toString());

        EditText password = login.findViewById(R.id.new_login_edtv_password);
        password.setText("abc999");
        login.findViewById(R.id.new_login_btnv_into).performClick();
        // A password that differs from the stored SuperAdministrator one only brings the error
        // toast.
        assertEquals(text(R.string.super_admin_error_tip), toast());

        password.setText("abc123");
        login.findViewById(R.id.new_login_btnv_into).performClick();
        // The right password leads on to setting a new gesture.
        assertTrue(follow() instanceof LoginGestureActivity);
    }

    @Test
    public void gestureIsChangedAfterTheOldOne() throws Exception {
        PreferenceUtil.instance(app()).setString("gesturepassword", "0125");
        MyModifiedGestureActivity change = start(MyModifiedGestureActivity.class);
        GesturePassWordView grid = change.findViewById(R.id.my_modified_gpvGesture);
        TextView tip = change.findViewById(R.id.my_modified_gesture_txtv_tip);

        drawPattern(grid, 0, 1, 2, 8);
        // The first drawing is checked against the stored gesture; a wrong one only changes the
        // tip.
        assertEquals(text(R.string.old_gesture_error), tip.getText().toString());

        // The right old gesture, then the new one drawn twice alike.
        drawPattern(grid, 0, 1, 2, 5);
        drawPattern(grid, 3, 4, 5, 8);
        drawPattern(grid, 3, 4, 5, 8);
        // The new pattern is stored as cells 3, 4, 5, 8.
        assertEquals("3458", PreferenceUtil.instance(app()).getString("gesturepassword", null));
        assertEquals(text(R.string.gesture_set_success), toast());
        // The change screen closes itself once the new gesture is saved.
        assertTrue(change.isFinishing());
    }
}
