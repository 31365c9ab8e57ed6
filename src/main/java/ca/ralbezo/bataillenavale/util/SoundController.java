/*
 * A lazily created single instance plays raw sound resources, building a new MediaPlayer on each
 * call at a volume that follows the system stream's current level.
 */
package ca.ralbezo.bataillenavale.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import ca.ralbezo.bataillenavale.util.log.Log;

public class SoundController {
	
	protected static final int SOUND_VOLUME_SRC=AudioManager.STREAM_SYSTEM;
	protected static SoundController INSTANCE;
	protected MediaPlayer mPlayer;
	protected boolean loaded=false;
	
	public static SoundController getInstance(){
		if(INSTANCE==null){
			INSTANCE=new SoundController();
		}
		return INSTANCE;
	}
	
	private SoundController() {}
	
	public void playSound(Context context,int resourceId){
		//Get volume level
		AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		float actualVolume = audioManager.getStreamVolume(SOUND_VOLUME_SRC);
		float maxVolume = audioManager.getStreamMaxVolume(SOUND_VOLUME_SRC);
		// This is the ratio of current to maximum system volume; for example, 5 of 7 gives about
		// 0.71, which is applied to both channels.
		float volume = actualVolume/maxVolume;
		
		Log.i("playSound","Sound level : "+volume);
		//Create sound
        mPlayer= MediaPlayer.create(context, resourceId);
        mPlayer.setVolume(volume, volume);
        // Each sound's player is released once it has played
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        mPlayer.start();
	}

}
