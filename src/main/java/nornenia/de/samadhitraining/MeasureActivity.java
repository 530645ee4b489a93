/*
 * Runs a timed interval measurement. A double click on the left button starts or ends an interval,
 * and a double click on the right button while one runs ends it and records Uddhacca. Settings
 * arrive as extras from MainActivity and set orientation, layout, keep-screen-on, the five-minute
 * tone, a fixed total exercise time and the data handler's filter. StartInterval opens a
 * measurement and a one-second CountDownTimer that shows the elapsed time, plays tones and closes
 * the activity once the fixed time is reached. StopInterval cancels that timer, adds the
 * interval's seconds to a running total and closes the measurement. Boolean flags keep click,
 * tick, start and stop handlers from overlapping, and finish and onDestroy stop any open interval
 * and save.
 */
package nornenia.de.samadhitraining;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import java.util.Locale;

public class MeasureActivity extends AppCompatActivity {

    private IDataHandlerMeasure dataHandler = null;
    private SoundPlayer soundPlayer = null;
    /**
     * True until the first interval starts, so only that first interval passes true to
     * StartMeasurement.
     */
    private boolean bNewSession = true;
    private TextView timerView = null;

    private Button buttonLeft;
    private Button buttonRight;
    private DoubleClick doubleClickButtonLeft;
    private DoubleClick doubleClickButtonRight;

    /**
     * Replaced at the end of onCreate by the right button's layout text colour, which
     * UpdateButtons restores when an interval ends.
     */
    private int nButtonCurrentTextColor = Color.WHITE;

    /**
     * Time of the last back or up press while an interval runs; a second press within 2000 ms of
     * it finishes the activity.
     */
    private long backPressedTime = 0;  // used by onBackPressed()

    /**
     * onCreate
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set screen
        String sScreenModeFromStart = getIntent().getExtras().getString(MainActivity.screenmode);
        if (sScreenModeFromStart != null) {
            // The first switch maps the mode string to an index and the second maps that index to
            // an orientation; any string other than the four listed leaves -1, and no orientation
            // is requested.
            int nScreenModeReal = -1;
        switch (sScreenModeFromStart){
            case "SCREEN_ORIENTATION_LANDSCAPE0":
                nScreenModeReal = 0;
                break;
            case "SCREEN_ORIENTATION_PORTRAIT1":
                nScreenModeReal = 1;
                break;
            case "SCREEN_ORIENTATION_REVERSE_LANDSCAPE8":
                nScreenModeReal = 2;
                break;
            case "SCREEN_ORIENTATION_REVERSE_PORTRAIT9":
                nScreenModeReal = 3;
                break;
        }
        switch (nScreenModeReal) {
            case 0:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case 1:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case 2:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                break;
            case 3:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                break;
        }
    }

    // Show correct screen
    if (getIntent().getExtras().getBoolean(MainActivity.flipscreen)) {
        // The layout must be set before the findViewById calls below, since the views are looked
        // up in whichever layout was chosen.
        setContentView( R.layout.activity_measure_flip );
    }
    else {
        setContentView( R.layout.activity_measure );
    }

    Toolbar toolbar = findViewById( R.id.toolbar );
        setSupportActionBar( toolbar );
        getSupportActionBar().setDisplayHomeAsUpEnabled( true );

        soundPlayer = SoundPlayer.getInstance( this );

        // Both values are read by the tick handler of every interval's timer.
        bSettingsTimeTone = getIntent().getExtras().getBoolean( MainActivity.timetone );
        lSettingsFixedTime = getIntent().getExtras().getLong( MainActivity.fixedtime );

        int nSettingsFilter = getIntent().getExtras().getInt( MainActivity.filter );

        // Set screen to no-sleep
        if (getIntent().getExtras().getBoolean( MainActivity.screen )) {
            getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
        }

        // A missing filter extra reads as 0 from the Bundle.
        dataHandler = DataHandler.getInstance(this, nSettingsFilter );

        // Buchen Button
        timerView = findViewById( R.id.textViewCountDown );
        buttonLeft = findViewById( R.id.buttonleft );
        buttonRight = findViewById( R.id.buttonright );

        // Each button has its own DoubleClick instance, and its testIsDoubleClick decides whether
        // that button's action runs.
        doubleClickButtonLeft = new DoubleClick( getApplicationContext() );
        doubleClickButtonRight = new DoubleClick( getApplicationContext() );

        buttonLeft.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                // isOnClick and the two running flags turn a click into a no-op while another
                // click, a start or a stop is still being handled.
                if( !isOnClick ) {
                    isOnClick = true;
                    // Intervall starten oder stoppen
                    if( !isStartIntervallFunctionRunning && !isStopIntervallFunctionRunning ) {
                        if( doubleClickButtonLeft.testIsDoubleClick() ) {

                            // A double click toggles: it starts an interval when none runs, and
                            // otherwise ends it as a normal end, type 1.
                            if(!isStart) {
                                UpdateButtons( true );
                                // Intervall starten
                                StartInterval();
                            }
                            else {
                                UpdateButtons( false );
                                StopInterval( 1 );
                            }
                        }
                    }
                    isOnClick = false;
                }
            }
        });

        buttonRight.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                if( !isOnClick ) {
                    isOnClick = true;
                    // Uddhacca notieren
                    if( !isStartIntervallFunctionRunning && !isStopIntervallFunctionRunning ) {
                        // Acts only while an interval runs and ends it as type 2, which also
                        // records Uddhacca.
                        if(isStart) {
                            if( doubleClickButtonRight.testIsDoubleClick() ) {
                                UpdateButtons( false );
                                StopInterval( 2 );
                            }
                        }
                    }
                    isOnClick = false;
                }
            }});

        // Read after setContentView and before any UpdateButtons call, so it is the layout's own
        // colour.
        nButtonCurrentTextColor = buttonRight.getCurrentTextColor();
    }

    private void UpdateButtons(boolean bFromStarted){
        // Buttons sichtbar (nicht) aktualisieren
        if (bFromStarted) {
            // From API 23 the colour is resolved through ContextCompat; older versions use the
            // Resources call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                buttonLeft.setTextColor( ContextCompat.getColor( this, R.color.colorAlert) );
                buttonRight.setTextColor( ContextCompat.getColor( this, R.color.colorAlert) );
            } else {
                buttonLeft.setTextColor( getResources().getColor( R.color.colorAlert) );
                buttonRight.setTextColor( getResources().getColor( R.color.colorAlert) );
            }
            buttonLeft.setText( R.string.buttonleftstarted );
            buttonRight.setText( R.string.buttonrightstarted );
        }
        else {
            buttonLeft.setTextColor( nButtonCurrentTextColor );
            buttonRight.setTextColor( nButtonCurrentTextColor );
            buttonLeft.setText( R.string.buttonleft );
            buttonRight.setText( R.string.buttonright );
        }

    }

    // Variables for interval control
    private boolean isStart = false;
    private boolean isStartIntervallFunctionRunning = false;
    private boolean isStopIntervallFunctionRunning  = false;
    private boolean isOnClick = false;
    private boolean isTimerFunktionRunning = false;

    // Timer for interval control
    private CountDownTimer timerIntervallUeberwachung = null;
    /**
     * Seconds of all finished intervals in this activity, added to the current interval's seconds
     * when checking the fixed end time.
     */
    private long tSecondsTotalTimeHelperForEndExercise = 0;
    /**
     * Wall-clock start of the current interval; elapsed time is measured from it, not counted from
     * timer ticks.
     */
    private long tMilliSecondsStartTimer = 0;

