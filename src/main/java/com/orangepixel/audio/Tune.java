package com.orangepixel.audio;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * One music track, played from a raw resource.
 */
public class Tune {

	private final MediaPlayer player;

	public Tune(Context context, int rawId) {
		player = MediaPlayer.create(context, rawId);
	}

	public final void play(boolean loop) {
		player.setLooping(loop);
		player.start();
	}

	/** Stops the track and winds it back, ready to play again. */
	public final void stop() {
		if (player.isPlaying()) {
			player.pause();
		}
		player.seekTo(0);
	}
}
