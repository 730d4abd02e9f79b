package com.dralefen.blisslock.uiactivity;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import com.dralefen.blisslock.R;
import com.dralefen.blisslock.systemservice.DataBaseHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.ApiServer;

import static com.dralefen.blisslock.AppTest.*;
import static org.junit.Assert.assertEquals;

/** The home screen: the bound lock (locktable mrdk=1) and its tiles, or the way to bind one. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        reset();
        server = ApiServer.start(0);
        System.setProperty("blisslock.endpoint", server.url());
    }

    @After
    public void tearDown() {
        System.clearProperty("blisslock.endpoint");
        server.stop();
    }

    @Test
    public void withoutABoundLockTheBindScreenOpens() {
        start(MainActivity.class);
        assertEquals(SearchLockTipActivity.class.getName(), nextScreen().getComponent().getClassName());
        assertEquals(text(R.string.binding_lock_tip), toast());
    }

    @Test
    public void showsTheBoundLockAndTheTilesOfItsModel() {
        SQLiteDatabase db = new DataBaseHelper(app()).getWritableDatabase();
        ContentValues lock = new ContentValues(); // as LockBindNewDeviceActivity binds it, with J8's model
        lock.put("lydz", "C4BE841A2B3C");
        lock.put("mrmc", "Blisslock-2B3C");
        lock.put("mrdk", 1);
        lock.put("xsmc", "FrontDoor");
        lock.put("glymm", "123456");
        lock.put("azsj", "2024-03-01");
        lock.put("sfsc", 0);
        lock.put("myd", 1);
        lock.put("cpxh", "C2");
        db.insert("locktable", null, lock);
        db.execSQL("insert into producttable(cpmc,cpxh,sfcard,sffsmm) values(?,?,?,?)",
                new Object[]{"刷卡门锁 C2", "C2", "1", "0"});
        db.close();

        MainActivity home = start(MainActivity.class);
        assertEquals("【FrontD】C2", ((TextView) home.findViewById(R.id.stmc)).getText().toString());
        assertEquals("门禁卡管理", ((TextView) home.findViewById(R.id.five_text)).getText().toString());
        assertEquals("密码开锁", ((TextView) home.findViewById(R.id.six_text)).getText().toString());
    }
}
