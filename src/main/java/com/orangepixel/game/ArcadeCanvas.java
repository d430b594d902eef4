package com.orangepixel.game;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Random;

/**
 * The SurfaceView a game runs on. Every frame the game draws on theCanvas, a surface of displayW x
 * displayH with displayH fixed at GAMEHEIGHT, which is then scaled onto the view. Touches arrive in
 * those game coordinates. On a device a thread runs the frames while the surface exists; a host
 * without a surface calls nextFrame() itself.
 */
public abstract class ArcadeCanvas extends SurfaceView implements SurfaceHolder.Callback, Runnable {

	public static final int GAMEHEIGHT = 320;
	public static final int FRAMETIME = 33;	// milliseconds, about 30 frames a second

	public static Canvas theCanvas;
	public static Paint myPaint = new Paint();
	private static Bitmap frameBitmap;
	private static final Random random = new Random();
	private static int world, level;
	// true once init() has run in this process, so a view restored from a Bundle can carry on
	private static boolean initDone;

	public Resources res;
	public int GameState;
	public boolean paused;
	public int displayW, displayH;

	public float touchX = -1, touchY = -1;
	public float touchDistanceX, touchDistanceY;
	public boolean touched, touchReleased, touchScrolled;
	public boolean backPressed, backLocked;

	private boolean started;
	private int splashAlpha;
	private int worldTicks;
	private boolean fingerDown, tapPending, backReleased;
	private float lastX, lastY;
	private final Rect screenRect = new Rect();

	private Thread loop;
	private volatile boolean running;

	public ArcadeCanvas(Context context, AttributeSet attrs) {
		super(context, attrs);
		res = context.getResources();
		getHolder().addCallback(this);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	public abstract void init();
	public abstract void SplashLoop();
	public abstract void LogicLoop();
	public abstract void GameLoop();
	public abstract Bundle saveState(Bundle saveState);
	public abstract void restoreState(Bundle savedState);

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		synchronized (this) {
			displayH = GAMEHEIGHT;
			displayW = w * GAMEHEIGHT / h;
			screenRect.set(0, 0, w, h);
			frameBitmap = Bitmap.createBitmap(displayW, displayH, Bitmap.Config.ARGB_8888);
			theCanvas = new Canvas(frameBitmap);
			// clipRect restores to this unclipped state before it clips again
			theCanvas.save();
		}
	}

	/**
	 * One game frame: the intro while it fades in, init() once, then the game's own loop. A view
	 * that was restored before its first frame carries on from the restored state.
	 */
	public final synchronized void nextFrame() {
		if (tapPending) {
			touched = true;
			tapPending = false;
		}

		if (!started) {
			if (GameState != 0 && initDone) {
				started = true;
			} else if (splashAlpha < 255) {
				splashAlpha = Math.min(255, splashAlpha + 16);
				SplashLoop();
			} else {
				init();
				initDone = true;
				started = true;
			}
		}

		if (started) {
			// what a frame leaves empty shows black, not the frame before
			clipRect(0, 0, displayW, displayH);
			theCanvas.drawColor(Color.BLACK);
			if (GameState == 2) {
				GameLoop();
			} else {
				LogicLoop();
			}
		}
		worldTicks++;

		// A release counts for the one frame that sees it; after that, with no finger down, there
		// is no touch and no position.
		touched = fingerDown;
		touchReleased = false;
		if (!fingerDown) {
			touchX = -1;
			touchY = -1;
		}
		if (backReleased) {
			backReleased = false;
			backPressed = false;
			backLocked = false;
		}

		Canvas screen = getHolder().lockCanvas();
		if (screen != null) {
			drawFrame(screen);
			getHolder().unlockCanvasAndPost(screen);
		}
	}

	/** Draws the last frame scaled to the view. */
	public final void drawFrame(Canvas screen) {
		screen.drawBitmap(frameBitmap, null, screenRect, null);
	}

	@Override
	public void run() {
		while (running) {
			long start = System.currentTimeMillis();
			nextFrame();
			long rest = FRAMETIME - (System.currentTimeMillis() - start);
			if (rest > 0) {
				try {
					Thread.sleep(rest);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		running = true;
		loop = new Thread(this);
		loop.start();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		running = false;
		try {
			loop.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX() * GAMEHEIGHT / getHeight();
		float y = event.getY() * GAMEHEIGHT / getHeight();
		synchronized (this) {
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				fingerDown = true;
				tapPending = true;
				break;
			case MotionEvent.ACTION_MOVE:
				touchScrolled = true;
				touchDistanceX += x - lastX;
				touchDistanceY += y - lastY;
				break;
			case MotionEvent.ACTION_UP:
				fingerDown = false;
				touchReleased = true;
				break;
			case MotionEvent.ACTION_CANCEL:
				fingerDown = false;
				break;
			}
			touchX = x;
			touchY = y;
			lastX = x;
			lastY = y;
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		synchronized (this) {
			backPressed = true;
		}
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyUp(keyCode, event);
		}
		// cleared after the next frame, so a short press still reaches the game
		synchronized (this) {
			backReleased = true;
		}
		return true;
	}

	public final void resetTouch() {
		touchScrolled = false;
		touchDistanceX = 0;
		touchDistanceY = 0;
	}

	/** Replaces the clip with the rectangle x, y, w, h. */
	public static final void clipRect(int x, int y, int w, int h) {
		theCanvas.restore();
		theCanvas.save();
		theCanvas.clipRect(x, y, x + w, y + h);
	}

	/** A number from 'from' up to from + range - 1. */
	public static final int getRandom(int from, int range) {
		return from + random.nextInt(range);
	}

	public final int getSplashAlpha() {
		return splashAlpha;
	}

	public final AssetManager getAssets() {
		return getContext().getAssets();
	}

	public final void quit() {
		((Activity) getContext()).finish();
	}

	public final void setWorldTicks(int ticks) {
		worldTicks = ticks;
	}

	public final int getWorldTicks() {
		return worldTicks;
	}

	public static final void setWorld(int newWorld) {
		world = newWorld;
	}

	public static final int getWorld() {
		return world;
	}

	public static final void setLevel(int newLevel) {
		level = newLevel;
	}

	public static final int getLevel() {
		return level;
	}
}
