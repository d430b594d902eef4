/*
 * Runs GameActivity under Robolectric as a user would: to the main menu with a saved screenshot,
 * through a full lifecycle before any frame, and through recreation from a saved Bundle at level
 * select and while paused in a level. Recreation works because GameActivity restores only while
 * myCanvas.myWorld is still set, and ArcadeCanvas keeps initDone in a static field. A restored
 * view therefore skips the intro on its first frame.
 */
package com.pelmerel.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the game the way a user does. startsToMainMenu is also the README's start command: it
 * writes what the screen shows to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land")
public class GameActivityTest {

	@Test
	public void startsToMainMenu() throws Exception {
		ActivityController<GameActivity> controller = Play.start();
		myCanvas game = Play.game(controller);
		Play.frames(game, 400, () -> game.GameState == 1);
		// let the logo and the panels slide in
		Play.frames(game, 12);
		assertEquals(1, game.GameState);
		assertEquals("1.0", game.myVersion);

		// drawFrame scales the last frame onto the view's own rectangle, so a bitmap of the view's
		// size receives it without any surface.
		Bitmap screen = Bitmap.createBitmap(game.getWidth(), game.getHeight(), Bitmap.Config.ARGB_8888);
		game.drawFrame(new Canvas(screen));
		new File("target").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// background, logo and the top button panel each show
		int background = screen.getPixel(10, 150);
		assertNotEquals(background, screen.getPixel(240, 110));
		assertNotEquals(background, screen.getPixel(70, 180));
	}

	@Test
	public void lifecycleBeforeFirstFrameAndRestore() {
		ActivityController<GameActivity> early = Play.start();
		// GameState is still 0 here, so GameActivity hands none of these lifecycle calls to the
		// view, which has loaded nothing yet.
		early.pause().saveInstanceState(new Bundle()).stop().destroy();

		ActivityController<GameActivity> controller = Play.start();
		myCanvas game = Play.game(controller);
		Play.frames(game, 400, () -> game.GameState == 1);
		game.startNewGame();
		Play.frames(game, 2);
		assertEquals(myCanvas.LEVELSELECT, game.GameState);

		Bundle saved = new Bundle();
		controller.pause().saveInstanceState(saved).stop();
		controller.destroy();

		ActivityController<GameActivity> again = Play.start(saved);
		myCanvas restored = Play.game(again);
		// One frame is enough: GameState is no longer 0 and initDone is already set, so nextFrame
		// starts the game at once.
		Play.frames(restored, 1);
		assertEquals(myCanvas.LEVELSELECT, restored.GameState);
	}

	@Test
	public void recreatedInPauseResumesTheSameLevel() {
		ActivityController<GameActivity> controller = Play.start();
		myCanvas game = Play.toFirstLevel(Play.game(controller));
		Play.frames(game, 5);
		myCanvas.myInfoDialog.hide();
		Play.tap(game, 50, 160); // the level start
		Play.frames(game, 60);
		int objects = myCanvas.monsterList.size();
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Play.frames(game, 1);
		assertEquals(myCanvas.INPAUSE, game.GameState);

		// recreated in the same process, as a configuration change does
		Bundle saved = new Bundle();
		// destroy() here does not finish the Activity, so GameActivity skips gameView.destroy()
		// and the level stays in the static fields for the new view.
		controller.pause().saveInstanceState(saved).stop().destroy();
		myCanvas restored = Play.game(Play.start(saved));
		Play.frames(restored, 5);
		assertEquals(myCanvas.INPAUSE, restored.GameState);
		Play.tap(restored, 100, 200); // RESUME
		Play.frames(restored, 1);
		assertEquals(2, restored.GameState);
		// The object count taken before pausing must survive the recreation.
		assertEquals(objects, myCanvas.monsterList.size());
		assertFalse(myCanvas.mechanicList.isEmpty());
	}
}
