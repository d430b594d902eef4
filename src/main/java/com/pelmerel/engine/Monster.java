/*
 * Models every placed object in a level as one class: switches, keys, doors, traps, walkers,
 * teleports, elevators, springs, clouds, coins and pickups. myType selects the behaviour in each
 * switch. The constructors set sizes, sprite frames and ranges, often by scanning the World tile
 * map for the marker tiles TILELEFT to TILEDOWN near the spawn point. update advances an object by
 * one step, interAct tests it against a Mechanic, and hit reacts to a bullet type; all three share
 * aiState and aiCountDown as a per-type state machine. Several types write tiles back into the
 * World so that map collision follows them, and an object leaves only by setting died.
 */
package com.pelmerel.engine;

import com.orangepixel.game.World;

import java.util.LinkedList;

public class Monster {

	/**
	 * Type numbers overlap: pairs such as ZAPPER and SWITCHER (1) or DOOR and REDKEY (4) share a
	 * value. The switch labels therefore decide which meaning a number has, and the switches below
	 * use only one name from each pair.
	 */
	public static final int STOPPER = 0;
	public static final int ZAPPER = 1;
	public static final int SWITCHER = 1;
	public static final int BLUEKEY = 2;
	public static final int DROPROCKS = 2;
	public static final int PLACEHOLDER = 3;
	public static final int EXITKEY = 3;
	public static final int REDKEY = 4;
	public static final int DOOR = 4;
	public static final int BLOB = 5;
	public static final int REDSTONE = 5;
	public static final int SIGN = 6;
	public static final int CHEST = 7;
	public static final int SPIKES = 8;
	public static final int PLATE = 9;
	public static final int STEAM = 10;
	public static final int LASER = 11;
	
	public static final int SCRIPT = 20;
	public static final int TELEPORT = 21;
	public static final int ELEVATOR = 22;
	public static final int EXIT = 23;
	public static final int SPRING = 24;
	public static final int CAGED = 25;
	public static final int MUMMY = 26;
	public static final int ARROW = 27;
	public static final int BOUNCER = 28;
	public static final int ANIMTILE = 29;
	public static final int FAN = 30;
	public static final int CLOUDGENERATOR = 31;
	public static final int CLOUD = 32;
	public static final int ITEM = 33;
	public static final int TINYCOINS = 34;

	/**
	 * Marker tile numbers placed in the level map. Constructors look for them beside an object to
	 * pick its direction, range or target, and ELEVATOR's update compares against them to know
	 * where to stop.
	 */
	public static final int TILELEFT = 83;
	public static final int TILEUP = 84;
	public static final int TILERIGHT = 85;
	public static final int TILEDOWN = 86;

	public int myType;

	public int subType;
	public int SpriteSet;
	public int animFrame;
	public int mirrorFrame;
	public int animFrameAdd;
	public int startFrame;
	public int maxFrame;
	public int animSpeed;
	public int animDelay;
	public boolean animLoop;
	public int faceDirection;

	/**
	 * Pixel position of the top-left corner of the w by h box that interAct tests. Tiles are 16
	 * pixels, so x>>4 and y>>4 give the tile column and row.
	 */
	public int x;
	public int y;

	/**
	 * Fixed-point positions with four fraction bits (pixel << 4), used while BLUEKEY and BLOB
	 * fall. y is recovered as floatY >> 4.
	 */
	public int floatY;
	public int floatX;
	
	public int energy;
	public int w, h;
	/**
	 * These four fields mean something different for each type: a patrol range, a teleport target,
	 * a tile coordinate, a ground level or a jump strength. Read them against the case that sets
	 * them.
	 */
	public int startX;
	public int startY;
	public int endX;
	public int endY;

	public int alertRadius;
	/**
	 * Per-type state number. A value of 99 makes hit ignore the object, and 1000 is written
	 * together with died.
	 */
	public int aiState;
	public int aiCountDown;
	public int signalCountDown;
	public int alpha;

	public boolean died = false;

	public boolean indestructable;
	public boolean visible;
	
	/**
	 * Once a touch registers, update ignores touches for the next 8 calls so one tap acts only
	 * once. FAN zeroes it so that holding a touch keeps the fan running.
	 */
	private int touchCountDown;
	
	public boolean onGround;
	public boolean onElevator;
	public boolean onSlope;
	/**
	 * Set by PLATE's interAct while the mechanic stands on it. update state 2 releases the plate
	 * only when this is false.
	 */
	public boolean interActed;
	boolean dizzy;

	public int fireDelay;

	public int xSpeed;
	public int ySpeed;
	public int xIncrease;
	public int yIncrease;
	
	/**
	 * The mechanic carrying an ITEM after interAct picked it up. update state 1 makes the item
	 * follow this mechanic.
	 */
	public Mechanic myMechanic;

	public boolean firstPass; // use for startup conditions if needed

