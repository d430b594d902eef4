package com.pelmerel.engine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.orangepixel.game.ArcadeCanvas;

import java.util.LinkedList;

/**
 * A story scene: actors cut from bitmaps, drawn in the order they were added, under a black fade
 * overlay. act and scene are kept for the caller, which moves the actors itself.
 */
public class Animation {

	public LinkedList<Actor> Actors=new LinkedList<Actor>();

	Bitmap animationSheet;
	int act, scene;
	int ticks;
	int fadeAlpha, fadeSpeed;	// fadeSpeed 0 when no fade runs
	boolean stopped=false;

	Rect src=new Rect();
	Rect dest=new Rect();

	public static class Actor {

		public float x, y, xSpeed, ySpeed, ySpeedIncrease;
		int w, h;
		int frameLeft, frameTop;
		boolean visible=true;
		Bitmap sheet;

		Actor(int aX, int aY, int aW, int aH, Bitmap aSheet) {
			x=aX;
			y=aY;
			w=aW;
			h=aH;
			sheet=aSheet;
		}

		public void update() {
			x+=xSpeed;
			y+=ySpeed;
		}

		public void hide() {
			visible=false;
		}

		public void setSpriteOffset(int aX, int aY) {
			frameLeft=aX;
			frameTop=aY;
		}

		public int getFrameLeft() {
			return frameLeft;
		}
	}

	public void setAnimationSheet(Bitmap aSheet) {
		animationSheet=aSheet;
	}

	public Actor addActor(int aX, int aY, int aW, int aH) {
		return addActor(aX, aY, aW, aH, animationSheet);
	}

	public Actor addActor(int aX, int aY, int aW, int aH, Bitmap other) {
		Actor myActor=new Actor(aX, aY, aW, aH, other);
		Actors.add(myActor);
		return myActor;
	}

	public Actor getActor(int i) {
		return Actors.get(i);
	}

	public void setAct(int aAct) {
		act=aAct;
	}

	public int getAct() {
		return act;
	}

	public void setScene(int aScene) {
		scene=aScene;
	}

	public int getScene() {
		return scene;
	}

	// frames painted since the animation began
	public int getTicks() {
		return ticks;
	}

	// from black
	public void fadeIn() {
		fadeAlpha=255;
		fadeSpeed=-8;
	}

	// to black
	public void fadeOut() {
		fadeSpeed=8;
	}

	public boolean fadeDone() {
		return fadeSpeed==0;
	}

	public void stop() {
		stopped=true;
	}

	public boolean hasStopped() {
		return stopped;
	}

	public void paint(Canvas canvas, Paint paint) {
		ticks++;

		// the FX drawn before this leave a small clip behind
		ArcadeCanvas.clipRect(0, 0, canvas.getWidth(), canvas.getHeight());

		for (Actor myActor : Actors) {
			if (myActor.visible) {
				src.set(myActor.frameLeft, myActor.frameTop, myActor.frameLeft+myActor.w, myActor.frameTop+myActor.h);
				dest.set((int) myActor.x, (int) myActor.y, (int) myActor.x+myActor.w, (int) myActor.y+myActor.h);
				canvas.drawBitmap(myActor.sheet, src, dest, paint);
			}
		}

		if (fadeSpeed!=0) {
			fadeAlpha+=fadeSpeed;
			if (fadeAlpha<=0) {
				fadeAlpha=0;
				fadeSpeed=0;
			} else if (fadeAlpha>=255) {
				fadeAlpha=255;
				fadeSpeed=0;
			}
		}

		if (fadeAlpha>0) {
			paint.setARGB(fadeAlpha, 0, 0, 0);
			canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);
		}
	}

	// only the animation sheet: the other bitmaps belong to the game
	public void recycle() {
		animationSheet.recycle();
		Actors.clear();
	}
}
