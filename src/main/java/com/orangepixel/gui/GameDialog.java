package com.orangepixel.gui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * A dialog panel: its bitmap and whether it is open. reset() closes it.
 */
public class GameDialog {

	Bitmap panel;
	boolean open;

	public final void setBitmap(Resources res, int id) {
		panel = BitmapFactory.decodeResource(res, id);
	}

	public final void reset() {
		open = false;
	}
}
