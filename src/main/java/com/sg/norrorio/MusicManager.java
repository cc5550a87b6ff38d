/*
 * Keeps one shared set of three lazily created MediaPlayers, a looping rain track used as
 * background music and two short sound effects, so the activities can control the same playback.
 * start picks a player by resource id, creating it with the given context the first time, and
 * plays it only when its flag allows. pause and resume act only on the rain player, so a start
 * with R.raw.rain must come before them. switchMusic flips the music flag and pauses or resumes
 * the rain to match, while switchSound only changes whether later effect calls play.
 */
package com.sg.norrorio;

import android.content.Context;
import android.media.MediaPlayer;

public class MusicManager {
	private static MusicManager instance = null;
	
	private MediaPlayer mp_rain = null;
	private MediaPlayer mp_good = null;
	private MediaPlayer mp_bad = null;
	
	private boolean musicEnabled = true;
	private boolean soundEnabled = true;
	
	private MusicManager() { }

	/**
	 * Created on first use; every caller gets the same instance and the same player state.
	 */
	public static MusicManager getInstance() {
		if (instance == null)
			instance = new MusicManager();
		return instance;
	}

	public void start(Context context, int resId) {
		switch(resId) {
		case R.raw.bad:
			if (soundEnabled) {
				if (mp_bad == null) {
					mp_bad = MediaPlayer.create(context, resId);
					mp_bad.setVolume(0.3f, 0.3f);
				}
				// An effect that is still playing is not restarted, so rapid repeated calls play
				// it only once.
				if (!mp_bad.isPlaying())
					mp_bad.start();
			}
			break;
		case R.raw.good:
			if (soundEnabled) {
				if (mp_good == null) {
					mp_good = MediaPlayer.create(context, resId);
					mp_good.setVolume(0.3f, 0.3f);
				}
				if (!mp_good.isPlaying())
					mp_good.start();
			}
			break;
		case R.raw.rain:
			// The rain player is created even while music is disabled, so a later switchMusic or
			// pause has a player to act on.
			if (mp_rain == null) {
				mp_rain = MediaPlayer.create(context, resId);
				mp_rain.setVolume(1, 1);
				mp_rain.setLooping(true);
			}
			if (musicEnabled) {
				if (!mp_rain.isPlaying())
					mp_rain.start();
			}
			break;
		default:
			// Any resource id other than the three known tracks is rejected.
			throw new IllegalArgumentException();
		}
	}

	public void pause() {
		if (mp_rain.isPlaying())
			mp_rain.pause();
	}
	
	public void resume() {
		if (!mp_rain.isPlaying())
			mp_rain.start();
	}
	
	public void switchSound() {
		soundEnabled = !soundEnabled;
	}
	
	public void switchMusic() {
		musicEnabled = !musicEnabled;
		if (musicEnabled)
			resume();
		else
			pause();
	}
	
	public boolean getMusicStatus() {
		return musicEnabled;
	}
	
	public boolean getSoundStatus() {
		return soundEnabled;
	}
}
