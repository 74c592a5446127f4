/*
 * Preloads ten short sounds into a one-stream SoundPool and plays them by index 0 to 9. The
 * constructor loads them, playSound plays one, and cleanUpIfEnd releases the pool, after which the
 * object must not be used again.
 */
package com.raltavio.backupandrestore.contactbackupbackup.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.raltavio.backupandrestore.contactbackupbackup.R;

public class PlaySound {

    private Context mContext;

    private SoundPool soundPool;
    private int[] sm;


    public PlaySound(Context context) {

        // Load the sound
        if (Build.VERSION.SDK_INT >= 21) {
            // With one stream, starting a sound while another is playing stops the earlier one.
            soundPool = new SoundPool.Builder()
                    .setMaxStreams(1)
                    .build();
        } else {
            soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        }

        // Holds the sound IDs returned by load, indexed 0 to 9. Loading decodes in the background,
        // so a play right after construction may be silent.
        sm = new int[10];

        sm[0] = soundPool.load(context, R.raw.key0, 1);
        sm[1] = soundPool.load(context, R.raw.key1, 1);
        sm[2] = soundPool.load(context, R.raw.key2, 1);
        sm[3] = soundPool.load(context, R.raw.key3, 1);
        sm[4] = soundPool.load(context, R.raw.key4, 1);
        sm[5] = soundPool.load(context, R.raw.key5, 1);
        sm[6] = soundPool.load(context, R.raw.key6, 1);
        sm[7] = soundPool.load(context, R.raw.key7, 1);
        sm[8] = soundPool.load(context, R.raw.key8, 1);
        sm[9] = soundPool.load(context, R.raw.key9, 1);
    }

    public void playSound(int i) {
        // An index outside 0 to 9 throws ArrayIndexOutOfBoundsException. Plays at full volume on
        // both channels, with no loop and at normal rate.
        soundPool.play(sm[i], 1, 1, 1, 0, 1f);
    }

    public final void cleanUpIfEnd() {
        // After this, playSound throws NullPointerException.
        sm = null;
        soundPool.release();
        soundPool = null;
    }
}
