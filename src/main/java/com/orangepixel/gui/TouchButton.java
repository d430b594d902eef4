package com.orangepixel.gui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.orangepixel.game.ArcadeCanvas;

/**
 * A button of w x h at x, y drawn from its own copy of a bitmap, so that text can be drawn into
 * it through getCanvas().
 */
public class TouchButton {

	private final int x, y, w, h;
	private Bitmap image;
	private boolean touched;

	public TouchButton(int x, int y, int w, int h) {
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
	}

	public final void setBitmap(Resources res, int id) {
		Bitmap loaded = BitmapFactory.decodeResource(res, id);
		image = loaded.copy(Bitmap.Config.ARGB_8888, true);
		loaded.recycle();
	}

	public final Canvas getCanvas() {
		return new Canvas(image);
	}

	/** Draws the button and marks it touched when touchX, touchY lies on it. */
	public final void paint(Canvas canvas, float touchX, float touchY, Paint paint) {
		ArcadeCanvas.clipRect(0, 0, canvas.getWidth(), canvas.getHeight());
		canvas.drawBitmap(image, x, y, paint);
		touched = touchX >= x && touchX < x + w && touchY >= y && touchY < y + h;
	}

	public final boolean isTouched() {
		return touched;
	}

	public final void reset() {
		touched = false;
	}

	public final int getX() {
		return x;
	}

	public final int getY() {
		return y;
	}
}
