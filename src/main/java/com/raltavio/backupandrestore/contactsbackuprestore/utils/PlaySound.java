/*
 * Preloads ten short clips into a SoundPool and plays them by index 0 to 9; the pool allows one
 * stream at a time, and cleanUpIfEnd frees it for good.
 */
package com.raltavio.backupandrestore.contactsbackuprestore.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.raltavio.backupandrestore.contactsbackuprestore.R;

public class PlaySound {
    private SoundPool soundPool;
    private int[] sm;

    private Context mContext;
    public PlaySound(Context context){

        // SoundPool.Builder exists from API 21; older releases use the older constructor with the
        // same one-stream limit, on the music stream.
        if(Build.VERSION.SDK_INT >= 21){
            soundPool = new SoundPool.Builder()
                    .setMaxStreams(1).build();
        }else{
            soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        }


        sm = new int[10];
        // load returns a sample ID at once but decodes in the background, so a play issued right
        // after construction may be silent.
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

    public void playSound(int sound) {
        // sound must be 0 to 9, else the array index throws; the arguments are full left and right
        // volume, priority 1, no loop and normal rate.
        soundPool.play(sm[sound], 1, 1 , 1, 0, 1);
    }

    /**
     * Afterwards sm and soundPool are null, so any later playSound throws; call it only once
     * playback is over.
     */
    public final void cleanUpIfEnd(){
        sm=null;
        soundPool.release();
        soundPool = null;
    }
}
