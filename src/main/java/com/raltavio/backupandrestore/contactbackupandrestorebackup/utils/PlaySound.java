/*
 * Plays short key tones for the digits 0 to 9 through a single-stream SoundPool. The constructor
 * loads all ten clips, playSound plays one by digit, and cleanUpIfEnd releases the pool. After
 * cleanUpIfEnd no further playSound call can be made.
 */
package com.raltavio.backupandrestore.contactbackupandrestorebackup.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.raltavio.backupandrestore.contactbackupandrestorebackup.R;

public class PlaySound {

    private SoundPool soundPool;
    private int[] soundIds;
    private Context mContext;

    public PlaySound(Context context) {
        // SoundPool.Builder exists from API 21. Older levels use the constructor form on the music
        // stream.
        if (Build.VERSION.SDK_INT >= 21) {
            soundPool = new SoundPool.Builder().setMaxStreams(1).build();
        } else {
            soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        }

        // one key tone per digit 0-9
        soundIds = new int[10];
        // Loading is asynchronous, so a tone played right after construction may be silent until
        // its clip has finished loading.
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

    /**
     * index must be 0 to 9, matching the array slot of the digit. With one stream allowed,
     * starting a tone can stop one still playing.
     */
    public void playSound(int index) {
        soundPool.play(soundIds[index], 1, 1, 1, 0, 1f);
    }

    public final void cleanUpIfEnd() {
        soundIds = null;
        soundPool.release();
        soundPool = null;
    }
}