    // Settings variables
    private boolean bSettingsTimeTone = true;
    /**
     * Total exercise seconds after which the activity closes; 0 turns the check off.
     */
    private long lSettingsFixedTime = 0;

    private void StartInterval() {
        // Does nothing if an interval already runs or a start or stop is in progress.
        if( !isStartIntervallFunctionRunning && !isStopIntervallFunctionRunning && !isStart ){
            isStartIntervallFunctionRunning = true;
            isStart = true;

            // Init
            dataHandler.StartMeasurement(bNewSession);
            // Later intervals in this activity pass false to StartMeasurement.
            bNewSession = false;

            // Ton fuer Uebungsbeginn
            if (soundPlayer != null) soundPlayer.playSound( soundPlayer.nSoundBeginInterval);

            // Start count time
            tMilliSecondsStartTimer = System.currentTimeMillis();

            // Ueberwachungs-Timer, tickt jede Sekunde
            timerIntervallUeberwachung = new CountDownTimer( 20 * 10000000, 1000 ) {
                public void onTick(long millisUntilFinished) {
                    // A tick is skipped while the previous tick is still inside this handler.
                    if (isTimerFunktionRunning) return;
                    isTimerFunktionRunning = true;

                    // Zeiten berechnen
                    long tMilliSecondsDifference = (System.currentTimeMillis() - tMilliSecondsStartTimer);
                    // Example: 125,400 ms elapsed gives 125 s, so 5 seconds and 2 minutes, shown
                    // as 02:05.
                    int nSecondsExerciseTime = (int)(tMilliSecondsDifference / 1000);
                    int nSeconds = nSecondsExerciseTime % 60;
                    // The fixed-time check below counts earlier intervals too; the five-minute
                    // tone needs elapsed seconds divisible by 300 and more than 4 minutes, so it
                    // can sound at 300 s, 600 s and so on, but not at 0 s.
                    int nMinutes = nSecondsExerciseTime / 60;

                    // Ist eine fixe Uebungsendzeit vorgegeben?
                    if( lSettingsFixedTime != 0 && (nSecondsExerciseTime + tSecondsTotalTimeHelperForEndExercise) >= lSettingsFixedTime ){
                        // Alarmton fuer Ende Uebung
                        if (soundPlayer != null) soundPlayer.playSound( soundPlayer.nSoundEndExercise);
                        // Example: with a fixed time of 900 s and 600 s from earlier intervals,
                        // this interval ends once its own elapsed time reaches 300 s.
                        StopInterval( 0 );
                        isTimerFunktionRunning = false;
                        // finish() calls StopInterval again through MyDestruktion; that call does
                        // nothing, since isStart is already false.
                        finish();
                        return;
                    }

                    // Zeitton alle 5 Minuten?
                    if (bSettingsTimeTone &&
                            (nSecondsExerciseTime % (60 * 5)) == 0 &&
                            nMinutes > 4) {
                        // Kann nur nach 5 Minuten ab Beginn kommen
                        if (soundPlayer != null) soundPlayer.playSound( soundPlayer.nSoundBeginInterval);
                    }

                    // countdown text setzen
                    String sCountUp = String.format( Locale.getDefault(), "%02d:%02d", nMinutes, nSeconds );
                    if( timerView != null ) {
                        // An exception from setText is logged, and the tick goes on to clear its
                        // guard flag.
                        try {
                            timerView.setText( sCountUp );
                        } catch (Exception e) {
                            Log.d( "timerView.setText", "e.makeText" );
                        }
                    }
                    isTimerFunktionRunning = false;
                }

                public void onFinish() {
                    // Ueberwachungs-Timer abgelaufen...
                    StopInterval( 0 );
                    isTimerFunktionRunning = false;
                    finish();
                }


            }.start();

            isStartIntervallFunctionRunning = false;
        }
    }


