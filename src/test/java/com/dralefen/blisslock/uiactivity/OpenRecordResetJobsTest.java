/*
 * Runs per-lock jobs against FakeLock under Robolectric, with a lock bound in setUp and its
 * communication key held in key. Each job ends in a LocalComunicationActivity session: lca starts
 * one directly with a function_tag and extras, while session waits for the intent a screen sent,
 * runs it through run and hands the result back with receiveResult so the screen reacts as it does
 * in the app. The tests then check toasts, dialogs, screen texts, the stored key model, the
 * temporary-password table and FakeLock's state. The open-record tests also put rows into
 * openlockrecordtable and step the month shown.
 */
package com.dralefen.blisslock.uiactivity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothStatusCodes;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dralefen.blisslock.AppTest;
import com.dralefen.blisslock.R;
import com.dralefen.blisslock.androidble.BleCrypt;
import com.dralefen.blisslock.androidble.BleKeyModel;
import com.dralefen.blisslock.model.TempPasswordModel;
import com.dralefen.blisslock.systemservice.DataBaseHelper;
import com.dralefen.blisslock.until.DateUtil;
import com.dralefen.blisslock.until.GetRandomUtils;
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

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Random;

import standin.lock.FakeLock;

import static android.os.Looper.getMainLooper;
import static com.dralefen.blisslock.AppTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.lock.FakeLock.pumpUntil;

/** J20, J22-J26: the open record, password unlock, admin password, and the temporary-table, clock and key resets. */
@RunWith(RobolectricTestRunner.class)
public class OpenRecordResetJobsTest {

    @Rule
    public AppTest.Server server = new AppTest.Server();
    /**
     * The communication key from bindLock; a clock or key reset replaces it, because the stored
     * key model changes.
     */
    private String key;
    private FakeLock lock;

    @Before
    public void setUp() {
        reset();
        Parameter.isNetFlag = true;
        // bindLock runs before FakeLock.install, and the key it returns is passed to every session
        // started by lca.
        key = bindLock();
        lock = FakeLock.install(app());
    }

    @After
    public void tearDown() {
        lock.uninstall();
    }

    /** Runs a LocalComunicationActivity session until it shows its failure dialog or finishes (and is closed). */
    private static LocalComunicationActivity run(Intent intent) {
        // setup() takes the session to resumed, which starts its job; the wait below allows it 20
        // seconds.
        ActivityController<LocalComunicationActivity> session =
                Robolectric.buildActivity(LocalComunicationActivity.class, intent).setup();
        LocalComunicationActivity lca = session.get();
        // A GONE prompt image is taken as the failure dialog being up; in either case the session
        // has settled.
        assertTrue(pumpUntil(() -> lca.isFinishing()
                || lca.findViewById(R.id.passwordsetprompt_imgv_prompt).getVisibility() == View.GONE, 20000));
        if (lca.isFinishing()) {
            // A finishing session is taken through pause, stop and destroy so its teardown
            // callbacks run before the test goes on.
            session.pause().stop().destroy();
        }
        return lca;
    }

    /** A session the test starts itself, as a per-lock screen would. */
    private LocalComunicationActivity lca(String tag, String... extras) {
        // Every session carries the MAC, the key, the tag naming the job and the current time in
        // BCD.
        Intent intent = new Intent(app(), LocalComunicationActivity.class).putExtra("ble_mac_addr", MAC)
                .putExtra("commucation_key", key).putExtra("function_tag", tag)
                .putExtra("rtc_time", DateUtil.date2BCD(System.currentTimeMillis()));
        // extras are read as name and value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException at extras[i + 1].
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return run(intent);
    }

