/*
 * Keeps the list of timed sessions for the app in one shared instance and stores it as a single
 * serialized ArrayList in a private app file. A session runs through StartMeasurement, optionally
 * SetUddhacca, then StopMeasurement, which appends a copy only if it lasted longer than the filter
 * time and marks the data dirty; save writes only dirty data, and load replaces the list and may
 * seed generated example data once. The list view gets entries newest first, and DeleteItem maps
 * that reversed index back. The four chart methods walk the list in stored order, treat each run
 * of equal group numbers as one group and append one chart point per group.
 */
package nornenia.de.samadhitraining;

import android.content.Context;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.github.mikephil.charting.data.Entry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.Locale;

public class DataHandler implements IDataHandlerMain, IDataHandlerMeasure, IDataHandlerGraph {
    // static
    private static final String fileData = "data.ser";
    /**
     * Only the first call creates the instance, and its activity is kept. A later call that gives
     * a filter time (not -1) sets it; -1 keeps the one in force.
     */
    private static DataHandler m_Instance = null;
    /**
     * Used for opening the data file and for the MainActivity check in load; it is the activity of
     * the first getInstance call.
     */
    private final AppCompatActivity activity;
    /**
     * Static, so once load has cleared it, no later load in the same process seeds example data
     * again.
     */
    public static boolean static_bIsLoadExampleDataIfNeeded = true;
    public static String getFileName(){
        return fileData;
    }
    public static DataHandler getInstance(AppCompatActivity context, int nFilterTime) {
        if (m_Instance == null) {
            m_Instance = new DataHandler(context, nFilterTime);
        } else if (nFilterTime != -1) {
            m_Instance.nFilterTime = nFilterTime;
        }
        return m_Instance;
    }
    @Override
    protected void finalize() {
        m_Instance = null;
    }

    // Listen
    private ArrayList<DataEntry> objArrListDataEntry;
    /**
     * The session being timed; StopMeasurement stores a clone, so this object is never itself a
     * list element.
     */
    private DataEntry dataCurrentDataEntry;

    /**
     * Set by DeleteItem, by an accepted StopMeasurement and before seeding example data; save
     * writes only while it is set.
     */
    private boolean bIsDirty;
    /**
     * Minimum duration in seconds that a session must strictly exceed to be kept.
     */
    private int nFilterTime;

    private DataHandler(AppCompatActivity context, int nFilterTime) {
        objArrListDataEntry = new ArrayList<>();
        dataCurrentDataEntry = new DataEntry();
        bIsDirty = false;
        // A value of -1 means "none given", which leaves the filter at 0.
        this.nFilterTime = 0;
        if (nFilterTime != -1) {
            this.nFilterTime = nFilterTime;
        }
        activity = context;
    }

    // Gesamte Daten als Array
    @Override
    public String[] getDataAsStringArray(boolean bUseLastOnly) {
        // Builds the display strings in reverse order, so the newest entry comes first; with
        // bUseLastOnly only the trailing run of entries sharing the last entry's group number is
        // included.
        String[] arrstrReturn;

        int itemCount = objArrListDataEntry.size();
        int nFirst = 0;
        int nLast = itemCount;

        if (bUseLastOnly) {
            int nLastMeasureNumber = -1;
            int nMinIndex = itemCount;
            // Walks back from the end and stops at the first entry whose group differs. Example:
            // group numbers [0,0,1,1,1] give nMinIndex 2.
            for (int i = itemCount - 1; i >= 0; i--) {
                DataEntry objEntryTemp = objArrListDataEntry.get(i);

                if (nLastMeasureNumber == -1) {
                    nLastMeasureNumber = objEntryTemp.m_nMeasureNumber;
                    nMinIndex = i;
                } else if (nLastMeasureNumber == objEntryTemp.m_nMeasureNumber) {
                    nMinIndex = i;
                } else {
                    break;
                }
            }

            nFirst = nMinIndex;
            // From here nLast is the number of strings, not an index: with nFirst 2 and 5 items it
            // is 3. An empty list gives 0 and an empty array.
            nLast = itemCount - nFirst;
        }

        arrstrReturn = new String[nLast];

        for (int i = itemCount - 1; i >= nFirst; i--) {
            DataEntry objEntryTemp = objArrListDataEntry.get(i);

            String strDate = objEntryTemp.getDateString();
            String strTime = objEntryTemp.getTimeString();
            String strUddhacca;
            if (objEntryTemp.m_bIsUddhacca == true) {
                strUddhacca = "+ ";
            } else {
                strUddhacca = "   ";
            }

            // Fields are separated by "__"; the group number is shown 1-based and the last field
            // is "+ " for flagged entries, blanks otherwise.
            String strWholeEntryTemp = String.format(Locale.getDefault(), "%d__%s__%s__%s",
                    objEntryTemp.m_nMeasureNumber + 1,
                    strDate, strTime, strUddhacca);

            // Index itemCount-1-i puts the last list element at position 0.
            arrstrReturn[itemCount - 1 - i] = strWholeEntryTemp;
        }

        return arrstrReturn;
    }

