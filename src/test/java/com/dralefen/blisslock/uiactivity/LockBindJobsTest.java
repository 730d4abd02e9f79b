/*
 * Drives the lock-binding screens under Robolectric against FakeLock, which setUp installs into
 * the app and tearDown removes. The main test walks from the home screen through password entry,
 * the scan, the bind, naming and user details back to home, and checks the preferences and the
 * locktable row along the way. The other tests open single screens with hand-built intents to
 * cover cancelling, refused commands, the scan timeout, pause and resume, naming rules, and
 * switching or deleting locks. Waiting goes through pump, which loops FakeLock.pumpUntil, and tap
 * idles the main looper after each click so posted work runs before the next check.
 */
package com.dralefen.blisslock.uiactivity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dralefen.blisslock.R;
import com.dralefen.blisslock.androidble.BleKeyModel;
import com.dralefen.blisslock.systemservice.DataBaseHelper;
import com.dralefen.blisslock.until.DateUtil;
import com.dralefen.blisslock.until.PreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.lock.FakeLock;

import static android.os.Looper.getMainLooper;
import static com.dralefen.blisslock.AppTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J6 bind a new lock against the lock stand-in, J7 name it, J10 switch and delete locks. */
@RunWith(RobolectricTestRunner.class)
public class LockBindJobsTest {

    /**
     * Server comes from AppTest; as a JUnit rule it wraps every test in this class.
     */
    @Rule
    public Server server = new Server();

    /**
     * A new FakeLock is installed in each setUp; the tests read its state (bound, passwords,
     * seeds) and set its refuse field.
     */
    private FakeLock lock;

    @Before
    public void setUp() {
        reset();
        // reset runs first, so the lock is installed only after the app state has been reset.
        lock = FakeLock.install(app());
    }

    @After
    public void tearDown() {
        lock.uninstall();
        // Parameter.netFailedIsContinueFlag is static, and newLockIsBoundFromTheHomeScreen sets it
        // to false, so it is put back to true after every test.
        Parameter.netFailedIsContinueFlag = true;
    }

