/*
 * Drives MeasureActivity through its double-click buttons, timers, sounds, settings extras and
 * exit handling. The clock is fixed before each test so every run sees the same times. The tests
 * move time forward only by idling the main looper. runFor also moves the running DataHandler
 * entry's start back by the screen's elapsed time, so stored lengths match the shown countdown.
 * stored reads the handler's rows newest first. Clicks on one button must keep the gap rules
 * checked in doubleClickRules.
 */
package nornenia.de.samadhitraining;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** The app's clock follows Robolectric's here, so the timers and double clicks can be driven. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"nornenia.de.samadhitraining"})
public class MeasureActivityTest extends AppTestBase {
    // Set by start and read by the button, runFor and finishing checks.
    private MeasureActivity activity;

    @Before
    public void setClock() {
        // A fixed start time makes every interval and double-click gap exactly repeatable.
        SystemClock.setCurrentTimeMillis(1_700_000_000_000L);
    }

    private static Intent extras(long fixedtime, int filter, boolean timetone, String screenmode, boolean screen, boolean flipscreen) {
        return new Intent(RuntimeEnvironment.getApplication(), MeasureActivity.class)
                .putExtra(MainActivity.fixedtime, fixedtime).putExtra(MainActivity.filter, filter)
                .putExtra(MainActivity.timetone, timetone).putExtra(MainActivity.screenmode, screenmode)
                .putExtra(MainActivity.screen, screen).putExtra(MainActivity.flipscreen, flipscreen);
    }

    private MeasureActivity start(Intent intent) {
        activity = Robolectric.buildActivity(MeasureActivity.class, intent).setup().get();
        return activity;
    }

