package com.orangepixel.game;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A map of width x height tiles of 16 pixels and the camera looking at it. Tiles 1 to LASTSOLID
 * are drawn from tiles[0], up to FIRSTANIMATED - 1 from tiles[1], and the rest up to
 * LASTRENDERTILE from tiles[2], each sheet a row of 16 pixel cells. Any other value is not drawn.
 */
public class World {

	public static final int TILESIZE = 16;
	// what getTile gives outside the map: an empty tile
	public static final int OUTSIDE = 255;

	public int LASTSOLID, TOPSOLID, MAPSHIFT, FIRSTANIMATED, LASTANIMATED, LASTRENDERTILE;
	public int width, height;
	public int cameraX, cameraY;
	public int viewX, viewY;
	public int displayW, displayH;
	// set when a drawn tile changes, cleared by paint
	public boolean render;
	public Bitmap[] tiles = new Bitmap[6];

	private final int[] map;
	private final Rect src = new Rect();
	private final Rect dest = new Rect();

	public World(int mapWidth, int mapHeight, int screenWidth, int screenHeight) {
		width = mapWidth;
		height = mapHeight;
		displayW = screenWidth;
		displayH = screenHeight;
		map = new int[width * height];
	}

	public final int getTile(int x, int y) {
		if (x < 0 || y < 0 || x >= width || y >= height) {
			return OUTSIDE;
		}
		return map[y * width + x];
	}

	public final void setTile(int x, int y, int tile) {
		if (x < 0 || y < 0 || x >= width || y >= height) {
			return;
		}
		int old = map[y * width + x];
		if (old != tile && (isDrawn(old) || isDrawn(tile))) {
			render = true;
		}
		map[y * width + x] = tile;
	}

	private boolean isDrawn(int tile) {
		return tile >= 1 && tile <= LASTRENDERTILE;
	}

	public final int getViewX() {
		return viewX;
	}

	public final int getViewY() {
		return viewY;
	}

	/** Moves the camera by dx, dy, kept within the map. */
	public final void setCamera(int dx, int dy) {
		cameraX = Math.max(0, Math.min(cameraX + dx, width * TILESIZE - displayW));
		cameraY = Math.max(0, Math.min(cameraY + dy, height * TILESIZE - displayH));
		viewX = cameraX;
		viewY = cameraY;
	}

	/** Puts the camera at x, y with a view of the whole map, for painting all of it. */
	public final void setAbsoluteCamera(int x, int y) {
		displayW = width * TILESIZE;
		displayH = height * TILESIZE;
		cameraX = x;
		cameraY = y;
		viewX = x;
		viewY = y;
	}

	/** Centres the camera on the point x, y. */
	public final void calcCamera(int x, int y) {
		cameraX = 0;
		cameraY = 0;
		setCamera(x - (displayW >> 1), y - (displayH >> 1));
	}

	/**
	 * Reads fileColumns x fileRows tiles, one byte each, row by row, and copies the map's width x
	 * height from row rowOffset and column columnOffset of the file to destX, destY of the map.
	 */
	public final void loadMap(Resources res, int id, int rowOffset, int columnOffset, int destX, int destY, int fileRows, int fileColumns) {
		byte[] file = new byte[fileRows * fileColumns];
		try (InputStream in = res.openRawResource(id)) {
			new DataInputStream(in).readFully(file);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		for (int y = 0; y < height - destY; y++) {
			for (int x = 0; x < width - destX; x++) {
				map[(y + destY) * width + x + destX] = file[(y + rowOffset) * fileColumns + x + columnOffset] & 0xff;
			}
		}
	}

	public final void loadTileSet(int slot, Resources res, int id) {
		tiles[slot] = BitmapFactory.decodeResource(res, id);
	}

	/** Draws the tiles in view, from the camera. */
	public final void paint(Canvas canvas) {
		int firstX = viewX / TILESIZE;
		int firstY = viewY / TILESIZE;
		int lastX = Math.min(width - 1, (viewX + displayW) / TILESIZE);
		int lastY = Math.min(height - 1, (viewY + displayH) / TILESIZE);
		for (int y = firstY; y <= lastY; y++) {
			for (int x = firstX; x <= lastX; x++) {
				int tile = map[y * width + x];
				if (!isDrawn(tile)) {
					continue;
				}
				Bitmap sheet;
				int cell;
				if (tile <= LASTSOLID) {
					sheet = tiles[0];
					cell = tile - 1;
				} else if (tile < FIRSTANIMATED) {
					sheet = tiles[1];
					cell = tile - LASTSOLID - 1;
				} else {
					sheet = tiles[2];
					cell = tile - FIRSTANIMATED;
				}
				src.set(cell * TILESIZE, 0, (cell + 1) * TILESIZE, TILESIZE);
				int dx = x * TILESIZE - viewX;
				int dy = y * TILESIZE - viewY;
				dest.set(dx, dy, dx + TILESIZE, dy + TILESIZE);
				canvas.drawBitmap(sheet, src, dest, null);
			}
		}
		render = false;
	}
}
