package com.dralefen.blisslock.androidble;

import com.dralefen.blisslock.component.daggercomponent.AndroidApplication;
import com.dralefen.blisslock.until.HexString;
import com.polidea.rxandroidble.RxBleConnection;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import standin.lock.FakeLock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The frames the app sends and the reply checks it makes (first-commit rules in BleDataParse, BleDefine, BleCrypt),
 * and what BleFuncs reports of the lock stand-in's answers.
 */
@RunWith(RobolectricTestRunner.class)
public class BleRulesTest {

    /**
     * Set only by the tests that talk to the lock; JUnit makes a new instance for each test, so it
     * stays null in the frame-only tests.
     */
    private FakeLock lock;

    @After
    public void tearDown() {
        // The null check lets the frame-only tests skip uninstalling a lock they never installed.
        if (lock != null) {
            lock.uninstall();
        }
    }

    @Test
    public void singleCommandIsOneTwentyByteFrame() {
        String login = BleDataParse.newCMD(BleDefine.COMMAND_LOCK_LOGIN,
                BleDefine.cmdHexData(BleDefine.hexData("12345678901234")), BleDefine.BLANK_CHAR, BleDefine.BLANK_CHAR);
        // Worked layout: four header bytes (55, the command byte 11, 00, 00), fourteen data bytes
        // from the 14-digit string, then the two blank bytes, so 4 + 14 + 2 = 20 bytes.
        assertEquals("551100003132333435363738393031323334" + "0000", login);
        assertEquals(20, HexString.hexToBytes(login).length);
        // data is padded to 14 bytes; longer data makes no frame
        assertEquals("5512000000000000000000000000000000000000",
                BleDataParse.newCMD(BleDefine.COMMAND_GET_MAC_ADDR, BleDefine.cmdHexData(""), "00", "00"));
        // hexData of 15 digits gives 15 bytes, one more than the 14-byte data field, so newCMD
        // returns null instead of a frame; the data is passed straight in, not through cmdHexData.
        assertNull(BleDataParse.newCMD("11", BleDefine.hexData("123456789012345"), "00", "00"));
    }

    @Test
    public void multiPacketCommandCarriesLengthThenNumberedPages() {
        String key = "00000000000000000000";
        // The key is 20 hex characters, so 10 bytes; the first packet is an ordinary command frame
        // whose third byte, 0A, carries that length.
        ArrayList<String> packets = BleDataParse.newHexCMDData(BleDefine.COMMAND_SET_SKEY, "", "00", "00", key);
        assertEquals(2, packets.size());
        assertEquals("55150A00" + BleDefine.cmdHexData("") + "0000", packets.get(0));
        // Each page after the header is one index byte followed by dataHexData's 18 data bytes, so
        // 1 + 18 = 19 bytes, one fewer than a command frame.
        assertEquals("00" + BleDefine.dataHexData(key), packets.get(1));
        assertEquals(19, HexString.hexToBytes(packets.get(1)).length);

        // 20 bytes: one full page of 18, then page 1 with the rest; a multiple of 18 ends with a full page
        String twenty = "0102030405060708091011121314151617181920212223242526272829303132333435363738394041";
        // 40 hex characters are 20 bytes, hence the length byte 14 (hex for 20) in the header; 18
        // bytes fill page 00 and the remaining 2 go, padded, on page 01.
        ArrayList<String> two = BleDataParse.newHexCMDData(BleDefine.COMMAND_SET_PASSWORD_PACKAGE, "", "00", "00", twenty.substring(0, 40));
        assertEquals("55261400", two.get(0).substring(0, 8));
        assertEquals("00" + twenty.substring(0, 36), two.get(1));
        assertEquals("01" + BleDefine.dataHexData(twenty.substring(36, 40)), two.get(2));
        // 36 hex characters are exactly 18 bytes, so the result is the header plus one full page:
        // two packets, with no empty trailing page.
        assertEquals(2, BleDataParse.newHexCMDData("26", "", "00", "00", twenty.substring(0, 36)).size());
        // 842 hex characters, which is 421 bytes, make newHexCMDData return null rather than a
        // list.
        assertNull(BleDataParse.newHexCMDData("26", "", "00", "00", new String(new char[842]).replace('\0', '1')));
    }

    @Test
    public void replyChecksReadTheCodeFromTheLastTwoBytes() {
        // Reply layout as the checks read it: four header bytes, fourteen data bytes, then the
        // command code 12 and a zero byte as the last two.
        String reply = "AA300000" + "0102030405060000000000000000" + "1200";
        // Success needs the code in the last two bytes to match the command asked about; the same
        // reply checked against the login command fails.
        assertTrue(BleDefine.isACKSuccessed(reply, BleDefine.COMMAND_GET_MAC_ADDR));
        assertFalse(BleDefine.isACKSuccessed(reply, BleDefine.COMMAND_LOCK_LOGIN));
        // Hex case does not matter for the match.
        assertTrue(BleDefine.isACKSuccessed(reply.toLowerCase(), "12"));
        // An empty reply gives a plain false, not an exception.
        assertFalse(BleDefine.isACKSuccessed("", "12"));
        // list "done" replies carry the length in bytes 0-1; pages are read whole, index byte included
        assertEquals("0800", BleDefine.getACKParameter("0800000000000000000000000000000000009E00"));
        // The page number is the first byte, 01 here, returned as an Integer.
        assertEquals(Integer.valueOf(1), BleDefine.getACKDataPageNum("01303030333030303400"));
        assertEquals("01303030333030303400", BleDefine.getACKDataPageData("01303030333030303400"));
    }

