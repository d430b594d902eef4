package com.pelmerel.engine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.function.BooleanSupplier;

/** Test helpers: start the game, run its frames, touch its screen in game coordinates. */
final class Play {

	static ActivityController<GameActivity> start() {
		return start(null);
	}

	static ActivityController<GameActivity> start(Bundle saved) {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class);
		if (saved == null) {
			controller.setup();
		} else {
			controller.setup(saved);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	static myCanvas game(ActivityController<GameActivity> controller) {
		return controller.get().findViewById(R.id.game);
	}

	static void frames(myCanvas game, int count) {
		for (int i = 0; i < count; i++) {
			game.nextFrame();
		}
	}

	/** Runs frames until done says so, at most max of them. */
	static void frames(myCanvas game, int max, BooleanSupplier done) {
		for (int i = 0; i < max && !done.getAsBoolean(); i++) {
			game.nextFrame();
		}
	}

	/** A tap at x, y of the GAMEHEIGHT pixel high game screen, between two frames. */
	static void tap(myCanvas game, float x, float y) {
		float scale = (float) game.getHeight() / myCanvas.GAMEHEIGHT;
		long now = SystemClock.uptimeMillis();
		game.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x * scale, y * scale, 0));
		game.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x * scale, y * scale, 0));
	}

	/** From the main menu through NEW GAME to the level select of world 1. */
	static myCanvas toLevelSelect(myCanvas game) {
		frames(game, 400, () -> game.GameState == 1);
		frames(game, 12);
		tap(game, 100, 200);
		frames(game, 2);
		assertEquals(myCanvas.LEVELSELECT, game.GameState);
		return game;
	}

	/** Level 1 of world 1: its key starts the prologue, whose continue button skips to the map. */
	static myCanvas toFirstLevel(myCanvas game) {
		toLevelSelect(game);
		tap(game, 47, 141);
		frames(game, 2);
		assertEquals(myCanvas.INANIMATION, game.GameState);
		tap(game, 441, 281);
		frames(game, 3);
		assertEquals(2, game.GameState);
		return game;
	}
}
