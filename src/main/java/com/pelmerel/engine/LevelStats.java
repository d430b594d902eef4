/*
 * Holds the outcome of one level as private fields, each read and written through its own getter
 * and setter, with no checks or derived values.
 */
package com.pelmerel.engine;

/**
 * The stored result of one level, kept by PlayerProfile.
 */
public class LevelStats {

	private boolean completed;
	private int score;
	private int startMechanics;
	private int endMechanics;
	private int chestsInMap;
	private int chestsCollected;
	private int coinsCollected;
	/**
	 * Chests and lives are each kept as a count in the map and a count collected, while coins have
	 * only the collected count.
	 */
	private int livesInMap;
	private int livesCollected;

	/**
	 * Only the completion flag, the score and the end mechanics are set here. Start mechanics and
	 * the chest, coin and life counts stay 0 until their setters run, so a caller that skips them
	 * stores zeros.
	 */
	public LevelStats(boolean aCompleted, int aScore, int aEndMechanics) {
		completed=aCompleted;
		score=aScore;
		endMechanics=aEndMechanics;
	}

	public boolean getCompleted() {
		return completed;
	}

	public void setCompleted(boolean aCompleted) {
		completed=aCompleted;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int aScore) {
		score=aScore;
	}

	public int getStartMechanics() {
		return startMechanics;
	}

	public void setStartMechanics(int aStartMechanics) {
		startMechanics=aStartMechanics;
	}

	public int getEndMechanics() {
		return endMechanics;
	}

	public void setEndMechanics(int aEndMechanics) {
		endMechanics=aEndMechanics;
	}

	public int getChestsInMap() {
		return chestsInMap;
	}

	public void setChestsInMap(int aChestsInMap) {
		chestsInMap=aChestsInMap;
	}

	public int getChestsCollected() {
		return chestsCollected;
	}

	public void setChestsCollected(int aChestsCollected) {
		chestsCollected=aChestsCollected;
	}

	public int getCoinsCollected() {
		return coinsCollected;
	}

	public void setCoinsCollected(int aCoinsCollected) {
		coinsCollected=aCoinsCollected;
	}

	public int getLivesInMap() {
		return livesInMap;
	}

	public void setLivesInMap(int aLivesInMap) {
		livesInMap=aLivesInMap;
	}

	public int getLivesCollected() {
		return livesCollected;
	}

	public void setLivesCollected(int aLivesCollected) {
		livesCollected=aLivesCollected;
	}
}
