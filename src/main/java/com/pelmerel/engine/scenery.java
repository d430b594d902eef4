package com.pelmerel.engine;

/**
 * A still decoration: the w x h cell at (animFrame, mirrorFrame) of sprites[SpriteSet], drawn
 * at map position (x, y) on top of everything else.
 */
public class scenery {

	public int x, y, w, h;
	public int animFrame;
	public int mirrorFrame;
	public int SpriteSet;
	public int alpha=255;

	public scenery(int aX, int aY, int aW, int aH, int aAnimFrame, int aMirrorFrame, int aSpriteSet) {
		x=aX;
		y=aY;
		w=aW;
		h=aH;
		animFrame=aAnimFrame;
		mirrorFrame=aMirrorFrame;
		SpriteSet=aSpriteSet;
	}
}
