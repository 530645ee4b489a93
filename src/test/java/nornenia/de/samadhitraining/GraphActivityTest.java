/*
 * Checks the LineChart that GraphActivity draws from stored intervals, one line per graph number
 * passed in the intent extra. Before each test, AppTestBase clears the static state and
 * writeMeasures then replaces the data file with ten intervals of three measures. Each test calls
 * chart first, which launches the activity and keeps it in a field. assertLine and assertTexts
 * then read that chart and that activity. The x values are measure numbers counted from 1, and the
 * y values are minutes or percent.
 */
package nornenia.de.samadhitraining;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Robolectric runs each test in a simulated Android environment, and the shared setup runs before
 * writeMeasures.
 */
@RunWith(RobolectricTestRunner.class)
public class GraphActivityTest extends AppTestBase {
    /**
     * Set by chart(Intent) and read by assertTexts, so assertTexts works only after a chart call
     * in the same test.
     */
    private GraphActivity activity;

    /**
     * Measure 1: 60, 180, 300 s and 120 s uddhacca; measure 2: 600, 120, 420, 300 s and 240 s
     * uddhacca; measure 3: 90 s uddhacca only.
     */
    @Before
    public void writeMeasures() throws Exception {
        // Worked values: measure 1 has plain intervals of 60, 180 and 300 s, giving a maximum of
        // 5, a mean of 3 and a median of 3 minutes. Measure 2 has plain intervals of 120, 300, 420
        // and 600 s, giving a maximum of 10 and a mean of 6; the expected median of 5 is the lower
        // middle value, not the mean of 300 and 420. Measure 3 has no plain interval and is absent
        // from those three lines.
        writeData(entry(0, 1, 60, false), entry(0, 1, 180, false), entry(0, 1, 120, true), entry(0, 1, 300, false),
                entry(1, 2, 600, false), entry(1, 2, 240, true), entry(1, 2, 120, false), entry(1, 2, 420, false),
                entry(1, 2, 300, false), entry(2, 3, 90, true));
    }

    private LineChart chart(Intent intent) {
        activity = Robolectric.buildActivity(GraphActivity.class, intent).setup().get();
        return activity.findViewById(R.id.LineChart);
    }

    private LineChart chart(int which) {
        return chart(new Intent().putExtra(MainActivity.sGraphIntentIntString, which));
    }

    /** The chart's one line, checked against x,y pairs. */
    private static ILineDataSet assertLine(LineChart chart, float... xy) {
        ILineDataSet set = chart.getData().getDataSetByIndex(0);
        // The count is compared first so the loop never reads past the expected pairs and no extra
        // point goes unnoticed.
        assertEquals(xy.length / 2, set.getEntryCount());
        for (int i = 0; i < set.getEntryCount(); i++) {
            // Small tolerances absorb float rounding from seconds-to-minutes and percent
            // divisions.
            assertEquals(xy[2 * i], set.getEntryForIndex(i).getX(), 1e-4f);
            assertEquals(xy[2 * i + 1], set.getEntryForIndex(i).getY(), 1e-3f);
        }
        return set;
    }

    private void assertTexts(LineChart chart, int description, int title) {
        assertEquals(activity.getString(description), chart.getDescription().getText());
        assertEquals(activity.getString(title), activity.getTitle().toString());
    }

    @Test
    public void maximumChartShowsTheLongestPlainIntervalInMinutes() {
        LineChart chart = chart(1);
        assertLine(chart, 1, 5f, 2, 10f);
        assertTexts(chart, R.string.ConcentrationmaximainminutesDesc, R.string.title_activity_maximum);
    }

    @Test
    public void averageChartShowsTheMeanOfPlainIntervalsInMinutes() {
        LineChart chart = chart(2);
        assertLine(chart, 1, 3f, 2, 6f);
        assertTexts(chart, R.string.ConcentrationaverageinminutesDesc, R.string.title_activity_average);
    }

    @Test
    public void medianChartShowsTheMedianOfPlainIntervalsInMinutes() {
        LineChart chart = chart(3);
        assertLine(chart, 1, 3f, 2, 5f);
        assertTexts(chart, R.string.ConcentrationmedianinminutesDesc, R.string.title_activity_median);
    }

    @Test
    public void skillChartShowsThePercentOfTimeWithoutUddhaccaUpTo100() {
        LineChart chart = chart(4);
        // Skill is 100 minus the uddhacca share: measure 1 gives 120 of 660 s (about 81.8),
        // measure 2 gives 240 of 1680 s (about 85.7), and measure 3, all uddhacca, gives 0.
        ILineDataSet set = assertLine(chart, 1, 100 - 12000f / 660, 2, 100 - 24000f / 1680, 3, 0f);
        assertTexts(chart, R.string.DistractedtonotdistractedintervalsinpercentDesc, R.string.title_activity_skill);
        // Both axes are capped at 100 because the values are percentages.
        assertEquals(100f, chart.getAxisLeft().getAxisMaximum(0), 0f);
        assertEquals(100f, chart.getAxisRight().getAxisMaximum(0), 0f);
        assertEquals(activity.getColor(R.color.colorPrimary), set.getColor());
    }

    @Test
    public void circlesOnlyUpTo25PointsInPortraitAnd50InLandscape() throws Exception {
        // Twenty-six intervals, each in its own measure, give 26 chart points, one more than the
        // portrait limit.
        DataEntry[] entries = new DataEntry[26];
        for (int i = 0; i < entries.length; i++) {
            entries[i] = entry(i, 1 + i, 60, false);
        }
        writeData(entries);
        assertFalse(chart(1).getData().getDataSetByIndex(0).isDrawCirclesEnabled());
        // The new qualifiers apply only to activities built afterwards, so chart is called again.
        RuntimeEnvironment.setQualifiers("land");
        assertTrue(chart(1).getData().getDataSetByIndex(0).isDrawCirclesEnabled());

        RuntimeEnvironment.setQualifiers("port");
        // Twenty-five points is still within the portrait limit, so circles come back.
        writeData(java.util.Arrays.copyOf(entries, 25));
        assertTrue(chart(1).getData().getDataSetByIndex(0).isDrawCirclesEnabled());
    }

    @Test
    public void missingOrUnknownGraphNumberLeavesTheChartEmpty() {
        // An unknown graph number and a missing extra both leave the chart without data rather
        // than failing.
        assertNull(chart(5).getData());
        assertNull(chart(new Intent()).getData());
    }
}
