package com.pelmerel.engine;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.orangepixel.game.ArcadeCanvas;
import com.orangepixel.gui.TouchButton;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * The tutorial hint box. A hint string holds one or more script lines separated by '\n'. One line
 * shows at a time, wrapped to the text area by myWrap and paged when it is taller than the area.
 */
public class InfoDialog {

	public boolean isVisible=false;
	public boolean hasMore=false;
	public TextWrap myWrap=new TextWrap();

	int x, y;
	Bitmap background;
	int stringId, lineIndex;
	LinkedList<TouchButton> buttons=new LinkedList<TouchButton>();

	public void show() {
		isVisible=true;
	}

	public void hide() {
		isVisible=false;
	}

	public void setX(int aX) {
		x=aX;
	}

	public void setY(int aY) {
		y=aY;
	}

	public void setBackground(Bitmap aBackground) {
		background=aBackground;
	}

	// the text area, in screen coordinates
	public void initWrap(int aX, int aY, int aW, int aH) {
		myWrap.x=aX;
		myWrap.y=aY;
		myWrap.w=aW;
		myWrap.h=aH;
	}

	// A new hint starts with its first line and no buttons; the caller adds them afterwards.
	public void initDialog(Resources res, int aStringId) {
		stringId=aStringId;
		lineIndex=0;
		buttons.clear();
		showLine(res);
	}

	public void nextScriptLine(Resources res) {
		lineIndex++;
		showLine(res);
	}

	private void showLine(Resources res) {
		String[] lines=res.getString(stringId).split("\n");
		myWrap.setText(lines[lineIndex]);
		hasMore=lineIndex<lines.length-1;
	}

	public void addButton(TouchButton aButton) {
		buttons.add(aButton);
	}

	public void paint(Canvas canvas, float touchX, float touchY, Paint paint) {
		// the game clips per draw, so open the whole screen first
		ArcadeCanvas.clipRect(0, 0, canvas.getWidth(), canvas.getHeight());
		paint.setARGB(255, 255, 255, 255);
		canvas.drawBitmap(background, x, y, paint);
		myWrap.paint(canvas, paint);

		for (TouchButton myButton : buttons) {
			myButton.paint(canvas, touchX, touchY, paint);
		}
	}

	/**
	 * Splits one line into rows that fit w, measured with the Paint of the first paint after
	 * setText, and shows a page of as many rows as fit h.
	 */
	public static class TextWrap {

		int x, y, w, h;
		String text;
		ArrayList<String> rows;
		int top, pageRows;

		void setText(String aText) {
			text=aText;
			rows=null;
			top=0;
		}

		// more wrapped text below the visible page
		public boolean hasNext() {
			return rows!=null && top+pageRows<rows.size();
		}

		public void scrollDown() {
			top+=pageRows;
		}

		void paint(Canvas canvas, Paint paint) {
			int rowH=(int) paint.getTextSize()+4;

			if (rows==null) {
				rows=new ArrayList<String>();
				String row=null;
				for (String word : text.split(" ")) {
					if (row==null) {
						row=word;
					} else if (paint.measureText(row+" "+word)>w) {
						rows.add(row);
						row=word;
					} else {
						row+=" "+word;
					}
				}
				rows.add(row);
				pageRows=h/rowH;
			}

			for (int i=top; i<rows.size() && i<top+pageRows; i++) {
				canvas.drawText(rows.get(i), x, y+paint.getTextSize()+(i-top)*rowH, paint);
			}
		}
	}
}
