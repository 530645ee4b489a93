/*
 * Builds one shared player on first use, which loads four raw sounds into a SoundPool and plays
 * them by the IDs the pool returns. getInstance creates the instance with the first context it
 * gets, and later calls reuse it and ignore their context. The pool allows one stream, so only one
 * sound plays at a time.
 */
package nornenia.de.samadhitraining;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;

class SoundPlayer {
    private static SoundPlayer m_Instance = null;
    static SoundPlayer getInstance(final Context context) {
        if (m_Instance == null) {
            m_Instance = new SoundPlayer(context);
        }
        return m_Instance;
    }
    private SoundPool soundPool = null;
    /**
     * These IDs come from SoundPool.load, which loads in the background, so a play call made right
     * after construction can stay silent.
     */
    public final int nSoundBeginInterval;
    public final int nSoundEndInterval;
    public final int nSoundEndIntervalUddhacca;
    public final int nSoundEndExercise;


    @SuppressLint("ObsoleteSdkInt")
    private SoundPlayer(final @NonNull Context context) {
        // SoundPool.Builder exists from API level 21; older versions use the constructor
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            soundPool = new SoundPool.Builder()
                    .setMaxStreams(1)
                    .build();
        } else {
            soundPool = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 1);
        }
        nSoundBeginInterval = soundPool.load(context, R.raw.begininterval, 1);
        nSoundEndInterval = soundPool.load(context, R.raw.endinterval, 1);
        nSoundEndIntervalUddhacca = soundPool.load(context, R.raw.endintervaluddhacca, 1);
        nSoundEndExercise = soundPool.load(context, R.raw.endexercise, 1);
    }
    public void playSound(int soundID) {
        if (soundPool != null) {
            try {
                // Plays at full volume on both channels, with priority 0, no looping and normal
                // rate.
                soundPool.play(soundID, 1, 1, 0, 0, 1);
            } catch (Exception e) {
                Log.d("playSound", e.getMessage());
            }
        }
    }
    @Override
    protected void finalize() {
        Log.d("Soundplayer", "finalize");
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        m_Instance = null;
    }
}
