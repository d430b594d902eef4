package com.pelmerel.engine;

// fx sheet (sprites[2]) rows by top y, frames left to right from x 0: 0 puff, 16 sparkle, 32 touch, 48 hit, 144 splash (16x16 x4); 64 explosion (24x24 x4);
// 88 large explosion (32x32 x4); 120 score 16x16 (x 0 coin, x 16 crystals); 136 crystal 8x8 (x = subType*8); 160 trail 8x8 x4.
// fx2 sheet (sprites[13]): 0 chest type 2, 16 chest type 5 (24x16 x4); 32 teleport ring 24x8 x4; 40 direction 8x8 (x = subType*8, x 32 none); 48 launch 8x16 x4.

/**
 * A short effect: plays its frames once, w px apart along its row, one step every animSpeed+1
 * updates, while it moves and fades, then it sets died.
 */
public class FX {

	public int x, y, w, h;
	public int alpha=255;
	public int animFrame, aOffset;
	public int spriteSet=2;
	public boolean died=false;

	int lastFrame, animSpeed, animDelay;
	int xSpeed, ySpeed, yIncrease, fade;

	public FX(int aX, int aY, int aType, int aSubType) {
		x=aX;
		y=aY;
		w=16;
		h=16;
		animSpeed=1;
		int frames=4;

		switch (aType) {
		case 0: aOffset=0;ySpeed=-1;break;	// puff
		case 1: aOffset=16;break;			// sparkle
		case 2: spriteSet=13;w=24;aOffset=0;animSpeed=2;break;	// chest opening
		case 3: aOffset=32;x-=8;y-=8;break;	// touch marker
		case 4: aOffset=48;break;			// hit
		case 5: spriteSet=13;w=24;aOffset=16;ySpeed=-1;fade=12;animSpeed=3;break;
		case 6:
			switch (aSubType) {
			case 1: aOffset=120;frames=1;ySpeed=-1;fade=12;animSpeed=16;break;	// coin score
			case 99: aOffset=120;animFrame=16;frames=1;ySpeed=-1;fade=12;animSpeed=16;break;	// crystals score
			case 4: w=32;h=32;aOffset=88;x-=8;y-=8;animSpeed=2;break;	// large explosion
			default: w=24;h=24;aOffset=64;x-=4;y-=4;animSpeed=2;break;
			}
			break;
		case 7: w=8;h=8;aOffset=136;animFrame=aSubType<<3;frames=1;xSpeed=aSubType-1;ySpeed=-4;yIncrease=1;animSpeed=12;break;	// crystal
		case 8: spriteSet=13;w=24;h=8;aOffset=32;animSpeed=2;break;	// teleport ring
		case 9:	// teleport direction, from the portal's centre; other subTypes stay put
			spriteSet=13;w=8;h=8;aOffset=40;frames=1;x+=8;y+=8;fade=16;animSpeed=8;
			animFrame=(aSubType>3 ? 4 : aSubType)<<3;
			switch (aSubType) {
			case 0: ySpeed=-2;break;
			case 1: xSpeed=2;break;
			case 2: ySpeed=2;break;
			case 3: xSpeed=-2;break;
			}
			break;
		case 10: aOffset=144;animSpeed=2;break;	// splash
		case 11: w=8;h=8;aOffset=160;fade=16;animSpeed=3;break;	// trail
		case 12: spriteSet=13;w=8;aOffset=48;ySpeed=-4;animSpeed=2;break;	// launch
		}

		lastFrame=animFrame+(frames-1)*w;
		animDelay=animSpeed;
	}

	public final void update() {
		x+=xSpeed;
		y+=ySpeed;
		ySpeed+=yIncrease;

		if (alpha>fade) {
			alpha-=fade;
		}

		if (animDelay>0) {
			animDelay--;
		} else if (animFrame<lastFrame) {
			animFrame+=w;
			animDelay=animSpeed;
		} else {
			died=true;
		}
	}
}