    @Override
    public void SetUddhacca() {
        dataCurrentDataEntry.m_bIsUddhacca = true;
    }

    @Override
    public void DeleteItem(int nIndex) {
        bIsDirty = true;

        if (objArrListDataEntry != null) {
            int nArrayListSize = objArrListDataEntry.size();
            // The index is a display index, newest first: with 5 entries, index 0 removes element
            // 4. Indices out of range remove nothing, though the dirty flag is already set.
            int nArrayIndexValue = nArrayListSize - 1 - nIndex;

            if (nArrayListSize > nArrayIndexValue && nArrayIndexValue >= 0) {
                objArrListDataEntry.remove(nArrayIndexValue);
            }
        }
    }

    @Override
    public void StartMeasurement(boolean bIncreaseCounter){
        dataCurrentDataEntry = null;
        dataCurrentDataEntry = new DataEntry();
        // The new session joins the highest existing group; bIncreaseCounter starts a new one. On
        // an empty list the highest number is 0, so the first group is 0 or 1.
        dataCurrentDataEntry.m_nMeasureNumber = getHighestMeasureNumber();
        if(bIncreaseCounter){
            dataCurrentDataEntry.m_nMeasureNumber++;
        }
    }

    @Override
    public void StopMeasurement(){
        // The start time was set when StartMeasurement created the entry.
        dataCurrentDataEntry.m_TimeEnd = new GregorianCalendar();

        // Strict comparison: with a filter of 5, a 5-second session is dropped and a 6-second one
        // kept.
        if(dataCurrentDataEntry.getDiffTimeInSeconds() > nFilterTime){
            // A copy is stored so later calls on the current entry do not change the list element.
            objArrListDataEntry.add((DataEntry) dataCurrentDataEntry.clone());
            bIsDirty = true;
            MultipleSelectListView.m_staticbNoRestore =true;
        }
    }

    @Override
    public void save(){
        // The flag is reset after the try block, so it is cleared whether or not the write
        // succeeded.
        if(bIsDirty != false) {
            FileOutputStream fos = null;
            try {
                // MODE_PRIVATE replaces any earlier file content.
                fos = activity.openFileOutput(fileData, Context.MODE_PRIVATE);
                saveData(fos);
                fos.close();
            }catch (IOException e) {
                Log.d("Samadhi Training", e.getMessage());
            }
            bIsDirty = false;
        }
    }