	/**
	 * Builds the types that take aSubType: ZAPPER, PLACEHOLDER, DOOR, SIGN, BOUNCER, TELEPORT
	 * and ITEM. Any other type gets only the defaults here.
	 */
	public Monster(int aX, int aY, int mType, int aEnergy, int aSprite, World myWorld, int aSubType) {
		// setDefaults must run first, because the cases below offset x and y from the spawn point
		// and overwrite some of its defaults.
		setDefaults(aX, aY, mType, aEnergy, aSprite);

		switch (myType) {
/* turret */
		case ZAPPER:
			firstPass = false;
			subType = aSubType;
			if (subType == 0) {
				w = 16;
				h = 21;
				// Raises the 21-pixel-tall body by 5 so its bottom stays on the 16-pixel tile row
				// (16 + 5 = 21).
				y -= 5;
				mirrorFrame = 0;
				animFrame = 32;
				aiState = 0;
			} else {
				w = 13;
				h = 9;
				// The flat variant sits low: 7 + 9 = 16 puts its bottom on the tile bottom.
				// aiState 2 is the state in which interAct lets it be collected.
				y += 7;
				mirrorFrame = 54;
				animFrame = 56;
				aiState = 2;
			}
			break;
/* alien placeholder */
		case PLACEHOLDER:
			w = 16;
			h = 16;
			aiState = 0;
			subType = aSubType;

			if (subType == 0) {
				animFrame = 24;
				mirrorFrame = 0;
			} else {
				if (subType == 1) {
					animFrame = 56;
					mirrorFrame = 16;
					aiState = 5; // non-active container
				}
			}
			break;
/* lock */
		case DOOR:
			w = 16;
			h = 16;

			// check for vertical bounds
			endY = y >> 4;
			// Scans down the door's column while tiles are above TOPSOLID, stopping at row 31. For
			// example, a door at row 5 with rows 5 to 7 above TOPSOLID ends with endY = 8.
			endX = x >> 4;
			while (myWorld.getTile(endX, endY) > myWorld.TOPSOLID
					&& endY < 31) {
				endY++;
			}

			// Height is the scanned row count in pixels: (8 - 5) << 4 = 48 for the example above.
			h = (endY - (y >> 4)) << 4;
			// Keeps the full height because the opening state shrinks h to 4; the closed state
			// restores h from here.
			yIncrease = h;

			aiState = 0;
			visible = false;
			subType = aSubType;

			break;
/* signpost */
		case SIGN:
			w = 32;
			h = 32;
			x -= 8;
			y -= 15;
			animFrame = 42;
			mirrorFrame = 0;
			subType = aSubType; // sign message

			break;
/* side bouncer */
		case BOUNCER:
			x -= 4;
			w = 24;
			h = 14;
			subType = aSubType;

			aiState = 0;
			aiCountDown = 0;

			if (subType == 0) {
				animFrame = 0;
			} else {
				animFrame = 24;
			}
			mirrorFrame = 38;

			// check for vertical bounds
			startY = aY >> 4;
			startX = aX >> 4;
			// Walks up from the spawn row to the nearest TILEDOWN ceiling marker. If there is
			// none, it stops at row 0.
			while (startY > 0) {
				if (myWorld.getTile(startX, startY) == TILEDOWN
						&& startY > 0) {
					break;
				} else {
					startY--;
				}
			}

			// clear the ceiling marker
			if (myWorld.getTile(startX, startY) == TILEDOWN) {
				myWorld.setTile(startX, startY, 0xff);
			}

			// jump strength from the distance to the ceiling
			startY++;
			// Distance to the ceiling in pixels. For example, spawn row 8 with the marker at row
			// 4: startY becomes 5, (8 - 5) << 4 = 48.
			endY = (aY >> 4) - startY;
			endY <<= 4;
			// A startY of 1 means the scan reached the top (or the marker was at row 0), so the
			// distance is doubled.
			if(startY==1) {
				endY <<=1;
			}
			
			endX = 0;
			
			// Finds the step count n at which 0 + 1 + … + n first reaches the distance. For 48 the
			// loop ends with endX = 10 and endY = 3.
			while(endY-endX>0){	
				endY-=endX;
				endX++;
			}
			if(endX<4){
				endX=4;
			}
			// Jump speed is 1.5 × n × 16: (10 + 5) << 4 = 240. interAct gives it to the mechanic
			// as ySpeed = -240. n is at least 4, so the speed is never below 96.
			endY= (endX+(endX>>1))<<4;

			y += 2; // drop on ground a bit

			break;
/* portal */
		case TELEPORT:
			w = 24;
			h = 24;
			y -= 6;
			x -= 4;
			animFrame = 0;
			mirrorFrame = 21;

			aiState = 0;
			aiCountDown = 0;
			// Resting y for the bounce in update; each downward pass past it counts as one
			// landing.
			startY = y;
			subType = aSubType;
			firstPass = false;

			// look for the target marker in the direction given by the marker tile
			int tileX = aX >> 4;
			int tileY = aY >> 4;
			endX = tileX;
			endY = tileY;
			// The marker tile directly above the teleport chooses the direction in which to search
			// for the target.
			switch (myWorld.getTile(tileX, tileY - 1)) {
			case TILELEFT:
				endY = tileY;
				endX = tileX - 1;
				// Scans until tile 92 or 98, or until the map edge. Ending at the edge means no
				// target was found, and the target falls back to the teleport's own tile. energy
				// records the direction found (3 left, 0 up, 1 right, 2 down), and update passes
				// it to its FX.
				while (myWorld.getTile(endX, tileY) != 92 && endX > 0
						&& myWorld.getTile(endX, tileY) != 98) {
					endX--;
				}
				if (endX != 0) {
					energy = 3;
				} else {
					endX = tileX;
				}
				break;

			case TILEUP:
				endX = tileX;
				endY = tileY - 1;
				while (myWorld.getTile(tileX, endY) != 92 && endY > 0
						&& myWorld.getTile(tileX, endY) != 98) {
					endY--;
				}
				if (endY != 0) {
					energy = 0;
				} else {
					endY = tileY;
				}
				break;

			case TILERIGHT:
				endY = tileY;
				endX = tileX + 1;
				while (myWorld.getTile(endX, tileY) != 92 && endX < 31
						&& myWorld.getTile(endX, tileY) != 98) {
					endX++;
				}
				if (endX != 31) {
					energy = 1;
				} else {
					endX = tileX;
				}
				break;

			case TILEDOWN:
				endX = tileX;
				endY = tileY + 1;
				while (myWorld.getTile(tileX, endY) != 92 && endY < 31
						&& myWorld.getTile(tileX, endY) != 98) {
					endY++;
				}
				if (endY != 31) {
					energy = 2;
				} else {
					endY = tileY;
				}
				break;
			}

			// startX becomes the faceDirection given to the mechanic on arrival: -1 when TILELEFT
			// sits in the teleport's column one row above the target row, otherwise 1.
			if (myWorld.getTile(tileX, endY - 1) == TILELEFT) {
				startX = -1;
			} else {
				startX = 1;
			}

			// The target is stored in pixels because interAct copies it straight into the
			// mechanic's x and y.
			endX = endX << 4;
			endY = endY << 4;

			// subtype
			if (subType == 1) {
				// subType 1 starts in state 20, where update pins xIncrease at 99, so interAct's
				// teleport test (xIncrease == 0) never passes.
				aiState = 20;
				animFrame = 48;
			}
			if (subType == 2) {
				animFrame = 24;
			}
			break;
/* item */
		case ITEM:
			w = 16;
			h = 16;
			aiState = 0;
			animFrame = 0;
			mirrorFrame = 0;
			subType = aSubType;

			// subType only picks the sprite frame; subtypes 0 and 1 keep frame 0.
			switch (subType) {
			case 2:
				animFrame = 40;
				mirrorFrame = 0;
				break;
			case 3:
				animFrame = 40;
				mirrorFrame = 16;
				break;
			case 4:
				animFrame = 56;
				mirrorFrame = 0;
				break;
			case 5:
				animFrame = 104;
				mirrorFrame = 21;
				break;
			}

			// Starting values for the bob in update, where ySpeed swings between -3 and 3.
			ySpeed = 0;
			yIncrease = 1;
			break;

		}
	}

