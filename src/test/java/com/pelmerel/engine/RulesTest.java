/*
 * Tests game rules away from full play: carrying score digits, mechanic movement on a hand-built
 * tile World, and the rule that a level opens only after the one before it is completed. The world
 * and the level-select test set state directly instead of playing there.
 */
package com.pelmerel.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.orangepixel.game.World;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.LinkedList;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land")
public class RulesTest {

	@Test
	public void scoreCarriesAcrossDigits() {
		// One digit per element, most significant first: 1295 + 17 carries from 5 + 7 = 12 through
		// the tens to 1312.
		myCanvas.score = new int[5];
		myCanvas.setScore(1295);
		myCanvas.addScore(17);
		assertArrayEquals(new int[] {0, 1, 3, 1, 2}, myCanvas.score);
		assertEquals(1312, myCanvas.finalScore);
	}

	/**
	 * A 32 by 32 tile map with a floor on row 19 and a wall in column 10 from row 0 down to the
	 * floor.
	 */
	private World floorAndWall() {
		World world = new World(32, 32, 480, 320);
		world.LASTSOLID = 16;
		world.TOPSOLID = 17;
		// empty is 255 in a loaded map
		for (int x = 0; x < 32; x++) {
			for (int y = 0; y < 32; y++) {
				world.setTile(x, y, y == 19 ? 1 : 255);
			}
		}
		for (int y = 0; y < 19; y++) {
			world.setTile(10, y, 1);
		}
		return world;
	}

	@Test
	public void mechanicTurnsAtWallAndDiesOfALongFall() {
		World world = floorAndWall();
		LinkedList<FX> fx = new LinkedList<FX>();
		world.setTile(3, 16, Mechanic.TILERIGHT);
		// Positions are pixels, tile times 16 (<< 4), so this mechanic starts at tile (3, 17),
		// standing on the floor.
		Mechanic walker = new Mechanic(3 << 4, 17 << 4, 16, 21, world);
		assertEquals(1, walker.faceDirection);
		for (int i = 0; i < 200 && walker.faceDirection > 0; i++) {
			walker.update(-1, -1, world, fx, 24);
		}
		assertEquals(-1, walker.faceDirection);
		// 10 << 4 = 160 is the wall's left edge, so the walker turned before reaching it.
		assertTrue(walker.x < 10 << 4);
		assertFalse(walker.died);

		// Starts at tile row 2, 17 rows above the floor, and dies when it lands.
		Mechanic faller = new Mechanic(20 << 4, 2 << 4, 16, 21, world);
		for (int i = 0; i < 200 && !faller.onGround; i++) {
			faller.update(-1, -1, world, fx, 24);
		}
		assertTrue(faller.died);
	}

	@Test
	public void levelOpensOnlyAfterTheOneBefore() {
		myCanvas game = Play.game(Play.start());
		Play.frames(game, 400, () -> game.GameState == 1);
		game.startNewGame();
		Play.frames(game, 2);

		// key 2 of world 1 is locked while level 1 is not completed
		Play.tap(game, 111, 141);
		Play.frames(game, 2);
		assertEquals(myCanvas.LEVELSELECT, game.GameState);

		// The end mechanics of level 1 become the start mechanics of level 2, as the last
		// assertion checks.
		game.activePlayer.myLevelStats[0][0].setCompleted(true);
		game.activePlayer.myLevelStats[0][0].setEndMechanics(3);
		Play.tap(game, 111, 141);
		Play.frames(game, 2);
		assertEquals(2, game.GameState);
		assertEquals(1, myCanvas.getLevel());
		assertEquals(3, myCanvas.startMechanics);
	}
}
