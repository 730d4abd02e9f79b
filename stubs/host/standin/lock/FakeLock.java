// Stand-in for the BLE smart door lock ("Blisslock…"), the device this machine lacks.
// It plugs into Robolectric's own Bluetooth shadows (no custom shadow classes): it advertises to the legacy LE
// scan, accepts the GATT connection, serves one service with the write and notify characteristics, and answers
// every command frame the app writes with a 20-byte notification ~20 ms later, from its own thread (jobs.md §4);
// the pages of a multi-packet command it echoes byte for byte.
// It keeps a lock's state and computes each answer from what the app sent.
package standin.lock;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

public class FakeLock {

    public static final String ADDRESS = "C4:BE:84:1A:2B:3C";
    public static final String NAME = "Blisslock-2B3C";
    static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    static final UUID WRITE = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    static final UUID NOTIFY = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    static final long REPLY_MS = 20, ADVERTISE_MS = 50;
    // the lock's clock as the app sets it and as the log records carry it (DateUtil.date2BCD)
    static final String CLOCK_FORMAT = "ssmmHHddMMyy";

    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private final BluetoothDevice device;
    private final byte[] scanRecord;
    private final ScheduledExecutorService thread = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "fake-lock");
        t.setDaemon(true);
        return t;
    });
    private final Random random = new Random();

    // the link: the connection's gatt, the library's own callback, the notify characteristic
    private BluetoothGatt gatt;
    private BluetoothGattCallback library;
    private BluetoothGattCharacteristic notifyChar;

    // the lock's state
    public volatile int battery = 100;
    /** A command code the lock refuses: it answers that command with the failure status 0x31. */
    public volatile int refuse;
    private String adminPassword, bindCode, rtc, seedB, seedC, sessionKey, tempTable;
    private boolean bound;
    private long clockOffset;
    private final Map<String, String> keypad = new TreeMap<>();
    private final Set<String> fingers = new TreeSet<>(), cards = new TreeSet<>();
    private final List<String> opens = new ArrayList<>();
    private final Deque<byte[]> log = new ArrayDeque<>();

    // a multi-packet command being received, a list being sent
    private int multiCmd, multiLen, multiPages, multiGot;
    private ByteArrayOutputStream multiData;
    private final Deque<byte[]> pages = new ArrayDeque<>();
    private byte[] lastPage;

    private FakeLock() {
        device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName(NAME);
        shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_LE);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        byte[] name = NAME.getBytes(StandardCharsets.US_ASCII);
        scanRecord = new byte[31];
        System.arraycopy(new byte[]{2, 1, 6, (byte) (name.length + 1), 9}, 0, scanRecord, 0, 5);
        System.arraycopy(name, 0, scanRecord, 5, name.length);
    }

    /** Bluetooth on, location granted and on, the lock's device on the adapter and its advertising started. */
    public static FakeLock install(Application app) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        FakeLock lock = new FakeLock();
        lock.thread.scheduleWithFixedDelay(lock::advertise, 0, ADVERTISE_MS, TimeUnit.MILLISECONDS);
        return lock;
    }

    /** The lock goes silent: no advertising, no answers. */
    public void uninstall() {
        thread.shutdownNow();
    }

    /**
     * Drives the app from the test thread: runs the paused main looper for the real time passed, every
     * millisecond, until cond holds (true) or timeoutMs pass (false).
     */
    public static boolean pumpUntil(BooleanSupplier cond, long timeoutMs) {
        long start = System.currentTimeMillis(), last = start;
        while (!cond.getAsBoolean()) {
            long now = System.currentTimeMillis();
            if (now - start >= timeoutMs) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }

    // ---- what a test may read

    public synchronized String adminPassword() { return adminPassword; }
    public synchronized String bindCode() { return bindCode; }
    public synchronized boolean bound() { return bound; }
    public synchronized String rtc() { return rtc; }
    public synchronized String seedB() { return seedB; }
    public synchronized String seedC() { return seedC; }
    public synchronized String sessionKey() { return sessionKey; }
    public synchronized String tempTable() { return tempTable; }
    /** slot number (4 digits) → password */
    public synchronized Map<String, String> keypadPasswords() { return new TreeMap<>(keypad); }
    public synchronized List<String> fingers() { return new ArrayList<>(fingers); }
    public synchronized List<String> cards() { return new ArrayList<>(cards); }
    /** the passwords the lock opened for, oldest first */
    public synchronized List<String> opens() { return new ArrayList<>(opens); }

    // ---- radio

    private synchronized void advertise() {
        if (gatt != null && shadowOf(gatt).isConnected()) {
            return;
        }
        List<BluetoothAdapter.LeScanCallback> scanners;
        try {
            scanners = new ArrayList<>(shadowOf(adapter).getLeScanCallbacks());
        } catch (ConcurrentModificationException e) {
            return;
        }
        for (BluetoothAdapter.LeScanCallback scanner : scanners) {
            scanner.onLeScan(device, -50, scanRecord);
        }
    }

    /** The app's connectGatt: serve the service, see the writes through a relay callback, then connect. */
    private void accept(BluetoothGatt g) {
        ShadowBluetoothGatt shadow = shadowOf(g);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        synchronized (this) {
            gatt = g;
            library = shadow.getGattCallback();
            notifyChar = notify;
            multiCmd = 0;
            pages.clear();
            lastPage = null;
            shadow.setGattCallback(new Relay(library));
        }
        thread.execute(() -> shadow.notifyConnection(ADDRESS));
    }

    private synchronized void send(BluetoothGatt g, byte[] value) {
        if (g != gatt || !shadowOf(g).isConnected()) {
            return;
        }
        notifyChar.setValue(value);
        library.onCharacteristicChanged(g, notifyChar, value);
    }

    /** ~20 ms on, once the app listens (see listening) and has taken in what is due on its main looper (see awaitMain). */
    private void later(Runnable r) {
        thread.schedule(() -> {
            for (int i = 0; i < 1000 && !listening(); i++) {
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    return;
                }
            }
            awaitMain();
            r.run();
        }, REPLY_MS, TimeUnit.MILLISECONDS);
    }

    /**
     * Whether the app listens to the notifications: RxAndroidBle 1.x hands them on through a relay of its gatt
     * callback (RxBleGattCallback), which drops them while nothing observes it. On a cold start (Robolectric
     * instruments each class as it first loads) the app's subscription can come well after its first write.
     */
    private synchronized boolean listening() {
        try {
            Field outer = library.getClass().getDeclaredField("this$0");
            outer.setAccessible(true);
            Object callback = outer.get(library);
            Field relay = callback.getClass().getDeclaredField("changedCharacteristicSerializedPublishRelay");
            relay.setAccessible(true);
            Object observed = relay.get(callback);
            return (Boolean) observed.getClass().getMethod("hasObservers").invoke(observed);
        } catch (ReflectiveOperationException e) {
            return true;
        }
    }

    /**
     * The app subscribes to the notifications on the main thread (BleFuncs observes setupNotification there) and
     * writes at once; Robolectric's main looper is paused, so an answer sent before whoever drives it has run what
     * is due would be lost. The lock waits for that (1 s at most).
     */
    private static void awaitMain() {
        for (int i = 0; i < 1000 && !Looper.getMainLooper().getQueue().isIdle(); i++) {
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    // ---- protocol

    private synchronized void handle(BluetoothGatt g, byte[] f) {
        if (f.length == 20 && f[0] == 0x55) {
            multiCmd = 0;
            pages.clear();
            lastPage = null;
            command(g, f[1] & 0xFF, Arrays.copyOfRange(f, 4, 18), (f[2] & 0xFF) | (f[3] & 0xFF) << 8);
        } else if (lastPage != null && Arrays.equals(f, lastPage)) {
            nextPage(g); // the app's acknowledgement of a list page
        } else if (multiCmd != 0) {
            page(g, f);
        }
    }

    private void command(BluetoothGatt g, int cmd, byte[] data, int parameter) {
        String id;
        if (cmd == refuse) {
            send(g, frame(0x31, cmd, null));
            return;
        }
        switch (cmd) {
            case 0x13: // SET_RTC
            case 0x28: // RESET_RTC
                setClock(hex(data));
                break;
            case 0x23: // GET_SEED_C
                byte[] c = new byte[14];
                random.nextBytes(c);
                seedC = hex(c);
                send(g, frame(0x30, cmd, c));
                return;
            case 0x12: // GET_MAC_ADDR, in display order
                byte[] mac = new byte[6];
                for (int i = 0; i < 6; i++) {
                    mac[i] = (byte) Integer.parseInt(ADDRESS.substring(3 * i, 3 * i + 2), 16);
                }
                send(g, frame(0x30, cmd, mac));
                return;
            case 0x14: // SET_SEED_B
                seedB = hex(data);
                break;
            case 0x16: // GET_BAT, 12 bits little endian
                send(g, frame(0x30, cmd, new byte[]{(byte) battery, (byte) (battery >> 8 & 0x0F)}));
                return;
            case 0x31: // SET_ADMINISTRATOR_PASSWORD
                adminPassword = ascii(data);
                break;
            case 0x32: // SET_BIND_CODE
                bindCode = ascii(data);
                break;
            case 0x30: // BIND_DONE
                bound = true;
                break;
            case 0x15: // SET_SKEY, pages follow
            case 0x26: // SET_PASSWORD_PACKAGE, pages follow
                multiCmd = cmd;
                multiLen = parameter;
                multiPages = (parameter + 17) / 18;
                multiGot = 0;
                multiData = new ByteArrayOutputStream();
                break;
            case 0x1D: // SET_LOCAL_PASSWORD
                id = free(keypad.keySet());
                keypad.put(id, ascii(data));
                send(g, frame(0x30, 0x9D, id.getBytes(StandardCharsets.US_ASCII)));
                return;
            case 0x1E: // GET_LOCAL_PASSWORD_list
                list(g, 0x9E, keypad.keySet());
                return;
            case 0x1F: // DEL_SELECT_LOCAL_PASSWORD
                keypad.remove(ascii(data));
                break;
            case 0x20: // SET_FINGER: the finger is laid on the reader
                id = free(fingers);
                fingers.add(id);
                send(g, frame(0x30, 0xA0, id.getBytes(StandardCharsets.US_ASCII)));
                return;
            case 0x22: // GET_FINGER_LIST
                list(g, 0xA2, fingers);
                return;
            case 0x21: // DEL_SELECT_FINGER_PASSWORD
                fingers.remove(ascii(data));
                break;
            case 0x3E: // SET_LOCAL_CARD: the card is held to the reader
                id = free(cards);
                cards.add(id);
                send(g, frame(0x30, 0xBE, id.getBytes(StandardCharsets.US_ASCII)));
                return;
            case 0x40: // GET_CARD_LIST
                list(g, 0xC0, cards);
                return;
            case 0x3F: // DEL_SELECT_LOCAL_CARD
                cards.remove(ascii(data));
                break;
            case 0x2C: // GET_LOG: the oldest unread record, then an empty body
                send(g, frame(0x30, cmd, log.poll()));
                return;
            case 0x41: // SEND_BT_PASSWORD_OPEN_LOCK, "0" + password
                open(g, ascii(data).substring(1));
                return;
            default: // LOCK_LOGIN, RESET_DONE and the rest: a plain acknowledgement
                break;
        }
        send(g, frame(0x30, cmd, null));
    }

    /** A page of a multi-packet command: echoed byte for byte; after the last one, the command's done code. */
    private void page(BluetoothGatt g, byte[] f) {
        send(g, f);
        multiData.write(f, 1, f.length - 1);
        if (++multiGot < multiPages) {
            return;
        }
        String payload = hex(Arrays.copyOf(multiData.toByteArray(), multiLen));
        if (multiCmd == 0x15) {
            sessionKey = payload;
        } else {
            tempTable = payload;
        }
        int done = multiCmd | 0x80;
        multiCmd = 0;
        later(() -> send(g, frame(0x30, done, null)));
    }

    /**
     * A list as the app reads it (jobs.md §4.7): the done reply with the length (4 bytes per entry) in bytes 0–1,
     * then ceil(len/18) pages, one per acknowledgement. The app joins whole pages, index byte included, and takes
     * each 4-byte window as one entry, so the entries run on through the pages with each page's first byte
     * replaced by its index (page 0's index is the first entry's leading '0').
     */
    private void list(BluetoothGatt g, int done, Collection<String> ids) {
        int len = 4 * ids.size(), n = (len + 17) / 18;
        byte[] stream = new byte[20 * n];
        int i = 0;
        for (String id : ids) {
            System.arraycopy(id.getBytes(StandardCharsets.US_ASCII), 0, stream, 4 * i++, 4);
        }
        for (int k = 0; k < n; k++) {
            byte[] p = Arrays.copyOfRange(stream, 20 * k, 20 * k + 20);
            p[0] = (byte) k;
            pages.add(p);
        }
        byte[] reply = frame(0x30, done, null);
        reply[0] = (byte) len;
        reply[1] = (byte) (len >> 8);
        send(g, reply);
        later(() -> nextPage(g));
    }

    private synchronized void nextPage(BluetoothGatt g) {
        lastPage = pages.poll();
        if (lastPage != null) {
            send(g, lastPage);
        }
    }

    /** Opens for the admin password or a keypad password it holds, and logs it; refuses anything else. */
    private void open(BluetoothGatt g, String password) {
        String id = password.equals(adminPassword) ? "0000" : null;
        for (Map.Entry<String, String> e : keypad.entrySet()) {
            if (e.getValue().equals(password)) {
                id = e.getKey();
            }
        }
        if (id == null) {
            send(g, frame(0x31, 0x41, null));
            return;
        }
        opens.add(password);
        // §4.6: result 0, type 4 (keypad); password digits F-padded to 8 + 4-digit ID; BCD time ss mm hh DD MM YY
        String digits = "FFFFFFFF" + password;
        String body = "04" + digits.substring(digits.length() - 8) + id
                + new SimpleDateFormat(CLOCK_FORMAT, Locale.US).format(new Date(System.currentTimeMillis() + clockOffset));
        log.add(bytes(body));
        send(g, frame(0x30, 0xC1, null));
    }

    private void setClock(String hex) {
        rtc = hex;
        SimpleDateFormat format = new SimpleDateFormat(CLOCK_FORMAT, Locale.US);
        format.setLenient(false);
        try {
            clockOffset = format.parse(hex.substring(0, CLOCK_FORMAT.length())).getTime() - System.currentTimeMillis();
        } catch (ParseException e) {
            // not a time this lock reads: its clock runs on unchanged
        }
    }

    private static String free(Collection<String> used) {
        int n = 1;
        while (used.contains(String.format(Locale.US, "%04d", n))) {
            n++;
        }
        return String.format(Locale.US, "%04d", n);
    }

    /** [0]=AA [1]=status [2..3]=00 00 [4..17]=data [18]=code [19]=00 */
    private static byte[] frame(int status, int code, byte[] data) {
        byte[] r = new byte[20];
        r[0] = (byte) 0xAA;
        r[1] = (byte) status;
        if (data != null) {
            System.arraycopy(data, 0, r, 4, data.length);
        }
        r[18] = (byte) code;
        return r;
    }

    /** ASCII text up to the first zero byte */
    private static String ascii(byte[] data) {
        int n = 0;
        while (n < data.length && data[n] != 0) {
            n++;
        }
        return new String(data, 0, n, StandardCharsets.US_ASCII);
    }

    private static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02X", x & 0xFF));
        }
        return s.toString();
    }

    private static byte[] bytes(String hex) {
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    /** Passes every event on to the library's callback; a write is acknowledged first, then answered. */
    private class Relay extends BluetoothGattCallback {
        private final BluetoothGattCallback to;

        Relay(BluetoothGattCallback to) {
            this.to = to;
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] frame = c.getValue().clone();
            to.onCharacteristicWrite(g, c, status);
            if (WRITE.equals(c.getUuid())) {
                later(() -> handle(g, frame));
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            to.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            to.onServicesDiscovered(g, status);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            to.onCharacteristicRead(g, c, status);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            to.onCharacteristicChanged(g, c);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onDescriptorRead(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            to.onDescriptorRead(g, d, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            to.onDescriptorWrite(g, d, status);
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt g, int status) {
            to.onReliableWriteCompleted(g, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
            to.onReadRemoteRssi(g, rssi, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            to.onMtuChanged(g, mtu, status);
        }

        @Override
        public void onPhyUpdate(BluetoothGatt g, int txPhy, int rxPhy, int status) {
            to.onPhyUpdate(g, txPhy, rxPhy, status);
        }

        @Override
        public void onPhyRead(BluetoothGatt g, int txPhy, int rxPhy, int status) {
            to.onPhyRead(g, txPhy, rxPhy, status);
        }

        @Override
        public void onServiceChanged(BluetoothGatt g) {
            to.onServiceChanged(g);
        }
    }
}
