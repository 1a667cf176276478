/*
 * Loads the shutter-click sound once at construction, so each Play only replays the preloaded
 * sound.
 */
package com.gx_toy.media;

import android.content.Context;
import android.media.MediaActionSound;

/**
 * Shutter sound for taking a photo.
 */
public class Media {

	private MediaActionSound sound = null;

	public Media(Context context) {
		sound = new MediaActionSound();
		sound.load(MediaActionSound.SHUTTER_CLICK);
	}

	public void Play() {
		sound.play(MediaActionSound.SHUTTER_CLICK);
	}
}
