package com.dralefen.blisslock.uiactivity;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dralefen.blisslock.R;
import com.dralefen.blisslock.systemservice.DataBaseHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import standin.lock.FakeLock;

import static android.os.Looper.getMainLooper;
import static com.dralefen.blisslock.AppTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J11-J17: keypad passwords, fingerprints and cards that the lock keeps and the phone lists and names. */
@RunWith(RobolectricTestRunner.class)
public class KeypadFingerCardJobsTest {

    private static final String ANON = "匿名用户"; // R.string.user_name_anonymous

    @Rule
    public Server server = new Server();
    /**
     * The key bindLock() returned; manager() passes it with the MAC, so each screen opens as if
     * through the gesture gate.
     */
    private String key;
    /**
     * Installed fresh for each test and removed in tearDown, so one test's changes to the lock do
     * not reach the next.
     */
    private FakeLock lock;

    @Before
    public void setUp() {
        reset();
        key = bindLock();
        lock = FakeLock.install(app());
    }

    @After
    public void tearDown() {
        lock.uninstall();
    }

    @Test
    public void keypadSyncListsWhatTheLockHoldsAndAnEmptyLockClearsTheList() {
        Map<String, String> keypad = held("keypad"); // two set on the lock's own keypad
        keypad.put("0001", "111111");
        keypad.put("0003", "333333");
        row("passwordtable", "0001", "Mum");
        row("passwordtable", "0002", "Gone"); // deleted on the lock meanwhile
        ActivityController<LocalPasswordManagerActivity> manager = manager(LocalPasswordManagerActivity.class);
        throughLock(manager, R.id.tool_bar_right_btn);
        assertEquals(text(R.string.read_local_password_success), toast());
        // Sync rebuilds the list from the lock. Slot 0003, unknown to the table, gets the
        // anonymous name; slot 0001 keeps its stored name Mum; 0002, gone from the lock, is
        // dropped. The list shows higher slots first.
        assertEquals(Arrays.asList("<0003>  " + ANON, "<0001>  Mum"), rows(manager.get()));

        keypad.clear();
        throughLock(manager, R.id.tool_bar_right_btn);
        assertEquals(text(R.string.read_local_password_null), toast());
        // An empty lock empties both the list and passwordtable, not only the screen.
        assertEquals(Collections.emptyList(), rows(manager.get()));
        assertEquals("", query("select bh from passwordtable"));
    }

    @Test
    public void addedKeypadPasswordIsListedUnderTheSlotTheLockGave() {
        // The explicit type argument tells the generic held() what it returns.
        this.<Map<String, String>>held("keypad").put("0001", "111111");
        ActivityController<LocalPasswordManagerActivity> manager = manager(LocalPasswordManagerActivity.class);
        manager.get().findViewById(R.id.one_point).performClick();
        // The add button starts the set screen for a result.
        ActivityController<LocalPasswordSetActivity> set = over(manager, LocalPasswordSetActivity.class);
        ((EditText) set.get().findViewById(R.id.lock_localpassword_edtv_name)).setText("Dad");
        EditText password = set.get().findViewById(R.id.lock_nativepasswordset_edtv_password);
        password.setText("12345");
        set.get().findViewById(R.id.lock_nativepasswordset_btn_savenativepassword).performClick();
        // Five digits are rejected on the screen itself, with a toast and no exchange with the
        // lock.
        assertEquals(text(R.string.localpassword_set_tip4), toast());

        password.setText("123456");
        // Six digits go through the lock.
        throughLock(set, R.id.lock_nativepasswordset_btn_savenativepassword);
        back(manager, set);
        // The lock takes slot 0002, the next one after the slot it already held, and the list
        // shows the name under that slot.
        assertEquals("123456", lock.keypadPasswords().get("0002"));
        assertEquals(Collections.singletonList("<0002>  Dad"), rows(manager.get()));
    }

