/*
 * Robolectric tests of the program update and the About screen, against a local API server that
 * serve() starts before each activity. serve() puts the server's URL in a system property.
 * tearDown stops the server, clears both properties and deletes the downloaded file, so no test
 * sees another's server or APK. The update test accepts the offer, runs the download service by
 * hand and checks that the next start prompts for install. The other tests require no offer for
 * version 4 and the About screen's name and version.
 */
package com.dralefen.blisslock.uiactivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.dralefen.blisslock.R;
import com.dralefen.blisslock.updateprogram.DownLoadService;
import com.dralefen.blisslock.until.PreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.lock.FakeLock;
import standin.server.ApiServer;

import static com.dralefen.blisslock.AppTest.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** J31 program update and J32 About, from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class UpdateAboutJobsTest {

    /**
     * JUnit makes a fresh folder for each test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private ApiServer server;

    @Before
    public void setUp() {
        reset();
        bindLock(); // so MainActivity stays
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("blisslock.endpoint");
        System.clearProperty("blisslock.server.data");
        // Without this, a later test's start could find the APK and prompt to install it.
        new File(DownLoadService.destFileDir, DownLoadService.destFileName).delete();
    }

    @Test
    public void newerVersionIsDownloadedAndOfferedForInstallOnNextStart() throws Exception {
        serve();
        start(MainActivity.class);
        // The version check answers asynchronously, so the main looper is pumped for up to 10 s of
        // real time until a dialog appears.
        assertTrue(FakeLock.pumpUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(text(R.string.gxbb_label), shadowOf(offer).getTitle().toString());
        assertTrue(dialog().startsWith("1. 修复蓝牙连接不稳定的问题"));
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the click posted, so the service start is recorded before it is read below.
        shadowOf(getMainLooper()).idle();

        Intent download = shadowOf(app()).getNextStartedService();
        // Robolectric records a started service without running it, so the test builds it from the
        // recorded intent and calls onStartCommand with flags 0 and start id 1.
        Robolectric.buildService(DownLoadService.class, download).create().startCommand(0, 1);
        File apk = new File(DownLoadService.destFileDir, DownLoadService.destFileName);
        // The download counts as finished once lastVersion reads 5; then its bytes must equal the
        // served APK.
        assertTrue(FakeLock.pumpUntil(() -> PreferenceUtil.instance(app()).getInt("lastVersion", 0) == 5, 10000));
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/blisslock.apk").toPath()), Files.readAllBytes(apk.toPath()));

        // Clears the first dialog so the assertion below reads the one the second start shows.
        ShadowAlertDialog.reset();
        start(MainActivity.class);
        assertEquals(text(R.string.bdfxzxazb_label), dialog());
    }

    @Test
    public void sameVersionOffersNothing() throws Exception {
        File data = tmp.newFile("data.json");
        // Serves version 4 in place of the default data; no offer may appear for it.
        Files.write(data.toPath(), "{\"version\": {\"Bbh\": 4, \"Sjnr\": \"same\"}}".getBytes(StandardCharsets.UTF_8));
        System.setProperty("blisslock.server.data", data.getPath());
        serve();
        start(MainActivity.class);
        // Passes only if 2 s of pumping bring no dialog.
        assertFalse(FakeLock.pumpUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 2000));
    }

    @Test
    public void aboutShowsNameAndVersion() throws Exception {
        serve();
        start(MainActivity.class).findViewById(R.id.nine_point).performClick();
        Activity about = follow();
        assertTrue(about instanceof MyAboutActivity);
        assertEquals(text(R.string.about_title), ((TextView) about.findViewById(R.id.tool_bar_title)).getText().toString());
        assertEquals(text(R.string.app_name), ((TextView) about.findViewById(R.id.about_app_name)).getText().toString());
        assertTrue(((TextView) about.findViewById(R.id.about_version)).getText().toString().endsWith("3.01"));
    }

    private void serve() throws Exception {
        // Port 0 lets the system pick a free port; url() carries the port chosen.
        server = ApiServer.start(0);
        System.setProperty("blisslock.endpoint", server.url());
    }
}
