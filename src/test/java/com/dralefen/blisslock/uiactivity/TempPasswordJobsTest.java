/*
 * Robolectric tests drive the temporary-password screens from the app's home screen. The first
 * creates a password and requires it on screen, on the clipboard, in a toast and in a
 * passwordtable row, and requires it to equal the digits of getEncryptBytes for the current
 * 3-minute step. Two tests list the history of such passwords, from the app and from a
 * hand-inserted row, and clear it. The last builds the delete code and checks it against the temp
 * table. setUp resets and binds before each test, then reads the temp table the delete test
 * compares against.
 */
package com.dralefen.blisslock.uiactivity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dralefen.blisslock.R;
import com.dralefen.blisslock.model.TempPasswordModel;
import com.dralefen.blisslock.systemservice.DataBaseHelper;
import com.dralefen.blisslock.until.DateUtil;
import com.dralefen.blisslock.until.PreferenceUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


import static com.dralefen.blisslock.AppTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/** J18, J19, J21: temporary passwords made on the phone, their history and the delete code. */
@RunWith(RobolectricTestRunner.class)
public class TempPasswordJobsTest {

    /**
     * A JUnit rule, so the runner calls its before and after steps around each test method.
     */
    @Rule
    public Server server = new Server();
    private PreferenceUtil pref;
    /**
     * Read in setUp, before any screen runs; the delete test takes the expected code and the digit
     * positions from it.
     */
    private TempPasswordModel table;

    @Before
    public void setUp() {
        reset();
        bindLock();
        pref = PreferenceUtil.instance(app());
        table = pref.getTempPswd(MAC + "temp");
    }

    /** Home tile, then the gesture gate, then the screen the gate opens. */
    private Activity throughGate(int tile) throws Exception {
        // The tile's click must start the gesture screen, or the cast on the next line throws.
        start(MainActivity.class).findViewById(tile).performClick();
        drawPattern(((LockSoftGestureActivity) follow()).findViewById(R.id.lock_soft_gpvGesture), GESTURE);
        return follow();
    }

    private static String clip() {
        // String.valueOf turns empty clipboard text (null) into "null", so a missing copy fails an
        // assertEquals instead of throwing here.
        return String.valueOf(((ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE)).getText());
    }

    /**
     * Joins the signed decimal value of each byte, so {1, 23, -4} gives "123-4".
     */
    private static String digits(byte[] bytes) {
        StringBuilder s = new StringBuilder();
        for (byte b : bytes) {
            s.append(b);
        }
        return s.toString();
    }

    /**
     * Returns the same activity so a call can be chained or nested, as in the first test.
     */
    private LockTempPasswordActivity create(LockTempPasswordActivity temp, String name) {
        ((EditText) temp.findViewById(R.id.lock_localpassword_edtv_name)).setText(name);
        temp.findViewById(R.id.lock_temppassword_btn_create).performClick();
        return temp;
    }

    private static String shown(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void temporaryPasswordIsShownCopiedAndSaved() throws Exception {
        // With an empty name the screen shows the set_tip1 toast, which the assertion below
        // requires.
        LockTempPasswordActivity temp = create((LockTempPasswordActivity) throughGate(R.id.four_point), "");
        assertEquals(text(R.string.temppassword_set_tip1), toast());

        String pwd = shown(create(temp, "guest"), R.id.lock_temppassword_txtv_show);
        assertEquals(pwd, clip());
        assertEquals(text(R.string.password) + pwd + text(R.string.copy_to_block), toast());
        // After a password is made, the create button's text must become the continue label.
        assertEquals(text(R.string.continue_temp_password_label), shown(temp, R.id.lock_temppassword_btn_create));
        // mmlx = 5 selects the temporary-password rows; the one row read must have bh 500, the
        // name and the shown password.
        Cursor row = new DataBaseHelper(app()).getReadableDatabase()
                .rawQuery("select bh, mc, mm from passwordtable where mmlx = 5", null);
        row.moveToFirst();
        assertEquals("500 guest " + pwd, row.getString(0) + " " + row.getString(1) + " " + row.getString(2));

        // The password is the lock's cipher of the 3-minute time step under the bind code.
        String code = pref.getString("tempbindcode" + MAC, null);
        // The bind code followed by its value as 8 uppercase hex digits: code "1234" gives
        // "1234000004D2". parseInt needs a decimal code that fits an int.
        String key = code + String.format("%08X", Integer.parseInt(code));
        int t = DateUtil.generate3MinToSecond();
        // The plain text is t as 8 decimal digits then as 8 hex digits: t = 180 gives
        // "00000180000000B4".
        assertEquals(pwd, digits(temp.getEncryptBytes(key, String.format("%08d%08X", t, t), code)));
        // The next step, 180 seconds on, must give other digits.
        assertNotEquals(pwd, digits(temp.getEncryptBytes(key, String.format("%08d%08X", t + 180, t + 180), code)));
    }

    @Test
    public void historyListsThisLocksTemporaryPasswordsAndClearsThem() throws Exception {
        // Starting the screen straight from an intent that carries the MAC skips the home tile and
        // the gesture gate.
        Intent intent = new Intent(app(), LockTempPasswordActivity.class).putExtra("ble_mac_addr", MAC);
        LockTempPasswordActivity temp = create(start(LockTempPasswordActivity.class, intent), "visitor");
        String pwd = shown(temp, R.id.lock_temppassword_txtv_show);
        // The toolbar's right text opens the history screen.
        temp.findViewById(R.id.tool_bar_right_text).performClick();

        TempPasswordHistoryActivity history = (TempPasswordHistoryActivity) follow();
        ListView list = history.findViewById(R.id.locktphistory_lisv_tplist);
        assertEquals(1, list.getAdapter().getCount());
        View item = list.getAdapter().getView(0, null, list);
        // Each item shows the name with the password in 【】 brackets.
        assertEquals("visitor【" + pwd + "】", ((TextView) item.findViewById(R.id.tphistory_txtv_password)).getText());
        assertEquals(text(R.string.lock_temppassword_one), ((TextView) item.findViewById(R.id.tphistory_text_unit)).getText());

        // The same toolbar button on the history screen clears the list; the assertions below
        // require the adapter and the whole passwordtable to be empty.
        history.findViewById(R.id.tool_bar_right_text).performClick();
        assertEquals(text(R.string.temp_password_clear_success), toast());
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, new DataBaseHelper(app()).getReadableDatabase()
                .rawQuery("select * from passwordtable", null).getCount());
    }