	public Monster(int aX, int aY, int mType, int aEnergy, int aSprite, World myWorld) {
		setDefaults(aX, aY, mType, aEnergy, aSprite);

		switch (myType) {
/* stopper */
		case STOPPER:
			w = 16;
			h = 21;
			// Same 5-pixel lift as the ZAPPER turret, which the (y + 5) >> 4 in update undoes to
			// reach the original tile row.
			y -= 5;
			mirrorFrame = 0;
			animFrame = 0;
			aiCountDown = 0;
			aiState = 0;
			break;
/* key dispenser */
		case BLUEKEY:
			w = 16;
			h = 16;

			// energy selects the key's mode: 2, 100, 200, 300 or 400, each with its own frames.
			// Only 200 starts in a special state (200), the boss key.
			mirrorFrame = 45;
			if (energy == 2) {
				animFrame = 16;
			} else {
				if (energy == 100) {
					// dispenser
					animFrame = 0;
				} else if (energy == 200) {
					animFrame = 72;
					mirrorFrame = 21;
					aiState = 200;
				} else if (energy == 300) {
					animFrame = 104;
					mirrorFrame = 21;
				} else if (energy == 400) {
					animFrame = 72;
					mirrorFrame = 0;
				}
			}

			startX = x;
			startY = y;
			// Tile under the key's centre. update and interAct write 0x11 or other values here to
			// hold and release the key's spot.
			endX = (x + 8) >> 4;
			endY = (y + 8) >> 4;
			// Tile value written back when the key leaves its spot. A landing on a 196 tile
			// changes it to 196.
			subType = 255;

			break;
/* blob */
		case BLOB:
			firstPass = false;
			w = 32;
			h = 32;

			aiState = 0;
			mirrorFrame = 0;
			animFrame = 0;

			// Fall position in fixed point. startY keeps the ground level in the same units, and
			// update clamps floatY to it.
			floatY = y << 4;
			startY = floatY;
			ySpeed = 0;
			// Three touches are needed: energy goes 2, 1, 0, and a touch at 0 makes the large
			// explosion.
			energy = 2;

			endY = y >> 4;
			endX = x >> 4;

			// TILERIGHT above the spawn tile selects the mirrored sprite column.
			if (myWorld.getTile(endX, endY - 1) == TILERIGHT) {
				mirrorFrame = 32;
			}

			break;
/* chest */
		case CHEST:
			w = 26;
			h = 26;
			animFrame = 0;
			aiState = 0; // 0-close,1-open,2-use

			y -= 6;
			break;
/* spikes */
		case SPIKES:
			w = 16;
			h = 16;
			animFrame = 24;
			mirrorFrame = 16;
			aiState = 0;

			break;
/* plate */
		case PLATE:
			w = 32;
			h = 6;
			y += 10;
			animFrame = 0;
			mirrorFrame = 32;
			aiState = 0;
			firstPass = true;

			break;
/* steam releaser */
		case STEAM:
			w = 16;
			h = 13;
			y += 9;
			animFrame = 0;
			mirrorFrame = 0;
			firstPass = false;
			aiState = 0;
			aiCountDown = 16;
			break;
/* laser */
		case LASER:
			w = 24;
			h = 24;
			animFrame = 16;
			animFrameAdd = 24;
			mirrorFrame = 0;

			firstPass = false;
			aiState = 0;
			aiCountDown = 16;
			break;
/* script */
		case SCRIPT:
			x -= 8;
			y -= 8;
			w = 32;
			h = 32;
			// subType takes the sprite argument, which setDefaults stored in SpriteSet.
			subType = SpriteSet;

			visible = false;

			// Negative energy makes a contact trigger, removed by interAct in state 0. Otherwise
			// the script is a timer: energy 30 sets died on the 31st update.
			if (aEnergy < 0) {
				aiState = 0;
			} else {

				aiState = 1;
				aiCountDown = aEnergy;
			}

			break;
/* elevator */
		case ELEVATOR:
			w = 24;
			h = 10;
			animFrame = 0;
			mirrorFrame = 0;

			aiState = 0;
			aiCountDown = 48;
			xSpeed = 0;
			ySpeed = 0;

			y += 16;

			// Picks the starting state from markers. TILELEFT to the right gives 4 (horizontal,
			// waiting). TILEUP to the left gives 6 (waiting before moving right). TILEDOWN above
			// gives 2 (vertical, waiting at the top). With none of these, it starts in 0 (waiting
			// to go up).
			if (myWorld.getTile((x >> 4) + 1, (y >> 4)) == TILELEFT) {
				aiState = 4;
			} else {
				if (myWorld.getTile((x >> 4) - 1, y >> 4) == TILEUP) {
					aiState = 6;
				} else {
					if (myWorld.getTile(x >> 4, (y >> 4) - 1) == TILEDOWN) {
						aiState = 2;
					}
				}
			}

			break;
/* exit */
		case EXIT:
			w = 42;
			h = 48;
			y -= 14;
			x -= 13;

			animFrame = 0;
			mirrorFrame = 0;

			aiState = 0;
			aiCountDown = 0;
			
			// energy 255 selects a second exit variant in state 100, which only a touch moves on
			// to 102.
			if(energy==255) {
				aiState = 100;
				animFrame = 168;				
			}

			break;
/* spring up */
		case SPRING:

			x -= 4;
			w = 24;
			h = 16;
			aiState = 0;
			aiCountDown = 0;

			animFrame = 0;
			mirrorFrame = 10;

			// check for vertical bounds
			int tileY = aY >> 4;
			startY = aY >> 4;
			startX = aX >> 4;
			while (startY > 0) {
				if (myWorld.getTile(startX, startY) == TILEDOWN
						&& startY > 0) {
					break;
				} else {
					startY--;
				}
			}

			// clear the ceiling marker
			if (myWorld.getTile(startX, startY) == TILEDOWN) {
				myWorld.setTile(startX, startY, 0xff);
			}

			// jump strength from the distance to the ceiling
			startY++;
			endY = (tileY - startY) << 4;
			if(startY==1) {
				endY <<=1;
			}
			
			endX = 0;
			
			while(endY-endX>0){	
				endY-=endX;
				endX++;
			}
			if(endX<4){
				endX=4;
			}
			endY= (endX+(endX>>1))<<4;

			y += 2; // drop on ground a bit

			break;
/* cage held */
		case CAGED:
			w = 32;
			h = 28;
			y -= 12;
			animFrame = 74;
			mirrorFrame = 0;

			break;
/* undead */
		case MUMMY:
			w = 16;
			h = 21;
			animFrame = 0;
			maxFrame = 80;
			animFrameAdd = 16;
			animSpeed = 2;
			mirrorFrame = 0;
			faceDirection = -1;

			// determine if I should go left or right
			if (myWorld.getTile(x >> 4, (y >> 4) - 1) == TILELEFT) {
				xSpeed = -4;
				mirrorFrame = 0;
				faceDirection = -1;
			} else {
				xSpeed = 4;
				mirrorFrame = 32;
				faceDirection = 1;
			}

			// compute range

			endY = (y + 8) >> 4;
			startX = (x + 8) >> 4;

			while (myWorld.getTile(startX, endY) > myWorld.LASTSOLID
					&& myWorld.getTile(startX, endY) != TILERIGHT
					&& startX > 0) {
				startX--;
			}
			startX = startX << 4;
			endX = (x + 8) >> 4;
			while (myWorld.getTile(endX, endY) > myWorld.LASTSOLID
					&& myWorld.getTile(endX, endY) != TILELEFT
					&& endX < 31) {
				endX++;
			}
			endX = endX << 4;

			y += 12; // drop fast to ground
			break;
/* throwing star */
		case ARROW:
			w = 8;
			h = 8;
			mirrorFrame = 12;
			animFrame = 104;
			startY = y;

			aiState = 0;
			aiCountDown = 16;
			break;
/* anim-tile */
		case ANIMTILE:
			w = 16;
			h = 16;
			// energy picks the first frame. Values below 4 animate within 0 to 48, larger ones
			// within 64 to 112.
			animFrame = energy * 16;
			animFrameAdd = 16;
			mirrorFrame = 0;

			if (animFrame < 64) {
				startFrame = 0;
				maxFrame = 48;
			} else {
				maxFrame = 112;
				startFrame = 64;
			}
			animLoop = false;
			animDelay = 2;
			animSpeed = 2;

			SpriteSet = -1;

			break;
/* fan */
		case FAN:
			w = 48;
			h = 48;

			endY = y >> 4;
			endX = x >> 4;

			// TILERIGHT above gives state 0, which blows rightwards from x + 48; otherwise state 1
			// blows leftwards from x.
			if (myWorld.getTile(endX, endY - 1) == TILERIGHT) {
				mirrorFrame = 0;
				aiState = 0;
			} else {
				mirrorFrame = 48;
				aiState = 1;
			}
			// Shifts the 48-pixel box so it is centred on the 16-pixel spawn tile.
			x -= 16;
			y -= 16;
			animFrame = 0;
			animSpeed = 1;
			animDelay = animSpeed;

			break;
/* cloud generator */
		case CLOUDGENERATOR:
			// No size, so interAct's box test only touches its edge; this object only spawns
			// clouds.
			w = 0;
			h = 0;
			aiState = 0;

			aiCountDown = 64;

			y += 24; // drop on ground a bit

			// set target value
			endY = y >> 4;
			endX = x >> 4;
			// Scans upwards from the lowered spawn row to a TILEDOWN marker, or to row 0. Its
			// pixel row is the height at which spawned clouds vanish.
			while (myWorld.getTile(endX, endY) != TILEDOWN
					&& endY > 0) {
				endY--;
			}
			endY = endY << 4;
			break;
/* cloud */
		case CLOUD:
			w = 24;
			h = 16;
			animFrame = 0;
			mirrorFrame = 52;
			ySpeed = -2;
			// The cloud gets the generator's target row in pixels as its vanish height.
			endY = aEnergy;
			aiCountDown = 0;
			aiState = 0;

			break;
/* tiny jump coins */
		case TINYCOINS:
			w = 14;
			h = 14;
			animFrame = 0;
			mirrorFrame = 26;
			animFrameAdd = 14;
			startFrame = 0;
			maxFrame = 14 * 5;
			// Random launch speed. yIncrease is also kept as the next bounce speed, which rises by
			// one at each ground contact.
			yIncrease = -myCanvas.getRandom(2, 6);
			xIncrease = myCanvas.getRandom(-4, 8);
			xSpeed = xIncrease;
			ySpeed = yIncrease;

			break;
		}
	}

	// defaults: visible, destructible
	private void setDefaults(int aX, int aY, int mType, int aEnergy, int aSprite) {
		firstPass = true;
		alpha = 255;
		indestructable = false;
		visible = true;
		animSpeed = 3;
		animDelay = animSpeed;

		myType = mType;
		x = aX;
		y = aY;
		SpriteSet = aSprite;
		energy = aEnergy;
		touchCountDown = 0;
	}

