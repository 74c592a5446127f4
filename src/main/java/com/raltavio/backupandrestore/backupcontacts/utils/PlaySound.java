/*
 * Preloads ten raw clips, key0 through key9, into a one-stream SoundPool at construction and plays
 * them by index. cleanUpIfEnd releases the pool, and after it playSound can no longer be used.
 */
package com.raltavio.backupandrestore.backupcontacts.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.raltavio.backupandrestore.backupcontacts.R;

public class PlaySound {

    private Context mContext;
    private SoundPool soundPool;
    private int[] soundIds;

    public PlaySound(Context mContext) {
        initResources(mContext);
    }

    @SuppressWarnings("deprecation")
    private void initResources(Context context) {
        // SoundPool.Builder exists only from API 21; older devices use the deprecated constructor,
        // which is why the method suppresses deprecation warnings. Both allow one stream, so only
        // one clip sounds at a time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            soundPool = new SoundPool.Builder()
                    .setMaxStreams(1)
                    .build();
        } else {
            soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        }
        // load returns sample ids at once but decodes in the background, so a play issued before
        // decoding finishes can be silent.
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
        // i must be 0 to 9, or the array access throws. The arguments give full left/right volume,
        // priority 1, no looping (0) and normal rate (1f).
        soundPool.play(soundIds[i], 1f, 1f, 1, 0, 1f);
    }

    /**
     * Drops the ids and releases native resources; any later playSound call throws
     * NullPointerException, so call this once at the end.
     */
    public final void cleanUpIfEnd() {
        soundIds = null;
        soundPool.release();
        soundPool = null;
    }
}
