package standin.lock;

import android.app.Application;

import com.dralefen.blisslock.androidble.BleFuncCallback;
import com.dralefen.blisslock.androidble.BleFuncs;
import com.dralefen.blisslock.until.DateUtil;
import com.dralefen.blisslock.until.GetRandomUtils;
import com.polidea.rxandroidble.RxBleClient;
import com.polidea.rxandroidble.RxBleConnection;
import com.polidea.rxandroidble.RxBleScanResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiConsumer;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static standin.lock.FakeLock.pumpUntil;

/** Throwaway probe: drives BleFuncs directly against the stand-in lock. */
@RunWith(RobolectricTestRunner.class)
public class LockProbeTest {

    static String a(String s) { String r = ""; for (char c : s.toCharArray()) r += "3" + c; return r; }
    static String transID(String s) { return "" + s.charAt(1) + s.charAt(3) + s.charAt(5) + s.charAt(7); }
    static List<String> ids(String data) {
        int len = Integer.parseInt(data.substring(0, 5));
        String hex1 = data.substring(5, 5 + len + len);
        List<String> l = new ArrayList<>();
        for (int i = 0; i < len / 4; i++) l.add(transID(hex1.substring(i * 8, 8 * (i + 1))));
        return l;
    }

    static String run(RxBleConnection c, BiConsumer<RxBleConnection, BleFuncCallback> call) {
        AtomicReference<String> out = new AtomicReference<>();
        call.accept(c, new BleFuncCallback() {
            public void data2cmdError() { out.set("ERR"); }
            public void startFunc() { }
            public void endFuncDataSuccess(String v) { out.set("DATA " + v); }
            public void endFuncFailed(String v) { out.set("FAIL " + v); }
            public void endFuncSuccess(String v) { out.set("OK " + v); }
        });
        assertTrue("no answer", pumpUntil(() -> out.get() != null, 3000));
        System.out.println("PROBE " + out.get());
        return out.get();
    }