	/**
	 * Returns whether the bullet should be used up. It is true by default; WIND returns false
	 * unless it meets a CLOUD.
	 */
	public boolean hit(int bulletType, LinkedList<FX> fxList, int decEnergy, World myWorld) {
		boolean bulletDestroyed = true;

		// Indestructible objects and those in state 99 leave the bullet alive and do not change.
		if (indestructable || aiState == 99) {
			return false;
		}

		if (bulletType == Bullet.TRIGGER1) {

			switch (myType) {
			
		case PLACEHOLDER:
			// Toggles between states 0 and 1, swapping the map tile between 15 and 196. State 0's
			// update then re-shows the block.
			aiState=1-aiState;
			if(aiState==1) {
				myWorld.setTile(x>>4, y>>4,15);
			} else {
				myWorld.setTile(x>>4, y>>4,196);
			}
			break;
			
			
			case DOOR:
				// TRIGGER1 opens a closed, idle door (1 → 2) and closes one that is timing out (3
				// → 0).
				if (aiState == 1) {
					aiState = 2;
				} else {
					if (aiState == 3) {
						aiState = 0;
					}
				}
				break;
			}
		}

		if (bulletType == Bullet.TRIGGER2) {

			switch (myType) {
			
			
			
			case SPIKES:
				// Raises idle spikes (state 0 goes to sinking), or restarts the 72-call wait when
				// they are already down.
				if (aiState == 0) {
					aiState = 1;
				} else {
					if (aiState == 2) {
						aiCountDown = 72;
					}
				}
				break;
			case STEAM:
				aiCountDown = 72;
				break;
			case ARROW:
				// reset throwingstar
				if (aiState != 1) {
					// Re-arms the star at its start height unless it is in state 1.
					aiCountDown = 72;
					aiState = 0;
					h = 8;
					mirrorFrame = 12;
					y = startY;
				}
				break;
			}
		}

		if (bulletType == Bullet.WIND) {
			// wind only affects clouds
			bulletDestroyed = false;
			if (myType == CLOUD) {
				bulletDestroyed = true;
				// Each gust adds 2 while xSpeed is under 6, so the push tops out at 6 or 7.
				// CLOUD's update then removes 1 per call.
				if (xSpeed < 6) {
					xSpeed += 2;
				}
			}
		}

		return bulletDestroyed;
	}

	/**
	 * Moves the frame by animFrameAdd once every animSpeed + 1 calls. With animLoop the direction
	 * reverses at maxFrame; without it the frame wraps to startFrame. Reaching startFrame always
	 * reverses. ANIMTILE 0–48 by 16 runs 0, 16, 32, then 48 wraps to 0.
	 */
	private void animateMe() {
		if (animDelay > 0) {
			animDelay--;
			return;
		}

		animDelay = animSpeed;
		animFrame += animFrameAdd;

		if (animFrame >= maxFrame) {
			if (animLoop) {
				animFrameAdd = -animFrameAdd;
				animFrame = maxFrame;
			} else {
				animFrame = startFrame;
			}
		} else {
			if (animFrame <= startFrame) {
				animFrameAdd = -animFrameAdd;
				animFrame = startFrame;
			}
		}

	}