    /**
     * StopInterval
     */
    private void StopInterval( int ntype ) {
        // Does nothing unless an interval runs and no start or stop is in progress, so the calls
        // from finish and onDestroy do nothing when no interval is open.
        if(!isStartIntervallFunctionRunning && !isStopIntervallFunctionRunning && isStart) {
            isStart = false;
            isStopIntervallFunctionRunning = true;

            // Beende Ueberwachungstimer
            timerIntervallUeberwachung.cancel();
            timerIntervallUeberwachung = null;

            // Truncated to whole seconds, e.g. 299,900 ms adds 299 to the total.
            int nSecondsLastExerciseTime = (int)((System.currentTimeMillis() - tMilliSecondsStartTimer)/1000);
            tSecondsTotalTimeHelperForEndExercise += nSecondsLastExerciseTime;

            // Ton fuer Uebungsende oder Uddhacca
            if (ntype == 1){
                if (soundPlayer != null) soundPlayer.playSound( soundPlayer.nSoundEndInterval);
            }
            else if (ntype == 2){
                if (soundPlayer != null) soundPlayer.playSound( soundPlayer.nSoundEndIntervalUddhacca);
                dataHandler.SetUddhacca();
            }
            dataHandler.StopMeasurement();

            isStopIntervallFunctionRunning = false;
        }
    }

    @Override
    public void onBackPressed(){
        // While an interval runs, leaving takes a second press within 2000 ms; the first press
        // only shows a hint.
        if (isStart) {
            long t = System.currentTimeMillis();
            if (t - backPressedTime > 2000) {    // 2 secs
                backPressedTime = t;
                Toast.makeText( getApplicationContext(), R.string.STR_EXITAGAIN, Toast.LENGTH_SHORT ).show();
            } else {    // this guy is serious
                finish();
            }
        }
        else {
            finish();
        }
    }

    // Menu
    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        int id = item.getItemId();
        // Up navigation follows the same double-press rule as back while an interval runs.
        if (isStart && id == android.R.id.home) {
            long t = System.currentTimeMillis();
            if (t - backPressedTime > 2000) {    // 2 secs
                backPressedTime = t;
                Toast.makeText( getApplicationContext(), R.string.STR_EXITAGAIN, Toast.LENGTH_SHORT ).show();
            } else {    // this guy is serious
                finish();
            }
            return true;
        }
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected( item );
    }

    /**
     * Stops any running interval, saves, then nulls dataHandler so the second call, from onDestroy
     * after finish, does nothing.
     */
    private void MyDestruktion(){
        if(dataHandler != null){
            StopInterval( 0 );
            // Save datas
            dataHandler.save();
            dataHandler = null;
        }
    }

    @Override
    public void finish() {
        // Release resources
        MyDestruktion();
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Release resources
        MyDestruktion();
        super.onDestroy();
        Log.d( "Interval Measurement", "onPause" );
    }

    @Override
    protected void onResume()
    {
        // Data
        dataHandler.load();
        super.onResume();
    }
}
