/*
 * Plays short sound resources through SoundPool. loadSoundFile builds a pool and starts loading a
 * resource, returning its sample ID. playSound plays that ID at the music stream's volume, muted
 * when the ringer is silent or on vibrate. loadSoundFile must run first, since playSound uses the
 * pool it created. Each load replaces the pool, so only the latest returned ID plays.
 */
package com.galberia.services;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

public class SoundPlayer {
    /**
     * Read by the load listener when it fires, so it holds the value computed on the most recent
     * playSound call.
     */
    float volume;
    private Context mContext = null;
    private SoundPool soundPool;
    private AudioManager audioManager = null;

    public SoundPlayer(Context mContext) {
        super();
        this.mContext = mContext;
    }

    public int loadSoundFile(int resourceID) {

        // Up to 10 simultaneous streams on the music stream type. The earlier pool is dropped
        // without being released.
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        int soundForMusicFile = soundPool.load(mContext, resourceID, 1);

        return soundForMusicFile;
    }

    public void playSound(final int soundForMusicFile) {
        audioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
        volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int ringtoneMode = audioManager.getRingerMode();
        // Silent and vibrate modes force volume to 0, so the sound plays muted rather than being
        // skipped.
        if((ringtoneMode == AudioManager.RINGER_MODE_SILENT) || (ringtoneMode == AudioManager.RINGER_MODE_VIBRATE)){
            volume =0;
        }
        // Playback happens when a load completes after this listener is set. A sample that
        // has already finished loading is played directly below.
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                soundPool.play(soundForMusicFile, volume, volume, 1, 0, 1.0f);
            }
        });
        soundPool.play(soundForMusicFile, volume, volume, 1, 0, 1.0f);

    }

}