	public void update(float touchX, float touchY, World myWorld, LinkedList<FX> fxList, LinkedList<Bullet> bulletList) {

		boolean touched = false;

		if(touchCountDown>0) {
			touchCountDown--;
		} else {
			if (touchX >= 0 && touchY >= 0) {
				// Converts the object to screen space with the view offset. A touch counts from 24
				// pixels left or above the corner to 48 pixels right or below it. Negative touch
				// coordinates mean no touch.
				if (touchX <= x-myWorld.getViewX() + 48 && touchX >= x-myWorld.getViewX() - 24) {
					if (touchY <= y - myWorld.getViewY() + 48
							&& touchY >= y-myWorld.getViewY() - 24) {
						touched = true;
						touchCountDown=8;
					}
				}
			}
		}
		switch (myType) {

		case STOPPER:

			switch (aiState) {
			case 0: // default waiting
				if (touched) {
					aiState = 1; // pop up
					animFrame = 16; // up
					// (y + 5) >> 4 is the spawn row. The tile there is 0 while the stopper is up
					// and 0xff after it drops.
					myWorld.setTile(x >> 4, (y + 5) >> 4, 0);
				}
				break;

			case 1: // we're active
				if (touched) {
					aiState = 0; // shutting down
					animFrame = 0; // down
					myWorld.setTile(x >> 4, (y + 5) >> 4, 0xff);
				}
				break;
			}

			break;

		case ZAPPER:

			switch (aiState) {
			case 0: // default waiting
				if (touched) {
					aiState = 1; // open
					// Stays open for 9 calls (8 down to 0) and then returns to waiting; the
					// TRIGGER1 bullet is what reaches other objects' hit.
					aiCountDown = 8;
					animFrame = 48;
					bulletList
							.add(new Bullet(Bullet.OWNER_PLAYER, Bullet.TRIGGER1, x, y, 0, 0));
				}
				break;

			case 1: // firing
				if (aiCountDown > 0) {
					aiCountDown--;
				} else {
					animFrame = 32;
					aiState = 0;
				}
				break;

			// Entered from interAct when the mechanic collects the flat variant: it fires TRIGGER1
			// once, shows frame 45 for 33 calls, and then becomes collectable again.
			case 3: // time out

				bulletList.add(new Bullet(Bullet.OWNER_PLAYER, Bullet.TRIGGER1, x, y, 0, 0));
				aiCountDown = 32;
				aiState = 4;

				break;

			case 4: // timing out
				if (aiCountDown > 0) {
					aiCountDown--;
					mirrorFrame = 45;
				} else {
					aiState = 2;
					mirrorFrame = 54;
				}
				break;

			}

			break;

		case BLUEKEY:

			switch (aiState) {
			case 0: // idle
				// drop key
				myWorld.setTile(endX, endY, 0x11);
				
				if (touched && energy == 2) {
					// activate key spawning
					if (energy > 0) {
						aiCountDown = 2;
						aiState = 1;
					} else {
						y = startY;
						x = startX;
						floatY = y << 4;
						floatX = x << 4;
						ySpeed = 0;
						aiState = 2;
						myWorld.setTile(endX, endY, subType); // remove
					}
				}

				break;

			case 1: // spawning
				// Shakes around the start point for aiCountDown + 1 calls. It then returns to the
				// start, writes subType back into the held tile and begins falling.
				x = startX + myCanvas.getRandom(-2, 4);
				y = startY + myCanvas.getRandom(-2, 4);

				if (aiCountDown > 0) {
					aiCountDown--;
				} else {
					// spawning done
					y = startY;
					x = startX;
					floatY = y << 4;
					floatX = x << 4;
					ySpeed = 0;
					aiState = 2;
					myWorld.setTile(endX, endY, subType); // remove
				}

				break;

			case 2: // spawned, drop to ground

				// Gravity of 8 per call up to 96 in fixed point, so the key falls at most 6 pixels
				// per call.
				if (ySpeed < 12 * 8) {
					ySpeed += 8;
				}

				floatY += ySpeed;
				y = floatY >> 4;

				// check collision with ground
				if (((y + 8) >> 4) < 31) {
					// Lands on a 196 tile below its own row: snaps to the top of the next row,
					// claims it with 0x11, and becomes an idle key there with energy 1.
					if (((y >> 4) != endY)
							&& (myWorld.getTile(endX, (y + 8) >> 4) == 196)) {
						subType = 196;
						y = ((y>>4) << 4)+16;
						ySpeed = 0;
						myWorld.setTile(endX, y >> 4,0x11);
						endY = y >> 4;
						energy = 1;
						startY = y;

						// landing above a floor marker hides the key
						if (endY < 31) {
							// A TILEUP marker under the landing spot hides the key instead of
							// leaving it idle.
							if (myWorld.getTile(endX, endY + 1) == TILEUP) {

								aiState = 3;
								subType = 255;
								visible = false;

								fxList.add(new FX(x, y, 0, 0));
							} else {
								aiState = 0;
							}
						} else {
							aiState = 0;
						}
					} else {
						// Otherwise the key stops on a tile below LASTSOLID, or on tiles 29 to 32,
						// which destroy it outright. A dispensed key (energy 100) fades away; any
						// other key snaps to the grid and parks in state 3.
						if (endY > 30
								|| myWorld.getTile(endX, (y + 8) >> 4) < myWorld.LASTSOLID
								|| (myWorld.getTile(endX, (y + 8) >> 4) >= 29 && myWorld
										.getTile(endX, (y + 8) >> 4) <= 32)) {

							if ((myWorld.getTile(endX, (y + 8) >> 4) >= 29)
									&& (myWorld.getTile(endX, (y + 8) >> 4) <= 32)) {

								// die instant
								died = true;
								aiState = 1000;

								fxList.add(new FX(x, y - 4, 10, 0));
							} else {
								if (energy == 100) {
									// dispensed keys just fade out
									died = true;
									fxList.add(new FX(x, y, 0, 0));
								} else {
									// snap to the tile grid
									y = (y >> 4) << 4;

									subType = 255;

									myWorld.setTile(endX, (y + 8) >> 4,0x11);

									aiState = 3;

									fxList.add(new FX(x, y, 0, 0));
								}
							}
						}
					}
				} else {
					// out of bounds, fade out on the bottom of the map
					if (((y + 8) >> 4) > 31) {
						died = true;
					}
				}

				break;

			case 12: // revert
				// After interAct's 2-call wait, the energy-400 key becomes a dispenser (energy
				// 100) and goes idle.
				if (aiCountDown > 0) {
					aiCountDown--;
				} else {
					energy = 100;
					aiState = 0;
				}
				break;

			case 200: // spawning boss key
				// drop key
				myWorld.setTile(endX, endY, 0x11);
				
				if (aiCountDown > 0) {
					aiCountDown--;
				}
				break;

			case 201: // key shaking

				if (aiCountDown > 0) {
					aiCountDown--;
					x = startX + myCanvas.getRandom(-2, 4);
					y = startY + myCanvas.getRandom(-2, 4);
				} else {
					// spawning done
					y = startY;
					x = startX;
					floatY = y << 4;
					floatX = x << 4;
					ySpeed = 0;

					animFrame = 88;
					// free the tile
					myWorld.setTile(endX, endY,0xff);

					aiState = 202;
				}

				// Touching during the shake cancels it: the key re-claims its tile and returns to
				// state 200 with a 14-call countdown. interAct needs that countdown at 0 before it
				// can start the shake again.
				if (touched) {
					animFrame = 72;

					myWorld.setTile(endX, endY, 0x11);

					aiState = 200;
					aiCountDown = 14;
				}
				break;

			case 203:

				if (touched) {
					animFrame = 72;

					myWorld.setTile(endX, endY, 0x11);

					aiState = 204;
					aiCountDown = 14;
				}
				break;

			}

			break;
		case PLACEHOLDER:
			// In state 0 it stays visible and stamps 196 into its tile, unless the tile already
			// holds 0x11, as it does after interAct placed an item in the container.
			if (aiState==0) {
				
				SpriteSet=4;
				
				// visible
				if(myWorld.getTile(x>>4, y>>4)!=0x11) {
					myWorld.setTile(x>>4, y>>4,196);
					visible=true;
				} else {
					visible=false;
				}
			}else {
				if (aiState==1) {
					animFrame=19;
					mirrorFrame=50;
					SpriteSet=3;
				}
			}
			break;

		case DOOR:

			switch (aiState) {
			case 0: // closed

				// fill the door column in the map
				startY = y >> 4;
				while (startY < endY) {
					myWorld.setTile(endX, startY, 0);
					startY++;
				}

				h = yIncrease;
				aiState = 1;

				break;

			case 1: // visible and idle

				// Only the automatic door (subType 0) opens by touch; key doors open through
				// interAct.
				if (touched && subType == 0) {
					aiState = 2;
				}

				break;

			case 2: // opening

				startY = y >> 4;
				while (startY < endY) {
					myWorld.setTile(endX, startY,0xff);
					startY++;
				}

				// Clears the column to 0xff and shrinks the box to 4 pixels. Automatic doors go on
				// to time out; key doors go to state 4, which update leaves alone, so they stay
				// open.
				h = 4;
				aiCountDown = 48;
				if (subType == 0) {
					// automatic
					aiState = 3;
				} else {
					// manual
					aiState = 4;
				}

				break;

			case 3: // open and timing out

				// close again
				if (aiCountDown > 0) {
					// Closes after 49 calls or on a touch. The touch that opened the door cannot
					// close it at once, because touchCountDown blocks touches for 8 calls.
					aiCountDown--;
				} else {
					aiState = 0;
				}

				if (touched) {
					aiState = 0;
				}

				break;
			}

			break;

		case BLOB:

			if (aiState == 0) {
				// fall to ground

				if (ySpeed < 12 * 8) {
					ySpeed += 16;
				}

				floatY += ySpeed;
				if (floatY > startY) {
					// at ground
					floatY = startY;

					// pop in the air
					ySpeed = -12 * 8;
				}

				// The sprite frame follows speed: 0 when fast, 32 when medium, 64 near the top of
				// the bounce.
				if ((ySpeed < -8 * 8) || (ySpeed > 10 * 8)) {
					animFrame = 0;
				} else {
					if (ySpeed < -4 * 8 || ySpeed > 4 * 8) {
						animFrame = 32;
					} else {
						animFrame = 64;
					}
				}

				// set rendering spot
				y = floatY >> 4;

				if (touched) {
					// damage received
					if (energy > 0) {
						energy--;
						aiState = 1;
						aiCountDown = 2;

						fxList.add(new FX(x, y, 4, 0));
					} else {
						// large explosion!
						died = true;
						fxList.add(new FX(x, y, 6, 4));
						aiState = 1000;
					}
				}

			} else if (aiState == 2) {
				animFrame = 96; // waking up

				if (aiCountDown > 0) {
					aiCountDown--;
				} else {
					aiState = 0;
				}
			}

			break;

		case CHEST:
			if (aiState == 0) {
				// idle

				animFrame = 0;
			} else {
				if (aiState == 1) {
					// start open
					if (aiCountDown > 0) {
						aiCountDown--;
					} else {
						aiCountDown = 3;
						animFrame += 26;
						if (animFrame == 78) {
							aiState = 2;
							myCanvas.chestOpened++;

							fxList.add(new FX(x + 1, y - 16, 2, 0));
							fxList.add(new FX(x + 2, y - 34, 5, 0));

							// spawn coins

							int i = myCanvas.getRandom(4, 7);
							// Runs i times.
							while (--i >= 0) {
								myCanvas.monsterList.add(new Monster(x, y, TINYCOINS, 100, SpriteSet, myWorld));
							}
						}
					}
				}
			}
			break;

		case SPIKES:
			switch (aiState) {
			case 0: // waiting
				if (aiCountDown > 0) {
					aiCountDown--;
				} else {
					aiState = 1;
				}
				break;

			case 1: // sinking
				// Sinks 1 pixel per call over 16 calls (h 16 → 0), then stays down for 73 calls
				// before jumping back up 16.
				if (h > 0) {
					h--;
					y++;
				} else {
					aiState = 2;
					aiCountDown = 72;
				}
				break;

			case 2: // waiting before popping back up
				if (aiCountDown > 0) {
					aiCountDown--;
				} else {
					y -= 16;
					h = 16;
					aiCountDown = 32;
					aiState = 0;
				}
				break;
			}

			break;

		case PLATE:

			switch (aiState) {

			// Performs the same press as interAct: the box drops 4 pixels and shrinks to 2.
			case 1: // trap pushed down
				h = 2;
				y += 4;
				aiState = 2;

				aiCountDown = 4;
				break;

			case 2: // pushed down
				if (aiCountDown > 0) {
					aiCountDown--;
				}

				// interAct refreshes the 4-call countdown while the mechanic stands on the plate,
				// so the plate releases only once it is empty and the countdown has run out.
				if ((interActed == false) && (aiCountDown == 0)) {
					aiState = 3;
				}

				// continuous shooting while pressed
				bulletList.add(new Bullet(Bullet.OWNER_PLAYER, Bullet.TRIGGER2, x, y, 0, 0));

				break;

			case 3: // pop back up
				h = 6;
				y -= 4;
				aiState = 0;

				break;
			}

			break;

		case STEAM:
			// Emits an upward steam bullet every 73 calls; the first comes after the constructor's
			// initial 16.
			if (aiCountDown > 0) {
				aiCountDown--;
			} else {
				aiCountDown = 72;

				bulletList.add(new Bullet(Bullet.OWNER_MONSTER, Bullet.STEAM, x, y - 16, 0, -2));
			}

			break;

		case LASER:

			switch (aiState) {
			case 0: // swinging
				if (aiCountDown > 0) {
					aiCountDown--;
				} else {

					// Steps the swing 16 → 40 → 64 → 40 → 16 every 25 calls, reversing at each
					// end. It fires a laser ball only at the two ends: left at 16, right at 64.
					animFrame += animFrameAdd;

					if (animFrame == 64) {
						animFrameAdd = -24;
					} else {
						if (animFrame == 16) {
							animFrameAdd = 24;
						}
					}

					aiCountDown = 24;

					// check laser beam
					switch (animFrame) {
					case 16: // left
						bulletList.add(new Bullet(Bullet.OWNER_MONSTER, Bullet.LASERBALL, x, y + 24, -6, 6));
						break;
					case 64: // right

						bulletList.add(new Bullet(Bullet.OWNER_MONSTER, Bullet.LASERBALL, x + 8, y + 24, 6, 6));
						break;
					}

				}

				break;
			}

			break;

		case SCRIPT:

			// Timer scripts count down; contact scripts (state 0) are removed by interAct instead.
			if (aiState == 1) {
				// waiting
				if (aiCountDown > 0) {
					aiCountDown--;
				} else {
					// die
					died = true;
				}
			}

			break;

		case TELEPORT:

			// teleport

			switch (aiState) {

			case 0: // stay still and wait
				// While waiting, it emits a direction FX (energy) every 3 calls.
				if (aiCountDown > 0) {
					aiCountDown--;
				} else {
					aiCountDown = 2;
					fxList.add(new FX(x, y, 9, energy)); // direction
				}

				// check touch
				if (touched) {
					// A touch starts a bounce with upward speed -4. xIncrease 0 lets interAct
					// teleport once during this activation.
					ySpeed = -4;
					yIncrease = -4;
					aiState = 1;
					aiCountDown = 1;
					xIncrease = 0;
					fxList.add(new FX(x, y + 12, 8, 0));
				}

				break;

			case 1: // we're active, pause for a bit and then shoot upwards
				if (aiCountDown > 0) {
					aiCountDown--;
				} else {
					fxList.add(new FX(x, y + 12, 8, 0));
					aiState = 2;
					aiCountDown = 2;
				}
				break;

			case 2: // bouncing
				if (aiCountDown > 0) {
					aiCountDown--;
				} else {

					if (touched) {
						// Touching again mid-bounce resets xIncrease, so interAct can teleport
						// another time.
						xIncrease = 0; // stay
					}

					aiCountDown = 3;
				}

				// Gravity of 2 per call up to 12. Each landing raises yIncrease and relaunches at
				// that speed (-3, -2, -1), and at 0 the teleport returns to waiting.
				y += ySpeed;

				if (ySpeed < 12) {
					ySpeed += 2;
				}
				if (y > startY) {
					y = startY;
					yIncrease++;

					if (yIncrease >= 0) {
						yIncrease = 0;
						aiCountDown = 0;
						aiState = 0;
						fxList.add(new FX(x, y + 12, 8, 0));
					}

					ySpeed = yIncrease;
				}
				break;

			case 40:
				// States 20 and 40 pin xIncrease at 99 so interAct never teleports from them.
				xIncrease = 99;
				break;

			case 20:
				xIncrease = 99;
				break;

			case 41:

				ySpeed = -4;
				yIncrease = -4;
				aiState = 42;
				aiCountDown = 1;
				animFrame = 24;
				break;

			// The bounce after use by interAct from state 40: gravity is 1 per call, and it ends
			// back in state 40.
			case 42: // bouncing after use

				if (aiCountDown > 0) {
					aiCountDown--;
				}

				y += ySpeed;

				if (ySpeed < 12) {
					ySpeed++;
				}
				if (y > startY) {
					animFrame = 0;
					y = startY;
					yIncrease++;

					if (yIncrease >= 0) {
						yIncrease = 0;
						animFrame = 0;
						aiState = 40;
					}

					ySpeed = yIncrease;
				}
				break;

			}

			break;

		case ELEVATOR:

			// Vertical states 0 to 3 and horizontal states 4 to 7 form two separate loops. Each
			// waiting state (0, 2, 4, 6) needs a touch, and each moving state stops when it meets
			// its marker tile.
			switch (aiState) {
			case 0: // activate to go up
				ySpeed = 0;
				if (touched) {
					aiState = 1;
				}
				break;

			case 1: // going up

				if (myWorld.getTile(x >> 4, (y >> 4) - 1) == TILEDOWN) {
					// reached the marker, stop and wait
					aiState = 2;
					aiCountDown = 24;
					ySpeed = 0;
				} else {
					ySpeed = -2;
				}
				break;

			case 2: // waiting
				ySpeed = 0;
				if (touched) {
					aiState = 3;
				}
				break;

			case 3: // going down

				if (myWorld.getTile(x >> 4, (y >> 4) - 1) == TILEUP) {
					// reached the marker, stop and wait
					ySpeed = 0;
					aiState = 0;
					aiCountDown = 24;
				} else {
					ySpeed = 2;
				}
				break;

			case 4: // waiting
				xSpeed = 0;
				if (touched) {
					aiState = 5;
				}
				break;

			case 5: // going left

				if (myWorld.getTile((x >> 4) + 1, (y >> 4)) == TILERIGHT) {
					// reached the marker, stop and wait
					aiState = 6;
					aiCountDown = 24;
					xSpeed = 2;
				} else {
					xSpeed = -2;
				}
				break;

			case 6: // waiting
				xSpeed = 0;
				if (touched) {
					aiState = 7;
				}
				break;

			case 7: // going right

				if (myWorld.getTile((x >> 4), (y >> 4)) == TILELEFT) {
					// reached the marker, stop and wait
					xSpeed = -2;
					aiState = 4;
					aiCountDown = 24;
				} else {
					xSpeed = 2;
				}
				break;

			}

			// move
			x = x + xSpeed;
			y = y + ySpeed;

			break;

		case EXIT:

			// An exit that needs a key shows frame 211 while closed.
			if ((aiState == 0) && (myCanvas.exitNeedKey == true)) {
				animFrame = 211;
			}

			if (aiState == 1) {
				// animate
				if (aiCountDown > 0) {
					aiCountDown--;
				} else {
					aiCountDown = 2;
					// Adds 42 every 3 calls: 0 → 42 → 84 → 126 (18 × 7), and at 126 the exit is
					// open.
					animFrame += 6 * 7;
					if (animFrame == 18 * 7) {
						// open
						aiState = 2;
					}
				}

			}

			if (aiState == 100) {
				if (touched) {
					aiState = 102;
				}
			}
			
			break;

		case SPRING:

			switch (aiState) {

			case 0:
				// A touch compresses the spring by 7 pixels. interAct launches the mechanic only
				// in this compressed state 1, then sets state 2, which springs back after its
				// countdown.
				if (touched) {
					aiState = 1;
					y+=7;
					h-=7;
				}
				break;
				
			case 2:
				if (aiCountDown > 0) {
					aiCountDown--;
				} else {
					y-=7;
					h+=7;
					aiState = 0;
				}
				break;
			}

			break;

		case MUMMY:

			switch (aiState) {

			case 0: // active moving

				// animate
				animateMe();

				// move

				if (faceDirection < 0) {
					// Walks 2 pixels per call and turns round once x passes the range bound
					// computed in the constructor.
					xSpeed = -2;
					mirrorFrame = 21;

					// turn back when too far
					if (x < startX) {
						faceDirection = 1;
					}
				} else {
					mirrorFrame = 0;
					xSpeed = +2;
					if (x > endX) {
						faceDirection = -1;
					}
				}

				x += xSpeed;

				if (touched) {

					// damage received
					if (energy > 0) {
						energy--;
						aiState = 1;
						aiCountDown = 2;

						fxList.add(new FX(x, y, 4, 0));
					} else {
						// large explosion!
						died = true;
						fxList.add(new FX(x, y, 6, 4));
						aiState = 1000;
					}
				}

				break;

			case 2: // damaged

				if (aiCountDown > 0) {
					aiCountDown--;
				} else {
					aiState = 0; // continue
				}
				animFrame = 96;
				break;

			}

			break;

		case ARROW:

			switch (aiState) {

			case 0: // waiting
				if (aiCountDown > 0) {
					aiCountDown--;
				} else {
					aiState = 1;
					ySpeed = 6;
				}
				break;

			case 2: // growing, then falling
				// Grows from 8 to 20 pixels tall in steps of 2 while the sprite offset shifts with
				// it. Only then does it fall at ySpeed.
				if (h < 20) {
					h += 2;
					mirrorFrame -= 2;
				} else {
					y += ySpeed;

					// stop when leaving the map or hitting solid ground
					if (((y + 13) >> 4) > 31
							|| myWorld.getTile(x >> 4, (y + 13) >> 4) < myWorld.LASTSOLID) {
						fxList.add(new FX(x, y, 0, 0));
						h = 0;
						aiState = 3;
						aiCountDown = 16;
					}
				}
				break;

			case 3: // reset after a while
				if (aiCountDown > 0) {
					aiCountDown--;
				} else {
					aiCountDown = 72;
					aiState = 0;
					h = 8;
					mirrorFrame = 12;
					y = startY;
				}
				break;
			}

			break;

		case ANIMTILE:

			// animate
			animateMe();

			break;

		case FAN:

			// The fan spins and blows only while touched. Zeroing touchCountDown lets the next
			// call see the held touch again.
			if (touched) {
				// animate
				if (animDelay > 0) {
					animDelay--;
				} else {
					animDelay = animSpeed;
					animFrame += 48;
					if (animFrame > 48 * 3) {
						animFrame = 0;
					}
				}

				touchCountDown = 0; // keep on blowing

				// spawn wind

				if (aiState == 1) {
					bulletList.add(new Bullet(Bullet.OWNER_PLAYER, Bullet.WIND, x, y, -2, 0));
				} else {
					bulletList.add(new Bullet(Bullet.OWNER_PLAYER, Bullet.WIND, x + 48, y, 2, 0));
				}

			}

			break;

		case CLOUDGENERATOR:

			// nothing visible, just making cloud spawns
			if (aiCountDown > 0) {
				aiCountDown--;
			} else {
				aiCountDown = 32;

				// spawn cloud
				myCanvas.monsterList.add(new Monster(x, y, CLOUD, endY, SpriteSet, myWorld));
			}

			break;

		case CLOUD:

			// float upwards, sideways push slows down
			if (xSpeed > 0) {
				xSpeed--;
			}

			y += ySpeed;
			x += xSpeed;

			// disappear at top
			if (y < endY) {
				fxList.add(new FX(x, y, 0, 0));
				fxList.add(new FX(x + 16, y, 0, 0));
				died = true;
			}

			break;

		case TINYCOINS:
			animateMe();

			// animate falling coins
			if (aiState == 0) {
				// Gravity of 1 per call up to 10. The coin is tested against the tile it would
				// enter next, inside the 32-by-32 tile map.
				if (ySpeed < 10) {
					ySpeed++;
				}

				int tx, ty;

				if (ySpeed < 0) {
					tx = (x + 8+xSpeed) >> 4;
					ty = (y + ySpeed) >> 4;

					if (tx >= 0 && ty >= 0 && tx <= 31 && ty <= 31) {
						// Hitting a solid ceiling reverses vertical speed and puts the coin just
						// below that tile.
						if (myWorld.getTile(tx, ty) <= myWorld.TOPSOLID) {
							ySpeed = -ySpeed;
							y = (ty << 4) + 17;
						}
					}
				} else {
					// check if we hit the ground
					tx = (x + 8+xSpeed) >> 4;
					ty = (y + 16 + ySpeed) >> 4;
					if (tx >= 0 && ty >= 0 && tx <= 31 && ty <= 31) {
						if (myWorld.getTile(tx, ty) <= myWorld.TOPSOLID) {
							// Each ground hit raises yIncrease by one and bounces at that speed.
							// From -4 the bounces are -3, -2, then 0; the next contact sets state
							// 1, which removes the coin after 17 calls.
							if (yIncrease < 0) {
								yIncrease++;
							} else {
								aiState = 1; // die
								aiCountDown = 16;
							}

							ySpeed = yIncrease;
							y = (ty << 4) - 16;
						}
					}
				}

				if (xSpeed < 0) {
					tx = (x + xSpeed) >> 4;
					ty = (y + 8 + ySpeed) >> 4;

					if (ty >= 0 && ty <= 31) {
						if (tx < 0) {
							// facing left wall
							x = 0;
							xSpeed = -xSpeed;
						} else {
							if (tx > 31) {
								// facing right wall
								x = 31 * 16 - w;
								xSpeed = -xSpeed;
							} else {
								if (myWorld.getTile(tx, ty) <= myWorld.LASTSOLID) {
									// invert X
									xSpeed = -xSpeed;
									x = (tx << 4) + (17 - xSpeed);
								}
							}
						}
					}
				} else {
					tx = (x + 16+xSpeed) >> 4;
					ty = (y + 8 + ySpeed) >> 4;

					if (ty >= 0 && ty <= 31) {
						if (tx < 0) {
							// facing left wall
							x = 0;
							xSpeed = -xSpeed;
						} else {
							if (tx > 31) {
								// facing right wall
								x = 31 * 16 - w;
								xSpeed = -xSpeed;
							} else {
								if (myWorld.getTile(tx, ty) <= myWorld.LASTSOLID) {
									// invert X
									xSpeed = -xSpeed;
									x = (tx << 4) - (xSpeed + 9);
								}
							}
						}
					}
				}

				x += xSpeed;
				y += ySpeed;
			} else {
				if (aiCountDown > 0) {
					aiCountDown--;
				} else {
					// disappear
					died = true;
				}
			}
			
			
			// collected by touch
			if(touched){
				// A touch collects the coin with a score effect at once, whatever its state.
				fxList.add(new FX(x, y, 6, 1));
				aiState = 1000;
				died = true;
			}

			break;

		case ITEM:
			
			switch(aiState) {
			case 1: // carried by mechanic
				// Follows 2 pixels right of and 18 pixels above the carrier. When the carrier's
				// carryItem becomes 0, the item vanishes with a puff.
				x=myMechanic.x+2;
				y=myMechanic.y-18;
				
				// drop if the carrier is gone
				if(myMechanic==null || myMechanic.died) {
					aiState=0;
				} else {
					
					if(myMechanic.carryItem==0) {
						fxList.add(new FX(x, y, 0, 0));
						died=true;
					}
				}
				
				break;
			}
			
			// particles
			if (aiCountDown > 0) {
				aiCountDown--;
			} else {
				if(died==false) {
					
				aiCountDown=6;
				fxList.add(new FX(x, y, 1, 0));
				}
			}
			
			// Bob: ySpeed climbs 1, 2, 3 and then flips the step, falling to -3 before flipping
			// back.
			ySpeed+=yIncrease;
			
			if(ySpeed>2&&yIncrease>0) {
				yIncrease=-1;
			}else {
				if(ySpeed<-2&&yIncrease<0) {
					yIncrease=1;
				}
			}
			
			y+=ySpeed;
			
			break;

		}
	}

