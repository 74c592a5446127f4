/*
 * Plays short key sounds through a SoundPool limited to one stream. The ten clips key0 to key9 are
 * loaded at construction, and playSound picks one by index. cleanUpIfEnd frees the pool, after
 * which the object cannot be used again.
 */
package com.raltavio.backupandrestore.contactsmanagerbackup.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.raltavio.backupandrestore.contactsmanagerbackup.R;

public class PlaySound {
    /**
     * SoundPool sample ids: index n holds the id returned for the raw clip keyn.
     */
    private int[] sm;
    private SoundPool soundPool;
    private Context mContext;
    public PlaySound(Context context) {
        // SoundPool.Builder exists from API 21. Older devices use the constructor with the music
        // stream and quality 0.
        if (Build.VERSION.SDK_INT >= 21) {
            SoundPool.Builder builder = new SoundPool.Builder();
            builder.setMaxStreams(1);
            soundPool = builder.build();
        } else
            soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        sm = new int[10];
        // load is asynchronous: the id is returned at once, but a play issued before decoding
        // finishes may stay silent.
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
    /**
     * soundID must be 0 to 9, or the array lookup throws. The call plays at full left and right
     * volume with priority 1, loop 0 (plays once) and rate 1 (normal speed).
     */
    public  void playSound(int soundID){
        soundPool.play(sm[soundID], 1, 1, 1, 0, 1);
    }

    /**
     * Nulls both fields after releasing the pool, so any later playSound call throws
     * NullPointerException.
     */
    public final void cleanUpIfEnd(){
        sm = null;
        soundPool.release();
        soundPool = null;
    }
}
