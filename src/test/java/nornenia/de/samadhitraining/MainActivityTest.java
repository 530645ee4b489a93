/*
 * Tests MainActivity's list of stored intervals, its toolbar actions and the screens it opens.
 * start builds the activity through the controller and runs pending main-looper work. The
 * lifecycle tests then pause, resume or recreate the activity through that same controller. Rows
 * are read through the adapter as four joined cell texts, so they can be compared with
 * DataHandler's string array. Check marks are read from the laid-out child views. Menu actions go
 * through choose, which idles the looper so dialogs and posted work appear before the asserts.
 */
package nornenia.de.samadhitraining;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSoundPool;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {
    /**
     * Kept so tests can pause, resume and recreate the same activity.
     */
    private ActivityController<MainActivity> controller;
    /**
     * Replaced after recreate, because recreation yields a new instance.
     */
    private MainActivity activity;

    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Runs work the activity posted during setup, such as loading data and showing dialogs.
        idle();
    }

    /** Three intervals of two measures: measure 1 holds 90 s and 30 s uddhacca, measure 2 754 s. */
    private void startWithThreeRows() throws Exception {
        // Measure indexes 0 and 1 show as numbers 1 and 2; 754 s shows as 12:34, 90 s as 01:30 and
        // 30 s as 00:30.
        writeData(entry(0, 1, 90, false), entry(0, 2, 30, true), entry(1, 3, 754, false));
        start();
    }

    private ListView list() {
        return activity.findViewById(R.id.listview);
    }

    /** The four cells of a row as the screen shows them, joined as DataHandler writes them. */
    private String row(int position) {
        // A null convertView makes the adapter build a fresh row, so the texts come from the data
        // and not from recycled views.
        android.view.View view = list().getAdapter().getView(position, null, list());
        return ((TextView) view.findViewById(R.id.lvNo)).getText() + "__" + ((TextView) view.findViewById(R.id.lvDate)).getText()
                + "__" + ((TextView) view.findViewById(R.id.lvTime)).getText() + "__" + ((TextView) view.findViewById(R.id.lvSkill)).getText();
    }

    private String[] rows() {
        String[] rows = new String[list().getCount()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = row(i);
        }
        return rows;
    }

    private CheckedTextView checkMark(int position) {
        // getChildAt counts only views on screen, so a position matches its row only while the
        // list sits at its top; three rows fit.
        return list().getChildAt(position).findViewById(R.id.lvSkill);
    }

    private MenuItem menuItem(int id) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    private void choose(int id) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        idle();
    }

    @Test
    public void firstStartShowsExampleDataWithNotice() {
        start();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.STR_SAMPLEDATA), message.getText().toString());
        // 31 example measures of 13 to 20 intervals each, saved at once
        int rows = list().getCount();
        // The bounds follow from 31 measures of 13 to 20 intervals, that is 403 to 620 rows.
        assertTrue("rows: " + rows, rows >= 31 * 13 && rows <= 31 * 20);
        assertTrue(dataFile().exists());
    }

    @Test
    public void anEmptyDataFileGetsNoExampleData() throws Exception {
        // A true result proves no file existed before. An existing but empty file must count as
        // data present, so no example data or notice appears.
        assertTrue(dataFile().createNewFile());
        start();

        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, list().getCount());
        // Android's Log throws on a null message, which the read error of an empty file has.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Every logged message must be non-null, or Android's Log would have failed while
            // reading the empty file.
            assertNotNull(item.msg);
        }
    }

    @Test
    public void listShowsStoredIntervalsNewestFirst() throws Exception {
        startWithThreeRows();

        String[] rows = rows();
        assertEquals(3, rows.length);
        // The newest measure comes first. Dates come from getDateString on entries with the same
        // start so the format matches. The skill cell holds "+ " for uddhacca and three spaces
        // otherwise.
        assertEquals("2__" + entry(1, 3, 0, false).getDateString() + "__12:34__   ", rows[0]);
        assertEquals("1__" + entry(0, 2, 0, false).getDateString() + "__00:30__+ ", rows[1]);
        assertEquals("1__" + entry(0, 1, 0, false).getDateString() + "__01:30__   ", rows[2]);
    }

    @Test
    public void lastValuesOnlyShowsTheNewestMeasureAndBack() throws Exception {
        startWithThreeRows();

        // The same item toggles the filter on and off.
        choose(R.id.action_lastvaluesonly);
        assertEquals(1, list().getCount());
        assertTrue(row(0).startsWith("2__"));
        choose(R.id.action_lastvaluesonly);
        assertEquals(3, list().getCount());
    }

    @Test
    public void tappingACellTogglesTheRowAndTheTrashcan() throws Exception {
        startWithThreeRows();
        MenuItem delete = menuItem(R.id.action_delete);
        assertFalse(delete.isEnabled());
        // A disabled trash can is drawn at half alpha, 128 of 255.
        assertEquals(128, delete.getIcon().getAlpha());

        // Tapping the date cell toggles the row just as tapping the check mark does.
        list().getChildAt(1).findViewById(R.id.lvDate).performClick();
        assertTrue(checkMark(1).isChecked());
        assertTrue(delete.isEnabled());
        assertEquals(255, delete.getIcon().getAlpha());

        checkMark(1).performClick();
        assertFalse(checkMark(1).isChecked());
        assertFalse(delete.isEnabled());
        assertEquals(128, delete.getIcon().getAlpha());
    }

    @Test
    public void selectAllChecksEveryRowAndAgainUnchecksThem() throws Exception {
        startWithThreeRows();

        choose(R.id.action_selectall);
        for (int i = 0; i < 3; i++) {
            assertTrue(checkMark(i).isChecked());
        }
        assertTrue(menuItem(R.id.action_delete).isEnabled());
        choose(R.id.action_selectall);
        for (int i = 0; i < 3; i++) {
            assertFalse(checkMark(i).isChecked());
        }
        assertFalse(menuItem(R.id.action_delete).isEnabled());
    }

    @Test
    public void deleteRemovesCheckedRowsFromListAndFileOnlyOnYes() throws Exception {
        startWithThreeRows();
        String[] before = rows();
        // Checks the newest and oldest rows so only the middle one, before[1], should survive.
        checkMark(0).performClick();
        checkMark(2).performClick();

        choose(R.id.action_delete);
        // Answering No must leave both the list and the file untouched.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertArrayEquals(before, rows());

        choose(R.id.action_delete);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertArrayEquals(new String[]{before[1]}, rows());
        // Dropping the singleton makes getInstance build a new handler, so load reads the file and
        // proves the deletion was saved.
        resetStatics();
        DataHandler fresh = DataHandler.getInstance(activity, -1);
        fresh.load();
        assertArrayEquals(rows(), fresh.getDataAsStringArray(false));
    }

    @Test
    public void restoreWritesTheDefaultSettingsOnlyOnYes() throws Exception {
        startWithThreeRows();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // commit writes synchronously, so the values are in place before the dialog runs.
        preferences.edit().putString(MainActivity.fixedtime, "fixedtime45").putBoolean(MainActivity.flipscreen, true).commit();

        choose(R.id.action_restore);
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("fixedtime45", preferences.getString(MainActivity.fixedtime, null));

        choose(R.id.action_restore);
        answer(DialogInterface.BUTTON_POSITIVE);
        // Yes writes every default, including overwriting the changed fixed time and flip flag.
        assertEquals("fixedtime0", preferences.getString(MainActivity.fixedtime, null));
        assertEquals("filtertime10", preferences.getString(MainActivity.filter, null));
        assertEquals("SCREEN_ORIENTATION_REVERSE_PORTRAIT9", preferences.getString(MainActivity.screenmode, null));
        assertTrue(preferences.getBoolean(MainActivity.timetone, false));
        assertTrue(preferences.getBoolean(MainActivity.screen, false));
        assertFalse(preferences.getBoolean(MainActivity.flipscreen, true));
    }

    @Test
    public void volumeTestPlaysTheThreeEndSoundsInOrder() throws Exception {
        startWithThreeRows();
        ShadowSoundPool sounds = sounds();

        choose(R.id.action_volume);
        // The three end sounds are spaced 3 s apart: the first plays at once, the second after 3 s
        // and the third after 6 s, and the begin sound never plays.
        assertTrue(sounds.wasResourcePlayed(R.raw.endinterval));
        assertFalse(sounds.wasResourcePlayed(R.raw.endintervaluddhacca));
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertTrue(sounds.wasResourcePlayed(R.raw.endintervaluddhacca));
        assertFalse(sounds.wasResourcePlayed(R.raw.endexercise));
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertTrue(sounds.wasResourcePlayed(R.raw.endexercise));
        assertFalse(sounds.wasResourcePlayed(R.raw.begininterval));
    }

    @Test
    public void checkedRowsOutlivePauseAndResume() throws Exception {
        startWithThreeRows();
        checkMark(1).performClick();

        // Checks kept across pause and resume also keep the trash can enabled.
        controller.pause().resume();
        idle();
        assertTrue(checkMark(1).isChecked());
        assertFalse(checkMark(0).isChecked());
        assertTrue(menuItem(R.id.action_delete).isEnabled());
    }

    @Test
    public void aNewMeasurementDropsTheKeptSelection() throws Exception {
        startWithThreeRows();
        checkMark(1).performClick();
        // A measurement saved while this screen is paused must show on resume as a fourth row,
        // numbered 3, with every check cleared.
        measureOneMinute();
        controller.resume();
        idle();

        assertEquals(4, list().getCount());
        assertTrue(row(0).startsWith("3__"));
        for (int i = 0; i < 4; i++) {
            assertFalse(checkMark(i).isChecked());
        }
    }

    /** What MeasureActivity does for one interval of a new measure while this screen waits. */
    private void measureOneMinute() throws Exception {
        controller.pause();
        DataHandler dataHandler = DataHandler.getInstance(activity, -1);
        // The entry's start is moved back before StopMeasurement so the stored interval lasts
        // about a minute. save then writes it to the file.
        dataHandler.StartMeasurement(true);
        startRunningEntryAgo(60_000);
        dataHandler.StopMeasurement();
        dataHandler.save();
    }

    @Test
    public void turningTheScreenAfterANewMeasurementShowsIt() throws Exception {
        startWithThreeRows();
        measureOneMinute();
        // Recreation stands in for a screen turn; the rebuilt screen must still show the new row.
        controller.recreate();
        activity = controller.get();
        idle();

        assertEquals(4, list().getCount());
        assertTrue(row(0).startsWith("3__"));
    }

    @Test
    public void buttonsAndMenuOpenTheirScreens() throws Exception {
        startWithThreeRows();
        int[] buttons = {R.id.buttonmax, R.id.buttonmit, R.id.buttonmed, R.id.buttonskill};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            Intent graph = shadowOf(activity).getNextStartedActivity();
            assertEquals(GraphActivity.class.getName(), graph.getComponent().getClassName());
            // The buttons open graph numbers 1 to 4 in the order maximum, average, median and
            // skill, the same numbers GraphActivityTest uses.
            assertEquals(i + 1, graph.getIntExtra(MainActivity.sGraphIntentIntString, 0));
        }
        choose(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString(MainActivity.fixedtime, "fixedtime30").putString(MainActivity.filter, "filtertime20")
                .putBoolean(MainActivity.flipscreen, false).commit();
        choose(R.id.action_start);
        Intent measure = shadowOf(activity).getNextStartedActivity();
        assertEquals(MeasureActivity.class.getName(), measure.getComponent().getClassName());
        // "fixedtime30" becomes 1800 seconds (30 × 60) and "filtertime20" becomes the int 20. Keys
        // left unset arrive with the same values that restore writes.
        assertEquals(1800L, measure.getLongExtra(MainActivity.fixedtime, 0));
        assertEquals(20, measure.getIntExtra(MainActivity.filter, 0));
        assertEquals("SCREEN_ORIENTATION_REVERSE_PORTRAIT9", measure.getStringExtra(MainActivity.screenmode));
        assertTrue(measure.getBooleanExtra(MainActivity.timetone, false));
        assertTrue(measure.getBooleanExtra(MainActivity.screen, false));
        assertFalse(measure.getBooleanExtra(MainActivity.flipscreen, true));
    }
}