    @Test
    public void keypadPasswordAddCutOffShowsTheCommunicationFailure() {
        // Swaps the lock's keypad map for one whose put drops the Bluetooth link, so the cut comes
        // in the middle of the add and nothing is stored.
        ReflectionHelpers.setField(lock, "keypad", new TreeMap<String, String>() {
            @Override
            public String put(String slot, String password) { // the link drops as the lock takes the password
                shadowOf(ReflectionHelpers.<BluetoothGatt>getField(lock, "gatt")).notifyDisconnection(FakeLock.ADDRESS);
                return null;
            }
        });
        ActivityController<LocalPasswordManagerActivity> manager = manager(LocalPasswordManagerActivity.class);
        manager.get().findViewById(R.id.one_point).performClick();
        ActivityController<LocalPasswordSetActivity> set = over(manager, LocalPasswordSetActivity.class);
        ((EditText) set.get().findViewById(R.id.lock_localpassword_edtv_name)).setText("Dad");
        ((EditText) set.get().findViewById(R.id.lock_nativepasswordset_edtv_password)).setText("123456");
        set.get().findViewById(R.id.lock_nativepasswordset_btn_savenativepassword).performClick();
        // Only confirms that the communication screen came up; its result is not handed back, and
        // the failure shows as a dialog.
        over(set, LocalComunicationActivity.class);
        assertTrue(FakeLock.pumpUntil(() -> text(R.string.bluetooth_communication_falied).equals(dialog()), 10000));
    }

    @Test
    public void deletedKeypadPasswordLeavesTheLockAndTheList() {
        Map<String, String> keypad = held("keypad");
        keypad.put("0001", "111111");
        keypad.put("0002", "222222");
        row("passwordtable", "0001", "Mum");
        row("passwordtable", "0002", "Dad");
        ActivityController<LocalPasswordManagerActivity> manager = manager(LocalPasswordManagerActivity.class);
        // The list shows higher slots first, so position 0 is slot 0002.
        select(manager.get(), 0);
        throughLock(manager, R.id.three_point);
        // Slot 0002 is gone from the lock, the list and the table alike.
        assertEquals(Collections.singleton("0001"), lock.keypadPasswords().keySet());
        assertEquals(Collections.singletonList("<0001>  Mum"), rows(manager.get()));
        assertEquals("0001", query("select bh from passwordtable"));
    }

    @Test
    public void deletingTheLastRowLeavesNothingSelected() {
        row("passwordtable", "0001", "Mum");
        row("passwordtable", "0002", "Dad");
        ActivityController<LocalPasswordManagerActivity> manager = manager(LocalPasswordManagerActivity.class);
        // Of the two rows, position 1 is slot 0001, the last row in the list.
        select(manager.get(), 1);
        throughLock(manager, R.id.three_point);
        // Once the selected row is deleted, renaming finds nothing selected and asks for a
        // selection.
        manager.get().findViewById(R.id.two_point).performClick();
        assertEquals(text(R.string.select_user_tip), toast());
    }

