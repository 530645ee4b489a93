/*
 * Holds one timed session as start and end calendars, a flag and a group number, and turns it into
 * a date string and an mm:ss duration; clone copies the two calendars as well, so a copy can be
 * stored while the original is reused or changed.
 */
package nornenia.de.samadhitraining;

import android.util.Log;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Klasse zum speichern eines EintrageInhaltes
 */
class DataEntry implements Serializable, Cloneable{
    public GregorianCalendar m_TimeStart;
    public GregorianCalendar m_TimeEnd;
    public boolean m_bIsUddhacca = false;
    public int m_nMeasureNumber = 0;

    public DataEntry(){
        m_TimeStart = new GregorianCalendar();
        m_TimeEnd = new GregorianCalendar();
    }

    @Override
    public String toString() {
        return "DataEntry [m_TimeStart=" + m_TimeStart + ", m_TimeEnd=" + m_TimeEnd + ", m_nMeasureNumber=" + m_nMeasureNumber + ", m_bIsUddhacca=" + m_bIsUddhacca + "]";
    }

    public String getDateString(){
        return DateFormat.getDateTimeInstance().format(m_TimeStart.getTime());
    }

    public String getTimeString(){
        // Seconds are split into minutes and remainder; minutes are not capped at 59, so 125 s
        // gives "02:05" and 3725 s gives "62:05".
        int nDiffSec = getDiffTimeInSeconds();
        int nRestSec = nDiffSec%60;
        int nMin = (nDiffSec -nRestSec)/60;
        return String.format(Locale.getDefault(), "%02d:%02d", nMin, nRestSec);
    }

    // Zeitdifferenz in Sekunden als Integer
    public int getDiffTimeInSeconds(){
        // Uses the epoch milliseconds of both calendars, so time zone and field values do not
        // matter, only the two instants.
        long lTimeStart = m_TimeStart.getTime().getTime();
        long lTimeEnd = m_TimeEnd.getTime().getTime();
        // Integer division drops the fraction: 1999 ms becomes 1 second.
        long lDiffSeconds = (lTimeEnd - lTimeStart)/1000;
        return (int)lDiffSeconds;
    }

    // notwendig um eine tiefe Kopiere zu erstellen.
    @Override
    public Object clone(){
        DataEntry objCloneItem = null;
        try{
            objCloneItem = (DataEntry)super.clone();
        }catch(CloneNotSupportedException e){
            Log.d("clone", e.getMessage());
        }

        // super.clone copies only the calendar references, so both calendars are cloned here;
        // otherwise a later change to the original's times would also change the copy.
        objCloneItem.m_TimeStart = (GregorianCalendar)m_TimeStart.clone();
        objCloneItem.m_TimeEnd = (GregorianCalendar)m_TimeEnd.clone();

        return objCloneItem;
    }
}