    @Test
    public void historyListsAPasswordShorterThanEight() {
        // A row written straight to the table, with a 6-digit password, so no screen has to make
        // it.
        ContentValues row = new ContentValues();
        row.put("bh", "500");
        row.put("mc", "guest");
        row.put("mm", "123456");
        row.put("tjsj", "2025-01-01");
        row.put("mmlx", 5);
        row.put("stid", 1); // the locktable row of bindLock
        new DataBaseHelper(app()).getWritableDatabase().insert("passwordtable", null, row);
        TempPasswordHistoryActivity history = start(TempPasswordHistoryActivity.class,
                new Intent(app(), TempPasswordHistoryActivity.class).putExtra("lock_id", 1));
        ListView list = history.findViewById(R.id.locktphistory_lisv_tplist);
        View item = list.getAdapter().getView(0, null, list);
        assertEquals("guest【123456】", ((TextView) item.findViewById(R.id.tphistory_txtv_password)).getText().toString());
    }

    @Test
    public void deleteCodeIsBuiltFromTheStoredTableAndCopied() throws Exception {
        Activity delete = throughGate(R.id.twelve_point);
        delete.findViewById(R.id.lock_delete_btn_copy).performClick();
        // The copy button first opens a confirmation dialog; the code is shown only after its sure
        // button is pressed.
        Dialog sure = ShadowDialog.getLatestDialog();
        assertEquals(text(R.string.delete_temp_password_sure_tip),
                ((TextView) sure.findViewById(R.id.key_dialog_txtv_tip)).getText().toString());
        sure.findViewById(R.id.key_dialog_txtv_sure).performClick();

        char[] code = shown(delete, R.id.lock_delete_txtv_password).toCharArray();
        String position = table.getPosition();
        // Each digit of the position string indexes into the full shown code, where "938" must sit
        // in order; blanking them leaves the table entry. For a 5-digit entry 12345 and positions
        // "025", the code would be 91823345.
        for (int i = 0; i < 3; i++) {
            assertEquals("938".charAt(i), code[position.charAt(i) - '0']);
            code[position.charAt(i) - '0'] = ' ';
        }
        assertEquals(String.valueOf(table.getTempPswdArray().get(199)), new String(code).replace(" ", ""));
        // Building one delete code must leave the stored table at 195 entries and the MAC +
        // "DeleteTemp" count at 2.
        assertEquals(195, pref.getTempPswd(MAC + "temp").getTempPswdArray().size());
        assertEquals(2, pref.getInt(MAC + "DeleteTemp", 0));

        // A second press, with a code already shown, must copy it to the clipboard and show it in
        // a toast.
        delete.findViewById(R.id.lock_delete_btn_copy).performClick();
        String copied = shown(delete, R.id.lock_delete_txtv_password);
        assertEquals(copied, clip());
        assertEquals(text(R.string.password) + copied + text(R.string.copy_to_block), toast());
    }
}