    @Test
    public void probe() {
        Application app = RuntimeEnvironment.getApplication();
        FakeLock lock = FakeLock.install(app);
        RxBleClient client = RxBleClient.create(app);
        AtomicReference<RxBleScanResult> found = new AtomicReference<>();
        Subscription scan = client.scanBleDevices().observeOn(AndroidSchedulers.mainThread()).subscribe(r -> {
            if (r.getBleDevice().getName() != null && r.getBleDevice().getName().startsWith("Blisslock")) found.set(r);
        }, Throwable::printStackTrace);
        assertTrue(pumpUntil(() -> found.get() != null, 5000));
        scan.unsubscribe();
        AtomicReference<RxBleConnection> conn = new AtomicReference<>();
        long t0 = System.currentTimeMillis();
        found.get().getBleDevice().establishConnection(false).observeOn(AndroidSchedulers.mainThread())
                .subscribe(conn::set, Throwable::printStackTrace);
        assertTrue(pumpUntil(() -> conn.get() != null, 5000));
        System.out.println("PROBE connected in " + (System.currentTimeMillis() - t0));
        RxBleConnection c = conn.get();
        String rtc = DateUtil.date2BCD(System.currentTimeMillis());

        // bind chain J6
        assertTrue(run(c, BleFuncs::lockLogin).startsWith("OK"));
        assertTrue(run(c, (x, cb) -> BleFuncs.setRTC(x, cb, rtc)).startsWith("OK"));
        String seedC = run(c, BleFuncs::getSeedC).substring(3).substring(8, 36);
        assertEquals(lock.seedC(), seedC);
        String mac = run(c, BleFuncs::getMacAddr).substring(3).substring(8, 20);
        assertEquals("C4BE841A2B3C", mac);
        assertTrue(run(c, (x, cb) -> BleFuncs.setSeedB(x, cb, rtc)).startsWith("OK"));
        String ee = run(c, BleFuncs::getBtBattery).substring(3).substring(8, 12);
        assertEquals(100, Integer.parseInt(ee.substring(3, 4) + ee.substring(0, 1) + ee.substring(1, 2), 16));
        assertTrue(run(c, (x, cb) -> BleFuncs.setAdministratorPassword(x, cb, a("654321"))).startsWith("OK"));
        assertTrue(run(c, (x, cb) -> BleFuncs.setTempBindCode(x, cb, a("12345678"))).startsWith("OK"));
        BleFuncs.bindDone(c, null == null ? new BleFuncCallback() {
            public void data2cmdError() { } public void startFunc() { } public void endFuncDataSuccess(String v) { }
            public void endFuncFailed(String v) { } public void endFuncSuccess(String v) { } } : null);
        assertTrue(pumpUntil(lock::bound, 2000));
        assertEquals("654321", lock.adminPassword());
        assertEquals("12345678", lock.bindCode());
        assertTrue(lock.rtc().startsWith(rtc));

        // session start: 28 -> 15
        assertTrue(run(c, (x, cb) -> BleFuncs.resetRTC(x, cb, rtc)).startsWith("OK"));
        assertTrue(run(c, (x, cb) -> BleFuncs.setSKEY(x, cb, "00000000000000000000")).endsWith("9500"));
        assertEquals("00000000000000000000", lock.sessionKey());

        // keypad passwords: add 3, delete one, list
        for (String p : new String[]{"111111", "222222", "333333"}) {
            assertTrue(run(c, (x, cb) -> BleFuncs.setLocalPassword(x, cb, a(p))).startsWith("OK"));
        }
        assertTrue(run(c, (x, cb) -> BleFuncs.delSelectNativePassword(x, cb, a("0002") + "00000000000000000000")).startsWith("OK"));
        String list = run(c, BleFuncs::getLocalPasswordList);
        assertEquals("[0001, 0003]", ids(list.substring(5)).toString());
        assertEquals("{0001=111111, 0003=333333}", lock.keypadPasswords().toString());

        // fingers: 6 of them (two pages), list
        for (int i = 0; i < 6; i++) assertTrue(run(c, BleFuncs::setFinger).startsWith("OK"));
        System.out.println("PROBE fingers read " + ids(run(c, BleFuncs::getFingerList).substring(5)));
        // cards: none -> empty list, then one
        assertTrue(run(c, BleFuncs::getCardList).startsWith("OK 0000"));
        assertTrue(run(c, BleFuncs::setCard).startsWith("OK AA30000030303031"));
        assertEquals("[0001]", ids(run(c, BleFuncs::getCardList).substring(5)).toString());
        assertTrue(run(c, (x, cb) -> BleFuncs.delSelectCard(x, cb, a("0001") + "00000000000000000000")).startsWith("OK"));
        assertTrue(lock.cards().isEmpty());

        // open: wrong, keypad, admin; log
        assertTrue(run(c, (x, cb) -> BleFuncs.sendOpenLockPassword(x, cb, a("0999999"))).startsWith("FAIL"));
        assertTrue(run(c, (x, cb) -> BleFuncs.sendOpenLockPassword(x, cb, a("0333333"))).startsWith("OK"));
        assertTrue(run(c, (x, cb) -> BleFuncs.sendOpenLockPassword(x, cb, a("0654321"))).startsWith("OK"));
        String r1 = run(c, BleFuncs::getLog), r2 = run(c, BleFuncs::getLog), r3 = run(c, BleFuncs::getLog);
        assertEquals("04", r1.substring(11, 13));
        assertEquals("3333330003", r1.substring(13, 25).replace("F", ""));
        assertEquals("6543210000", r2.substring(13, 25).replace("F", ""));
        assertEquals("00000000000000000000000000", r3.substring(3).substring(8, 34));
        assertEquals("[333333, 654321]", lock.opens().toString());

        // temp table
        String hex = GetRandomUtils.getHexString(GetRandomUtils.shengcheng(200));
        String pos = GetRandomUtils.getPosition(GetRandomUtils.shengcheng());
        pos = pos.substring(2) + pos.substring(0, 2);
        String tp = hex + pos;
        String res = run(c, (x, cb) -> BleFuncs.setPasswordPackage(x, cb, tp));
        assertTrue(res.startsWith("OK"));
        System.out.println("PROBE temp table equal: " + tp.equalsIgnoreCase(lock.tempTable()));
        BleFuncs.resetDone(c, new BleFuncCallback() {
            public void data2cmdError() { } public void startFunc() { } public void endFuncDataSuccess(String v) { }
            public void endFuncFailed(String v) { } public void endFuncSuccess(String v) { } });
        pumpUntil(() -> false, 200);
        lock.uninstall();
    }
}
