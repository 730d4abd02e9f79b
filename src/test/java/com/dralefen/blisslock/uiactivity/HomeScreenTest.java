/*
 * Checks what MainActivity shows from the database. With no bound lock it sends the user to the
 * bind screen with a toast. With a bound lock it shows the lock's name and model and the tile
 * labels for that model's producttable row. Setup uses AppTest's reset() and bindLock() and writes
 * rows with DataBaseHelper before the screen opens.
 */
package com.dralefen.blisslock.uiactivity;

import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import com.dralefen.blisslock.R;
import com.dralefen.blisslock.systemservice.DataBaseHelper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.dralefen.blisslock.AppTest.*;
import static org.junit.Assert.assertEquals;

/** The home screen: the bound lock (locktable mrdk=1) and its tiles, or the way to bind one. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    @Rule
    public Server server = new Server();

    @Before
    public void setUp() {
        reset();
    }

    @Test
    public void withoutABoundLockTheBindScreenOpens() {
        start(MainActivity.class);
        // With no bound lock, the home screen starts SearchLockTipActivity.
        assertEquals(SearchLockTipActivity.class.getName(), nextScreen().getComponent().getClassName());
        assertEquals(text(R.string.binding_lock_tip), toast());
    }

    @Test
    public void showsTheBoundLockAndTheTilesOfItsModel() {
        bindLock();
        SQLiteDatabase db = new DataBaseHelper(app()).getWritableDatabase();
        // Written after bindLock() and before the screen starts, so MainActivity reads these
        // values as it opens.
        db.execSQL("update locktable set xsmc = ?, cpxh = ?", new Object[]{"FrontDoor", "C2"}); // J7's name, J8's model
        db.execSQL("insert into producttable(cpmc,cpxh,sfcard,sffsmm) values(?,?,?,?)",
                new Object[]{"刷卡门锁 C2", "C2", "1", "0"});
        db.close();

        MainActivity home = start(MainActivity.class);
        // The title cuts the display name to six characters, so "FrontDoor" shows as "FrontD",
        // followed by the model.
        assertEquals("【FrontD】C2", ((TextView) home.findViewById(R.id.stmc)).getText().toString());
        // each tile's words name what tapping it opens
        assertEquals("门禁卡管理", ((TextView) home.findViewById(R.id.eleven_point).findViewById(R.id.five_text)).getText().toString());
        assertEquals("密码开锁", ((TextView) home.findViewById(R.id.twelve_point).findViewById(R.id.six_text)).getText().toString());
        assertEquals(text(R.string.open_lock_report), ((TextView) home.findViewById(R.id.five_point)).getText().toString());
        assertEquals(text(R.string.title_activity_switch_phone), ((TextView) home.findViewById(R.id.ten_point)).getText().toString());
    }
}
