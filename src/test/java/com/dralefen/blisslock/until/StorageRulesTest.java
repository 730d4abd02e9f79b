/*
 * Robolectric tests of local storage. The first stores a BleKeyModel in the preferences under its
 * MAC, reads every field back, then stores null and requires the entry to be gone. The second
 * inserts, into each SQLite table, a row with the columns the screens write, then reads it back by
 * rowid and compares every value as a string.
 */
package com.dralefen.blisslock.until;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dralefen.blisslock.androidble.BleKeyModel;
import com.dralefen.blisslock.systemservice.DataBaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.dralefen.blisslock.AppTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The local storage the jobs rest on: the key model in the preferences, and the rows the screens write. */
@RunWith(RobolectricTestRunner.class)
public class StorageRulesTest {

    /**
     * The address without colons, the form used here as the preference key.
     */
    private static final String MAC = "C4BE841A2B3C";

    @Before
    public void setUp() {
        reset();
    }

    @Test
    public void keyModelRoundTripsAndNullRemovesIt() {
        PreferenceUtil pref = PreferenceUtil.instance(app());
        BleKeyModel model = new BleKeyModel();
        model.setMacaddr(MAC);
        model.setRtc("302010010324");
        model.setSeedc("11223344");
        model.setSeedb("A1B2C3D4");
        model.setBtBattery(87);
        assertTrue(pref.setBleKeyModelByMacAdd(MAC, model));

        BleKeyModel back = pref.getBleKeyModelByMacAdd(MAC);
        // All five fields joined into one string, so a single assertion checks the round trip.
        assertEquals(MAC + "11223344" + "302010010324" + "A1B2C3D4" + 87,
                back.getMacaddr() + back.getSeedc() + back.getRtc() + back.getSeedb() + back.getBtBattery());

        // Storing null removes the entry: both the raw string and the model read back as null.
        assertTrue(pref.setBleKeyModelByMacAdd(MAC, null));
        assertNull(pref.getString(MAC, null));
        assertNull(pref.getBleKeyModelByMacAdd(MAC));
    }

    @Test
    public void eachTableTakesTheRowsItsCallersWrite() {
        SQLiteDatabase db = new DataBaseHelper(app()).getWritableDatabase();
        // LockBindNewDeviceActivity's row with the columns CollectUserInfoActivity adds
        assertRow(db, "locktable", "lydz", MAC, "mrmc", "Blisslock-2B3C", "mrdk", 1, "xsmc", "Blisslock-2B3C",
                "glymm", "123456", "azsj", "2024-03-01", "sfsc", 0, "myd", 1, "yzmc", "Li", "dhhm", "13800138000",
                "azdz", "1 Main St", "gpsdw", "here", "jwdjd", "116.4", "jwdwd", "39.9", "gj", "CN", "sf", "BJ",
                "cs", "BJ", "qy", "DC", "jd", "Main", "cpxh", "C2");
        // LocalComunicationActivity (tianjiabendimima)
        assertRow(db, "passwordtable", "bh", "0005", "mc", "Mum", "mm", "123456", "tjsj", "2024-03-01",
                "sfyx", 0, "mmlx", 4, "stid", 1);
        // LockFingerAddActivity, LockCardAddActivity
        assertRow(db, "fingertable", "bh", "0001", "mc", "Dad", "tjsj", "2024-03-01", "sfyx", 0, "stid", 1);
        assertRow(db, "cardtable", "bh", "0007", "mc", "Tag", "tjsj", "2024-03-01", "sfyx", 0, "stid", 1);
        // LocalComunicationActivity (tongbusuotijilu), CollectUserInfoActivity.saveCpxh
        assertRow(db, "openlockrecordtable", "kssj", "2024-03-01 10:20:30", "ksyh", "Dad", "ksfs", 3, "ksjg", 1,
                "yhbh", "0001", "yhmm", "finger", "stid", 1);
        assertRow(db, "producttable", "cpmc", "刷卡门锁 C2", "cpxh", "C2", "sfcard", "1", "sffsmm", "0");
        db.close();
    }

    /**
     * Takes column/value pairs. An Integer is put as a number and anything else is cast to String,
     * so another type throws ClassCastException and an odd count throws
     * ArrayIndexOutOfBoundsException.
     */
    private static void assertRow(SQLiteDatabase db, String table, Object... keysAndValues) {
        ContentValues row = new ContentValues();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            if (keysAndValues[i + 1] instanceof Integer) {
                row.put((String) keysAndValues[i], (Integer) keysAndValues[i + 1]);
            } else {
                row.put((String) keysAndValues[i], (String) keysAndValues[i + 1]);
            }
        }
        long id = db.insert(table, null, row);
        // insert returns -1 when the row is refused, for example for a column the table lacks; the
        // message names the table.
        assertNotEquals(table, -1, id);
        Cursor c = db.query(table, null, "rowid = ?", new String[]{String.valueOf(id)}, null, null, null);
        c.moveToFirst();
        for (String key : row.keySet()) {
            // Comparing as strings lets number and text columns share one check: ksfs 3 reads back
            // as "3".
            assertEquals(table + "." + key, row.getAsString(key), c.getString(c.getColumnIndexOrThrow(key)));
        }
        c.close();
    }
}