    @Test
    public void failureRepliesAreToldFromSuccessByTheirStatusByte() {
        // The three replies differ only in the second byte (30, 31, 32); the command code 1F in
        // the last two bytes is the same in all of them.
        String ok = "AA300000" + "0000000000000000000000000000" + "1F00";
        String failed = "AA310000" + "0000000000000000000000000000" + "1F00";
        String full = "AA320000" + "0000000000000000000000000000" + "1F00";
        assertFalse(BleDefine.isACKFailed(ok, "1F"));
        // isACKFailed flags only status 31; the next lines show that isACKFailed32 flags only 32,
        // so each method catches just its own status.
        assertTrue(BleDefine.isACKFailed(failed, "1F"));
        assertFalse(BleDefine.isACKFailed32(ok, "1F"));
        assertFalse(BleDefine.isACKFailed32(failed, "1F"));
        assertTrue(BleDefine.isACKFailed32(full, "1F"));
        // Neither failed status counts as success, so a successful reply needs status 30 as well
        // as the matching code.
        assertFalse(BleDefine.isACKSuccessed(failed, "1F") || BleDefine.isACKSuccessed(full, "1F"));
    }

    /** A link to the lock stand-in, opened as the screens open it. */
    private static RxBleConnection connect() {
        // The connection arrives in the subscriber's callback, not as a return value, so it is
        // caught in an AtomicReference. Errors are swallowed, so a link that never comes up shows
        // as the pumpUntil assertion failing.
        AtomicReference<RxBleConnection> link = new AtomicReference<>();
        AndroidApplication app = (AndroidApplication) RuntimeEnvironment.getApplication();
        // Goes through the application's own RxBle client, so the test uses the client setup the
        // screens use; autoConnect is false.
        app.getRxBleClient(app).getBleDevice(FakeLock.ADDRESS).establishConnection(false).subscribe(link::set, e -> { });
        assertTrue(FakeLock.pumpUntil(() -> link.get() != null, 10000));
        return link.get();
    }

    /** Records what a BleFuncs call reports: "ok" or "failed " + the reason. */
    private static BleFuncCallback into(AtomicReference<String> result) {
        // endFuncDataSuccess is recorded as "data", not "ok", so a call that answers with data
        // cannot pass an "ok" assertion; startFunc records nothing, so the result stays null until
        // the call ends.
        return new BleFuncCallback() {
            public void data2cmdError() { result.set("data2cmdError"); }
            public void startFunc() { }
            public void endFuncDataSuccess(String value) { result.set("data"); }
            public void endFuncFailed(String reason) { result.set("failed " + reason); }
            public void endFuncSuccess(String value) { result.set("ok"); }
        };
    }

    @Test
    public void bindDoneReportsTheLocksAnswer() {
        lock = FakeLock.install(RuntimeEnvironment.getApplication());
        AtomicReference<String> result = new AtomicReference<>();
        BleFuncs.bindDone(connect(), into(result));
        assertTrue(FakeLock.pumpUntil(() -> result.get() != null, 5000));
        assertEquals("ok", result.get());
        assertTrue(lock.bound());
    }

    @Test
    public void resetDoneReportsTheLocksAnswer() {
        lock = FakeLock.install(RuntimeEnvironment.getApplication());
        AtomicReference<String> result = new AtomicReference<>();
        BleFuncs.resetDone(connect(), into(result));
        assertTrue(FakeLock.pumpUntil(() -> result.get() != null, 5000));
        assertEquals("ok", result.get());
    }

    @Test
    public void refusedOpenIsReportedWithTheReplysStatus() {
        lock = FakeLock.install(RuntimeEnvironment.getApplication());
        AtomicReference<String> result = new AtomicReference<>();
        BleFuncs.sendOpenLockPassword(connect(), into(result), "30313131313131"); // "0" + a password it does not hold
        assertTrue(FakeLock.pumpUntil(() -> result.get() != null, 5000));
        // The failure reason is the head of the lock's reply: AA followed by status byte 31, the
        // same failed status isACKFailed flags.
        assertEquals("failed AA31", result.get());
    }

    @Test
    public void sessionKeyIsTheZeroPackageWhileTheTableIsEmpty() {
        // Bytes are summed as unsigned values: 0xFF + 0x01 = 256. Read as signed, (byte) 0xFF
        // would be -1 and the sum would be 0.
        assertEquals(256, BleCrypt.getCheckSum(new byte[]{(byte) 0xFF, 0x01}));
        BleKeyModel model = new BleKeyModel();
        model.setMacaddr("A1B2C3D4E5F6");
        model.setSeedc("0102030405060708090A0B0C0D0E");
        model.setRtc("171218020304");
        model.setSeedb("171218020304");
        // key and package lengths differ, so the package (8 zero bytes + 16-bit LE checksum) goes out as it is
        assertEquals("00000000000000000000", BleCrypt.produceKey(model));
    }
}
