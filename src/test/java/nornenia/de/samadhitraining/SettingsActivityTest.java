/*
 * Checks SettingsActivity's preference screen and what its values and taps cause elsewhere. The
 * activity is built lazily on the first preference lookup, so a test can set things up before the
 * screen exists. One test carries a chosen fixed time into MainActivity's start intent. Others
 * check the company summary, opening the manual only when some app resolves its view intent, and
 * the seven-tap prompt that deletes the data file.
 */
package nornenia.de.samadhitraining;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest extends AppTestBase {
    private SettingsActivity activity;

    private Preference preference(String key) {
        // Built on first use and then reused, so later lookups in one test see the same screen.
        if (activity == null) {
            activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            idle();
        }
        // The preferences live in the fragment held in the settings container.
        return ((PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.settings)).findPreference(key);
    }

    private void tap(String key, int times) {
        for (int i = 0; i < times; i++) {
            preference(key).performClick();
        }
        idle();
    }

    @Test
    public void aChosenValueIsWhatTheStartItemPassesOn() {
        // Every listed key must be visible on the screen.
        for (String key : new String[]{"fixedtime", "filter", "timetone", "screenmode", "screen", "flipscreen", "manual", "company"}) {
            assertTrue(key, preference(key).isVisible());
        }
        ((ListPreference) preference("fixedtime")).setValue("fixedtime45");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_start, 0);
        // "fixedtime45" reaches the measure intent as 45 × 60 = 2700 seconds.
        assertEquals(2700L, shadowOf(main).getNextStartedActivity().getLongExtra(MainActivity.fixedtime, 0));
    }

    @Test
    public void companySummaryShowsTheVersion() {
        String summary = preference("company").getSummary().toString();
        assertEquals(activity.getString(R.string.company_version) + " v 1.0.06", summary);
    }

    @Test
    public void manualOpensOnlyWhenAViewerIsInstalled() {
        tap("manual", 1);
        // With no app able to show the manual, nothing starts and no exception follows.
        assertNull(shadowOf(activity).getNextStartedActivity());

        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.maker-site.example/english/manual.pdf"));
        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new ActivityInfo();
        viewer.activityInfo.packageName = "org.example.viewer";
        viewer.activityInfo.name = "org.example.viewer.View";
        // The resolver matches this exact intent, so its Uri must equal the one the manual item
        // opens.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(view, viewer);
        tap("manual", 1);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(view.getData(), started.getData());
    }

    @Test
    public void sevenTapsOnCompanyAskToDeleteAllData() throws Exception {
        writeData(entry(0, 1, 60, false));
        // Main stays paused in the background while settings are open.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup().pause();

        // Six taps do not yet ask anything.
        tap("company", 6);
        assertNull(ShadowDialog.getLatestDialog());
        tap("company", 1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.STR_MSGDELETEFILE), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // No keeps the data file.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(dataFile().exists());

        // Another seven taps ask again.
        tap("company", 7);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(dataFile().exists());
        main.resume();
        idle();
        // Once the file is gone, resuming main reloads example data, at least 403 rows.
        assertTrue(((MultipleSelectListView) main.get().findViewById(R.id.listview)).getCount() >= 31 * 13);
    }
}
