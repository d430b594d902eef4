/*
 * Models a short-lived projectile or trigger area. The constructor picks a collision box size,
 * lifetime and speed for each type. update is meant to be called once per frame: it moves the
 * bullet over the World tile grid and sets died when it touches a solid tile, leaves the map or
 * runs out of time. collidesWith lets callers test a box against it, filtered by owner. Callers
 * read died and offscreen after update to decide whether to remove it.
 */
package com.pelmerel.engine;

import com.orangepixel.game.World;

import java.util.LinkedList;

public class Bullet {

	static public final byte TRIGGER=0;
	static public final byte TRIGGER1=5;
	static public final byte TRIGGER2=6;
	static public final byte STEAM=7;
	static public final byte LASERBALL=8;
	static public final byte WIND=9;

	static public final byte OWNER_PLAYER=0;
	static public final byte OWNER_MONSTER=1;
	static public final byte OWNER_ANYONE=2;

	public byte bType=0;
	public int bOwner=0;
	public int x,y;
	public boolean visible;
	public boolean died=false,offscreen=false;
	public boolean harmless;
	public int colX,colY,colW,colH;
	public int bulletTime=0;
	public int animDelay=0;
	public int xSpeed,ySpeed;
	public int yInc;
	public int energy;

	public byte mirrorFrame;

	public Bullet(int aOwner, byte aType, int aX,int aY, int aXspeed, int aYspeed) {
		bType=aType;
		bOwner=aOwner;
		x=aX;
		y=aY;
		visible=true;
		harmless=false;

		// standard
		switch (bType) {
		case TRIGGER1:
			x-=80;
			y-=80;	// 5x5 tiles
			// The box is 48*4-2 = 190 pixels square and its origin moves 80 pixels up and left, so
			// it covers from 80 before the spawn point to 110 past it.
			colX=-255;colY=-255;colW=48*4-2;colH=48*4-2;bulletTime=4;break;
			
		case TRIGGER2:
				// The origin moves 62*4 = 248 pixels up and left and the box is 31*16 = 496 wide,
				// so it is centred on the spawn point.
				colX=-255;colY=-255;x-=62*4;y-=62*4;colW=31*16;colH=31*16;bulletTime=2;
				break;
				
			case STEAM:
				colX=0;colY=50;colW=16;colH=16;bulletTime=8;animDelay=2;
				
			break;
			case LASERBALL:
				colX=64;colY=50;colW=16;colH=16;bulletTime=16;xSpeed=aXspeed;ySpeed=aYspeed;
				break;
				
			case WIND:
				// windbullet is vertical column of wind fx and actual collision
				colX=-200;colY=-200;colW=8;colH=48;xSpeed=aXspeed;ySpeed=aYspeed;bulletTime=48;visible=false;
				break;
			}
	}
	
	public final void update(World myWorld, LinkedList<FX> fxList) {
		
		int tx,ty;
		
		// The tile probe uses the box centre one step ahead horizontally but the current row
		// vertically. >>4 turns pixels into 16-pixel tile indices, and any tile value at or below
		// TOPSOLID counts as solid.
		tx=(x+(colW>>1)+xSpeed)>>4;
		ty=(y+(colH>>1))>>4;
		if (myWorld.getTile(tx,ty)<=myWorld.TOPSOLID) {
			died=true;
		}
		if (bulletTime>0) {
			
			bulletTime--;
			// clip to world
			if ((ty<myWorld.height) && (tx>=0) && (tx<myWorld.width)) {
				
				switch (bType) {
				case STEAM:
					if (animDelay>0){
						animDelay--;
					} else {
						animDelay=2;
						// STEAM moves colX by 16 every third update (0, 16, 32, 48) and dies when
						// colX reaches 64. Resetting bulletTime keeps the countdown from ending it
						// first.
						colX+=16;
						if (colX>48) {
							died=true;
						}
						bulletTime=8;
					}
				break;
				}


				x+=xSpeed;
				y+=ySpeed;

			} else {
				died=true;
				offscreen=true;
			}

		} else {
			died=true;
		}
		
	}

	public final boolean collidesWith(int tx, int ty, int tw, int th, int aOwner){
		boolean collide=false;
		// standard
		if ((bOwner==aOwner) || (aOwner==OWNER_ANYONE)) {
			int cw=(x+colW);
			int ch=(y+colH);
			if ((tx<=cw) && ((tx+tw)>=x) && (ty<=ch) && ((ty+th)>=y) ) {
				collide=true;
			}
		}
		return collide;
	}

}
