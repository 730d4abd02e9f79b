/*
 * Robolectric tests for moving lock data from an old phone to a new one, with both phones running
 * in the same app process. SwitchPhoneServerActivity (the new phone) shows a QR code and listens
 * on a ServerSocket. SwitchPhoneClientActivity (the old phone) reads that code through
 * CaptureActivity, with FakeCamera showing the bitmap, and sends its locktable, passwordtable,
 * fingertable and cardtable rows. The new phone's rows go to separate database files, because a
 * DataBaseHelper whose context prefixes file names with "new-" is put into the server screen's dbh
 * field before the scan. onWifi must run before a screen is chosen, since it gives the phone the
 * loopback address through which the two screens connect inside this JVM.
 */
package com.dralefen.blisslock.uiactivity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.dralefen.blisslock.R;
import com.dralefen.blisslock.systemservice.DataBaseHelper;
import com.dralefen.blisslock.zxing.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import standin.camera.FakeCamera;

import static com.dralefen.blisslock.AppTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.lock.FakeLock.pumpUntil;

/** J27: the old phone reads the new phone's QR code with its camera and hands it its lock data over Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
public class PhoneSwitchJobTest {

    /**
     * Installed in setUp and uninstalled in tearDown, so a picture shown in one test does not
     * reach the next.
     */
    private FakeCamera camera;

    @Before
    public void setUp() {
        reset();
        camera = FakeCamera.install(app());
    }

    @After
    public void tearDown() {
        camera.uninstall();
    }

    @Test
    public void theOldPhonesLockDataArrivesOnTheNewPhone() throws Exception {
        onWifi();
        SQLiteDatabase old = new DataBaseHelper(app()).getWritableDatabase();
        // insert returns the new row id, which the child rows below store as stid to point at this
        // lock.
        long lock = old.insert("locktable", null, values("lydz", "C4BE841A2B3C", "xsmc", "Front door", "mrdk", 1));
        old.insert("passwordtable", null, values("bh", "01", "mc", "Mum", "mm", "123456", "mmlx", 4, "stid", lock));
        old.insert("fingertable", null, values("bh", "02", "mc", "Dad", "stid", lock));
        old.insert("cardtable", null, values("bh", "03", "mc", "Card", "stid", lock));
        old.close();
        // both phones run in this one app: the new phone gets storage of its own, which holds a lock already
        DataBaseHelper newPhone = new DataBaseHelper(new ContextWrapper(app()) {
            @Override
            public File getDatabasePath(String name) {
                return super.getDatabasePath("new-" + name);
            }
        });
        // The new phone's existing lock takes id 1, so the transferred lock must be given a fresh
        // id instead of reusing the old phone's.
        newPhone.getWritableDatabase().insert("locktable", null, values("lydz", "C4BE84000001"));

        SwitchPhoneServerActivity server = (SwitchPhoneServerActivity) choose(R.id.newphone);
        // dbh is replaced before the scan so that the received rows are written to the new phone's
        // storage.
        server.dbh = newPhone;
        SwitchPhoneClientActivity client = (SwitchPhoneClientActivity) choose(R.id.oldphone);
        // The QR code is taken from the bitmap the server screen actually displays.
        scan(client, ((BitmapDrawable) server.imageView.getDrawable()).getBitmap());

        // Both screens must show their completion texts; only one of them finishing does not end
        // the wait.
        assertTrue(pumpUntil(() -> "数据转移完成".equals(server.tv.getText().toString())
                && "关闭".equals(client.scanBtn.getText().toString()), 10000));
        assertEquals("数据信息转移完成", client.tv.getText().toString());
        SQLiteDatabase db = newPhone.getReadableDatabase();
        // The transferred lock arrives as id 2 after the existing lock, and its mrdk arrives as 0
        // although the old phone stored 1.
        assertEquals("2 C4BE841A2B3C Front door 0", rows(db, "select id, lydz, xsmc, mrdk from locktable where id > 1"));
        // stid is remapped to the lock's new id 2 on the new phone.
        assertEquals("01 Mum 123456 4 2", rows(db, "select bh, mc, mm, mmlx, stid from passwordtable"));
        assertEquals("02 Dad 2 03 Card 2", rows(db, "select bh, mc, stid from fingertable union all "
                + "select bh, mc, stid from cardtable"));
    }

    @Test
    public void withoutWifiOrWithAnotherQrCodeThePhoneSaysSo() throws Exception {
        SynchronizeActivity synchronize = start(SynchronizeActivity.class);
        // Without onWifi, the next button shows the dialog asking for a Wi-Fi connection instead
        // of moving on.
        synchronize.findViewById(R.id.next_synchronize).performClick();
        assertEquals("请接入wifi网络再进行同步", dialog());

        onWifi();
        SwitchPhoneClientActivity client = (SwitchPhoneClientActivity) choose(R.id.oldphone);
        // A valid QR code whose text is not this app's payload is refused with the rescan dialog.
        scan(client, qr("WIFI:S:Home;T:WPA;P:doorbell;;"));
        assertEquals("未扫描到有效的数据，请重新扫码", dialog());
    }

    @Test
    public void aQrCodeShorterThanItsPrefixAsksForAnotherScan() throws Exception {
        onWifi();
        SwitchPhoneClientActivity client = (SwitchPhoneClientActivity) choose(R.id.oldphone);
        // Text shorter than the expected prefix gets the same rescan dialog instead of failing
        // while the prefix is checked.
        scan(client, qr("Door"));
        assertEquals("未扫描到有效的数据，请重新扫码", dialog());
    }

    @Test
    public void aTemporaryPasswordStaysTemporary() throws Exception {
        onWifi();
        SQLiteDatabase old = new DataBaseHelper(app()).getWritableDatabase();
        long lock = old.insert("locktable", null, values("lydz", "C4BE841A2B3C", "xsmc", "Front door"));
        // Type 5 must arrive as 5 and not be turned into another password type.
        old.insert("passwordtable", null, values("bh", "00", "mc", "Guest", "mm", "73519024", "mmlx", 5, "stid", lock));
        old.close();
        assertEquals("Guest 73519024 5", rows(transfer().getReadableDatabase(), "select mc, mm, mmlx from passwordtable"));
    }

    @Test
    public void aListLongerThanOneReadArrivesWhole() throws Exception {
        onWifi();
        SQLiteDatabase old = new DataBaseHelper(app()).getWritableDatabase();
        long lock = old.insert("locktable", null, values("lydz", "C4BE841A2B3C", "xsmc", "Front door"));
        // One hundred password rows, so that the serialized list is longer than a single read on
        // the socket.
        for (int i = 0; i < 100; i++) {
            old.insert("passwordtable", null, values("bh", i, "mc", "邻居" + i, "mm", "123456", "mmlx", 4, "stid", lock));
        }
        old.close();
        assertEquals("100", rows(transfer().getReadableDatabase(), "select count(*) from passwordtable"));
    }

    @Test
    public void aNewPhoneScreenClosedBeforeTheScanLetsTheNextOneReceive() throws Exception {
        onWifi();
        // The screen is built directly, shut with its close button and destroyed, and the later
        // transfer only works if that screen let go of its listening socket.
        ActivityController<SwitchPhoneServerActivity> closed = Robolectric.buildActivity(SwitchPhoneServerActivity.class).setup();
        assertTrue(pumpUntil(PhoneSwitchJobTest::listening, 5000));
        closed.get().findViewById(R.id.close_btn).performClick();
        closed.pause().stop().destroy();
        SQLiteDatabase old = new DataBaseHelper(app()).getWritableDatabase();
        old.insert("locktable", null, values("lydz", "C4BE841A2B3C", "xsmc", "Front door"));
        old.close();
        assertEquals("C4BE841A2B3C", rows(transfer().getReadableDatabase(), "select lydz from locktable"));
    }

    @Test
    public void theNewPhoneClosesItsDataWhenTheOldPhoneHangsUp() throws Exception {
        // The old phone closes the connection normally.
        assertTrue(closedAfterHangUp(false));
    }

    @Test
    public void theNewPhoneClosesItsDataWhenTheConnectionIsReset() throws Exception {
        // The old phone aborts the connection with a reset.
        assertTrue(closedAfterHangUp(true));
    }

    /** A second phone's storage in this one app. */
    private static DataBaseHelper newPhone() {
        // Same "new-" prefix as the inline helper in the first test, so it opens the same files.
        return new DataBaseHelper(new ContextWrapper(app()) {
            @Override
            public File getDatabasePath(String name) {
                return super.getDatabasePath("new-" + name);
            }
        });
    }

    /** The old phone scans the new phone's QR code and hands its data over; the new phone's storage. */
    private DataBaseHelper transfer() throws Exception {
        // Expects onWifi to have run and the old phone's rows to be written already; returns the
        // new phone's helper so the caller can read what arrived.
        DataBaseHelper newPhone = newPhone();
        SwitchPhoneServerActivity server = (SwitchPhoneServerActivity) choose(R.id.newphone);
        server.dbh = newPhone;
        SwitchPhoneClientActivity client = (SwitchPhoneClientActivity) choose(R.id.oldphone);
        scan(client, ((BitmapDrawable) server.imageView.getDrawable()).getBitmap());
        assertTrue(pumpUntil(() -> "数据转移完成".equals(server.tv.getText().toString())
                && "关闭".equals(client.scanBtn.getText().toString()), 10000));
        return newPhone;
    }

    private static boolean listening() {
        // Reads the static socket the server screen keeps, so a screen that has been closed is
        // seen as not listening.
        ServerSocket socket = SwitchPhoneServerActivity.serverSocket;
        return socket != null && socket.isBound() && !socket.isClosed();
    }

    /** An old phone connects, reads the new phone's OK and hangs up (or drops the connection); the new phone's
     * storage is closed afterwards. */
    private static boolean closedAfterHangUp(boolean reset) throws Exception {
        onWifi();
        DataBaseHelper newPhone = newPhone();
        SwitchPhoneServerActivity server = (SwitchPhoneServerActivity) choose(R.id.newphone);
        server.dbh = newPhone;
        assertTrue(pumpUntil(PhoneSwitchJobTest::listening, 5000));
        SQLiteDatabase db = newPhone.getWritableDatabase();
        // Connects on loopback to port 38481, where the server screen listens, and expects the two
        // bytes 'O' and 'K' first.
        try (Socket oldPhone = new Socket(InetAddress.getLoopbackAddress(), 38481)) {
            assertEquals('O', oldPhone.getInputStream().read());
            assertEquals('K', oldPhone.getInputStream().read());
            if (reset) {
                // Linger on with a zero timeout makes close send a reset instead of a normal end
                // of stream.
                oldPhone.setSoLinger(true, 0);
            }
        }
        // The database was opened before connecting, so this waits for the server side to close it
        // after the connection ends.
        return pumpUntil(() -> !db.isOpen(), 5000);
    }

    /** The phone's Wi-Fi connection, with this machine's loopback address as the phone's own. */
    private static void onWifi() {
        // Both WifiManager and ConnectivityManager must report Wi-Fi, because the app checks the
        // network and reads its own address from them.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
    }

    /** Synchronize, next, then the new or old phone button: the screen that phone runs. */
    private static Activity choose(int phone) throws Exception {
        // Each click starts the next screen, and follow returns it: synchronize, then the phone
        // choice, then the new or old phone's screen.
        start(SynchronizeActivity.class).findViewById(R.id.next_synchronize).performClick();
        follow().findViewById(phone).performClick();
        return follow();
    }

    /** The scan button; the scanner looks at the picture until it reads it, and its result goes back to the screen. */
    private void scan(SwitchPhoneClientActivity client, Bitmap picture) {
        // The scan button starts CaptureActivity; nextScreen captures that intent, so the same
        // intent can carry the result back.
        client.findViewById(R.id.scan_btn).performClick();
        Intent scanning = nextScreen();
        // The picture is shown before the scanner starts, so its first frames already contain the
        // code.
        camera.show(picture);
        CaptureActivity capture = start(CaptureActivity.class, scanning);
        assertTrue(pumpUntil(capture::isFinishing, 5000));
        // The scanner's result code and intent are delivered to the old phone's screen as if the
        // scan had returned normally.
        shadowOf(client).receiveResult(scanning, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
    }

    private static Bitmap qr(String text) throws Exception {
        // A 300 by 300 matrix is copied pixel by pixel into a bitmap, black for set modules and
        // white elsewhere.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return bitmap;
    }

    /**
     * Takes alternating keys and values and stores each value as a String via String.valueOf, so
     * numbers such as the lock id are stored as text; an odd count throws
     * ArrayIndexOutOfBoundsException.
     */
    private static ContentValues values(Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        return values;
    }

    /**
     * Joins every cell of every row with single spaces and puts no separator between rows, so the
     * rows "02 Dad 2" and "03 Card 2" read as "02 Dad 2 03 Card 2"; a null cell prints "null".
     */
    private static String rows(SQLiteDatabase db, String sql) {
        StringBuilder text = new StringBuilder();
        try (Cursor c = db.rawQuery(sql, null)) {
            while (c.moveToNext()) {
                for (int i = 0; i < c.getColumnCount(); i++) {
                    text.append(text.length() == 0 ? "" : " ").append(c.getString(i));
                }
            }
        }
        return text.toString();
    }
}
