/*
 * Drives the chapter reader, BText, under Robolectric the way a user reaches it: each test opens
 * the index (List), clicks the row of a chapter, builds the BText that the click started and waits
 * until its loading bar is gone. Chapters come from the local file host, which online() starts
 * before each test. When a test stops the host, they come from text cached in the SET_BOOK
 * preferences under "0" for A0 and "1" for A1. The tests then read and click row views from the
 * reader's adapter and check what the reader saves to the same preferences: line formats,
 * bookmarks, the read-aloud switch and display settings.
 */
package com.dordalor.ce.divinecomedy;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import device.Device;
import device.FileHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BTextTest {

    /**
     * The separator the reader puts between lines when it caches a chapter; the offline tests
     * build their caches with it.
     */
    private static final String M = "\u32a3";
    /**
     * The preferences file the app itself reads and writes, so a test can seed the chapter list
     * and caches before opening a screen and can read back what the screen saved.
     */
    private final SharedPreferences book = RuntimeEnvironment.getApplication().getSharedPreferences("SET_BOOK", 0);

    @Before
    public void online() throws Exception {
        FileHost.start();
        // Two index entries joined by ‡, each "id@" then two parts split at the dot; the tests
        // open A0 with the host running and A1 with it stopped.
        book.edit().putString("List", "A0@First Step.The Quiet Gate‡A1@Second Step.The River Bend").commit();
    }

    @After
    public void stopSpeech() {
        // Clears the last TextToSpeech instance, so a test that asserts no engine was made cannot
        // see one left by an earlier test.
        ShadowTextToSpeech.reset();
    }

    /** Opens chapter bn as List does when its row is tapped, and waits for the text. */
    private BText open(String bn) {
        // A null intent starts List as the launcher would, and List shows the list that online()
        // saved.
        List list = Device.start(List.class, null);
        ListView rows = (ListView) list.findViewById(R.id.lsv_list);
        // Only entries starting with bn followed by @ are clicked, so "A1" cannot match "A10"; if
        // none matches, nothing is started and Device.next below throws IllegalStateException.
        for (int i = 0; i < rows.getCount(); i++) {
            if (((String) rows.getAdapter().getItem(i)).startsWith(bn + "@")) {
                // getView with no view to reuse inflates a fresh row whose click listener, set by
                // the adapter, starts BText just as a tap on the shown row would.
                rows.getAdapter().getView(i, null, rows).findViewById(R.id.rl_bs_item).performClick();
            }
        }
        // Builds BText from the very intent List started, so the chapter extras reach it as they
        // would on a device.
        BText text = Device.next(list, BText.class);
        // The reader hides this progress bar once it has loaded; await runs the main looper
        // meanwhile and stops waiting after ten seconds, so a load that never ends fails the
        // assertions that follow instead of hanging.
        Device.await(() -> text.findViewById(R.id.psb_tdl).getVisibility() == View.GONE);
        return text;
    }

    private static ListView lines(BText text) {
        return (ListView) text.findViewById(R.id.lsv_txt);
    }

    private static View row(BText text, int position) {
        // Each call inflates a new row view for the position, so what it shows comes from state
        // the reader keeps, not from an earlier view of the same row.
        return lines(text).getAdapter().getView(position, null, lines(text));
    }

    private static int icon(View row, int id) {
        // The shadow gives the resource id the background drawable was loaded from, which tells
        // which icon a button shows, e.g. tol71 for a set bookmark and tol7 for an unset one.
        return shadowOf(row.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /** The device's engine reports that it is ready, as it does after binding. */
    private static ShadowTextToSpeech engineReady() {
        // Only the most recent engine is reached, so each test makes the reader speak once before
        // calling this.
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // Reports successful initialization to the app's own listener; the tests read the spoken
        // text only after this call.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return tts;
    }

    private static String line(View row) {
        return ((TextView) row.findViewById(R.id.txv_tc_ite)).getText().toString();
    }

    @Test
    public void readsTheChapterSplitAtSentenceEnds() {
        BText text = open("A0");
        // The title shows the first part of the A0 entry, between @ and the dot.
        assertEquals("First Step", ((TextView) text.findViewById(R.id.txv_ctn)).getText().toString());
        // The five lines end with ".", ":", "?" plus a closing quote, "?" and "."; the comma
        // inside the last line does not end it.
        String[] expected = {"The gate stood open.", "A keeper asked:", "\"Who walks here so late?\"",
                "Where does the road lead?", "Nobody answered, and the wind went on."};
        assertEquals(expected.length, lines(text).getCount());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], line(row(text, i)));
        }
        // The downloaded chapter is also cached under "0", with M between lines, which is the form
        // the offline tests write by hand.
        assertTrue(book.getString("0", "").startsWith("The gate stood open." + M + "A keeper"));
    }

    @Test
    public void offlineReadsTheCacheElseShowsTheToast() {
        // With the host off, the reader can only use the cache under "1".
        FileHost.stop();
        // Three cached pieces, the first ending in a comma; the expected result joins it to the
        // next with one space, giving two lines: "Cached one, still one." and "Two?".
        book.edit().putString("1", "Cached one," + M + "still one." + M + "Two?" + M).commit();
        BText text = open("A1");
        assertEquals(2, lines(text).getCount());
        assertEquals("Cached one, still one.", line(row(text, 0)));

        // With no cache and no host, the reader is expected to have no adapter, to show the toast
        // R.string.nlg and to leave the settings button and the read-aloud box without click
        // listeners.
        book.edit().remove("1").commit();
        text = open("A1");
        assertNull(lines(text).getAdapter());
        assertEquals(text.getString(R.string.nlg), ShadowToast.getTextOfLatestToast());
        assertFalse(text.findViewById(R.id.imv_set).hasOnClickListeners());
        assertFalse(text.findViewById(R.id.ckb_rd).hasOnClickListeners());
    }

    @Test
    public void formatsALineAndKeepsItOnReopening() {
        // Row 0 of A0, "The gate stood open.".
        View row = row(open("A0"), 0);
        // A tap on the row opens its tool strip rl_ites, which holds the format buttons.
        row.findViewById(R.id.rl_bs_item).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.rl_ites).getVisibility());
        // Bold on, italic on, underline on, bold off: the note saved below holds 0 for bold, 1 for
        // italic and 1 for underline, and three more fields stay 0.
        row.findViewById(R.id.imv_iB).performClick();
        row.findViewById(R.id.imv_iI).performClick();
        row.findViewById(R.id.imv_iU).performClick();
        row.findViewById(R.id.imv_iB).performClick();
        // Here the note for row 0 of A0 is stored under Note_A00.
        assertEquals("0‡1‡1‡0‡0‡0", book.getString("Note_A00", null));
        // After its second tap the bold button shows tol6 again, the icon it also shows on
        // reopening with bold off.
        assertEquals(R.drawable.tol6, icon(row, R.id.imv_iB));

        // Reopening builds the row from the saved note, so the icons and spans below come from the
        // preferences, not from the earlier view.
        row = row(open("A0"), 0);
        assertEquals(R.drawable.tol6, icon(row, R.id.imv_iB));
        assertEquals(R.drawable.tol51, icon(row, R.id.imv_iI));
        assertEquals(R.drawable.tol41, icon(row, R.id.imv_iU));
        Spanned shown = (Spanned) ((TextView) row.findViewById(R.id.txv_tc_ite)).getText();
        // Bold was turned off, so one StyleSpan remains and it is italic; the underline is a
        // separate span, and the text itself is unchanged.
        StyleSpan[] styles = shown.getSpans(0, shown.length(), StyleSpan.class);
        assertEquals(1, styles.length);
        assertEquals(Typeface.ITALIC, styles[0].getStyle());
        assertEquals(1, shown.getSpans(0, shown.length(), UnderlineSpan.class).length);
        assertEquals("The gate stood open.", shown.toString());
    }

    @Test
    public void bookmarksListTheirLinesAndJumpBack() {
        // Offline, so that a made-up chapter of 40 lines is read from the cache.
        FileHost.stop();
        StringBuilder chapter = new StringBuilder();
        for (int i = 0; i < 40; i++) {
            chapter.append("Line ").append(i).append('.').append(M);
        }
        book.edit().putString("1", chapter.toString()).commit();
        BText text = open("A1");
        View pst = text.findViewById(R.id.imv_pst);
        // With no bookmark yet, the list button only shows the toast R.string.bks.
        pst.performClick();
        assertEquals(text.getString(R.string.bks), ShadowToast.getTextOfLatestToast());

        for (int position : new int[]{1, 12, 30}) {
            // Marks rows 1, 12 and 30; each call inflates a new row, so the icon later read on row
            // 1 shows that the reader kept the mark.
            row(text, position).findViewById(R.id.imv_ibi).performClick();
        }
        View one = row(text, 1);
        assertEquals(R.drawable.tol71, icon(one, R.id.imv_ibi));
        // A second tap on a set mark removes it.
        one.findViewById(R.id.imv_ibi).performClick();
        assertEquals(R.drawable.tol7, icon(one, R.id.imv_ibi));
        // Marks are saved under "Ins_" and the chapter id, each position preceded by ‡, so marks
        // at 12 and 30 give "‡12‡30".
        assertEquals("‡12‡30", book.getString("Ins_A1", null));

        // Reopening reads the marks back; the earlier views belong to the old activity, so pst is
        // looked up again.
        text = open("A1");
        assertEquals(R.drawable.tol71, icon(row(text, 12), R.id.imv_ibi));
        pst = text.findViewById(R.id.imv_pst);
        pst.performClick();
        // The list button now replaces the 40 lines with one row per mark, here 12 and 30.
        assertEquals(2, lines(text).getCount());
        View mark = row(text, 1);
        assertEquals("030  Line 30.", ((TextView) mark.findViewById(R.id.txv_ett)).getText().toString());
        mark.findViewById(R.id.rl_tk).performClick();
        // Tapping a mark brings back the whole chapter at that line; the main looper is run so
        // that work the tap posted is done before the position is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(40, lines(text).getCount());
        assertEquals(30, lines(text).getFirstVisiblePosition());

        // Later taps switch between the mark list (2 rows) and the chapter (40 rows).
        pst.performClick();
        assertEquals(2, lines(text).getCount());
        pst.performClick();
        assertEquals(40, lines(text).getCount());
    }

    @Test
    public void readsALineAloudWhileTheBoxIsChecked() {
        BText text = open("A0");
        // Row 2 is the quoted question.
        View row = row(text, 2);
        // The first tap only opens the row's tools, so no engine exists yet; the second tap
        // speaks.
        row.findViewById(R.id.rl_bs_item).performClick();
        assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance());
        row.findViewById(R.id.rl_bs_item).performClick();
        // Once the engine reports ready, it has the row's line, quotes included, in US English.
        ShadowTextToSpeech tts = engineReady();
        assertEquals("\"Who walks here so late?\"", tts.getLastSpokenText());
        assertEquals(java.util.Locale.US, tts.getCurrentLanguage());

        // Clicking the read-aloud box stops the engine and saves RD as false; after that, the
        // speak button makes no engine at all.
        text.findViewById(R.id.ckb_rd).performClick();
        assertTrue(tts.isStopped());
        assertFalse(book.getBoolean("RD", true));
        // Reset so that the null check below sees only an engine made after this point.
        ShadowTextToSpeech.reset();
        row.findViewById(R.id.imv_isn).performClick();
        assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance());

        // A reopened reader takes the box's state from RD.
        text = open("A0");
        assertFalse(((android.widget.CheckBox) text.findViewById(R.id.ckb_rd)).isChecked());
        // This button opens the system TTS settings as a new task.
        text.findViewById(R.id.btn_ss).performClick();
        Intent settings = shadowOf(text).getNextStartedActivity();
        assertEquals("com.android.settings.TTS_SETTINGS", settings.getAction());
        assertTrue((settings.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void speaksAtMost3000Characters() {
        FileHost.stop();
        // One line of 3501 characters (3500 x's and a dot) and a short one; the engine gets only
        // the first 3000 characters, so the dot and 500 x's are cut.
        book.edit().putString("1", "x".repeat(3500) + "." + M + "End." + M).commit();
        row(open("A1"), 0).findViewById(R.id.imv_isn).performClick();
        assertTrue("x".repeat(3000).equals(engineReady().getLastSpokenText()));
    }

    @Test
    public void translatesTheLineInTheDeviceLocale() {
        BText text = open("A0");
        // Row 1, "A keeper asked:".
        row(text, 1).findViewById(R.id.imv_its).performClick();
        Intent it = shadowOf(text).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, it.getAction());
        // The device locale en_US is the hl value and the target after "#en/", and the line
        // follows as it is, spaces included.
        assertEquals("https://translate.google.com/?hl=en_US#en/en_US/A keeper asked:", it.getDataString());
    }

    @Test
    public void sharesTheLineWithTheAppAndItsStoreLink() {
        BText text = open("A0");
        // Row 3 is "Where does the road lead?".
        row(text, 3).findViewById(R.id.imv_isr).performClick();
        Intent chooser = shadowOf(text).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the ACTION_SEND intent as its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String body = send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        assertTrue(body.contains("Where does the road lead?"));
        // Besides the line, the body names the app inside 《》 and carries its store page.
        assertTrue(body.contains("《" + text.getString(R.string.app_name) + "》"));
        assertTrue(body.contains("https://play.google.com/store/apps/details?id=com.dordalor.ce.divinecomedy"));
    }

    @Test
    public void displaySettingsAreSavedAtDragEndAndAppliedOnClose() {
        BText text = open("A0");
        View set = text.findViewById(R.id.rl_set);
        // The settings button shows the panel rl_set.
        text.findViewById(R.id.imv_set).performClick();
        assertEquals(View.VISIBLE, set.getVisibility());

        // This radio button points the colour bars at the text colour.
        text.findViewById(R.id.rdb_tc).performClick();
        SeekBar r = (SeekBar) text.findViewById(R.id.skb_r);
        // Moving a bar shows the colour at once in the sample txv_tw but saves nothing; SET_TR is
        // written only when the drag ends.
        r.setProgress(200);
        assertEquals(Color.rgb(200, 0, 0), ((TextView) text.findViewById(R.id.txv_tw)).getCurrentTextColor());
        assertEquals(0, book.getInt("SET_TR", 0));
        shadowOf(r).getOnSeekBarChangeListener().onStopTrackingTouch(r);
        assertEquals(200, book.getInt("SET_TR", 0));

        // Switching to the background sets the bars to its current colour, whose blue reads 0x88;
        // red 0xEE and green 0xBB stay, so blue 0x10 previews rgb(0xEE, 0xBB, 0x10) in rl_slb.
        text.findViewById(R.id.rdb_bg).performClick();
        SeekBar b = (SeekBar) text.findViewById(R.id.skb_b);
        assertEquals(0x88, b.getProgress());
        b.setProgress(0x10);
        assertEquals(Color.rgb(0xEE, 0xBB, 0x10), ((ColorDrawable) text.findViewById(R.id.rl_slb).getBackground()).getColor());
        SeekBar size = (SeekBar) text.findViewById(R.id.skb_sz);
        size.setProgress(5);
        // Ending the size drag saves the size and also the background blue, whose own drag never
        // ended, so any drag end stores the other bars' values too.
        shadowOf(size).getOnSeekBarChangeListener().onStopTrackingTouch(size);
        assertEquals(5, book.getInt("SET_siz", 0));
        assertEquals(0x10, book.getInt("SET_BB", 0));

        // Closing the panel applies the settings: the page background, the text colour and the
        // size, where progress 5 gives 27 sp, turned into pixels by scaledDensity.
        text.findViewById(R.id.imv_set).performClick();
        assertEquals(View.GONE, set.getVisibility());
        assertEquals(Color.rgb(0xEE, 0xBB, 0x10), ((ColorDrawable) text.findViewById(R.id.activity_btext).getBackground()).getColor());
        TextView shown = (TextView) row(text, 0).findViewById(R.id.txv_tc_ite);
        assertEquals(Color.rgb(200, 0, 0), shown.getCurrentTextColor());
        assertEquals(27 * text.getResources().getDisplayMetrics().scaledDensity, shown.getTextSize(), 0.01);

        View ctn = text.findViewById(R.id.txv_ctn);
        // The title-background button saves Tbg as 1 and gives the title a #66000000 background.
        text.findViewById(R.id.imv_tbg).performClick();
        assertEquals(1, book.getInt("Tbg", 0));
        assertEquals(Color.parseColor("#66000000"), ((ColorDrawable) ctn.getBackground()).getColor());
    }

    @Test
    public void backClosesThePanelElseTheAdReturnsToTheIndex() {
        BText text = open("A0");
        // The reader handles the volume keys itself: onKeyDown returns true and the music stream
        // moves one step each way.
        AudioManager audio = (AudioManager) text.getSystemService(BText.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        int volume = 5;
        assertTrue(text.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertEquals(volume - 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        text.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // Starts speech so that the back key can be shown to stop it.
        row(text, 0).findViewById(R.id.imv_isn).performClick();
        ShadowTextToSpeech tts = engineReady();
        text.findViewById(R.id.imv_set).performClick();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // With the panel open, back closes it and stops speech but leaves the reader open.
        text.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(tts.isStopped());
        assertEquals(View.GONE, text.findViewById(R.id.rl_set).getVisibility());
        assertFalse(text.isFinishing());

        // With no panel, a second back finishes the reader and starts List; it runs under
        // Device.run so that any exit call is caught and reported by Device.ended.
        BText shown = text;
        Device.run(() -> shown.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertFalse(Device.ended());
        assertTrue(text.isFinishing());
        assertEquals(List.class.getName(), shadowOf(text).getNextStartedActivity().getComponent().getClassName());
    }
}
