package nornenia.de.samadhitraining;

import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Robolectric keeps the app's static fields from one test to the next: each test starts from a
 * fresh process state here. Also writes measurements to data.ser as DataHandler stores them.
 */
abstract class AppTestBase {
    /**
     * Dropped instances stay reachable: DataHandler's and SoundPlayer's finalize() would clear
     * m_Instance under a later test.
     */
    private static final List<Object> dropped = new ArrayList<>();

    @Before
    public void resetStatics() throws Exception {
        dropped.add(field(DataHandler.class, "m_Instance").get(null));
        dropped.add(field(SoundPlayer.class, "m_Instance").get(null));
        setStatic(DataHandler.class, "m_Instance", null);
        setStatic(SoundPlayer.class, "m_Instance", null);
        setStatic(MainActivity.class, "listviewState", null);
        setStatic(SettingsActivity.class, "nClickCounter", 0);
        DataHandler.static_bIsLoadExampleDataIfNeeded = true;
        MultipleSelectListView.m_staticbNoRestore = false;
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        field(type, name).set(null, value);
    }

    static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses a button of the dialog on top and lets its handler run. */
    static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    /** The sound pool that SoundPlayer plays through. */
    static ShadowSoundPool sounds() throws Exception {
        SoundPlayer player = SoundPlayer.getInstance(RuntimeEnvironment.getApplication());
        return shadowOf((SoundPool) field(SoundPlayer.class, "soundPool").get(player));
    }

    /**
     * DataHandler times an entry with GregorianCalendar, which reads the real clock rather than
     * Robolectric's: sets the running entry's start millis before the real now, as if they had passed.
     */
    static void startRunningEntryAgo(long millis) throws Exception {
        DataEntry running = (DataEntry) field(DataHandler.class, "dataCurrentDataEntry").get(DataHandler.getInstance(null, -1));
        running.m_TimeStart.setTimeInMillis(new GregorianCalendar().getTimeInMillis() - millis);
    }

    /** An interval of measure number measure (0-based), starting on day day of March 2024 at 10:00. */
    static DataEntry entry(int measure, int day, int seconds, boolean uddhacca) {
        DataEntry entry = new DataEntry();
        entry.m_nMeasureNumber = measure;
        entry.m_bIsUddhacca = uddhacca;
        entry.m_TimeStart = new GregorianCalendar(2024, 2, day, 10, 0, 0);
        entry.m_TimeEnd = (GregorianCalendar) entry.m_TimeStart.clone();
        entry.m_TimeEnd.add(GregorianCalendar.SECOND, seconds);
        return entry;
    }

    static File dataFile() {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), DataHandler.getFileName());
    }

    static void writeData(DataEntry... entries) throws Exception {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(dataFile()))) {
            out.writeObject(new ArrayList<>(Arrays.asList(entries)));
        }
    }
}
