/*
 * Runs the game under Robolectric on a 480 x 320 landscape configuration through the Play helpers.
 * It checks menu taps, one-shot touches and the back key on a running myCanvas, and checks map
 * loading and camera clamping on a World built directly.
 */
package com.pelmerel.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.view.KeyEvent;

import com.orangepixel.game.World;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.DataInputStream;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land")
public class EngineTest {

	/**
	 * Waits up to 400 frames for the main menu state, then runs 12 more so the menu is in place
	 * before any tap.
	 */
	private myCanvas toMenu(ActivityController<GameActivity> controller) {
		myCanvas game = Play.game(controller);
		Play.frames(game, 400, () -> game.GameState == 1);
		Play.frames(game, 12);
		return game;
	}

	@Test
	public void releaseOnMenuButtonTriggersIt() {
		myCanvas game = toMenu(Play.start());
		// NEW GAME sits at x 80..122, y 183..225 once the panel has slid in
		Play.tap(game, 100, 150);
		Play.frames(game, 2);
		assertEquals(1, game.GameState);

		Play.tap(game, 100, 200);
		Play.frames(game, 2);
		assertEquals(myCanvas.LEVELSELECT, game.GameState);
	}

	@Test
	public void aTapActsOnceThenLeavesNoTouch() {
		myCanvas select = Play.toLevelSelect(Play.game(Play.start()));
		Play.tap(select, 415, 48); // right world arrow
		Play.frames(select, 3);
		assertEquals(2, myCanvas.getWorld());

		myCanvas game = Play.toFirstLevel(Play.game(Play.start()));
		Play.frames(game, 5);
		myCanvas.myInfoDialog.hide();
		// edge scrolling is on while the touch control option is off
		int viewY = myCanvas.myWorld.getViewY();
		Play.tap(game, 240, 300);
		Play.frames(game, 5);
		// Once no finger is down, nextFrame resets touchX and touchY to -1, so later frames see no
		// touch at the edge and the view moves only the 8 pixels expected here.
		assertEquals(viewY + 8, myCanvas.myWorld.getViewY());
	}

	@Test
	public void backOnMainMenuQuits() {
		ActivityController<GameActivity> controller = Play.start();
		myCanvas game = toMenu(controller);
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// The key events only set flags, and the game acts on them inside nextFrame, so the
		// Activity is finishing only after one frame has run.
		assertFalse(controller.get().isFinishing());
		Play.frames(game, 1);
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void mapAndCameraRules() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		World world = new World(32, 32, 480, 320);
		world.LASTRENDERTILE = 32;
		// rowOffset 3 << 5 is 96, so map cell x, y reads file byte (y + 96) * 32 + x. That equals
		// 3 * 32 * 32 + y * 32 + x, the index the loop compares.
		world.loadMap(res, R.raw.m1, 3 << 5, 0, 0, 0, 480, 32);

		byte[] file = new byte[480 * 32];
		try (InputStream in = res.openRawResource(R.raw.m1)) {
			new DataInputStream(in).readFully(file);
		}
		for (int i = 0; i < 32 * 32; i++) {
			assertEquals(file[3 * 32 * 32 + i] & 0xff, world.getTile(i % 32, i / 32));
		}

		// outside the map is an empty tile, and setting it changes nothing
		assertEquals(255, world.getTile(-1, 5));
		assertEquals(255, world.getTile(5, 32));
		world.setTile(32, 0, 1);

		// the camera stays within the 512 x 512 map
		world.calcCamera(0, 0);
		assertEquals(0, world.getViewX());
		world.setCamera(1000, 1000);
		// From 0, a move of 1000 clamps to 512 - 480 = 32 across and 512 - 320 = 192 down.
		assertEquals(512 - 480, world.getViewX());
		assertEquals(512 - 320, world.getViewY());
		// calcCamera first zeroes the camera, then moves by 256 - 240 = 16 and 256 - 160 = 96,
		// both inside the limits.
		world.calcCamera(256, 256);
		assertEquals(256 - 240, world.getViewX());
		assertEquals(256 - 160, world.getViewY());
	}
}