    private MeasureActivity start(long fixedtime, int filter, boolean timetone) {
        // Portrait, keep-screen-on off and flip off, so only the timer settings vary.
        return start(extras(fixedtime, filter, timetone, "SCREEN_ORIENTATION_PORTRAIT1", false, false));
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    private Button button(int id) {
        return activity.findViewById(id);
    }

    private void doubleClick(int id) {
        button(id).performClick();
        // A 500 ms gap lies inside the accepted double-click window of 300 to 1999 ms.
        idleFor(500);
        button(id).performClick();
    }

    /** Lets a running interval last seconds more, then gives the stored entry the screen's time. */
    private void runFor(int seconds) throws Exception {
        idleFor(seconds * 1000L);
        // Elapsed time is Robolectric's now minus the activity's private timer start, read by
        // reflection.
        startRunningEntryAgo(ShadowSystem.currentTimeMillis() - (long) field(MeasureActivity.class, "tMilliSecondsStartTimer").get(activity));
    }

    private static String[] stored() {
        return DataHandler.getInstance(null, -1).getDataAsStringArray(false);
    }

    @Test
    public void settingsTakeEffect() {
        String[] modes = {"SCREEN_ORIENTATION_LANDSCAPE0", "SCREEN_ORIENTATION_PORTRAIT1",
                "SCREEN_ORIENTATION_REVERSE_LANDSCAPE8", "SCREEN_ORIENTATION_REVERSE_PORTRAIT9"};
        int[] orientations = {ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
                ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT};
        for (int i = 0; i < modes.length; i++) {
            // Even indexes switch keep-screen-on and flip on. Flipping moves the left button from
            // index 0 to index 1 in its parent.
            boolean on = i % 2 == 0;
            start(extras(0, 0, true, modes[i], on, on));
            assertEquals(orientations[i], activity.getRequestedOrientation());
            ViewGroup buttons = (ViewGroup) button(R.id.buttonleft).getParent();
            assertEquals(on ? 1 : 0, buttons.indexOfChild(button(R.id.buttonleft)));
            assertEquals(on, (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        }
    }

    @Test
    public void doubleClicksStartAndStopIntervalsOfOneNewMeasure() throws Exception {
        // One stored interval of measure 1 makes the new intervals measure 2.
        writeData(entry(0, 1, 60, false));
        start(0, 0, false);
        int normal = button(R.id.buttonleft).getCurrentTextColor();

        doubleClick(R.id.buttonleft);
        assertTrue(sounds().wasResourcePlayed(R.raw.begininterval));
        int alert = ContextCompat.getColor(activity, R.color.colorAlert);
        assertEquals(alert, button(R.id.buttonleft).getCurrentTextColor());
        assertEquals(alert, button(R.id.buttonright).getCurrentTextColor());
        assertEquals(activity.getString(R.string.buttonleftstarted), button(R.id.buttonleft).getText().toString());
        assertEquals(activity.getString(R.string.buttonrightstarted), button(R.id.buttonright).getText().toString());
        // 65 s shows as 01:05 on the countdown.
        runFor(65);
        assertEquals("01:05", ((TextView) activity.findViewById(R.id.textViewCountDown)).getText().toString());

        doubleClick(R.id.buttonleft);
        assertTrue(sounds().wasResourcePlayed(R.raw.endinterval));
        assertEquals(normal, button(R.id.buttonleft).getCurrentTextColor());
        assertEquals(activity.getString(R.string.buttonleft), button(R.id.buttonleft).getText().toString());
        // The newest stored row is measure 2, any date, 01:05, and plain.
        assertTrue(stored()[0].matches("2__.*__01:05__   "));

        // Clicks up to 1999 ms after an accepted double click are refused, so the test waits past
        // that.
        idleFor(2500);
        doubleClick(R.id.buttonleft);
        runFor(30);
        // Ending with the right button stores the interval as uddhacca, shown as "+ ".
        doubleClick(R.id.buttonright);
        assertTrue(sounds().wasResourcePlayed(R.raw.endintervaluddhacca));
        assertEquals(activity.getString(R.string.buttonright), button(R.id.buttonright).getText().toString());
        assertTrue(stored()[0].matches("2__.*__00:30__\\+ "));
        // The old interval plus the two new ones.
        assertEquals(3, stored().length);
    }

    @Test
    public void doubleClickRules() {
        DoubleClick doubleClick = new DoubleClick(RuntimeEnvironment.getApplication());
        assertFalse(doubleClick.testIsDoubleClick());
        assertToast(R.string.DoubleclickFirst);
        // A second click after 299 ms is too soon.
        idleFor(299);
        assertFalse(doubleClick.testIsDoubleClick());
        assertToast(R.string.DoubleclickPrell);

        doubleClick.testIsDoubleClick();
        // A gap of 2000 ms is too late.
        idleFor(2000);
        assertFalse(doubleClick.testIsDoubleClick());
        assertToast(R.string.DoubleclickMax);

        doubleClick.testIsDoubleClick();
        // Exactly 300 ms is the shortest accepted gap.
        idleFor(300);
        assertTrue(doubleClick.testIsDoubleClick());
        assertToast(R.string.DoubleclickOk);
        // 1999 ms after an accepted double click still falls in the pause.
        idleFor(1999);
        assertFalse(doubleClick.testIsDoubleClick());
        assertToast(R.string.DoubleclickPause);
        // At 2000 ms the pause is over and the click counts as a new first click.
        idleFor(1);
        assertFalse(doubleClick.testIsDoubleClick());
        assertToast(R.string.DoubleclickFirst);
    }

    private static void assertToast(int text) {
        assertEquals(RuntimeEnvironment.getApplication().getString(text), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void filterSettingDropsShortIntervalsEvenAfterOtherScreens() throws Exception {
        writeData(entry(0, 1, 60, false));
        // Other screens are built before and after the measure screen starts, and the 20 s filter
        // must still apply to what it stores.
        Robolectric.buildActivity(MainActivity.class).setup();
        start(0, 20, false);
        Robolectric.buildActivity(GraphActivity.class, new Intent().putExtra(MainActivity.sGraphIntentIntString, 1)).setup();

        doubleClick(R.id.buttonleft);
        // A 20 s interval is dropped, while 21 s is kept, so the filter removes intervals of 20 s
        // or less.
        runFor(20);
        doubleClick(R.id.buttonleft);
        assertEquals(1, stored().length);

        idleFor(2500);
        doubleClick(R.id.buttonleft);
        runFor(21);
        doubleClick(R.id.buttonleft);
        assertEquals(2, stored().length);
    }

    @Test
    public void fixedTimeEndsTheExerciseOverAllIntervals() throws Exception {
        // Fifteen minutes is 900 s counted over the intervals only: 600 s plus 299 s does not
        // finish, the next second does, and the 2.5 s gap between them does not count.
        start(15 * 60, 0, false);
        doubleClick(R.id.buttonleft);
        runFor(600);
        doubleClick(R.id.buttonleft);
        idleFor(2500);
        doubleClick(R.id.buttonleft);
        runFor(299);
        assertFalse(activity.isFinishing());

        runFor(1);
        assertTrue(sounds().wasResourcePlayed(R.raw.endexercise));
        assertTrue(activity.isFinishing());
        // Reloading from the file shows that ending the exercise saved both intervals.
        resetStatics();
        DataHandler saved = DataHandler.getInstance(activity, -1);
        saved.load();
        assertEquals(2, saved.getDataAsStringArray(false).length);
    }

    @Test
    public void timeToneSoundsEveryFiveMinutesOnlyWhenOn() throws Exception {
        for (boolean timetone : new boolean[]{true, false}) {
            start(0, 0, timetone);
            // Clearing per pass keeps the second run's counts apart from the first.
            sounds().clearPlayed();
            doubleClick(R.id.buttonleft);
            runFor(299);
            assertEquals(1, sounds().getResourcePlaybacks(R.raw.begininterval).size());
            runFor(1);
            // The begin sound plays once at start and again at 300 s only when the time tone is
            // on.
            assertEquals(timetone ? 2 : 1, sounds().getResourcePlaybacks(R.raw.begininterval).size());
            doubleClick(R.id.buttonleft);
        }
    }

    @Test
    public void backTwiceWhileRunningLeavesAndTheMainScreenShowsTheInterval() throws Exception {
        writeData(entry(0, 1, 60, false));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        ((androidx.appcompat.widget.Toolbar) main.get().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_start, 0);
        main.pause();
        start(shadowOf(main.get()).getNextStartedActivity());

        doubleClick(R.id.buttonleft);
        runFor(40);
        // While an interval runs, the first back press only shows a notice and stays.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.STR_EXITAGAIN), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        idleFor(1500);
        // A second press 1.5 s later leaves.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        main.resume();
        MultipleSelectListView list = main.get().findViewById(R.id.listview);
        // Resuming main must show the stored interval plus the 40 s one ended by leaving.
        assertEquals(2, list.getCount());
        assertTrue(stored()[0].matches("2__.*__00:40__   "));
    }

    @Test
    public void upLeavesAtOnceWhenIdleAndOnlyOnAQuickSecondPressWhileRunning() throws Exception {
        start(0, 0, false);
        doubleClick(R.id.buttonleft);
        // While running, two up presses 2.5 s apart do not leave, but a third 1 s later does.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        idleFor(2500);
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertFalse(activity.isFinishing());
        idleFor(1000);
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());

        start(0, 0, false);
        // With no interval running, one press leaves at once.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
