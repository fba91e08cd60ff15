/*
 * Checks the launcher screen, MainActivity, which shows a progress bar while it downloads the
 * chapter list from the file host. It saves the list to the SET_BOOK preferences when the download
 * works and keeps the saved list when it fails. In both cases it finishes and starts List without
 * ending the process. Two icons open pages whose address is R.string.wik followed by a string
 * resource.
 */
package com.dordalor.ce.divinecomedy;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import device.Device;
import device.FileHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final SharedPreferences book = RuntimeEnvironment.getApplication().getSharedPreferences("SET_BOOK", 0);

    @After
    public void online() throws Exception {
        // The host's server is static, so it is restarted after each test to keep an offline test
        // from leaving later tests without it.
        FileHost.start();
    }

    @Test
    public void startupDownloadsTheListAndOpensIt() throws Exception {
        // Started here too, since a test in another class may have stopped it.
        FileHost.start();
        MainActivity main = Device.start(MainActivity.class, null);
        assertEquals(View.VISIBLE, main.findViewById(R.id.psb_dl).getVisibility());
        // The download runs in the background; await runs the main looper until the activity
        // finishes.
        Device.await(main::isFinishing);

        assertEquals("A0@First Step.The Quiet Gate‡A1@Second Step.The River Bend‡A2@Third Step.The Lantern Hill",
                book.getString("List", null));
        assertTrue(main.isFinishing());
        // Reading Device.ended clears it, so this covers only this test: no exit call during
        // start-up or the download.
        assertFalse(Device.ended());
        assertTrue(Device.next(main, List.class) != null);
    }

    @Test
    public void failedDownloadKeepsTheSavedList() {
        FileHost.stop();
        // A list saved earlier must survive the failed download unchanged.
        book.edit().putString("List", "B0@Old.List‡B1@Kept.Here").commit();
        MainActivity main = Device.start(MainActivity.class, null);
        Device.await(main::isFinishing);

        assertEquals("B0@Old.List‡B1@Kept.Here", book.getString("List", null));
        assertFalse(Device.ended());
        assertTrue(Device.next(main, List.class) != null);
    }

    @Test
    public void iconsOpenTheWikiPages() {
        FileHost.stop();
        MainActivity main = Device.start(MainActivity.class, null);
        String wik = main.getString(R.string.wik);

        main.findViewById(R.id.imv_bkn).performClick();
        Intent book = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, book.getAction());
        assertEquals(wik + main.getString(R.string.app_name), book.getDataString());

        main.findViewById(R.id.imv_abt).performClick();
        Intent about = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, about.getAction());
        assertEquals(wik + main.getString(R.string.abt), about.getDataString());
    }
}
