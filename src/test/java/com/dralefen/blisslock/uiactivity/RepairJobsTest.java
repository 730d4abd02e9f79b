/*
 * Robolectric tests for reporting a repair, listing repairs and listing feedback, all against the
 * Server rule's HTTP API. setUp binds a lock and writes the phone and model that a posted repair
 * must carry. RepairActivity moves through fragments: FragmentTwo takes the fault choices, its
 * next button shows the fragment tagged "one", and its submit button shows "THREE" with the result
 * text. submit walks this path and result reads the outcome. The posted repair is read back with
 * GET api/repairinfos and checked as raw JSON text.
 */
package com.dralefen.blisslock.uiactivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dralefen.blisslock.R;
import com.dralefen.blisslock.systemservice.DataBaseHelper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.URL;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import standin.lock.FakeLock;

import static com.dralefen.blisslock.AppTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J28-J30: report a repair, query repairs, query feedback, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RepairJobsTest {

    @Rule
    public Server server = new Server();

    @Before
    public void setUp() {
        reset();
        // the current lock, as binding and CollectUserInfoActivity leave it
        bindLock();
        // With no WHERE clause the update covers every locktable row; dhhm and cpxh must then
        // appear as Dhhm and Cpxh in the posted repair.
        new DataBaseHelper(app()).getWritableDatabase().execSQL("update locktable set dhhm = ?, cpxh = ?",
                new Object[]{"13800138000", "A1"});
    }

    @Test
    public void repairWithCategoryAndDescriptionIsPostedForTheCurrentLock() throws Exception {
        RepairActivity repair = start(RepairActivity.class);
        // Position 1 of the server's four categories is expected to post category code "02" with
        // its name.
        chooseFault4WithCategory(repair, 1);
        ((EditText) repair.findViewById(R.id.repair_edtv_content)).setText("门把手松动");
        submit(repair);

        assertEquals(text(R.string.repair_success_label), result(repair));
        // The "\\A" delimiter reads the whole response body; the checks match exact key and value
        // pairs within that JSON text.
        String posted = new Scanner(new URL(server.api.url() + "api/repairinfos").openStream(), "UTF-8")
                .useDelimiter("\\A").next();
        assertTrue(posted, posted.contains("\"Lydz\":\"" + MAC + "\"") && posted.contains("\"Dhhm\":\"13800138000\"")
                && posted.contains("\"Cpxh\":\"A1\"") && posted.contains("\"Bxlbdm\":\"02\"")
                && posted.contains("\"Bxlbmc\":\"蓝牙连接失败\"") && posted.contains("\"Wtms\":\"门把手松动\""));
    }

    @Test
    public void categoryPickedBeforeAFixedFaultIsSentWithItsName() throws Exception {
        RepairActivity repair = start(RepairActivity.class);
        chooseFault4WithCategory(repair, 1);
        // Unchecking fault4 with fault1 and then checking it again must keep the category picked
        // earlier.
        repair.findViewById(R.id.fault1).performClick();
        repair.findViewById(R.id.fault4).performClick();
        ((EditText) repair.findViewById(R.id.repair_edtv_content)).setText("门把手松动");
        submit(repair);

        String posted = new Scanner(new URL(server.api.url() + "api/repairinfos").openStream(), "UTF-8")
                .useDelimiter("\\A").next();
        assertTrue(posted, posted.contains("\"Bxlbdm\":\"02\"") && posted.contains("\"Bxlbmc\":\"蓝牙连接失败\""));
    }

    @Test
    public void resultArrivingWhileInTheBackgroundIsShownOnReturn() throws Exception {
        // A controller is used instead of start so the test can drive the lifecycle itself.
        ActivityController<RepairActivity> screen = Robolectric.buildActivity(RepairActivity.class).setup();
        RepairActivity repair = screen.get();
        repair.findViewById(R.id.fault1).performClick();
        repair.findViewById(R.id.id_fragment_two_btn).performClick();
        pump(() -> repair.getFragmentManager().findFragmentByTag("one") != null);
        repair.findViewById(R.id.id_fragment_one_btn).performClick();
        // State is saved and the screen stopped before the reply is handled, as when the user
        // presses Home.
        screen.pause().saveInstanceState(new Bundle()).stop(); // Home, before the reply is handled

        // The result fragment must be added even while the screen is stopped, and it must still be
        // showing the success text after restart and resume.
        assertTrue(pump(() -> repair.getFragmentManager().findFragmentByTag("THREE") != null));
        screen.restart().resume();
        assertEquals(text(R.string.repair_success_label), result(repair));
    }

    @Test
    public void fault4WithoutDescriptionIsRejected() throws Exception {
        RepairActivity repair = start(RepairActivity.class);
        // Position 0 is chosen but no description is typed, so next must show the empty-message
        // toast and stay on FragmentTwo.
        chooseFault4WithCategory(repair, 0);
        repair.findViewById(R.id.id_fragment_two_btn).performClick();
        assertEquals(text(R.string.my_repair_message_empty), toast());
        assertEquals(null, repair.getFragmentManager().findFragmentByTag("one"));
    }

    @Test
    public void serverDownShowsTheFailure() throws Exception {
        // With the API stopped, the submit still reaches "THREE" and shows the failure label.
        server.api.stop();
        RepairActivity repair = start(RepairActivity.class);
        repair.findViewById(R.id.fault1).performClick();
        submit(repair);
        assertEquals(text(R.string.repair_failure_label), result(repair));
    }

    @Test
    public void queryListsTheRepairJustReported() throws Exception {
        RepairActivity repair = start(RepairActivity.class);
        repair.findViewById(R.id.fault1).performClick();
        submit(repair);
        // The right toolbar button opens the repair query screen.
        repair.findViewById(R.id.tool_bar_right_btn).performClick();

        Activity query = follow();
        assertTrue(query instanceof QueryRepairInfoActivity);
        ListView list = query.findViewById(R.id.lockopenrecord_lisv_recordlist);
        assertTrue(pump(() -> list.getAdapter() != null));
        // Exactly one entry: the repair submitted above.
        assertEquals(1, list.getAdapter().getCount());
        TextView wtms = list.getAdapter().getView(0, null, list).findViewById(R.id.wtms);
        // A repair with only fault1 is listed with the fault_tip1 text as its description.
        assertEquals(text(R.string.fault_tip1), wtms.getText().toString());
    }

    @Test
    public void feedbackOfTheLockIsListed() {
        // The server is expected to hold two feedback entries for MAC, and the first one's fknr
        // text is checked.
        Activity feedback = start(QueryFeedBackActivity.class,
                new Intent(app(), QueryFeedBackActivity.class).putExtra(QueryFeedBackActivity.BLE_MAC_ADDR, MAC));
        ListView list = feedback.findViewById(R.id.lockopenrecord_lisv_recordlist);
        assertTrue(pump(() -> list.getAdapter() != null));
        assertEquals(2, list.getAdapter().getCount());
        TextView fknr = list.getAdapter().getView(0, null, list).findViewById(R.id.fknr);
        assertEquals("指纹识别偶尔较慢", fknr.getText().toString());
    }

    /** Checks fault4 and picks a category from the drop-down once the server's categories are in. */
    private static void chooseFault4WithCategory(RepairActivity repair, int position) {
        // fault4 is checked first, then the drop-down is opened.
        repair.findViewById(R.id.fault4).performClick();
        repair.findViewById(R.id.bt_dropdown).performClick();
        ListView categories = shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.spiner_listview);
        // Waits until all four categories from the server have arrived before picking one.
        assertTrue(pump(() -> categories.getAdapter().getCount() == 4));
        categories.performItemClick(null, position, position);
    }

    /** Next on FragmentTwo, submit on FragmentOne, until FragmentThree is shown. */
    private static void submit(RepairActivity repair) {
        repair.findViewById(R.id.id_fragment_two_btn).performClick();
        pump(() -> repair.getFragmentManager().findFragmentByTag("one") != null);
        repair.findViewById(R.id.id_fragment_one_btn).performClick();
        // Asserts rather than returns, so a submit that never reaches "THREE" fails the test here.
        assertTrue(pump(() -> repair.getFragmentManager().findFragmentByTag("THREE") != null));
    }

    private static String result(RepairActivity repair) {
        return ((TextView) repair.findViewById(R.id.display_result)).getText().toString();
    }

    /**
     * Waits up to 10000 ms and returns the outcome rather than failing, so callers choose whether
     * to assert.
     */
    private static boolean pump(BooleanSupplier until) {
        return FakeLock.pumpUntil(until, 10000);
    }
}