	/**
	 * Marks the object for removal the same way the type logic does.
	 */
	public final void popMe() {
		died = true;
	}

	/**
	 * Tests the mechanic as a 16 by 21 box against this object's w by h box, then lets each type
	 * react. It returns true when the object acted on the mechanic or changed state for it, and
	 * false otherwise.
	 */
	public final boolean interAct(Mechanic tmpMechanic, World myWorld, LinkedList<FX> fxList) {
		boolean collision = false;
		if (tmpMechanic.x <= x + w && tmpMechanic.x + 16 >= x) {

			if (tmpMechanic.y <= y + h && tmpMechanic.y + 21 >= y) {
				collision = true;
			}
		}

		switch (myType) {
		case ZAPPER:

			if (collision) {
				// The flat zapper is picked up only in state 2; state 3 makes update fire its
				// trigger.
				if (aiState == 2) {

					aiState = 3;

					// collected
					return true;

				}
			}
			break;

		case BLUEKEY:

			if (collision) {
				// A resting key (landed on 196) or a dispenser starts the 14-call shake when the
				// mechanic lands on it or walks onto it, not while the mechanic is rising.
				if ((subType == 196 || energy == 100) && aiState == 0 && tmpMechanic.ySpeed >= 0) {
					aiCountDown = 14;
					aiState = 1;
				}

				// The boss key needs its countdown at 0 before it shakes again. While it shakes,
				// the mechanic is pushed one pixel (16 in fixed point) back each call.
				if (energy == 200 && aiState == 200 && aiCountDown == 0 && tmpMechanic.ySpeed >= 0) {
					aiState = 201;
					aiCountDown = 14;
				}

				if (energy == 400 && tmpMechanic.ySpeed >= 0) {
					mirrorFrame = 45;
					animFrame = 0;
					aiState = 12;
					aiCountDown = 2;
				}

				// push the mechanic away while shaking
				if (aiState == 201) {
					if (tmpMechanic.faceDirection < 0) {
						tmpMechanic.floatX -= 16;
					} else {
						tmpMechanic.floatX += 16;
					}
				}
			}

			break;

		case PLACEHOLDER:

			// A container (subType 1) accepts item 5 from the mechanic: it claims its tile with
			// 0x11 and switches to the filled sprite.
			if (collision && tmpMechanic.checkItem(5) && subType == 1) {
				myWorld.setTile(x >> 4, y >> 4, 0x11);
				SpriteSet = 3;
				animFrame = 104;
				mirrorFrame = 21;

				return true;
			}

			break;

		case EXIT:

			if (collision) {

				if (aiState == 0) {
					// Within 64 pixels the exit opens, spending the exit key. If exitNeedKey is
					// set, the mechanic must hold that key.
					if (Math.abs((tmpMechanic.x - x)) < 64) {
						if (Math.abs((tmpMechanic.y - y)) < 64) {
							if (myCanvas.exitNeedKey == true) {
								if (tmpMechanic.checkItem(Mechanic.IHaveExitKey)) {
									// use exit
									aiState = 1;
									animFrame = 0;
									tmpMechanic.useItem(Mechanic.IHaveExitKey);

									return true;
								}
							} else {

								// use exit
								aiState = 1;
								animFrame = 0;
								// The carried item is used up even when no key is needed.
								tmpMechanic.useItem(Mechanic.IHaveExitKey);
								return true;

							}
						}
					}
				}
				// While the exit is opening or open, a mechanic standing in front of its middle (x
				// + 20 to x + 22) is put into state 1 with a 12-call delay.
				if(aiState>=1&&aiState<100) {
					
					// check if I am out front
					if(tmpMechanic.x<x+22) {
						if(tmpMechanic.x+16>x+20) {
							if(tmpMechanic.aiState<2) {
								tmpMechanic.aiState=1;
								tmpMechanic.animDelay=12;
								return true;
							}
						}
					}
				}
			}

			break;

		case DOOR:

			// Key doors open only from idle state 1, when the mechanic is within 24 pixels
			// horizontally and inside the door's height; the matching key is used up.
			if (aiState == 1 && subType!=0) {
				// open door
				if ((Math.abs(tmpMechanic.x - x) < 24)
						&& tmpMechanic.y > y
						&& tmpMechanic.y < y + h + 16) {
					
					if (subType == 1 && tmpMechanic.checkItem(Mechanic.IHaveBlueKey)) {
						// blue key
						aiState = 2;
						tmpMechanic.useItem(Mechanic.IHaveBlueKey);
						return true;
					} else {
						if (subType == 2 && tmpMechanic.checkItem(4)) {
							// red key
							aiState = 2;
							tmpMechanic.useItem(4);
							return true;
						}
					}
				}
			}

			break;

		case BLOB:

			if (collision) {
				tmpMechanic.died = true;

				return true;
			}
			break;

		case CHEST:
			if (collision) {
				if (aiState == 0) {
					aiState = 1;
					aiCountDown = 3;

					return true;
				}

			}

			break;

		case SPIKES:
			if (collision) {
				if (aiState == 0) {
					// damage hero
					tmpMechanic.died = true;

					return true;
				}

			}

			break;

		case PLATE:
			// Presses the plate when a grounded mechanic, tested with a 32-pixel height, stands on
			// it; each call refreshes the 4-call hold.
			if (tmpMechanic.onGround) {
				if (tmpMechanic.x <= x + w && tmpMechanic.x + 16 >= x) {
					if (tmpMechanic.y <= y + h && tmpMechanic.y + 32 >= y) {
						interActed = true;
						if (aiState == 0) {
							h = 2;
							y += 4;
							aiState = 2;
							aiCountDown = 4;
						} else {
							if (aiState == 2) {
								aiCountDown = 4;
							}
						}
						tmpMechanic.onPlate = true;

						return true;
					}
				}
			}

			break;

		case SCRIPT:

			if (collision) {
				if (aiState == 0) {
					died = true;

					return true;
				}
			}

			break;

		case TELEPORT:
			
			if (collision) {
				// Teleports only when xIncrease is 0. The mechanic is moved to the target in
				// pixels and fixed point, its safe position and facing are set, and xIncrease++
				// blocks a second jump until touched again.
				if (aiState >= 1) {
					if (xIncrease==0) {
						tmpMechanic.x = endX;
						tmpMechanic.y = endY;
						tmpMechanic.floatX = tmpMechanic.x << 4;
						tmpMechanic.floatY = tmpMechanic.y << 4;
						tmpMechanic.lastSafeX = tmpMechanic.floatX;
						tmpMechanic.lastSafeY = tmpMechanic.floatY;
						tmpMechanic.faceDirection = startX;
						
						fxList.add(new FX(endX+4, endY+4, 1, 0));
						
							xIncrease++;
							return true;
					}
				}
				
				// In state 40, contact starts the used-teleport bounce.
				if (aiState == 40) {
					aiState = 41;

					return true;
				}
			}

			break;

		case ARROW:
			if (collision) {
				// The star kills only while waiting or in state 1, not while it grows or falls.
				if (aiState < 2) {
					tmpMechanic.died = true;

					return true;
				}
			}
			break;

		case CAGED:
			if (collision) {
				// Freeing the cage pops four crystals at random offsets plus a score effect, then
				// removes the cage.
				died = true;
				// pop crystals
				int i = 4;
				while (--i >= 0) {
					fxList.add(new FX(x + myCanvas.getRandom(0, 12), y, 7, myCanvas
							.getRandom(0, 3)));
				}

				// score crystals
				fxList.add(new FX(x + 12, y, 6, 99));

				return true;
			}
			break;

		case BOUNCER:
			if (collision) {
				// Only the middle 16 pixels launch the mechanic: up at endY, and sideways at ±64
				// depending on subType.
				if (tmpMechanic.x >= x + 4) {

					if (tmpMechanic.x < x + 20) {

						// UP
						tmpMechanic.ySpeed = -endY;
						if (subType == 0) {
							tmpMechanic.xSpeed = 8 * 8;
							tmpMechanic.faceDirection = 1;
						} else {
							tmpMechanic.xSpeed = -8 * 8;
							tmpMechanic.faceDirection = -1;
						}

						tmpMechanic.onGround = false;
						tmpMechanic.inSpringSide = true;

						tmpMechanic.yIncrease = 32 - 19;
						aiCountDown = 2;
						aiState = 2;

						return true;
					}
				}
			}

			break;

		case SPRING:
			if (collision) {

				// A spring must be compressed (state 1) by a touch first. The launch then uses
				// endY straight up, with no sideways speed.
				if (aiState == 1) {

					if (tmpMechanic.x >= x + 4) {

						if (tmpMechanic.x < x + 18) {

							// UP
							tmpMechanic.ySpeed = -endY;
							tmpMechanic.xSpeed = 0;

							tmpMechanic.onGround = false;
							tmpMechanic.inSpring = true;

							tmpMechanic.yIncrease = 32 - 6;
							aiCountDown = 2;
							aiState = 2;

							return true;
						}
					}
				}
			}
			break;

		case CLOUD:

			// can be reached
			if (tmpMechanic.y + 32 - 14 >= y && tmpMechanic.y + 32 - 11 <= y + h + 2) {
				
				if(tmpMechanic.x >=x-xSpeed&&tmpMechanic.x+16<=x+w-xSpeed) {
					// landing in the cloud
					
					if (aiState==0) {
						aiState=1;
						endX=tmpMechanic.x-x;
					}
					tmpMechanic.onElevator=true;
					// walking on a cloud
					tmpMechanic.y=y-32+12;
					tmpMechanic.ySpeed=0;
					tmpMechanic.floatY=tmpMechanic.y<<4;
					tmpMechanic.x=x+endX+xSpeed; // cloud ride!
					tmpMechanic.floatX=tmpMechanic.x<<4;
					
					if(xSpeed>0) {
						tmpMechanic.faceDirection=1;
					} else {
						if (xSpeed<0) {
							tmpMechanic.faceDirection=-1;
						}
					}
				} else {
					aiState=0;
				}
			} else {
				// Leaving the band clears the landing so the next contact stores a fresh offset.
				aiState=0;
			}
			
			break;
			
		case ITEM:
			
			if (collision) {
				if(aiState==0) {
					// Picked up only when setItem accepts this subType. The item then follows
					// myMechanic in update.
					if(tmpMechanic.setItem(subType)) {
						
					aiState=1; // picked up
					
					myMechanic=tmpMechanic; 
					
					// let item follow and then de-spawn
					return true;
					}
				}
			}
			
			break;

		}

		return false;
	}

}
