/*
 * Checks the chapter index, List, which reads the ‡-separated list and the saved chapter S_Cpt
 * from the SET_BOOK preferences that saveList writes before each test. Each entry is read as id@
 * and two parts split at the dot: the first goes to txv_ls_cs and the second to txv_ls_es. The
 * saved chapter is drawn in red and scrolled to. A tap saves the new chapter and hands BText the
 * id, the first part and the whole list. The tests also cover the list's size and background for
 * each orientation, the toast for a malformed list, the back-key panel with its two buttons, and
 * the banner's delayed load.
 */
package com.dordalor.ce.divinecomedy;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.NativeExpressAdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import device.Device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ListTest {

    /**
     * Three chapters; saveList marks A1 as the saved one.
     */
    private static final String LIST = "A0@One.Uno‡A1@Two.Due‡A2@Three.Tre";
    /**
     * Adds 40 entries, 43 in all, so the list has room to scroll to a chosen row; with three rows
     * the first visible position could only be 0.
     */
    private static final String LONG_LIST = LIST + "‡A3@Four.Quattro‡A4@Five.Cinque".repeat(20);
    private final SharedPreferences book = RuntimeEnvironment.getApplication().getSharedPreferences("SET_BOOK", 0);

    @Before
    public void saveList() {
        // S_Cpt holds the chapter the index marks as last opened.
        book.edit().putString("List", LIST).putString("S_Cpt", "A1").commit();
    }

    private static TextView text(View row, int id) {
        return (TextView) row.findViewById(id);
    }

    @Test
    public void indexShowsTheSavedListWithTheSavedChapterSelected() {
        List list = Device.start(List.class, null);
        ListView lsv = (ListView) list.findViewById(R.id.lsv_list);
        assertEquals(3, lsv.getCount());
        View row = lsv.getAdapter().getView(1, null, lsv);
        assertEquals("Two", text(row, R.id.txv_ls_cs).getText().toString());
        assertEquals("Due", text(row, R.id.txv_ls_es).getText().toString());
        assertEquals(Color.RED, text(row, R.id.txv_ls_cs).getCurrentTextColor());
        assertEquals(Color.RED, text(row, R.id.txv_ls_es).getCurrentTextColor());
        // Rows other than the saved chapter stay black.
        assertEquals(Color.BLACK, text(lsv.getAdapter().getView(0, null, lsv), R.id.txv_ls_cs).getCurrentTextColor());
        assertTrue(lsv.isSelected());

        // With the long list and A2 saved, the new index starts scrolled so that A2, at position
        // 2, is the first visible row.
        book.edit().putString("List", LONG_LIST).putString("S_Cpt", "A2").commit();
        lsv = (ListView) Device.start(List.class, null).findViewById(R.id.lsv_list);
        assertEquals(2, lsv.getFirstVisiblePosition());

        DisplayMetrics dm = list.getResources().getDisplayMetrics();
        assertEquals(R.drawable.lists, shadowOf(list.findViewById(R.id.activity_list).getBackground()).getCreatedFromResId());
        // In portrait the list takes three quarters of each screen side in integer pixels: a width
        // of 320 gives 240.
        assertEquals(dm.widthPixels * 3 / 4, lsv.getLayoutParams().width);
        assertEquals(dm.heightPixels * 3 / 4, lsv.getLayoutParams().height);
    }

    @Test
    public void landscapeGetsTheWideBackgroundAndSize() {
        // Switches the Robolectric device to landscape before the activity is built.
        RuntimeEnvironment.setQualifiers("land");
        List list = Device.start(List.class, null);
        ListView lsv = (ListView) list.findViewById(R.id.lsv_list);
        DisplayMetrics dm = list.getResources().getDisplayMetrics();
        assertTrue(dm.widthPixels > dm.heightPixels);
        assertEquals(R.drawable.listb, shadowOf(list.findViewById(R.id.activity_list).getBackground()).getCreatedFromResId());
        // In landscape the list takes four fifths of the width and seven tenths of the height: a
        // width of 470 gives 376, a height of 320 gives 224.
        assertEquals(dm.widthPixels * 4 / 5, lsv.getLayoutParams().width);
        assertEquals(dm.heightPixels * 7 / 10, lsv.getLayoutParams().height);
    }

    @Test
    public void listWithoutSeparatorAfterTheFirstCharacterShowsTheToast() {
        // A list with no ‡ at all and one that starts with ‡ both leave the list without an
        // adapter and show R.string.nlg.
        for (String saved : new String[]{"A0@One.Uno", "‡A0@One.Uno"}) {
            book.edit().putString("List", saved).commit();
            List list = Device.start(List.class, null);
            assertNull(((ListView) list.findViewById(R.id.lsv_list)).getAdapter());
            assertEquals(list.getString(R.string.nlg), ShadowToast.getTextOfLatestToast());
            // Clears the toast so that the second entry cannot pass on the first one's toast.
            ShadowToast.reset();
        }
    }

    @Test
    public void tappingARowOpensTheChapter() {
        List list = Device.start(List.class, null);
        ListView lsv = (ListView) list.findViewById(R.id.lsv_list);
        lsv.getAdapter().getView(2, null, lsv).findViewById(R.id.rl_bs_item).performClick();

        // The tapped chapter becomes the saved one before BText starts.
        assertEquals("A2", book.getString("S_Cpt", null));
        Intent it = shadowOf(list).getNextStartedActivity();
        assertEquals(BText.class.getName(), it.getComponent().getClassName());
        assertEquals("A2", it.getStringExtra("bn"));
        assertEquals("Three", it.getStringExtra("bs"));
        // bls is the whole saved list split at ‡, not just the tapped entry.
        assertArrayEquals(LIST.split("‡"), it.getStringArrayExtra("bls"));
        // The index finishes itself after starting BText.
        assertTrue(list.isFinishing());
    }

    @Test
    public void backTogglesThePanelAndItsButtonsLeaveOrRate() {
        List list = Device.start(List.class, null);
        View sol = list.findViewById(R.id.rl_sol);
        assertEquals(View.GONE, sol.getVisibility());
        // Back is consumed and shows the panel rl_sol; a second back hides it, and neither press
        // finishes the index.
        assertTrue(list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(View.VISIBLE, sol.getVisibility());
        list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, sol.getVisibility());
        assertFalse(list.isFinishing());

        sol.setVisibility(View.VISIBLE);
        // This button hides the panel and opens a store page with ACTION_VIEW.
        list.findViewById(R.id.btn_bak).performClick();
        assertEquals(View.GONE, sol.getVisibility());
        Intent store = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.dordalor.ce.myapplication", store.getDataString());

        // Runs under Device.run because this button asks the JVM to exit, which Device.ended then
        // reports.
        Device.run(() -> list.findViewById(R.id.btn_lef).performClick());
        assertTrue(list.isFinishing());
        assertTrue(Device.ended());
    }

    @Test
    public void bannerLoads168msAfterStart() {
        List list = Device.start(List.class, null);
        NativeExpressAdView ad = (NativeExpressAdView) list.findViewById(R.id.adView);
        // Delayed work on Robolectric's main looper waits until the test advances the clock, so
        // the banner is not loaded yet; idling for 168 ms runs the delayed load.
        assertFalse(ad.isLoaded());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(168));
        assertTrue(ad.isLoaded());
    }
}
