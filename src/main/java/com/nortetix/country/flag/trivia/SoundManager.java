/*
 * Wraps one SoundPool that plays at most five streams at once on the music stream. load records
 * each returned sound id so that unloadAll can release every one and empty the list; a second
 * unloadAll then does nothing.
 */
package com.nortetix.country.flag.trivia;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.ArrayList;

/**
 * Short sound effects over a SoundPool: load a raw resource, play it at the set volume (0 to 100),
 * unload them all when the screen goes.
 */
public class SoundManager {
	private Context context;
	private SoundPool soundPool;
	private ArrayList<Integer> loaded = new ArrayList<Integer>();
	/**
	 * Scaled from 0 to 1 for SoundPool: setVolume(100) gives 1.0 and setVolume(50) gives 0.5.
	 */
	private float volume = 1.0f;

	public SoundManager(Context context) {
		this.context = context;
		soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
	}

	public int load(int rawId) {
		int soundId = soundPool.load(context, rawId, 1);
		loaded.add(soundId);
		return soundId;
	}

	public void play(int soundId) {
		// Plays at the same volume on both channels, priority 1, with no loop and at normal rate.
		soundPool.play(soundId, volume, volume, 1, 0, 1.0f);
	}

	public void setVolume(float volume) {
		this.volume = volume / 100.0f;
	}

	public void unloadAll() {
		for (int soundId : loaded) {
			soundPool.unload(soundId);
		}
		loaded.clear();
	}
}