    /** The session the screen started (after its server time), run; its result goes back to the screen. */
    private static LocalComunicationActivity session(Activity screen) {
        Intent[] sent = {null};
        // The assignment inside the lambda keeps the first intent nextScreen returns, polling for
        // up to 10 seconds; the one-element array is needed because a lambda may capture only
        // effectively final locals.
        assertTrue(pumpUntil(() -> (sent[0] = nextScreen()) != null, 10000));
        LocalComunicationActivity lca = run(sent[0]);
        // Delivers the session's result code and intent to the screen, as onActivityResult would
        // receive them.
        shadowOf(screen).receiveResult(sent[0], shadowOf(lca).getResultCode(), shadowOf(lca).getResultIntent());
        return lca;
    }

    /**
     * Returns the text of the TextView with this id inside v.
     */
    private static String shown(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String shown(Activity a, int id) {
        return shown(a.getWindow().getDecorView(), id);
    }

    @Test
    public void openRecordSyncListsTheOpensWithTheirUsers() throws Exception {
        // Adds local password 654321 in slot 0001 with the tianjiabendimima tag, then opens with
        // it through the mimakaisuo tag, so the lock has one open to report.
        lca("tianjiabendimima", "pwd", "654321", "pwd_name", "alice"); // J12: slot 0001 on the lock and the phone
        lca("mimakaisuo", "pwd", "0654321");
        start(MainActivity.class).findViewById(R.id.five_point).performClick();
        LockOpenRecordActivity record = (LockOpenRecordActivity) follow();
        record.findViewById(R.id.tool_bar_right_btn).performClick();
        // The sync button starts a session, and session returns its result to the record screen.
        session(record);

        assertEquals(text(R.string.report_sync_success), toast());
        ListView list = record.findViewById(R.id.lockopenrecord_lisv_recordlist);
        View row = list.getAdapter().getView(0, null, list);
        // Footer views are left out, so only opens count: one row, with the user name given when
        // the password was added, type local_code, and a date in this month.
        assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());
        assertEquals("alice", shown(row, R.id.user));
        assertEquals(text(R.string.local_code), shown(row, R.id.type));
        assertTrue(shown(row, R.id.date).startsWith(new SimpleDateFormat("yyyy-MM").format(new Date())));

        // A second sync reports open_lock_no_report.
        record.findViewById(R.id.tool_bar_right_btn).performClick();
        session(record);
        assertEquals(text(R.string.open_lock_no_report), toast());
    }

    /** An open of the bound lock in openlockrecordtable, as a sync stores it. */
    private static void storeOpen(String kssj, int ksfs, String yhbh, String yhmm) {
        ContentValues open = new ContentValues();
        open.put("kssj", kssj);
        open.put("ksyh", "alice");
        // ksfs is the open type passed in; recycledRowOfAnOpenWithoutNumberShowsNone uses 4 for an
        // open with number and password and 1 for one with neither.
        open.put("ksfs", ksfs);
        open.put("ksjg", 1);
        open.put("yhbh", yhbh);
        open.put("yhmm", yhmm);
        open.put("stid", 1); // the locktable row of bindLock
        new DataBaseHelper(app()).getWritableDatabase().insert("openlockrecordtable", null, open);
    }

    private LockOpenRecordActivity openRecord() {
        // Opens the record screen for the bound lock with its key; no session is started.
        return start(LockOpenRecordActivity.class, new Intent(app(), LockOpenRecordActivity.class)
                .putExtra(LockOpenRecordActivity.BLE_MAC_ADDR, MAC).putExtra(LockOpenRecordActivity.BLE_KEY, key));
    }

