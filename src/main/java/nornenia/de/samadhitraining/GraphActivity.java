/*
 * Shows one of four line charts of concentration statistics, chosen by an integer intent extra
 * from MainActivity: 1 maximum, 2 average, 3 median, 4 skill. onCreate loads the data handler,
 * lets it fill a list of chart entries for the chosen statistic, then labels and styles one data
 * set and hands it to the LineChart. Any other value, including the default 0 when the extra is
 * missing, returns before data is set, so the chart stays empty.
 */
package nornenia.de.samadhitraining;

import android.content.res.Configuration;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;

public class GraphActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LineDataSet set;
        Description desc;
        ArrayList<Entry> values;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_graph);
        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // load() is called once, before any of the chart-data getters below; its boolean result is
        // not checked.
        IDataHandlerGraph dataHandler = DataHandler.getInstance(this, -1);
        dataHandler.load();


        values = new ArrayList<>();
        LineChart mChart = findViewById(R.id.LineChart);

        // A missing extra yields 0, which falls through to the default branch.
        int iWhichGraphToStart = getIntent().getIntExtra(MainActivity.sGraphIntentIntString, 0);

        // Both y axes start at zero, so values are never drawn from a raised baseline.
        YAxis yAxisLeft = mChart.getAxisLeft();
        yAxisLeft.setAxisMinimum(0f);

        YAxis yAxisRight = mChart.getAxisRight();
        yAxisRight.setAxisMinimum(0f);

        XAxis xAxis = mChart.getXAxis();
        xAxis.setAxisMinimum(0f);
        // Granularity 1 keeps the x-axis labels at whole-number steps, even when zoomed in.
        xAxis.setGranularity(1f);

        //Select graph to show: 1 maximum, 2 average, 3 median, 4 skill

        switch (iWhichGraphToStart) {
            case 1:

                // The handler appends entries to the empty list; the same list is counted further
                // down to decide whether circles are drawn.
                dataHandler.getMaximumListChartData(values);

                set = new LineDataSet(values, getString(R.string.Concentrationmaximainminutes));
                desc = mChart.getDescription();
                desc.setText(getString(R.string.ConcentrationmaximainminutesDesc));
                setTitle(R.string.title_activity_maximum);
                break;

            case 2:

                dataHandler.getAverageListChartData(values);

                set = new LineDataSet(values, getString(R.string.Concentrationaverageinminutes));
                desc = mChart.getDescription();
                desc.setText(getString(R.string.ConcentrationaverageinminutesDesc));
                setTitle(R.string.title_activity_average);
                break;

            case 3:

                dataHandler.getMedianListChartData(values);

                set = new LineDataSet(values, getString(R.string.Concentrationmedianinminutes));
                desc = mChart.getDescription();
                desc.setText(getString(R.string.ConcentrationmedianinminutesDesc));
                setTitle(R.string.title_activity_median);
                break;

            case 4:

                dataHandler.getSkillListChartData(values);

                set = new LineDataSet(values, getString(R.string.Distractedtonotdistractedintervalsinpercent));
                set.setColors(new int[]{R.color.colorPrimary}, this.getBaseContext());
                desc = mChart.getDescription();
                desc.setText(getString(R.string.DistractedtonotdistractedintervalsinpercentDesc));
                setTitle(R.string.title_activity_skill);
                // Skill is a percentage, so both y axes are capped at 100 and span 0 to 100.
                yAxisLeft.setAxisMaximum(100.0f);
                yAxisRight.setAxisMaximum(100.0f);
                break;

            // Leaving here also keeps set and desc from being used unassigned below.
            default:
                return;
        }



        desc.setTextSize(10);
        set.setFillAlpha(110);
        set.setLineWidth(2f);
        set.setDrawValues(false);

        //Draw circles only if the number of points to display is less than - magic numbers - 50 (landscape), 25 (portrait)
        set.setDrawCircles(true);

        // With 30 points, portrait (limit 25) hides the circles, while landscape (limit 50) still
        // draws them.
        int size = values.size();
        int iOrientation = this.getResources().getConfiguration().orientation;

        if (iOrientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            if (size>50)
            {
                set.setDrawCircles(false);
            }
        }
        else
        {
            if (size>25)
            {
                set.setDrawCircles(false);
            }
        }

        set.setCircleHoleRadius(4f);

        // Passing a context lets setColors resolve the color resource ids into actual colors.
        set.setColors(new int[]{R.color.colorPrimary}, this.getBaseContext());


        // LineData takes a list of data sets; only the one built above is added.
        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(set); // add the data sets

        // create a data object with the data sets
        LineData data = new LineData(dataSets);

        // set data
        mChart.setData(data);
    }
}
