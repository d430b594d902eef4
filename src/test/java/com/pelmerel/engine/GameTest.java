/*
 * Robolectric tests that drive the game through the Play helpers: each starts the activity, steps
 * frames by hand and taps in game coordinates, then checks game state, the static hint dialog,
 * saved player stats and achievement notifications. The tests share static state: the dialog and
 * mechanic count on myCanvas, the notification delegate set with Notification.setDelegate, and the
 * process-wide achievement cache.
 */
package com.pelmerel.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.openfeint.api.Notification;
import com.openfeint.api.resource.Achievement;
import com.openfeint.internal.AchievementUnlockCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land")
public class GameTest {

	/**
	 * Goes from the main menu through level select and the level 1 key, then skips the prologue
	 * with its continue button, ending in game state 2.
	 */
	private myCanvas toFirstLevel() {
		return Play.toFirstLevel(Play.game(Play.start()));
	}

	/**
	 * Play.tap scales this point by view height over GAMEHEIGHT; the one frame after it lets the
	 * game act on the tap before the next assertion.
	 */
	private void tapOk(myCanvas game) {
		Play.tap(game, 310, 240);
		Play.frames(game, 1);
	}

	@Test
	public void hintPagesStepsAndHides() {
		myCanvas game = toFirstLevel();
		// the trigger on row 0 of the map opens the first hint, whose first line takes two pages
		Play.frames(game, 5);
		assertTrue(myCanvas.myInfoDialog.isVisible);
		assertTrue(myCanvas.myInfoDialog.myWrap.hasNext());

		// The first tap shows the second page of the wrapped line; hasMore then reports that
		// further hint lines remain.
		tapOk(game);
		assertFalse(myCanvas.myInfoDialog.myWrap.hasNext());
		assertTrue(myCanvas.myInfoDialog.hasMore);

		tapOk(game);
		assertFalse(myCanvas.myInfoDialog.hasMore);
		assertTrue(myCanvas.myInfoDialog.isVisible);

		tapOk(game);
		assertFalse(myCanvas.myInfoDialog.isVisible);

		// seen once, it shows a second time, then never again
		game.initHint(R.string.tut_yellow, 0);
		assertTrue(myCanvas.myInfoDialog.isVisible);
		// Hides the dialog directly rather than by tap, so the second initHint finds it closed.
		myCanvas.myInfoDialog.hide();
		game.initHint(R.string.tut_yellow, 0);
		assertFalse(myCanvas.myInfoDialog.isVisible);
	}

	@Test
	public void firstLevelPlaysToResults() {
		myCanvas game = toFirstLevel();
		Play.frames(game, 5);
		tapOk(game);
		tapOk(game);
		tapOk(game);

		// the level start waits for a tap, then the four mechanics walk to the exit
		Play.tap(game, 50, 160);
		// Stops as soon as WELLDONE is reached, with 2000 frames as a cap; the assertion below
		// fails if the cap ran out first.
		Play.frames(game, 2000, () -> game.GameState == myCanvas.WELLDONE);
		assertEquals(myCanvas.WELLDONE, game.GameState);
		LevelStats stats = game.activePlayer.myLevelStats[0][0];
		assertTrue(stats.getCompleted());
		assertEquals(4, stats.getEndMechanics());
		assertEquals(400, stats.getScore());
	}

	@Test
	public void lostLevelStaysUncompleted() {
		myCanvas game = toFirstLevel();
		Play.frames(game, 5);
		myCanvas.myInfoDialog.hide();
		// every mechanic lost, none saved
		myCanvas.maxMechanicCount = 0;
		Play.frames(game, 3);
		// With no mechanics allowed, three frames are enough for the level to end.
		assertEquals(myCanvas.WELLDONE, game.GameState);
		assertFalse(game.activePlayer.myLevelStats[0][0].getCompleted());
		assertEquals(0, game.activePlayer.myLevelStats[0][0].getScore());
	}