    private static int rows(LockOpenRecordActivity record) {
        ListView list = record.findViewById(R.id.lockopenrecord_lisv_recordlist);
        // A missing adapter counts as zero rows, and footer views are subtracted.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    @Test
    public void backFromTheFirstOfMarchShowsFebruary() {
        storeOpen("2025-02-10 08:00:00", 4, "0001", "654321");
        LockOpenRecordActivity record = openRecord();
        // Tapping the current date opens a DatePickerDialog; its positive button applies the
        // picked date, and idling lets the screen refresh to that month.
        record.findViewById(R.id.currentdate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2025, Calendar.MARCH, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("2025-03", shown(record, R.id.currentdate));

        // One step back from the first of a month must land on the previous month, which holds the
        // stored open.
        record.findViewById(R.id.left).performClick();
        assertEquals("2025-02", shown(record, R.id.currentdate));
        assertEquals(1, rows(record));
    }

    @Test
    public void forwardFromTheEndOfJanuaryShowsFebruary() {
        storeOpen("2025-02-10 08:00:00", 4, "0001", "654321");
        LockOpenRecordActivity record = openRecord();
        // as if the screen had been opened on 31 January 2025
        ReflectionHelpers.<Calendar>getField(record, "calendar").set(2025, Calendar.JANUARY, 31);
        record.findViewById(R.id.right).performClick();
        assertEquals("2025-02", shown(record, R.id.currentdate));
        // The stored open is listed for the month shown.
        assertEquals(1, rows(record));
    }

    @Test
    public void recycledRowOfAnOpenWithoutNumberShowsNone() {
        String month = new SimpleDateFormat("yyyy-MM").format(new Date());
        // Two opens in the current month: one with number 0001 and a password, one with both
        // empty.
        storeOpen(month + "-01 08:00:00", 4, "0001", "654321");
        storeOpen(month + "-01 09:00:00", 1, "", "");
        ListView list = openRecord().findViewById(R.id.lockopenrecord_lisv_recordlist);
        // Position 1 holds the 08:00 open, so the later open is listed first; ret shows the number
        // in brackets.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals(text(R.string.code_kuohao_left) + "0001" + text(R.string.code_kuohao_right), shown(row, R.id.ret));

        // Reusing that row view for the open without a number must clear ret and password, not
        // keep the earlier text.
        row = list.getAdapter().getView(0, row, list);
        assertEquals("", shown(row, R.id.ret));
        assertEquals("", shown(row, R.id.password));
    }

    @Test
    public void passwordOpensTheLockOnlyWhenTheLockHoldsIt() throws Exception {
        SQLiteDatabase db = new DataBaseHelper(app()).getWritableDatabase();
        ContentValues product = new ContentValues();
        // A producttable row for model M6 with sffsmm 1, and every locktable row set to M6, so the
        // bound lock uses this product.
        product.put("cpxh", "M6");
        product.put("sffsmm", "1"); // a "send password" product
        db.insert("producttable", null, product);
        db.execSQL("update locktable set cpxh = 'M6'");
        db.close();
        lca("tianjiabendimima", "pwd", "654321", "pwd_name", "alice");
        start(MainActivity.class).findViewById(R.id.twelve_point).performClick();
        // The password-open screen sits behind the gesture check, which GESTURE drawn on the
        // pattern view passes.
        drawPattern(((LockSoftGestureActivity) follow()).findViewById(R.id.lock_soft_gpvGesture), GESTURE);
        LockPasswordOpenLockActivity open = (LockPasswordOpenLockActivity) follow();
        EditText password = open.findViewById(R.id.lock_nativepasswordset_edtv_password);

        // Five digits fail the length check before any session starts.
        password.setText("65432");
        open.findViewById(R.id.lock_nativepasswordset_btn_savenativepassword).performClick();
        assertEquals(text(R.string.password_length_tip), toast());

        password.setText("654321");
        open.findViewById(R.id.lock_nativepasswordset_btn_savenativepassword).performClick();
        session(open);
        // The open succeeds because FakeLock holds 654321, and opens() lists the password it was
        // opened with.
        assertEquals("门锁已打开！您请进！", dialog());
        assertEquals(Collections.singletonList("654321"), lock.opens());

        // A password the lock does not hold gives the communication-failure dialog and adds no
        // open.
        password.setText("111111");
        open.findViewById(R.id.lock_nativepasswordset_btn_savenativepassword).performClick();
        session(open);
        assertEquals(text(R.string.bluetooth_communication_falied), dialog());
        assertEquals(1, lock.opens().size());
    }

    @Test
    public void clockResetThatCannotBeWrittenShowsTheCommunicationFailure() {
        // the link comes up, but no write goes through: the session's first one, RESET_RTC, fails
        ShadowBluetoothDevice device = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(FakeLock.ADDRESS));
        ShadowBluetoothDevice.BluetoothGattConnectionInterceptor lockSide =
                ReflectionHelpers.getField(device, "bluetoothGattConnectionInterceptor");
        // Setting the result on the shadow of each new GATT before passing it on makes every
        // characteristic write on that connection return ERROR_UNKNOWN.
        device.setGattConnectionInterceptor(g -> {
            shadowOf(g).setWriteCharacteristicResult(BluetoothStatusCodes.ERROR_UNKNOWN);
            lockSide.onNewGattConnection(g);
        });
        lca("tongbubendimima");
        // The failed write ends the session in bluetooth_communication_falied.
        assertEquals(text(R.string.bluetooth_communication_falied), dialog());
    }

    @Test
    public void temporaryTableIsResetOnTheLockAndThePhone() throws Exception {
        Intent intent = new Intent(app(), LockResetTempPasswordActivity.class).putExtra("ble_mac_addr", MAC)
                .putExtra("ble_key", key);
        LockResetTempPasswordActivity reset = start(LockResetTempPasswordActivity.class, intent);
        ((Random) ReflectionHelpers.getStaticField(GetRandomUtils.class, "random")).setSeed(1);
        reset.findViewById(R.id.lockreset_txtv_reset).performClick();
        session(reset);

        assertEquals(text(R.string.reset_success), toast());
        assertEquals(text(R.string.reset_complete), shown(reset, R.id.lockreset_txtv_reset));
        TempPasswordModel table = PreferenceUtil.instance(app()).getTempPswd(MAC + "temp");
        int[] nums = table.getTempPswdArray().stream().mapToInt(Integer::intValue).toArray();
        String position = GetRandomUtils.getPosition(table.getPosition());
        // The lock's table must be the hex of the stored numbers followed by the position with its
        // first two characters moved to the end, so a position 0102 would be sent as 0201.
        assertEquals(GetRandomUtils.getHexString(nums) + position.substring(2) + position.substring(0, 2), lock.tempTable());
    }

    @Test
    public void adminPasswordGivenAtBindingIsShownAfterTheGesture() throws Exception {
        MainActivity home = start(MainActivity.class);
        home.findViewById(R.id.six_point).performClick();
        // The six-point button hands off to a gesture screen; that intent is run here, and the
        // gesture result is passed back to home.
        Intent gate = nextScreen();
        LockSoftGestureActivity gesture = start(LockSoftGestureActivity.class, gate);
        drawPattern(gesture.findViewById(R.id.lock_soft_gpvGesture), GESTURE);
        shadowOf(home).receiveResult(gate, shadowOf(gesture).getResultCode(), shadowOf(gesture).getResultIntent());
        // After the gesture, home shows the admin password set when bindLock bound the lock.
        assertEquals(text(R.string.ble_aministrator_password) + "123456", dialog());
    }

    /** J11 after a reset: the stored key model still reaches the lock. */
    private void nextJobReachesTheLock() {
        // The key is rebuilt from the key model saved after the reset, so the session uses the new
        // seeds.
        key = BleCrypt.produceKey(PreferenceUtil.instance(app()).getBleKeyModelByMacAdd(MAC));
        // Result code 1 and read_local_password_null show that the sync reached the lock and found
        // no local passwords.
        assertEquals(1, shadowOf(lca("tongbubendimima")).getResultCode());
        assertEquals(text(R.string.read_local_password_null), toast());
    }

    @Test
    public void lockClockIsResetAndTheNewKeyModelStored() throws Exception {
        Intent intent = new Intent(app(), LockResetBleClockActivity.class).putExtra("ble_mac_addr", MAC)
                .putExtra("ble_key", key);
        LockResetBleClockActivity reset = start(LockResetBleClockActivity.class, intent);
        reset.findViewById(R.id.lockreset_txtv_reset).performClick();
        // The reset runs through a session, after which the screen shows reset_complete on its
        // finish label.
        session(reset);

        assertEquals(text(R.string.reset_complete), shown(reset, R.id.lockreset_txtv_finish));
        BleKeyModel model = PreferenceUtil.instance(app()).getBleKeyModelByMacAdd(MAC);
        // seedC must match the lock's new value exactly, while seedB and rtc need only be leading
        // parts of the lock's values.
        assertEquals(lock.seedC(), model.getSeedc());
        assertTrue(lock.seedB().startsWith(model.getSeedb()) && lock.rtc().startsWith(model.getRtc()));
        nextJobReachesTheLock();
    }

    @Test
    public void bluetoothKeyIsResetAndTheNewKeyModelStored() throws Exception {
        Intent intent = new Intent(app(), LockResetBleSecretKeyActivity.class).putExtra("ble_mac_addr", MAC)
                .putExtra("ble_key", key);
        ActivityController<LockResetBleSecretKeyActivity> screen =
                Robolectric.buildActivity(LockResetBleSecretKeyActivity.class, intent).setup();
        screen.get().findViewById(R.id.lockreset_txtv_reset).performClick();
        Intent sent = nextScreen();
        // The screen is stopped while the session runs and is brought back with restart and resume
        // once the result is delivered.
        screen.pause().stop(); // the scan screen covers it
        LocalComunicationActivity lca = run(sent);
        shadowOf(screen.get()).receiveResult(sent, shadowOf(lca).getResultCode(), shadowOf(lca).getResultIntent());
        screen.restart().resume();
        // The finish text can change after the screen resumes, so the test waits up to 20 seconds
        // for it.
        assertTrue(pumpUntil(() -> text(R.string.reset_complete).equals(shown(screen.get(), R.id.lockreset_txtv_finish)), 20000));

        assertEquals(text(R.string.reset_bt_key_success), toast());
        BleKeyModel model = PreferenceUtil.instance(app()).getBleKeyModelByMacAdd(MAC);
        assertEquals(lock.seedC(), model.getSeedc());
        assertTrue(lock.seedB().startsWith(model.getSeedb()) && lock.rtc().startsWith(model.getRtc()));
        // Reset is tapped once more and the screen torn down before the follow-up job runs.
        screen.get().findViewById(R.id.lockreset_txtv_reset).performClick();
        screen.pause().stop().destroy();
        nextJobReachesTheLock();
    }

    @Test
    public void refusedBluetoothKeyResetShowsTheFailure() throws Exception {
        lock.refuse = 0x15; // SET_SKEY
        Intent intent = new Intent(app(), LockResetBleSecretKeyActivity.class).putExtra("ble_mac_addr", MAC)
                .putExtra("ble_key", key);
        ActivityController<LockResetBleSecretKeyActivity> screen =
                Robolectric.buildActivity(LockResetBleSecretKeyActivity.class, intent).setup();
        screen.get().findViewById(R.id.lockreset_txtv_reset).performClick();
        Intent sent = nextScreen();
        screen.pause().stop();
        // The session runs as in the successful case, but FakeLock refuses the key command.
        LocalComunicationActivity lca = run(sent);
        shadowOf(screen.get()).receiveResult(sent, shadowOf(lca).getResultCode(), shadowOf(lca).getResultIntent());
        screen.restart().resume();
        // The screen must reach reset_failure, with no progress dialog left showing.
        assertTrue(pumpUntil(() -> text(R.string.reset_failure).equals(shown(screen.get(), R.id.lockreset_txtv_finish)), 20000));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
