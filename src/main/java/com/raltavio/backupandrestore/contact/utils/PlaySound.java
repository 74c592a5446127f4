/*
 * Plays short keypad tones for the digits 0 to 9. The constructor builds a single-stream sound
 * pool and loads one clip per digit into an array indexed by digit. playSound plays the clip for a
 * given digit, and cleanUpIfEnd frees the pool, after which the object can't play again.
 */
package com.raltavio.backupandrestore.contact.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.raltavio.backupandrestore.contact.R;

/**
 * This is a class to play sound on keypad button press.
 *
 */
@SuppressWarnings("deprecation")
public class PlaySound {

    private SoundPool soundPool;
    private int soundIds[];
    private Context mContext;

    public PlaySound(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // sound pool builder start for API 21
            // (Lollipop) and upper
            soundPool = new SoundPool.Builder().setMaxStreams(1).build();
        } else {
            // SoundPool for old version
            soundPool = new SoundPool(1,
                    AudioManager.STREAM_MUSIC, 0);
        }

        // The index equals the digit, so slot 5 holds the id returned for key5. Loading is
        // asynchronous, so a press right after construction may be silent.
        soundIds = new int[10];

        soundIds[0] = soundPool.load(context, R.raw.key0, 1);
        soundIds[1] = soundPool.load(context, R.raw.key1, 1);
        soundIds[2] = soundPool.load(context, R.raw.key2, 1);
        soundIds[3] = soundPool.load(context, R.raw.key3, 1);
        soundIds[4] = soundPool.load(context, R.raw.key4, 1);

        soundIds[5] = soundPool.load(context, R.raw.key5, 1);
        soundIds[6] = soundPool.load(context, R.raw.key6, 1);
        soundIds[7] = soundPool.load(context, R.raw.key7, 1);
        soundIds[8] = soundPool.load(context, R.raw.key8, 1);

        soundIds[9] = soundPool.load(context, R.raw.key9, 1);
    }


    public void playSound(int i) {
        // Plays at full volume on both channels, with no looping and at normal rate. An i outside
        // 0 to 9 throws ArrayIndexOutOfBoundsException. With only one stream, a new press of equal
        // priority stops the tone still playing.
        soundPool.play(soundIds[i], 1, 1, 1, 0, 1f);
    }


    /**
     * Must be the last call on this object: both fields become null, so any later playSound throws
     * NullPointerException.
     */
    public final void cleanUpIfEnd() {
        soundIds = null;

        soundPool.release();
        soundPool = null;
    }
}