	@Test
	public void prologueRunsThroughActOneIntoTheFirstLevel() {
		myCanvas game = Play.toLevelSelect(Play.game(Play.start()));
		Play.tap(game, 47, 141);
		boolean sawActOne = false;
		// Steps frames one by one instead of with Play.frames so the state can be sampled every
		// frame; act 1 is over by the time state 2 is reached, so sawActOne records that it was
		// seen on the way.
		for (int i = 0; i < 3000 && game.GameState != 2; i++) {
			game.nextFrame();
			sawActOne |= game.GameState == myCanvas.INANIMATION && game.myAnimation.getAct() == 1;
		}
		assertTrue(sawActOne);
		assertEquals(2, game.GameState);
		assertEquals(1, myCanvas.getWorld());
		assertEquals(0, myCanvas.getLevel());
	}

	@Test
	public void storyTwoMovesEachActorOnce() {
		myCanvas game = Play.toLevelSelect(Play.game(Play.start()));
		// Checks actors 0 and 6 only, each against its own per-frame step: -0.5 for one and -0.8
		// for the other, compared with a 0.001 tolerance.
		game.initAnimation(1);
		Animation.Actor cloud = game.myAnimation.getActor(0);
		Animation.Actor hero = game.myAnimation.getActor(6);
		float cloudX = cloud.x;
		float heroX = hero.x;
		Play.frames(game, 1);
		assertEquals(cloudX - 0.5f, cloud.x, 0.001f);
		assertEquals(heroX - 0.8f, hero.x, 0.001f);
	}

	@Test
	public void profileKeepsLevelStatsAcrossSaveAndLoad() {
		// Saves under the key "TEST", then reads it into a fresh profile, so every value below
		// must come back from storage.
		Context context = RuntimeEnvironment.getApplication();
		PlayerProfile saved = new PlayerProfile();
		LevelStats stats = saved.myLevelStats[2][7];
		stats.setCompleted(true);
		stats.setScore(1234);
		stats.setStartMechanics(5);
		stats.setEndMechanics(3);
		stats.setChestsInMap(2);
		stats.setChestsCollected(1);
		stats.setCoinsCollected(9);
		stats.setLivesInMap(1);
		stats.setLivesCollected(1);
		saved.setHint(4);
		saved.saveSettings(context, "TEST");

		PlayerProfile loaded = new PlayerProfile();
		loaded.loadSettings(context, "TEST");
		LevelStats back = loaded.myLevelStats[2][7];
		assertTrue(back.getCompleted());
		assertEquals(1234, back.getScore());
		assertEquals(5, back.getStartMechanics());
		assertEquals(3, back.getEndMechanics());
		assertEquals(2, back.getChestsInMap());
		assertEquals(1, back.getChestsCollected());
		assertEquals(9, back.getCoinsCollected());
		assertEquals(1, back.getLivesInMap());
		assertEquals(1, back.getLivesCollected());
		// The neighbouring slot stays uncompleted, so the save and load touched only slot [2][7].
		assertFalse(loaded.myLevelStats[2][6].getCompleted());
		assertEquals(1, loaded.yourHints[4]);
	}

	/** Counts what the registered FeintNotification lets through. */
	static class ShownCount extends FeintNotification {
		/**
		 * Number of displayNotification calls; canShowNotification is inherited, so what gets
		 * counted is what FeintNotification lets through.
		 */
		int shown;

		@Override
		public void displayNotification(Notification notification) {
			shown++;
		}
	}

	@Test
	public void achievementUnlocksOncePerRun() {
		myCanvas game = Play.game(Play.start());
		ShownCount shown = new ShownCount();
		// The delegate is static on Notification, so each test registers its own counter.
		Notification.setDelegate(shown);

		game.unlockAchievement(782092);
		assertTrue(AchievementUnlockCache.isUnlocked("782092"));
		// The second unlock of the same id adds nothing to the count.
		game.unlockAchievement(782092);
		assertEquals(1, shown.shown);
	}

	@Test
	public void feintNotificationHoldsBackIncompleteAchievements() {
		ShownCount shown = new ShownCount();
		Notification.setDelegate(shown);
		Achievement achievement = new Achievement("test-progress");

		// At 50 percent a notification is still posted, but the count stays at 0; 100 meets the
		// cache's at-least-100 unlocked test.
		achievement.updateProgression(50, null);
		assertEquals(0, shown.shown);
		achievement.updateProgression(100, null);
		assertEquals(1, shown.shown);
	}
}