    @Test
    public void newLockIsBoundFromTheHomeScreen() throws Exception {
        Parameter.bandingisNetFlag = true;
        Parameter.netFailedIsContinueFlag = false; // the bind goes on only with the server's time
        start(MainActivity.class);
        tap(follow().findViewById(R.id.txtv_startScan));

        // Each cast on follow() checks that the tap opened the expected screen; any other screen
        // fails with a ClassCastException.
        InputBleAdminPasswordActivity input = (InputBleAdminPasswordActivity) follow();
        EditText password = input.findViewById(R.id.password);
        // Five digits are rejected with ble_admin_password_tip4 and the screen stays; the
        // six-digit value on the next try moves on to the search.
        password.setText("24680");
        tap(input.findViewById(R.id.chanage_name_btn));
        assertEquals(text(R.string.ble_admin_password_tip4), toast());
        password.setText("246801");
        tap(input.findViewById(R.id.chanage_name_btn));

        LockFindNewDeviceActivity find = (LockFindNewDeviceActivity) follow();
        RecyclerView found = find.findViewById(R.id.scan_results);
        // The scan list fills asynchronously, so the test waits for exactly one row before reading
        // its name.
        pump(() -> found.getChildCount() == 1);
        assertEquals(FakeLock.NAME, ((TextView) found.getChildAt(0).findViewById(R.id.device_name)).getText().toString());
        found.getChildAt(0).performClick();
        // Waiting until the search screen is finishing makes sure it has handed over before the
        // bind screen is fetched.
        pump(find::isFinishing);

        LockBindNewDeviceActivity bind = (LockBindNewDeviceActivity) follow();
        TextView next = bind.findViewById(R.id.loginbing_btn_bind);
        // Waits until the lock reports bound and the button shows find_device_next_step; the
        // checks below read what the bind stored.
        pump(() -> lock.bound() && next.getText().toString().equals(text(R.string.find_device_next_step)));
        assertEquals("246801", lock.adminPassword());
        // The bind code held by the lock must equal the one saved under tempbindcode plus the MAC.
        assertEquals(lock.bindCode(), PreferenceUtil.instance(app()).getString("tempbindcode" + MAC, null));
        BleKeyModel key = PreferenceUtil.instance(app()).getBleKeyModelByMacAdd(MAC);
        // Comparing one joined string puts both seedC and the battery level of 100 into a single
        // failure message.
        assertEquals(lock.seedC() + " 100", key.getSeedc() + " " + key.getBtBattery());
        // The stored rtc and seedB only need to be leading parts of the lock's values.
        assertTrue(lock.rtc().startsWith(key.getRtc()) && lock.seedB().startsWith(key.getSeedb()));
        // The bind leaves a temporary-password table of 200 entries and the DeleteTemp counter at
        // 1.
        assertEquals(200, PreferenceUtil.instance(app()).getTempPswd(MAC + "temp").getTempPswdArray().size());
        assertEquals(1, PreferenceUtil.instance(app()).getInt(MAC + "DeleteTemp", 0));
        // row joins the three columns with '|': the default name, the admin password entered above
        // and mrdk 1.
        assertEquals("Blisslock-2B3C|246801|1", row(MAC, "mrmc,glymm,mrdk"));
        tap(next);

        LockChangeLockNameActivity name = (LockChangeLockNameActivity) follow();
        ((EditText) name.findViewById(R.id.lock_change_txtv_name)).setText("FrontDoor");
        tap(name.findViewById(R.id.chanage_name_btn));
        // The chosen name lands in the xsmc column of the same row.
        assertEquals("FrontDoor", row(MAC, "xsmc"));

        CollectUserInfoActivity collect = (CollectUserInfoActivity) follow();
        tap(collect.findViewById(R.id.bt_dropdown));
        // The dropdown opens a popup window rather than a dialog, so its list is taken from the
        // app's latest popup.
        ListView models = shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.spiner_listview);
        // The model list fills asynchronously; three entries must be there before the first is
        // picked.
        pump(() -> models.getAdapter().getCount() == 3);
        models.performItemClick(null, 0, 0);
        ((EditText) collect.findViewById(R.id.name)).setText("张三");
        ((EditText) collect.findViewById(R.id.telephone)).setText("13800138000");
        ((EditText) collect.findViewById(R.id.address)).setText("文三路90号");
        tap(collect.findViewById(R.id.chanage_name_btn));
        // Submitting the user details finishes this screen and leads back to home.
        pump(collect::isFinishing);

