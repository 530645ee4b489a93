/*
 * Chart-facing data handler operations: each getter appends the entries for one statistic to the
 * caller's list, which GraphActivity calls after load().
 */
package nornenia.de.samadhitraining;

import com.github.mikephil.charting.data.Entry;

import java.util.ArrayList;

interface IDataHandlerGraph extends IDataHandlerBase {

    void getAverageListChartData(ArrayList<Entry> values);

    void getMaximumListChartData(ArrayList<Entry> values);

    void getMedianListChartData(ArrayList<Entry> values);

    void getSkillListChartData(ArrayList<Entry> values);
}
