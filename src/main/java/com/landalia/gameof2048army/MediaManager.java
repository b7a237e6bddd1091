package com.landalia.gameof2048army;

import android.content.Context;
import android.media.MediaPlayer;

public class MediaManager {
	public static MediaPlayer mediaPlayerBGM = null;
	
	/**
	 * Each call releases the previous player and creates a new one.
	 */
	public static void startBGM(Context context){
		if (mediaPlayerBGM != null) {
			mediaPlayerBGM.release();
		}
		mediaPlayerBGM = MediaPlayer.create(context, R.raw.bgm);
		mediaPlayerBGM.setLooping(true);
		mediaPlayerBGM.start();
	}
	
	/**
	 * Only stops playback; the player is not released, and stop is skipped if startBGM never ran.
	 */
	public static void stopBGM(){
		if (mediaPlayerBGM != null) {
			mediaPlayerBGM.stop();
		}
	}
}