    @Test
    public void lockThatNeverLetsTheLinkUpEndsInTheRetryTip() {
        // in reach, but each connection attempt fails as Android reports it (GATT error 133)
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(FakeLock.ADDRESS)).setGattConnectionInterceptor(g ->
                new Thread(() -> shadowOf(g).getGattCallback().onConnectionStateChange(g, 133, BluetoothProfile.STATE_DISCONNECTED)).start());
        ActivityController<LocalPasswordManagerActivity> manager = manager(LocalPasswordManagerActivity.class);
        manager.get().findViewById(R.id.tool_bar_right_btn).performClick();
        over(manager, LocalComunicationActivity.class);
        // The toast comes after asynchronous work, so the test pumps until it appears or the bound
        // passes.
        assertTrue(FakeLock.pumpUntil(() -> text(R.string.connection_failure_retry).equals(toast()), 10000));
    }

    @Test
    public void lockOutOfReachTimesOutAndTheListStaysAsItWas() {
        lock.uninstall(); // asleep: not woken at its keypad
        row("passwordtable", "0001", "Mum");
        ActivityController<LocalPasswordManagerActivity> manager = manager(LocalPasswordManagerActivity.class);
        manager.get().findViewById(R.id.tool_bar_right_btn).performClick();
        ActivityController<LocalComunicationActivity> lca = over(manager, LocalComunicationActivity.class);
        // Runs the main looper forward by the communication timeout, taken in minutes, so the
        // screen's timer fires without real waiting.
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(Constant.commucation_timeout));
        back(manager, lca);
        assertEquals(text(R.string.commucation_timeout_tip), toast());
        // The failed sync leaves the stored list as it was.
        assertEquals(Collections.singletonList("<0001>  Mum"), rows(manager.get()));
    }

    @Test
    public void renamedUserIsSavedInItsOwnTableAndShown() {
        String[] tables = {"passwordtable", "fingertable", "cardtable"};
        // The managers are listed in the same order as the tables, so index i pairs a table with
        // its screen.
        List<Class<? extends Activity>> managers = Arrays.asList(
                LocalPasswordManagerActivity.class, LockFingerMangerActivity.class, LockCardManagerActivity.class);
        for (String table : tables) {
            row(table, "0001", ANON);
        }
        for (int i = 0; i < 3; i++) {
            ActivityController<? extends Activity> manager = manager(managers.get(i));
            select(manager.get(), 0);
            manager.get().findViewById(R.id.two_point).performClick();
            ActivityController<ChangeNameActivity> rename = over(manager, ChangeNameActivity.class);
            EditText name = rename.get().findViewById(R.id.lock_change_txtv_name);
            // An empty name is refused with a dialog, and nothing is saved.
            name.setText("");
            rename.get().findViewById(R.id.chanage_name_btn).performClick();
            assertEquals(text(R.string.name_not_empty_tip), dialog());

            name.setText("User" + i);
            rename.get().findViewById(R.id.chanage_name_btn).performClick();
            back(manager, rename);
            // After the manager resumes, the renamed row comes back with its slot and the new
            // name.
            assertEquals(Collections.singletonList("<0001>  User" + i), rows(manager.get()));
        }
        // query() joins the names with spaces in union order: User0 from passwords, User1 from
        // fingers, User2 from cards, which shows each save went to its own table.
        assertEquals("User0 User1 User2", query("select mc from passwordtable union all select mc from fingertable"
                + " union all select mc from cardtable"));
    }

    @Test
    public void addedFingerprintIsListedUnderTheNumberTheLockGave() {
        // The lock already holds finger 0001, so the new one must get the next number.
        this.<Collection<String>>held("fingers").add("0001");
        ActivityController<LockFingerMangerActivity> manager = manager(LockFingerMangerActivity.class);
        manager.get().findViewById(R.id.one_point).performClick();
        ActivityController<LockFingerAddActivity> add = over(manager, LockFingerAddActivity.class);
        Drawable gif = ReflectionHelpers.getField(add.get().findViewById(R.id.lock_imgv_finger), "mDrawable");
        assertEquals(64, gif.getIntrinsicWidth()); // GifView decoded R.raw.finger (64 x 64) to play it

        ((EditText) add.get().findViewById(R.id.lock_finger_edtv_name)).setText("Thumb");
        throughLock(add, R.id.lock_btn_save); // only finds the lock; the add screen then enrols the finger
        back(manager, add);
        // The toast reports the number the lock gave, 0002.
        assertEquals(text(R.string.finger_number) + "0002", toast());
        assertEquals(Arrays.asList("0001", "0002"), lock.fingers());
        assertEquals(Collections.singletonList("<0002>  Thumb"), rows(manager.get()));
    }

    @Test
    public void fingerprintSyncListsTheLocksOnesAndDeleteRemovesOne() {
        this.<Collection<String>>held("fingers").addAll(Arrays.asList("0001", "0002"));
        ActivityController<LockFingerMangerActivity> manager = manager(LockFingerMangerActivity.class);
        throughLock(manager, R.id.tool_bar_right_btn);
        assertEquals(text(R.string.read_local_finger_success), toast());
        // Both fingers come back under the anonymous name, higher number first.
        assertEquals(Arrays.asList("<0002>  " + ANON, "<0001>  " + ANON), rows(manager.get()));

        // Position 0 is 0002, which the delete removes from the lock and from the table.
        select(manager.get(), 0);
        throughLock(manager, R.id.three_point);
        assertEquals(Collections.singletonList("0001"), lock.fingers());
        assertEquals(Collections.singletonList("<0001>  " + ANON), rows(manager.get()));
        assertEquals("0001", query("select bh from fingertable"));
    }

    @Test
    public void fingerprintAddCutOffShowsTheCommunicationFailure() {
        // The set's add drops the link and records nothing, so enrolment is cut off partway.
        ReflectionHelpers.setField(lock, "fingers", new TreeSet<String>() {
            @Override
            public boolean add(String id) { // the link drops as the finger is laid on the reader
                shadowOf(ReflectionHelpers.<BluetoothGatt>getField(lock, "gatt")).notifyDisconnection(FakeLock.ADDRESS);
                return false;
            }
        });
        // The add screen is opened straight from the manager-style intent, with no manager below
        // it.
        ActivityController<LockFingerAddActivity> add = manager(LockFingerAddActivity.class);
        ((EditText) add.get().findViewById(R.id.lock_finger_edtv_name)).setText("Thumb");
        throughLock(add, R.id.lock_btn_save);
        assertTrue(FakeLock.pumpUntil(() -> text(R.string.bluetooth_communication_falied).equals(dialog()), 10000));
    }

    @Test
    public void fingerprintAddThatNeverConnectsOffersSaveAgain() {
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(FakeLock.ADDRESS)).setGattConnectionInterceptor(g ->
                new Thread(() -> shadowOf(g).getGattCallback().onConnectionStateChange(g, 133, BluetoothProfile.STATE_DISCONNECTED)).start());
        ActivityController<LockFingerAddActivity> add = manager(LockFingerAddActivity.class);
        ((EditText) add.get().findViewById(R.id.lock_finger_edtv_name)).setText("Thumb");
        throughLock(add, R.id.lock_btn_save);
        assertTrue(FakeLock.pumpUntil(() -> text(R.string.connection_failure_retry).equals(toast()), 10000));
        // The progress dialog, read by reflection, must be closed after the failed connection.
        assertFalse(ReflectionHelpers.<Dialog>getField(add.get(), "mProgressDialog").isShowing());
    }

    @Test
    public void deletingTheLastFingerOrCardLeavesNothingSelected() {
        for (String table : new String[]{"fingertable", "cardtable"}) {
            row(table, "0001", "One");
            row(table, "0002", "Two");
        }
        for (Class<? extends Activity> cls : Arrays.asList(LockFingerMangerActivity.class, LockCardManagerActivity.class)) {
            ActivityController<? extends Activity> manager = manager(cls);
            // Position 1 is 0001, the last row, because the list puts higher numbers first.
            select(manager.get(), 1);
            throughLock(manager, R.id.three_point);
            // Only the row for 0002 remains.
            assertEquals(Collections.singletonList("<0002>  Two"), rows(manager.get()));
            manager.get().findViewById(R.id.two_point).performClick();
            assertEquals(text(R.string.select_user_tip), toast());
        }
    }

    @Test
    public void cardDeleteTheLockRefusesShowsTheCommunicationFailure() {
        row("cardtable", "0001", "Badge");
        lock.refuse = 0x3F; // DEL_SELECT_LOCAL_CARD
        ActivityController<LockCardManagerActivity> manager = manager(LockCardManagerActivity.class);
        select(manager.get(), 0);
        // Only the communication screen's dialog is waited for; no result is handed back, so the
        // manager is not refreshed.
        manager.get().findViewById(R.id.three_point).performClick();
        over(manager, LocalComunicationActivity.class);
        assertTrue(FakeLock.pumpUntil(() -> text(R.string.bluetooth_communication_falied).equals(dialog()), 10000));
        // The refused delete leaves the card in cardtable.
        assertEquals("0001", query("select bh from cardtable"));
    }

    @Test
    public void cardLockOffersCardsToAddSyncAndDelete() throws Exception {
        SQLiteDatabase db = new DataBaseHelper(app()).getWritableDatabase();
        db.execSQL("update locktable set cpxh = ?", new Object[]{"C2"}); // J8's model, a card lock
        // Gives model C2 its producttable row.
        db.execSQL("insert into producttable(cpmc,cpxh,sfcard,sffsmm) values(?,?,?,?)", new Object[]{"C2", "C2", "1", "0"});
        db.close();
        this.<Collection<String>>held("cards").add("0001"); // enrolled at the lock itself
        // Opens the card job the way a user would: the home tile, then the gesture gate with
        // AppTest's GESTURE.
        start(MainActivity.class).findViewById(R.id.eleven_point).performClick();
        drawPattern(((LockSoftGestureActivity) follow()).findViewById(R.id.lock_soft_gpvGesture), GESTURE);
        // The manager is opened with the very intent the gate started, which carries the gate's
        // extras.
        ActivityController<LockCardManagerActivity> manager = open(LockCardManagerActivity.class, started());

        manager.get().findViewById(R.id.one_point).performClick();
        ActivityController<LockCardAddActivity> add = over(manager, LockCardAddActivity.class);
        ((EditText) add.get().findViewById(R.id.lock_finger_edtv_name)).setText("Badge");
        throughLock(add, R.id.lock_btn_save);
        back(manager, add);
        // Cards use the same finger_number toast text, followed by the new number.
        assertEquals(text(R.string.finger_number) + "0002", toast());
        assertEquals(Collections.singletonList("<0002>  Badge"), rows(manager.get()));

        throughLock(manager, R.id.tool_bar_right_btn);
        // Sync adds the lock's own card 0001 under the anonymous name and keeps Badge at 0002.
        assertEquals(Arrays.asList("<0002>  Badge", "<0001>  " + ANON), rows(manager.get()));

        select(manager.get(), 0);
        throughLock(manager, R.id.three_point);
        // Deleting position 0 removed 0002; the card enrolled at the lock stays.
        assertEquals(Collections.singletonList("0001"), lock.cards());
        assertEquals(Collections.singletonList("<0001>  " + ANON), rows(manager.get()));
    }

    // ---- helpers

    /** What the lock holds, as if set at the lock itself. */
    @SuppressWarnings("unchecked")
    private <T> T held(String what) {
        return (T) ReflectionHelpers.getField(lock, what);
    }

    /**
     * Inserts one row as a manager lists it, with slot bh and name mc; the other columns get fixed
     * values.
     */
    private static void row(String table, String bh, String name) {
        ContentValues v = new ContentValues();
        v.put("bh", bh);
        v.put("mc", name);
        v.put("tjsj", "2026-12-18");
        v.put("sfyx", 0);
        v.put("stid", 1);
        // Only passwordtable gets the mm and mmlx columns.
        if (table.equals("passwordtable")) {
            v.put("mm", "");
            v.put("mmlx", 4);
        }
        // Opens and closes its own database each time, so the row is written before any screen
        // reads it.
        SQLiteDatabase db = new DataBaseHelper(app()).getWritableDatabase();
        db.insert(table, null, v);
        db.close();
    }

    /**
     * Returns the first column of every row joined by spaces: rows 0001 and 0002 give "0001 0002",
     * and no rows give "".
     */
    private static String query(String sql) {
        SQLiteDatabase db = new DataBaseHelper(app()).getReadableDatabase();
        Cursor c = db.rawQuery(sql, null);
        StringBuilder s = new StringBuilder();
        while (c.moveToNext()) {
            s.append(c.getString(0)).append(' ');
        }
        c.close();
        db.close();
        return s.toString().trim();
    }

    /** A manager as the gesture gate opens it for the bound lock. */
    private <T extends Activity> ActivityController<T> manager(Class<T> cls) {
        // The intent carries the bound lock's MAC and the key kept by setUp, under the extras the
        // managers read.
        return open(cls, new Intent(app(), cls).putExtra("ble_mac_addr", MAC).putExtra("ble_key", key));
    }

    private static <T extends Activity> ActivityController<T> open(Class<T> cls, Intent intent) {
        // setup() takes the screen through create, start and resume; idling then runs whatever
        // those steps posted.
        ActivityController<T> screen = Robolectric.buildActivity(cls, intent).setup();
        shadowOf(getMainLooper()).idle();
        return screen;
    }

    /** The next screen the app started (after the server's time, where the app asks for it first). */
    private static Intent started() {
        // A one-element array lets the lambda store the intent it finds.
        Intent[] next = new Intent[1];
        // Waits, up to the bound, for the next started intent.
        assertTrue(FakeLock.pumpUntil(() -> (next[0] = nextScreen()) != null, 10000));
        return next[0];
    }

    /** The screen that opener started for a result comes up over it, as the system would bring it. */
    private static <T extends Activity> ActivityController<T> over(ActivityController<?> opener, Class<T> cls) {
        Intent intent = started();
        // Fails at once if the opener started some other screen.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // The opener is paused before the new screen resumes and stopped after it, the order the
        // system uses when one screen covers another.
        opener.pause();
        ActivityController<T> screen = open(cls, intent);
        opener.stop();
        return screen;
    }

    /** Once screen finishes, its result goes back to opener, which resumes. */
    private static void back(ActivityController<?> opener, ActivityController<?> screen) {
        // Waits, up to 20000, for the screen to finish on its own.
        assertTrue(FakeLock.pumpUntil(screen.get()::isFinishing, 20000));
        screen.pause();
        // Hands the screen's request intent, result code and result intent to the opener, as
        // onActivityResult would receive them, before the opener resumes.
        shadowOf(opener.get()).receiveResult(screen.get().getIntent(), shadowOf(screen.get()).getResultCode(),
                shadowOf(screen.get()).getResultIntent());
        opener.resume();
        // The screen is stopped and destroyed only after the opener is back, and the looper is
        // idled so the opener's refresh runs.
        screen.stop().destroy();
        shadowOf(getMainLooper()).idle();
    }

    /** A control that goes through the lock: LocalComunicationActivity runs and hands back its result. */
    private static void throughLock(ActivityController<?> screen, int control) {
        screen.get().findViewById(control).performClick();
        // The click must start LocalComunicationActivity: over() checks that, and back() waits for
        // it to finish and returns its result.
        back(screen, over(screen, LocalComunicationActivity.class));
    }

    private static ListView list(Activity manager) {
        // The finger and card managers share one list id; only the password manager has its own.
        return manager.findViewById(manager instanceof LocalPasswordManagerActivity
                ? R.id.lock_localpassword_lisv : R.id.lock_finger_lisv_manger);
    }

    private static void select(Activity manager, int position) {
        ListView list = list(manager);
        // Builds the row through the adapter and clicks its root view, as tapping the row would.
        list.getAdapter().getView(position, null, list).findViewById(R.id.groupmanage_root).performClick();
    }

    private static List<String> rows(Activity manager) {
        ListView list = list(manager);
        List<String> rows = new ArrayList<>();
        // A list with no adapter yet counts as empty.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // Reads each row's name text, which shows the slot in angle brackets followed by the
            // name.
            rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.name)).getText().toString());
        }
        return rows;
    }
}
