/*
 * Drives an autonomous walker that keeps moving in the direction it faces. Position is kept in
 * floatX/floatY as fixed point with 4 fraction bits (pixel = value>>4). update runs once per
 * frame: it applies input, animation and gravity, then checks the 32x32 tile grid for direction
 * tiles, deadly tiles, ceilings, floors and walls. After that it moves and copies the result to
 * x/y. Death is signalled through died, and carryItem holds at most one item at a time.
 */
package com.pelmerel.engine;

import com.orangepixel.game.BasePlayer;
import com.orangepixel.game.World;

import java.util.LinkedList;

public class Mechanic extends BasePlayer {

	public int animDelay=0;
	public int animFrame=0;
	
	public static final int maxXSpeed=(8*3);
	public static final int maxYSpeed=172;
	boolean inSpring,invinceable;
	boolean onPlate,died;			// are we standing on a plate ?
	public int yIncrease;
	public int floatX,floatY;
	
	public int lastSafeY,lastSafeX;
	
	public int mirrorFrame=0;
	
	int walkCount=0;
	int aiState=0;

	boolean inSpringSide=false;

	static public final int TILELEFT=83;
	static public final int TILEUP=84;
	static public final int TILERIGHT=85;
	static public final int TILEDOWN=86;

	public static final int IHaveZapper=1;
	public static final int IHaveBlueKey=2;
	public static final int IHaveExitKey=3;
	/**
	 * IHaveExitKey and IHaveRedKey share the value 3, so checkItem cannot tell them apart.
	 */
	public static final int IHaveRedKey=3;

	int carryItem=0;

	public Mechanic(int aX,int aY, int aWidth, int aHeight, World myWorld) {
		super(aWidth,aHeight);

		// The <<4 adds 4 fraction bits; the pixel value aX is still used in the tile lookup below.
		floatX=aX<<4;
		floatY=aY<<4;
		died=false;
		lastSafeY=floatY;
		lastSafeX=floatX;
		
		if (myWorld.getTile(aX>>4,(aY-1)>>4)==TILERIGHT) {
			faceDirection=1;
			xSpeed=maxXSpeed;
			mirrorFrame=0;
		} else {
			faceDirection=-1;
			xSpeed=-maxXSpeed;
			mirrorFrame=21;
		}

		// mechanics are fat !                  
		floatY+=256;
		
		// Starting at 18 keeps the first wall bump from counting as a quick double turn, which the
		// walkCount<8 check in update treats as death.
		walkCount=18;
		aiState=0;

		inSpringSide=false;

		carryItem=0;

	}

	public boolean hit(int bulletType, LinkedList<FX> fxList, int decEnergy, World myWorld) {
		
		aiState=0;
		died=true;
		return true;
	}
	
