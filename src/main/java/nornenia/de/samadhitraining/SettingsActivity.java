/*
 * Shows the settings screen by placing a preference fragment into the layout and enabling the up
 * arrow in the action bar. onCreate stores the app's files directory and the current activity in
 * static fields, which the fragment's confirmation dialog reads later, so onCreate must run before
 * that dialog is built. The fragment opens the manual in any app that can view it. It also counts
 * clicks on the company entry, and every seventh click asks whether to delete the data file.
 */
package nornenia.de.samadhitraining;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import java.io.File;

public class SettingsActivity extends AppCompatActivity {
    /**
     * Static, so the count survives new fragment and activity instances and is shared by all of
     * them.
     */
    private static int nClickCounter = 0;
    private static File filesDir = null;
    private static SettingsActivity settingsActivity = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The yes handler in the nested static fragment builds the data file path from this static
        // value.
        filesDir = getApplicationContext().getFilesDir();
        settingsActivity = this;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.settings, new SettingsFragment())
                .commit();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A closed screen is not kept; a newer one that has already taken the field stays.
        if (settingsActivity == this) {
            settingsActivity = null;
        }
    }

    public static class SettingsFragment extends PreferenceFragmentCompat {

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.root_preferences, rootKey);
            Preference company = getPreferenceManager().findPreference("company");
            if (company != null) {
                // The summary is the company_version string, then " v ", then a fixed version
                // text.
                String sVersion = String.format("%s v %s", getResources().getString(R.string.company_version), "1.0.06");
                company.setSummary(sVersion);
            }
        }

        @Override
        public boolean onPreferenceTreeClick(Preference preference) {
            // The result of super is ignored, and this method always returns true, so every click
            // counts as handled.
            super.onPreferenceTreeClick(preference);
            String key = preference.getKey();
            if (key.equals("manual")) {
                Uri uri = Uri.parse("https://www.maker-site.example/english/manual.pdf");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                PackageManager packageManager = getContext().getPackageManager();
                if (null != packageManager) {
                    // The intent is started only when some app resolves it, so a device with no
                    // viewer does nothing instead of throwing ActivityNotFoundException.
                    if (null != intent.resolveActivity(packageManager)) {
                        startActivity(intent);
                    }
                }
            }
            if (key.equals("company")) {
                ++SettingsActivity.nClickCounter;
                // Clicks one to six only increment the count, and the seventh shows the dialog and
                // resets it to 0, so another seven clicks are needed.
                if (SettingsActivity.nClickCounter >= 7) {
                    SettingsActivity.nClickCounter = 0;

                    // The dialog is built on the stored activity, not on the fragment's own
                    // context.
                    AlertDialog.Builder builder = new AlertDialog.Builder(settingsActivity);
                    builder.setMessage(R.string.STR_MSGDELETEFILE)
                            .setCancelable(false)
                            .setPositiveButton(R.string.STR_YES, new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                    File file = new File(filesDir, DataHandler.getFileName());
                                    file.delete();
                                    // After deleting the file, these static flags are set in other
                                    // classes for their code to read.
                                    DataHandler.static_bIsLoadExampleDataIfNeeded = true;
                                    MultipleSelectListView.m_staticbNoRestore = true;
                                }
                            });
                    // No closes the dialog without changes, and because setCancelable(false) is
                    // set, the back key does not dismiss it.
                    builder.setNegativeButton(R.string.STR_NO, null);
                    AlertDialog alert = builder.create();
                    alert.setTitle(R.string.app_name);
                    alert.show();
                }
            }
            return true;
        }
    }
}