    @Override
    public boolean load(){
        // The list is emptied first; if reading fails it stays empty.
        objArrListDataEntry = null;
        objArrListDataEntry = new ArrayList<>();

        FileInputStream fis = null;

        try {
            fis = activity.openFileInput(fileData);
            loadData(fis);
            fis.close();
        }catch (IOException e){
            Log.d("Samadhi Training", e.getMessage());
        }

        // Returns true only when example data was generated and saved. That needs an empty list, a
        // MainActivity, the static flag still set and no data file on disk; the flag is cleared
        // before the file check, so this is tried at most once per process.
        if(objArrListDataEntry.size()==0){
            if(activity instanceof MainActivity){
                if(static_bIsLoadExampleDataIfNeeded){
                    static_bIsLoadExampleDataIfNeeded = false;
                    File fileDataSer = new File(activity.getApplicationContext().getFilesDir(), DataHandler.getFileName());
                    if(fileDataSer.exists()==false){
                        CreateExampleData();
                        // save writes nothing unless the dirty flag is set, so it is set first.
                        bIsDirty=true;
                        save();
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Appends the mean duration in minutes of each group, skipping flagged entries entirely. X is
     * the previous group's number plus one. Example: group 0 with 120 s and 240 s gives (360/60)/2
     * = 3.0 at x 1. Groups are runs of consecutive entries, so a group number that reappears later
     * yields a second point.
     */
    @Override
    public void getAverageListChartData(ArrayList<Entry> entries){
        int nItemCount = objArrListDataEntry.size();

        int nMeasureNumber = -1;
        int nSecondsPerMeasurement = 0;
        int nAmountOfMeasurementItems = 0;
        int nOverallMeasurementCount = 0;

        for(int i = 0; i < nItemCount; i++){
            DataEntry dataEntry = objArrListDataEntry.get(i);

            if(dataEntry.m_bIsUddhacca==false){
                if( dataEntry.m_nMeasureNumber != nMeasureNumber){
                    // ist zuerst nicht 0, somit wird ein zum Diagramm hinzuzufügender Wert auch nur ein gültiger Wert sein
                    if(nOverallMeasurementCount !=0 && nAmountOfMeasurementItems != 0){
                        // Float division keeps fractions: 90 s over one item gives 1.5.
                        entries.add(new Entry(++nMeasureNumber, (nSecondsPerMeasurement/60.0f)/nAmountOfMeasurementItems));
                    }
                    nMeasureNumber = dataEntry.m_nMeasureNumber;
                    nAmountOfMeasurementItems = 0;
                    nSecondsPerMeasurement = 0;
                }

                ++nAmountOfMeasurementItems;
                ++nOverallMeasurementCount;
                nSecondsPerMeasurement += dataEntry.getDiffTimeInSeconds();
            }
        }

        // This is reached only if no unflagged entry was counted; then nothing is appended, and a
        // caller list holding exactly one item is cleared.
        if(nAmountOfMeasurementItems ==0 || nOverallMeasurementCount == 0){
            if(entries.size()==1){
                entries.clear();
            }
            return;
        }

        entries.add(new Entry(nMeasureNumber+1, (nSecondsPerMeasurement/60.0f)/nAmountOfMeasurementItems));
    }

    /**
     * Appends per group the percentage of seconds spent in unflagged entries, counting flagged
     * ones too. Example: 60 s flagged and 180 s unflagged give 100 - 6000/240 = 75.
     */
    @Override
    public void getSkillListChartData(ArrayList<Entry> entries){
        int nItemCount = objArrListDataEntry.size();

        int nMeasureNumber = -1;
        int nIsUddhaccaMeasurements = 0;
        int nIsNoUddhaccaMeasurements = 0;
        int nAmountOfMeasurementItems = 0;

        for(int i = 0; i < nItemCount; i++){
            DataEntry dataEntry = objArrListDataEntry.get(i);

            if( dataEntry.m_nMeasureNumber != nMeasureNumber){
                // ist zuerst nicht 0, somit wird ein zum Diagramm hinzuzufügender Wert auch nur ein gültiger Wert sein
                if(nAmountOfMeasurementItems !=0 ){
                    entries.add(new Entry(++nMeasureNumber, 100.0f-(nIsUddhaccaMeasurements * 100.0f / (nIsNoUddhaccaMeasurements + nIsUddhaccaMeasurements))));
                }
                nMeasureNumber = dataEntry.m_nMeasureNumber;

                // reset Zählvariablen
                nIsUddhaccaMeasurements = 0;
                nIsNoUddhaccaMeasurements = 0;
                nAmountOfMeasurementItems = 0;
            }

            ++nAmountOfMeasurementItems;
            if(dataEntry.m_bIsUddhacca == true){
                nIsUddhaccaMeasurements += dataEntry.getDiffTimeInSeconds();
            }else {
                nIsNoUddhaccaMeasurements += dataEntry.getDiffTimeInSeconds();
            }
        }

        // Zero only for an empty list, since every entry is counted here.
        if(nAmountOfMeasurementItems==0){
            if(entries.size()==1){
                entries.clear();
            }
            return;
        }

        entries.add(new Entry(nMeasureNumber+1, 100.0f-(nIsUddhaccaMeasurements * 100.0f / (nIsNoUddhaccaMeasurements + nIsUddhaccaMeasurements))));
    }

    /**
     * Appends each group's longest unflagged duration in minutes; 90 s and 150 s give 2.5. The
     * maximum starts at 0, so negative durations never win.
     */
    @Override
    public void getMaximumListChartData(ArrayList<Entry> entries){
        int nItemCount = objArrListDataEntry.size();

        int nMeasureNumber = -1;
        int nMaxTimePerMeasureInSeconds = 0;
        int nAmountOfMeasurementItems = 0;
        for(int i = 0; i < nItemCount; i++){
            DataEntry dataEntry = objArrListDataEntry.get(i);

            if(dataEntry.m_bIsUddhacca==false){
                if( dataEntry.m_nMeasureNumber != nMeasureNumber){
                    // ist zuerst nicht 0, somit wird ein zum Diagramm hinzuzufügender Wert auch nur ein gültiger Wert sein
                    if(nAmountOfMeasurementItems !=0){
                        entries.add(new Entry(++nMeasureNumber, nMaxTimePerMeasureInSeconds/60.0f));
                    }
                    nMeasureNumber = dataEntry.m_nMeasureNumber;
                    nAmountOfMeasurementItems = 0;
                    nMaxTimePerMeasureInSeconds = 0;
                }

                ++nAmountOfMeasurementItems;
                int nDiffTime = dataEntry.getDiffTimeInSeconds();
                if(nDiffTime > nMaxTimePerMeasureInSeconds) {
                    nMaxTimePerMeasureInSeconds = nDiffTime;
                }
            }
        }

        if(nAmountOfMeasurementItems ==0){
            if(entries.size()==1){
                entries.clear();
            }
            return;
        }

        entries.add(new Entry(nMeasureNumber+1, nMaxTimePerMeasureInSeconds/60.0f));
    }

    /**
     * Appends each group's median unflagged duration in minutes, taking the lower middle value for
     * even counts instead of averaging two values.
     */
    @Override
    public void getMedianListChartData(ArrayList<Entry> entries){
        int nItemCount = objArrListDataEntry.size();

        int nAmountOfMeasurementItems = 0;
        int nMeasureNumber = -1;
        ArrayList<Integer> arrListMeasureAmount = new ArrayList<>();

        for(int i = 0; i < nItemCount; i++){
            DataEntry dataEntry = objArrListDataEntry.get(i);

            if(dataEntry.m_bIsUddhacca==false){
                if( dataEntry.m_nMeasureNumber != nMeasureNumber){
                    // ist zuerst nicht 0, somit wird ein zum Diagramm hinzuzufügender Wert auch nur ein gültiger Wert sein
                    if(nAmountOfMeasurementItems !=0){
                        // Index is round-half-up of size/2 minus one: size 3 gives 1, the middle;
                        // size 4 gives 1, the lower middle; size 1 gives 0.
                        Collections.sort(arrListMeasureAmount);
                        // runden und anpassen an 0-Indexbasierung
                        int nMedianIndex = (int)((arrListMeasureAmount.size()/2.0f)+0.5f)-1;
                        // The value is in minutes: a median of 300 s gives 5.
                        float fMedianInMinutes = arrListMeasureAmount.get(nMedianIndex)/60.0f;
                        entries.add(new Entry(++nMeasureNumber, fMedianInMinutes));
                    }

                    // reset Zählvariablen
                    nMeasureNumber = dataEntry.m_nMeasureNumber;
                    // A fresh list per group; the counter is not reset here, it only marks that
                    // some entry was seen.
                    arrListMeasureAmount = new ArrayList<>();
                }

                ++nAmountOfMeasurementItems;
                arrListMeasureAmount.add(dataEntry.getDiffTimeInSeconds());
            }
        }

        if(nAmountOfMeasurementItems==0){
            if(entries.size()==1){
                entries.clear();
            }
            return;
        }
        // Medianberechnung

        Collections.sort(arrListMeasureAmount);
        // runden und anpassen an 0-Indexbasierung
        int nMedianIndex = (int)((arrListMeasureAmount.size()/2.0f)+0.5f)-1;
        float fMedianInMinutes = arrListMeasureAmount.get(nMedianIndex)/60.0f;

        entries.add(new Entry(nMeasureNumber+1, fMedianInMinutes));
    }

    // Hilfsfunktionen
    private int getHighestMeasureNumber(){
        // Starts at 0, so an empty list or only negative numbers return 0.
        int nHighest = 0;
        int nItemCount = objArrListDataEntry.size();
        for(int i = 0; i < nItemCount; i++){
            DataEntry dataEntry = objArrListDataEntry.get(i);
            int nCurrent = dataEntry.m_nMeasureNumber;
            if(nCurrent > nHighest){
                nHighest = nCurrent;
            }
        }

        return nHighest;
    }

    /**
     * Writes the whole list as one object; entries and their calendars are serialized with it.
     */
    private void saveData(FileOutputStream fos) {
        ObjectOutputStream out = null;

        try {
            out = new ObjectOutputStream(fos);

            out.writeObject(objArrListDataEntry);
        } catch (IOException e) {
            Log.d("Samadhi Training", e.getMessage());
        }
        finally{
            if(out !=null){
                try {
                    out.close();
                } catch (IOException e) {
                    Log.d("Samadhi Training", e.getMessage());
                }
            }
        }
    }

    /**
     * On any exception the list stays the empty one that load set up.
     */
    private void loadData(FileInputStream fis){
        ObjectInputStream in = null;

        try {
            in = new ObjectInputStream(fis);

            // The cast is unchecked; the file must hold the ArrayList written by saveData.
            objArrListDataEntry= (ArrayList<DataEntry>)in.readObject();
        } catch (FileNotFoundException e){
            Log.d("Samadhi Training", "\"Speicherdatei (noch) nicht vorhanden!\"");
        } catch (IOException e) {
            Log.d("Samadhi Training", e.toString());
        }
        catch (Exception e) {
            Log.d("Samadhi Training", e.getMessage());
        }
        finally{
            if(in !=null){
                try {
                    in.close();
                } catch (IOException e) {
                    Log.d("Samadhi Training", e.getMessage());
                }
            }
        }
    }

    /**
     * Builds 31 groups, numbered 0 to 30 and placed on successive days, each with 13 to 20
     * sessions; each session starts 11 to 40 s after the previous one ends, and one entry object
     * is reused and cloned into the list each time.
     */
    private void CreateExampleData() {
        DataEntry dataEntry = new DataEntry();
        for(int k = 0; k < 31; ++k){
            dataEntry.m_nMeasureNumber = k;
            // (int)(random*8 + 1) is 1 to 8, so 13 to 20 sessions.
            int nForLoopIterator = (int)((Math.random()*8)+1)+12;
            int nRestSeconds = 0;
            int nMinutes = 0;
            int nHour = 0;
            for(int i = 0; i < nForLoopIterator ; ++i){
                // Values 1 to 100; flagged when above 80 + k/4, about 20 % on the first day and
                // about 13 % on the last.
                int nCheckUddhacca =(int) ((Math.random()*100)+1);
                dataEntry.m_bIsUddhacca = false;
                // Wahrscheinlichkeit für Uddhacca nimmt mit jedem Tag ab
                if(nCheckUddhacca > 80 + k*0.25){
                    dataEntry.m_bIsUddhacca = true;
                }

                // Startzeit
                if(i == 0){
                    // First session starts at hour 11 to 13, minute and second each 1 to 59.
                    nHour = 10 + (int)((Math.random()*3)+1);
                    nMinutes = (int)((Math.random()*59)+1);
                    nRestSeconds = (int)((Math.random()*59)+1);
                }else {
                    // Zwischen 11-40 Sekunden Zwischenpause
                    int nPause = (int)((Math.random()*30)+1)+10;
                    // Seconds carry into minutes and minutes into hours, so the start stays a
                    // valid time of day; the base is the previous session's end.
                    nRestSeconds = nRestSeconds + nPause;
                    if(nRestSeconds > 59){
                        nMinutes += (nRestSeconds/60);
                        nRestSeconds = nRestSeconds%60;
                        if(nMinutes >59){
                            nHour += (nMinutes/60);
                            nMinutes = nMinutes%60;
                        }
                    }
                }

                int nDay = k + 1;

                dataEntry.m_TimeStart = new GregorianCalendar(2019, Calendar.JANUARY, nDay, nHour, nMinutes, nRestSeconds);

                // 11-210 Sekunden Meditation, plus 20 Sekunden je Tag
                nRestSeconds = nRestSeconds + 10 + (int)((Math.random()*200)+1) + k * 20;
                // Duration is 10 + (1 to 200) + 20k seconds: 11 to 210 s on day one, 611 to 810 s
                // on the last.
                if(nRestSeconds > 59){
                    nMinutes += (nRestSeconds/60);
                    nRestSeconds = nRestSeconds%60;
                    if(nMinutes >59){
                        nHour += (nMinutes/60);
                        nMinutes = nMinutes%60;
                    }
                }
                dataEntry.m_TimeEnd = new GregorianCalendar(2019, Calendar.JANUARY, nDay, nHour, nMinutes, nRestSeconds);

                objArrListDataEntry.add((DataEntry) dataEntry.clone());
            }
        }
    }
}
