package com.orangepixel.game;

/**
 * What every walking player shares: position and size in pixels, speeds, contact flags and the
 * controls it is steered by.
 */
public class BasePlayer {

	public int x, y, w, h;
	public int xSpeed, ySpeed;
	public int faceDirection;
	public boolean onGround, onElevator, onSlope;
	public int diedCounter, actionCounter;
	public boolean upPressed, downPressed, leftPressed, rightPressed, actionPressed;

	public BasePlayer(int width, int height) {
		w = width;
		h = height;
	}
}
