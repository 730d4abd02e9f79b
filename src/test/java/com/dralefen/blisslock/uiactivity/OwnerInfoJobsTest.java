/*
 * Robolectric tests for two flows: filling in the owner form on CollectUserInfoActivity, and
 * MainActivity uploading lock rows not yet sent, with both checked against the Server rule's HTTP
 * API. Each test seeds locktable rows with addLock, drives the screens with tap, dropDown and
 * pump, then reads the saved row back with row and the server's stored users with serverUsers. The
 * sfsc column carries the upload state: addLock with 0 leaves a row pending, and the tests expect
 * 1 after a successful upload and 0 when the server is stopped. Parameter.programeInitFlag is set
 * before each form run because the two tests expect different endings from 0 and 1.
 */
package com.dralefen.blisslock.uiactivity;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dralefen.blisslock.R;
import com.dralefen.blisslock.component.daggercomponent.AndroidApplication;
import com.dralefen.blisslock.systemservice.DataBaseHelper;
import com.dralefen.blisslock.until.PreferenceUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;


import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.URL;
import java.util.Collections;
import java.util.Locale;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import standin.lock.FakeLock;

import static com.dralefen.blisslock.AppTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** J8 collect owner info, J9 upload pending lock records, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OwnerInfoJobsTest {

    /**
     * JUnit builds a new test instance, and so a new Server, for every test; stopping server.api
     * makes the server unreachable for that test only.
     */
    @Rule
    public Server server = new Server();

    @Before
    public void setUp() {
        reset();
    }

    @Test
    public void ownerInfoIsSavedWithTheFixAndUploaded() throws Exception {
        // With 0 the form is expected to end by starting MainActivity, as asserted at the end of
        // this test.
        Parameter.programeInitFlag = 0;
        // The phone number is not typed into the form here; the saved dhhm column is expected to
        // equal this preference.
        PreferenceUtil.instance(app()).setString("CELLPHONE", "13800138000");
        // A default lock (mrdk 1) not yet uploaded (sfsc 0), whose row the form will update.
        addLock(MAC, 1, 0);
        Address here = new Address(Locale.CHINA);
        here.setCountryName("中国");
        here.setAdminArea("浙江省");
        here.setLocality("杭州市");
        here.setSubLocality("西湖区");
        here.setThoroughfare("文三路");
        here.setAddressLine(0, "浙江省杭州市西湖区文三路90号");
        // The location lookup fills the country, province, city, district, street and gpsdw
        // columns from this Address, and jwdwd and jwdjd from 30.27 and 120.13.
        fixAt(30.27, 120.13, here);

        // J7 on first add goes on to J8
        tap(start(LockChangeLockNameActivity.class, new Intent(app(), LockChangeLockNameActivity.class)
                .putExtra("ble_mac_addr", MAC).putExtra("ble_name", "Blisslock-2B3C").putExtra("first_add_flag", true))
                .findViewById(R.id.chanage_name_btn));
        // follow returns the screen that the rename button started, because first_add_flag is
        // true.
        CollectUserInfoActivity collect = (CollectUserInfoActivity) follow();
        ListView models = dropDown(collect);
        // Both the server's model list and the location lookup arrive asynchronously, so the test
        // waits for three models and a filled gpsdw before choosing.
        pump(() -> models.getAdapter().getCount() == 3 && !collect.gpsdw.isEmpty());
        // Position 1 is the second of the three models the server returns, so the text field must
        // read C2.
        models.performItemClick(null, 1, 1); // stubs/server/data.json: A1, C2, P3
        assertEquals("C2", ((EditText) collect.findViewById(R.id.tv_value)).getText().toString());

        // Submitting with the name empty shows the name-required dialog and does not save or
        // finish.
        tap(collect.findViewById(R.id.chanage_name_btn));
        assertEquals(text(R.string.owner_name_not_empty_tip), dialog());
        ((EditText) collect.findViewById(R.id.name)).setText("张三");
        ((EditText) collect.findViewById(R.id.address)).setText("文三路90号");
        // Tapping fault2 makes the saved myd value 2, replacing the 1 that addLock wrote.
        tap(collect.findViewById(R.id.fault2));
        tap(collect.findViewById(R.id.chanage_name_btn));
        pump(collect::isFinishing);

        // Columns in the order requested: the name and address come from the form, the phone from
        // preferences, the place from fixAt, myd 2 from fault2, and sfsc 1 shows that the upload
        // succeeded.
        assertEquals("张三|13800138000|文三路90号|C2|2|中国|浙江省|杭州市|西湖区|文三路|浙江省杭州市西湖区文三路90号|30.27|120.13|1",
                row(MAC, "yzmc,dhhm,azdz,cpxh,myd,gj,sf,cs,qy,jd,gpsdw,jwdwd,jwdjd,sfsc"));
        // The server's first stored user must carry the lock's MAC, the owner name and the
        // geocoded address line.
        JsonObject held = serverUsers().get(0).getAsJsonObject();
        assertEquals(MAC + " 张三 浙江省杭州市西湖区文三路90号", held.get("Lydz").getAsString() + " "
                + held.get("Yzmc").getAsString() + " " + held.get("Gpsdw").getAsString());
        assertEquals(MainActivity.class.getName(), nextScreen().getComponent().getClassName());
    }

    @Test
    public void withTheServerDownTheBuiltInModelsAreOfferedAndTheRowStaysPending() throws Exception {
        // Stopping the API before the screen opens makes both the model fetch and the upload fail.
        server.api.stop();
        Parameter.programeInitFlag = 1;
        addLock(MAC, 1, 0);
        CollectUserInfoActivity collect = start(CollectUserInfoActivity.class,
                new Intent(app(), CollectUserInfoActivity.class).putExtra("ble_mac_addr", MAC));
        ListView models = dropDown(collect);
        // With no server reply, exactly the two built-in models are offered.
        pump(() -> models.getAdapter().getCount() == 2);
        assertEquals("M5 M6", models.getAdapter().getItem(0) + " " + models.getAdapter().getItem(1));
        // Position 1 picks M6, which must appear in cpxh.
        models.performItemClick(null, 1, 1);

        ((EditText) collect.findViewById(R.id.name)).setText("李四");
        ((EditText) collect.findViewById(R.id.telephone)).setText("13900139000");
        ((EditText) collect.findViewById(R.id.address)).setText("文三路90号");
        tap(collect.findViewById(R.id.chanage_name_btn));
        pump(collect::isFinishing);
        // myd stays at addLock's 1 because no fault button was tapped, and sfsc stays 0 because
        // the upload failed.
        assertEquals("李四|M6|1|0", row(MAC, "yzmc,cpxh,myd,sfsc"));
        // With programeInitFlag 1 the screen finishes with result code 1 instead of opening
        // MainActivity.
        assertEquals(1, shadowOf(collect).getResultCode());
    }

    @Test
    public void mainScreenUploadsThePendingLocks() throws Exception {
        addLock(MAC, 1, 0);
        // A second lock already marked uploaded (sfsc 1) and not the default (mrdk 0).
        addLock("A1B2C3D4E5F6", 0, 1);
        start(MainActivity.class);
        // Polls the database until the pending row is flagged as uploaded.
        pump(() -> row(MAC, "sfsc").equals("1"));
        JsonArray held = serverUsers();
        // One user only: the row that already had sfsc 1 is not sent again.
        assertEquals(1, held.size());
        assertEquals(MAC, held.get(0).getAsJsonObject().get("Lydz").getAsString());
    }

    /**
     * The names are derived from the MAC's tail: for "A1B2C3D4E5F6", substring(8) is "E5F6",
     * giving mrmc "Blisslock-E5F6"; myd is always 1.
     */
    private static void addLock(String mac, int mrdk, int sfsc) {
        ContentValues v = new ContentValues();
        v.put("lydz", mac);
        v.put("mrmc", "Blisslock-" + mac.substring(8));
        v.put("xsmc", "门锁" + mac.substring(8));
        v.put("mrdk", mrdk);
        v.put("sfsc", sfsc);
        v.put("myd", 1);
        SQLiteDatabase db = new DataBaseHelper(app()).getWritableDatabase();
        db.insert("locktable", null, v);
        db.close();
    }

    /**
     * Joins the requested columns of the first matching row with "|", in the order given; a null
     * cell prints as "null", and if no row matches, getString on the empty cursor throws.
     */
    private static String row(String mac, String columns) {
        SQLiteDatabase db = new DataBaseHelper(app()).getReadableDatabase();
        try (Cursor c = db.query("locktable", columns.split(","), "lydz=?", new String[]{mac}, null, null, null)) {
            c.moveToFirst();
            StringBuilder s = new StringBuilder();
            for (int i = 0; i < c.getColumnCount(); i++) {
                s.append(i > 0 ? "|" : "").append(c.getString(i));
            }
            return s.toString();
        } finally {
            db.close();
        }
    }

    /** The device is at lat/lng by GPS; the address is what the location stand-in's Geocoder finds there. */
    private static void fixAt(double lat, double lng, Address address) {
        // The permission is granted first so that the app is allowed to read the GPS fix set
        // below.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        address.setLatitude(lat);
        address.setLongitude(lng);
        // The Geocoder is reached by reflection through the application's locationService field,
        // its "client" field and that object's "geocoder" field; renaming either field breaks this
        // helper.
        Geocoder geocoder = ReflectionHelpers.getField(
                ReflectionHelpers.getField(((AndroidApplication) app()).locationService, "client"), "geocoder");
        // The geocoder then answers every lookup with this single address.
        shadowOf(geocoder).setFromLocation(Collections.singletonList(address));
    }

    /**
     * Returns the list inside the most recent popup window, so it must be called right after the
     * drop-down opens.
     */
    private static ListView dropDown(CollectUserInfoActivity collect) {
        tap(collect.findViewById(R.id.bt_dropdown));
        return shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.spiner_listview);
    }

    /** A tap and the frame after it (ButterKnife takes no second click until then). */
    private static void tap(View v) {
        v.performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Fails the test with "timed out" if the condition is still false after 15000 ms.
     */
    private static void pump(BooleanSupplier until) {
        assertTrue("timed out", FakeLock.pumpUntil(until, 15000));
    }

    /**
     * The "\\A" delimiter makes next() return the whole response body, parsed as the JSON array of
     * users the server holds.
     */
    private JsonArray serverUsers() throws IOException {
        try (Scanner in = new Scanner(new URL(server.api.url() + "api/userinfos").openStream(), "UTF-8")) {
            return JsonParser.parseString(in.useDelimiter("\\A").next()).getAsJsonArray();
        }
    }
}
