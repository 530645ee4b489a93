/*
 * Decides from System.currentTimeMillis timestamps whether two calls form a double click. The
 * first call arms a timer; a second call within the maximum window, but not sooner than the bounce
 * time, returns true and starts a lockout during which calls are rejected. Each outcome shows a
 * toast when a context was given; defaults are 2000, 2000 and 300 ms.
 */
package nornenia.de.samadhitraining;

import android.content.Context;
import android.widget.Toast;

class DoubleClick {
    /**
     * Longest gap in ms allowed between the two clicks.
     */
    private final int BUTTONDOUBLEKLICKMAXTIME;
    private final int PAUSEAFTERDOUBLECLICKTIME;
    private Context m_Context;
    private long m_ltimerDoubleClickInterval = 0;//Millisekunden
    private long m_ltimerPauseClickInterval = 0;//Millisekunden
    /**
     * Second clicks sooner than this many ms are treated as bounce.
     */
    private final int PRELLDOUBLECLICKTIME;

    public DoubleClick(Context context)
    {
        m_Context = context;
        BUTTONDOUBLEKLICKMAXTIME = 2000;
        PAUSEAFTERDOUBLECLICKTIME = 2000;
        PRELLDOUBLECLICKTIME = 300;
    }

    public DoubleClick(Context context, int nButtonDoubleklickMaxTime, int nPauseAfterDoubleclickTime, int nPrellDoubleklickTime)
    {
        m_Context = context;
        BUTTONDOUBLEKLICKMAXTIME = nButtonDoubleklickMaxTime;
        PAUSEAFTERDOUBLECLICKTIME = nPauseAfterDoubleclickTime;
        PRELLDOUBLECLICKTIME = nPrellDoubleklickTime;
    }

    /**
     * Clicks at 0, 500, 1500 and 2600 ms with defaults: arm, accept (lockout from 500), reject in
     * lockout, then arm again; only the second returns true.
     */
    boolean testIsDoubleClick()
    {
        //Pausendauer nach dem Doppelclick testen

        if(m_ltimerPauseClickInterval != 0)
        {
            long lActualTimerVal = System.currentTimeMillis();
            int nTimeDiff= (int)(lActualTimerVal-m_ltimerPauseClickInterval);
            if(nTimeDiff < PAUSEAFTERDOUBLECLICKTIME)
            {
                //keine Aktion, da noch in der Pausenzeit
                if(m_Context != null)
                    Toast.makeText(m_Context, R.string.DoubleclickPause, Toast.LENGTH_SHORT).show();
                return  false;

            }
            else
            {
                m_ltimerPauseClickInterval = 0;
            }
        }

        // Zero means not armed; the first accepted call stores the time and returns false.
        if(m_ltimerDoubleClickInterval == 0)
        {
            //Ersteinschalten
            if(m_Context != null)
                Toast.makeText(m_Context, R.string.DoubleclickFirst, Toast.LENGTH_SHORT).show();
            m_ltimerDoubleClickInterval = System.currentTimeMillis();
            return false;
        }
        else//Zweitklick abwarten
        {
            long lActualTimerVal = System.currentTimeMillis();
            int nTimeDiff= (int)(lActualTimerVal-m_ltimerDoubleClickInterval);
            //Doppelclick ?
            m_ltimerDoubleClickInterval = 0;
            // The arm time was already cleared, so after any second click, whether accepted,
            // bounced or too late, the next call arms anew instead of completing a pair.
            if(nTimeDiff < BUTTONDOUBLEKLICKMAXTIME)
            {
                if(nTimeDiff < PRELLDOUBLECLICKTIME)
                {
                    //Prellen
                    if(m_Context != null)
                        Toast.makeText(m_Context, R.string.DoubleclickPrell, Toast.LENGTH_SHORT).show();

                    m_ltimerDoubleClickInterval = 0;
                    return false;
                }else
                {
                    m_ltimerPauseClickInterval = System.currentTimeMillis();
                    //jetzt beginnt die Pause nach dem Doppelclick
                    if(m_Context != null)
                        Toast.makeText(m_Context, R.string.DoubleclickOk, Toast.LENGTH_SHORT).show();
                    return true;
                }
            }
            else
            {//Zeit überschritten
                // A late click only disarms; it does not arm for a new pair.
                if(m_Context != null)
                    Toast.makeText(m_Context, R.string.DoubleclickMax, Toast.LENGTH_SHORT).show();
                return false;
            }
        }
    }
}
