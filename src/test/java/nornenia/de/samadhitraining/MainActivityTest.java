package nornenia.de.samadhitraining;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {

    @Test
    public void firstStartShowsExampleDataWithNotice() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.STR_SAMPLEDATA), message.getText().toString());
        // 31 example measures of 13 to 20 intervals each, saved at once
        int rows = ((MultipleSelectListView) activity.findViewById(R.id.listview)).getCount();
        assertTrue("rows: " + rows, rows >= 31 * 13 && rows <= 31 * 20);
        assertTrue(dataFile().exists());
    }
}