        MainActivity home = (MainActivity) follow();
        // The home title shows the first six characters of the lock's name in brackets, then the
        // product model: FrontDoor becomes FrontD here, and the switch test below gives BackDo
        // with M6.
        assertEquals("【FrontD】A1", ((TextView) home.findViewById(R.id.stmc)).getText().toString());
    }

    /** The bind screen as the search screen opens it for the stand-in lock. */
    private static ActivityController<LockBindNewDeviceActivity> bindScreen() {
        // setup() below takes the screen through create, start and resume, so the bind begins at
        // once with these extras.
        Intent intent = new Intent(app(), LockBindNewDeviceActivity.class).putExtra("ble_name", FakeLock.NAME)
                .putExtra("ble_mac_addr", FakeLock.ADDRESS).putExtra("ble_administrator_password", "246801")
                .putExtra("rtc_time", DateUtil.date2BCD(System.currentTimeMillis()));
        return Robolectric.buildActivity(LockBindNewDeviceActivity.class, intent).setup();
    }

    @Test
    public void cancellingWhileConnectingBindsNothing() {
        // the lock takes the first connection attempt only after the user has cancelled
        ShadowBluetoothDevice device = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(FakeLock.ADDRESS));
        // The interceptor in place after setUp is the lock's side of the link; it is read from the
        // shadow's private field so it can be called later by hand.
        ShadowBluetoothDevice.BluetoothGattConnectionInterceptor lockSide =
                ReflectionHelpers.getField(device, "bluetoothGattConnectionInterceptor");
        BluetoothGatt[] pending = {null};
        // The replacement only records the attempt and leaves it unanswered; a one-element array
        // holds it because a lambda may capture only effectively final locals.
        device.setGattConnectionInterceptor(gatt -> pending[0] = gatt);
        bindScreen();
        pump(() -> pending[0] != null);
        // Idling after the cancel lets the screen finish reacting before the recorded connection
        // is passed on.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(getMainLooper()).idle();
        lockSide.onNewGattConnection(pending[0]);
        // Waits up to three seconds for a bind that must not happen; the result is ignored and the
        // asserts below decide.
        FakeLock.pumpUntil(lock::bound, 3000);
        assertFalse(lock.bound());
        // row returns an empty string when no locktable row exists for the MAC.
        assertEquals("", row(MAC, "mrmc"));
    }

    /** The lock refuses one step of the bind: the progress circle goes and the failure is shown. */
    private void bindFailsWhenTheLockRefuses(int cmd) {
        // FakeLock refuses the command with this code, and the bind screen has to end in its
        // failure state.
        lock.refuse = cmd;
        TextView status = bindScreen().get().findViewById(R.id.loginbind_txtv_bindstatus);
        pump(() -> status.getText().toString().equals(text(R.string.bind_device_failur)));
        assertEquals(text(R.string.bind_device_failur), toast());
        // The progress dialog must be dismissed, not left showing over the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(lock.bound());
    }

    @Test
    public void refusedAdminPasswordFailsTheBind() {
        // The two refusal tests differ only in the command code passed to the helper.
        bindFailsWhenTheLockRefuses(0x31);
    }

    @Test
    public void refusedBindCodeFailsTheBind() {
        bindFailsWhenTheLockRefuses(0x32);
    }

    @Test
    public void searchGivesUpAfterAMinute() {
        LockFindNewDeviceActivity find = start(LockFindNewDeviceActivity.class,
                new Intent(app(), LockFindNewDeviceActivity.class).putExtra("ble_admin_password", "246801"));
        // Idling for 59 seconds advances the looper clock to just short of a minute; one more
        // second brings the timeout toast and finishes the screen.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertFalse(find.isFinishing());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(text(R.string.search_lock_timeout_tip), toast());
        assertTrue(find.isFinishing());
    }

    @Test
    public void searchStartsAgainAfterAPause() {
        // The screen is built through a controller so the same instance can be paused and resumed.
        ActivityController<LockFindNewDeviceActivity> screen = Robolectric.buildActivity(LockFindNewDeviceActivity.class,
                new Intent(app(), LockFindNewDeviceActivity.class).putExtra("ble_admin_password", "246801")).setup();
        RecyclerView.Adapter<?> found = ((RecyclerView) screen.get().findViewById(R.id.scan_results)).getAdapter();
        pump(() -> found.getItemCount() == 1);
        screen.pause();
        // Pausing empties the result list; resuming must scan again and find the lock a second
        // time.
        assertEquals(0, found.getItemCount());
        screen.resume();
        pump(() -> found.getItemCount() == 1);
    }

    @Test
    public void nameMustBeGivenAndNotBeAnotherLocks() {
        // After bindLock, xsmc of the bound lock still holds the default name, as the last assert
        // shows.
        bindLock();
        addLock("A1B2C3D4E5F6", "BackDoor");
        LockChangeLockNameActivity name = start(LockChangeLockNameActivity.class,
                new Intent(app(), LockChangeLockNameActivity.class).putExtra("ble_mac_addr", MAC));
        EditText field = name.findViewById(R.id.lock_change_txtv_name);
        // An empty name is rejected with name_not_empty_tip; BackDoor, already another lock's
        // xsmc, is rejected with stmc_exist_tip.
        field.setText("");
        tap(name.findViewById(R.id.chanage_name_btn));
        assertEquals(text(R.string.name_not_empty_tip), dialog());
        field.setText("BackDoor");
        tap(name.findViewById(R.id.chanage_name_btn));
        assertEquals(text(R.string.stmc_exist_tip), dialog());
        // Neither rejected name reaches the row.
        assertEquals("Blisslock-2B3C", row(MAC, "xsmc"));
    }

    @Test
    public void homeScreenSwitchesToTheChosenLockAndDeletesOne() throws Exception {
        bindLock();
        ActivityController<MainActivity> homeScreen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity home = homeScreen.get();
        // With only one lock, the switch button just shows one_lock_tip.
        tap(home.findViewById(R.id.tool_bar_right_btn));
        assertEquals(text(R.string.one_lock_tip), dialog());

        addLock("A1B2C3D4E5F6", "BackDoor");
        long garage = addLock("B1B2C3D4E5F6", "Garage");
        // A passwordtable row tied to Garage through stid checks that deleting a lock also deletes
        // its passwords.
        ContentValues pwd = new ContentValues();
        pwd.put("bh", "0001");
        pwd.put("stid", garage);
        new DataBaseHelper(app()).getWritableDatabase().insert("passwordtable", null, pwd);
        tap(home.findViewById(R.id.tool_bar_right_btn));
        SwitchLockActivity switcher = (SwitchLockActivity) follow();
        ListView locks = switcher.findViewById(R.id.listLock);
        // Item 0 is BackDoor; item 1, picked next, is the Garage lock that the delete removes.
        assertEquals("【BackDoor】", locks.getAdapter().getItem(0));
        locks.performItemClick(null, 1, 1);
        tap(switcher.findViewById(R.id.delete_lock));
        // Confirms the delete in the dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.key_dialog_txtv_sure).performClick();
        assertEquals(text(R.string.delete_lock_success_tip), dialog());
        assertEquals("", row("B1B2C3D4E5F6", "xsmc"));
        // The Garage row was the only passwordtable row inserted here, and none remain.
        assertEquals(0, DatabaseUtils.queryNumEntries(new DataBaseHelper(app()).getReadableDatabase(), "passwordtable"));

        locks.performItemClick(null, 0, 0);
        tap(switcher.findViewById(R.id.select_lock));
        assertTrue(switcher.isFinishing());
        // The title is checked after a pause and resume of home, as when coming back to it from
        // the switch screen.
        homeScreen.pause().resume(); // back on the home screen
        assertEquals("【BackDo】M6", ((TextView) home.findViewById(R.id.stmc)).getText().toString());
    }

    /**
     * Inserts a locktable row whose mrmc is built from the MAC's tail, so A1B2C3D4E5F6 gives
     * Blisslock-E5F6, and returns the new row id, which SQLiteDatabase.insert gives as -1 when the
     * insert fails.
     */
    private static long addLock(String mac, String name) {
        ContentValues v = new ContentValues();
        v.put("lydz", mac);
        v.put("mrmc", "Blisslock-" + mac.substring(8));
        v.put("xsmc", name);
        v.put("mrdk", 0);
        v.put("sfsc", 1);
        v.put("myd", 1);
        v.put("cpxh", "M6");
        SQLiteDatabase db = new DataBaseHelper(app()).getWritableDatabase();
        long id = db.insert("locktable", null, v);
        db.close();
        return id;
    }

    /** The columns of the lock's locktable row joined with '|'; "" when there is no row. */
    private static String row(String mac, String columns) {
        SQLiteDatabase db = new DataBaseHelper(app()).getReadableDatabase();
        // The comma-separated columns become the projection, so their order sets the order of the
        // joined result.
        try (Cursor c = db.query("locktable", columns.split(","), "lydz=?", new String[]{mac}, null, null, null)) {
            StringBuilder s = new StringBuilder();
            // moveToFirst is the loop guard: with no matching row nothing is appended and an empty
            // string is returned, and a NULL column appends the text null.
            for (int i = 0; c.moveToFirst() && i < c.getColumnCount(); i++) {
                s.append(i > 0 ? "|" : "").append(c.getString(i));
            }
            return s.toString();
        } finally {
            // The database is closed after try-with-resources has closed the cursor.
            db.close();
        }
    }

    /** A tap and the frame after it (ButterKnife takes no second click until then). */
    private static void tap(View v) {
        v.performClick();
        // Idling runs what the click posted, so the next check sees its effects.
        shadowOf(getMainLooper()).idle();
    }

    private static void pump(BooleanSupplier until) {
        // Fails with "timed out" if the condition is not met within 15 seconds.
        assertTrue("timed out", FakeLock.pumpUntil(until, 15000));
    }
}