	/**
	 * The maxXSpeed parameter hides the static constant inside this method, so horizontal speed
	 * comes from the caller. maxYSpeed is still the static 172.
	 */
	public void update(float touchX, float touchY, World myWorld, LinkedList<FX> fxList, int maxXSpeed) {

		int tx,ty,tx2;
		
		if (aiState==2) {
			animFrame=16*6;
			if (animDelay>0) {
				animDelay--;
				// Toggles the facing frame every 4 ticks to blink; died is set when the countdown
				// reaches zero.
				if ((animDelay%8)<4) {
					mirrorFrame=0;
				} else {
					mirrorFrame=21;
				}

				if (animDelay==0) {
					died=true;
				}
			}
		} else {

		if (diedCounter==0) {
			if (upPressed) {
				// are we standing on the ground ?
				if ((onGround) && (!inSpring) && (!inSpringSide)) {
					// A jump starts at -172 and then gains 12 per frame. Without up held, gravity
					// is 26 per frame, which gives a shorter arc.
					ySpeed=-maxYSpeed;
					yIncrease=12;
				}
			} else {
				yIncrease=26;
			}

			
			if ((actionPressed) && (actionCounter==0)) {
				actionCounter=6;

			}
		} else {
			leftPressed=false;
			rightPressed=false;
		}
		
		
		if (animDelay>0) {
			animDelay--;
		} else {
			animDelay=2;
			if ((onGround) || (onElevator)) {
				// Walk frames step by 16 from 0 to 80 (six frames) and wrap to 0. In the air,
				// frame 48 shows rising and 64 shows falling.
				animFrame+=16;
				if (animFrame> (16*5)) {
					animFrame=0;
				}
			} else {
				if (ySpeed<0) {
					animFrame=48;
				} else {
					animFrame=64;
				}
			}
		}
		
		
		if (actionCounter>0) {
			actionCounter--;
		}

		if (diedCounter>0) {
			diedCounter--;
			if (ySpeed<maxYSpeed) {
				ySpeed+=yIncrease;
			}
			
			floatX+=xSpeed;
			floatY+=ySpeed;
			x=floatX>>4;
			y=floatY>>4;

		}

		// ======================================================
		// collision system: the mechanic is tested at the points at his feet
		// ======================================================
		onSlope=false;

		// This position is predicted from the current speed, so the collision tests look one step
		// ahead.
		x=(floatX+xSpeed)>>4;
		y=(floatY+ySpeed)>>4;
		
		
		if (x<0) {
			x=0;
		}
		
		tx=(x+8)>>4;		// makes testing collisions easier :)
		ty=(y+10)>>4;
		switch (myWorld.getTile(tx, ty)) {
		case TILELEFT:
			faceDirection=-1;
			break;
		case TILERIGHT:
			faceDirection=1;
			break;
		}

		
		// Tile values 29 through 32 under the feet kill the mechanic and set aiState to 4.
		if ((myWorld.getTile(tx, ty)>=29) && (myWorld.getTile(tx, ty)<=32)) {
			died=true;
			aiState=4;
		}


		if ((onElevator) || (inSpringSide)) {
			if (onElevator) {
				xSpeed=0;
				ySpeed=0;
				animFrame=16*7;
				mirrorFrame=0;
			}
		} else {
			if (faceDirection<0) {
				xSpeed=-maxXSpeed;
			} else {
				xSpeed=maxXSpeed;
			}
		}
		
		

		// move us !
		// is there a tile one pixel above us ?
		if (ySpeed<0) {
			tx=x>>4;
			tx2=(x+15)>>4;
		
			ty=y>>4;

			// Bounds are fixed at 0..31 tiles, not read from the world. Near the right edge the
			// mechanic is treated as grounded instead of rising out of the grid.
			if ((ty<0) || (ty>31) || (tx<0) || (tx2>31)) {
				if (tx2>30) {
					// right end.. lets get them out of here
					inSpring=false;
					inSpringSide=false;
					ySpeed=0;
					onGround=true;
					y=(ty<<4)+(16)+1;
				} else {
					
					onGround=false;
					if (ySpeed<maxYSpeed) {
						ySpeed+=yIncrease;
					}
				}
			} else 
			if ((myWorld.getTile(tx, ty)>myWorld.LASTSOLID) && (myWorld.getTile(tx2, ty)>myWorld.LASTSOLID)) {
				onGround=false;
				if (ySpeed<maxYSpeed) {
					ySpeed+=yIncrease;
				}
			} else {
				ySpeed=0;
				// Snaps just under the blocking row, for example ty=5 gives y=97 and floatY=1552.
				y=(ty<<4)+(16)+1;
				floatY=y<<4;
			}
		} else {

			// is there a tile below us ?
			tx=(x+8)>>4;			
			ty=(y+16)>>4;	
			
			if ((ty<0) || (ty>31) || (tx<0) || (tx>=32)) {
				if (tx>30) {
					// right end.. lets get them out of here
					testDropDead();
					inSpring=false;
					inSpringSide=false;
					onGround=true;
					y=(ty<<4)-16;
				} else {				
					onGround=false;
					if (ySpeed<maxYSpeed) {
						ySpeed+=yIncrease;
					}
				}
			} else if (myWorld.getTile(tx, ty)<=myWorld.TOPSOLID) {
				// testDropDead must run before lastSafeY is reset here, or the fall distance would
				// always measure zero.
				testDropDead();
				onGround=true;
				inSpring=false;
				inSpringSide=false;
				ySpeed=0;
				yIncrease=1;
				y=(ty<<4)-16;
				floatY=y<<4;
				lastSafeX=floatX;
				lastSafeY=floatY;
			} else {
				
				onGround=false;
				if (myWorld.getTile(tx, ty)>myWorld.LASTSOLID) {
					if (downPressed) {
						// Holding down over a non-solid tile adds 48 units (3 pixels) to fall
						// faster.
						floatY+=48;
					}
				}
				
				if (ySpeed<maxYSpeed) {
					ySpeed+=yIncrease;
				}

			}
		}
		
		// are we bumping head on ?
		ty=(y+(h>>1))>>4;
		
		if (faceDirection<0) {
			tx=(x)>>4;
			mirrorFrame=21;
			
			if ((ty<0) || (ty>31) || (tx<0) || (tx>31)) {
			} else if ( (myWorld.getTile(tx, ty)<=myWorld.LASTSOLID) || (myWorld.getTile(tx, ty)==TILERIGHT) ) {
				xSpeed=maxXSpeed;
				
				faceDirection=1;
				// Pushes the mechanic just outside the blocking tile and reverses. Two turns less
				// than 8 frames apart set died.
				x=(tx<<4)+16;
				floatX=x<<4;

				if (walkCount<8) {
					died=true;
				}
				walkCount=0;
			}
		} else  if (faceDirection>0) {
			tx=(x+w)>>4;
			mirrorFrame=0;
			
			if ((ty<0) || (ty>31) || (tx<0) || (tx>31)) {
			} else if ( (myWorld.getTile(tx, ty)<=myWorld.LASTSOLID) || (myWorld.getTile(tx, ty)==TILELEFT) ) {
				xSpeed=-maxXSpeed;
				faceDirection=-1;
				x=(tx<<4)-16;
				floatX=x<<4;
				
				if (walkCount<8) {
					died=true;
				}
				walkCount=0;
			}
		}

		if (!inSpring) {
			floatX+=xSpeed;
		}
		floatY+=ySpeed;

		walkCount++;

		if (floatX<0) {
			floatX=0;
			faceDirection=1;
		}
		// 7700>>4 is about 481 pixels; hitting either bound turns the mechanic around.
		if (floatX>7700) {
			floatX=7700;
			faceDirection=-1;				
		}
		
		// fell out of the bottom of the world
		if (floatY>7680) {
			died=true;
		}		
		

		// screen position from the fixed-point position
		x=floatX>>4;
		y=floatY>>4;
		
		onElevator=false;

		}		
	}

	private final void testDropDead() {
		// fell too far since the last safe spot ? death it is

		if ( (floatY-lastSafeY)>(64<<4)) {
			died=true;
		}
	}
	
	/**
	 * Only one item can be held; a second setItem fails until useItem clears the slot.
	 */
	public final boolean setItem(int yourItem) {
		if (carryItem!=0) {
			return false;
		} else {
			carryItem=yourItem;
			return true;
		}
	}

	public final boolean checkItem(int yourItem) {
		return carryItem==yourItem;
	}

	/**
	 * Clears whatever is carried, whatever the argument.
	 */
	public final void useItem(int yourItem) {
		carryItem=0;
	}
}
