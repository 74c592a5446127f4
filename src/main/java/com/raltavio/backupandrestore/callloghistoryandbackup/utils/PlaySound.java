/*
 * Plays one of ten short key sounds, indexed 0 to 9, from a single SoundPool that the constructor
 * loads. playSound starts a sound by index, and cleanUpIfEnd releases the pool, after which the
 * object can no longer play.
 */
package com.raltavio.backupandrestore.callloghistoryandbackup.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.raltavio.backupandrestore.callloghistoryandbackup.R;

public class PlaySound {
    private SoundPool soundPool;
    private int[] sm;
    private Context mContext;

    public PlaySound(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Only one stream plays at a time, so starting a new sound can cut off one that is
            // still playing.
            soundPool = new SoundPool.Builder().setMaxStreams(1).build();
        } else {
            soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        }

        sm = new int[10];
        // load returns at once while decoding continues in the background, so a sound played very
        // early may not be heard yet.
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

    public void playSound(int voice) {
        // A voice outside 0 to 9 throws ArrayIndexOutOfBoundsException. Plays at full volume on
        // both channels, without looping, at normal speed.
        soundPool.play(sm[voice], 1, 1, 1, 0, 1);
    }

    public final void cleanUpIfEnd() {
        // Any playSound call after this fails, because the array and the pool are gone.
        sm = null;
        soundPool.release();
        soundPool = null;
    }
}
