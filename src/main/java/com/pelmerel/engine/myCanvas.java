/*
 * Runs a touch puzzle game on a canvas supplied by the base class, where mechanics spawn from a
 * start point and must be guided through each map. SplashLoop draws the splash, and LogicLoop
 * switches on GameState to handle the menu, loading, pause, info, level select, results and story
 * animation screens; GameLoop handles the level in play. loadMap turns marker tiles into monsters,
 * scenery and a spawn point and renders the static map into a 512 by 512 bitmap. Each frame
 * renderScene draws that bitmap, then bullets, monsters, mechanics, effects and scenery, all kept
 * in static lists. Level results go into the player profile's per-world, per-level stats, and
 * sounds, music and achievements are driven from the same state flow.
 */
package com.pelmerel.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.widget.Toast;

import com.openfeint.api.resource.Achievement;
import com.openfeint.api.ui.Dashboard;
import com.openfeint.internal.AchievementUnlockCache;
import com.orangepixel.audio.Tune;
import com.orangepixel.game.ArcadeCanvas;
import com.orangepixel.game.World;
import com.orangepixel.gui.GameDialog;
import com.orangepixel.gui.TouchButton;

import java.util.LinkedList;

/**
 * Nearly every game field is static, so the draw loops, the static helpers destroyMap,
 * drawStringF, setScore and addScore, and the init methods all share one set of lists, bitmaps,
 * counters and scratch rectangles.
 */
public class myCanvas extends ArcadeCanvas implements SurfaceHolder.Callback {


	
	/**
	 * GameState values handled by LogicLoop. The states 1 (main menu), 2 (level in play) and 3
	 * (loading) are written as bare numbers elsewhere, so any new constant must avoid 1, 2 and 3
	 * as well as the values declared here.
	 */
	public static final byte WELLDONE = 53;

	public static final byte LEVELSELECT = 54;

	public static final byte INSTATS = 55;

	public static final byte INEDITPROFILE = 63;

	public static final byte INPROFILE = 62;

	public static final byte ININFO = 61;

	public static final byte INPAUSE = 60;

	public static final byte INSCORES = 59;

	public static final byte INPUTSCORE = 58;

	public static final byte INITMAP = 52;
	/**
	 * Set by initAnimation; LogicLoop drives the story scenes in this state until the continue
	 * button or the end of the animation moves on.
	 */
	public static final byte INANIMATION = 64;
	public static final byte INHIGHSCORE = 65;
 //FX ************ 
	public static int FX_MECHANIC_YEAH = -1;
	/**
	 * Sound ids start at -1 and are replaced by SoundPool.load results in initSounds, which the
	 * constructor calls before init, so init's splash sound already has a real id.
	 */
	public static int FX_MECHANIC_ENTER = -1;
	public static int FX_MECHANIC_SPRING = -1;
	public static int FX_MECHANIC_DROPROCK = -1;
	public static int FX_MECHANIC_CHEST = -1;
	public static int FX_MECHANICS_BLUB = -1;
	public static int FX_MECHANICS_FALL = -1;
	public static int FX_MECHANICS_WELLDONE = -1;
	public static int FX_SPLASH = -1;
	public static int FX_COIN = -1;
	
	public static int FX_TELEPORT = -1;
	public static int FX_PUSH = -1;
	public static int FX_SHOOT = -1;
	public static int FX_EXPLODE = -1;
//FX ************ 
	
	public static Shader backgroundShader;

	/**
	 * init enters INSPLASH2 right after playing the splash sound; both splash states move to
	 * loading state 3 once the world tick count passes their limit.
	 */
	public static final byte INSPLASH2 = 50;

	public static final byte INSPLASH3 = 51;


	/**
	 * Gradient chosen per act in initAnimation and painted over the whole canvas behind every
	 * story frame.
	 */
	Shader animationBackground;

	/**
	 * The one story animation in use; initAnimation recycles any previous one before creating the
	 * next, so the old actors and sheet must not be used after a new act starts.
	 */
	Animation myAnimation;
	Bitmap myAnimationSheet;
	/**
	 * Scratch reference reused by initAnimation and the INANIMATION case; it holds whichever actor
	 * was fetched last, not one fixed actor.
	 */
	Animation.Actor myActor;

	//GLOBAL USED VARS ************* 

	Typeface myFont;

	/**
	 * Five decimal score digits, index 0 the most significant. setScore and addScore write indexes
	 * 4 down to 1 and rebuild finalScore from those four, so finalScore stays in 0 to 9999 while
	 * index 0 only receives carries.
	 */
	static int[] score;
	
	/**
	 * The option panel's x. It starts at displayW + 200 and is halved toward displayW - 205 each
	 * frame by the menu and pause screens.
	 */
	static int optionX, optionXSpeed;
	/**
	 * Set in loadMap when a tile 108 item is found and cleared at the start of each map scan.
	 */
	static boolean exitNeedKey;



	//GAME VARS ****************
	public static World myWorld;
	/**
	 * Per-map object lists. loadMap fills them and destroyMap empties them. Every update loop
	 * walks them from the last index down, so remove(m) never skips the next element.
	 */
	static LinkedList<Monster> monsterList;
	static LinkedList<scenery> sceneryList;
	static LinkedList<Bullet> bulletList;
	static LinkedList<FX> fxList;
	static LinkedList<Mechanic> mechanicList;

	/**
	 * Spawn point in pixels (tile 81 times 16), frames left before the next spawn, and mechanics
	 * still to be spawned; loadMap sets the count from maxMechanicCount.
	 */
	static int spawnMechanicX, spawnMechanicY, spawnMechanicDelay, spawnMechanicCount;

	/**
	 * startMechanics is what a level begins with. maxMechanicCount is the number still counted for
	 * the level: each death lowers it, a freed cage raises it, and -1 marks the stats view of a
	 * completed level. diedMechanics and savedMechanics count up during play, and mechanicUpdate
	 * recounts liveMechanics every frame.
	 */
	static int startMechanics, maxMechanicCount, diedMechanics, savedMechanics, liveMechanics;

	/**
	 * Score written back into the level stats when every mechanic is lost; INITMAP sets it from
	 * finalScore right after zeroing it.
	 */
	static int startScore;

	/**
	 * Touch that the monsters and mechanics see this frame. It is false until spawning starts, and
	 * the edge-scroll code clears it so a scrolling tap does not also steer mechanics.
	 */
	public static boolean MonsterTouch;

	/**
	 * Turned on when the EXIT monster reaches aiState 102 and forced off while it waits at aiState
	 * 100.
	 */
	static boolean startSpawning;

	/**
	 * Shared bounce values. The splash, the pause, info and results titles, and the level-select
	 * stars each reset them before use. The constructor's 800 and -400 serve as the x positions of
	 * the two splash halves.
	 */
	static int bounceYSpeed, bounceY, bounceYStartSpeed;

	/**
	 * Slide positions: menuY eases toward 173 and logoY toward 4, halving the remaining gap every
	 * frame.
	 */
	static int menuY, menuYSpeed, logoY;

	//BUTTONS ************
	static TouchButton[] myButtons;
	/**
	 * Slots 1 to 15 hold the level buttons and 21 and 22 the world arrows, all created by
	 * initLevelSelect; INITMAP sets 1 to 15 back to null.
	 */
	static TouchButton[] myKeyButtons;

	/**
	 * Four music tunes. Play uses index getLevel() % 4, and the story animations start and stop
	 * indexes 1, 2 and 3 directly.
	 */
	public static Tune myGameMusic[];
	/**
	 * Created in initSounds; playSound plays through it and the FX ids index into it.
	 */
	public static SoundPool mySoundEffects;

	/**
	 * Key under which PlayerProfile loads and saves settings; saveState also writes it into the
	 * bundle.
	 */
	private static final String PROFILEID = "MECHTOUCH";

	/**
	 * Hint dialog. While it is visible, monsters, mechanics, bullets and effects stop updating,
	 * and GameLoop skips the HUD, spawning and the win and loss checks.
	 */
	static InfoDialog myInfoDialog;
	static GameDialog myDialog;

	/**
	 * Sprite sheets by index, filled in loading state 3, with 9 and 12 replaced per world in
	 * loadMap. Monster and FX objects carry the index to draw from.
	 */
	static Bitmap[] sprites;
	static Bitmap imgLogo, imgTitle, imgUI, imgButtons, imgPanel, 
	imgDialogTitle, imgDialog,imgStatus, imgLevelPreview, mapBackground;

	/**
	 * Tap prompt drawn bouncing beside the waiting spawn monster; INITMAP decodes it for each map.
	 */
	static Bitmap zoomTitle;
	static int zoomBounceYSpeed, zoomBounceY, zoomBounceYStartSpeed;




	// temp image
	static Bitmap splash;


	// class stuff
	static Rect dest = new Rect();
	/**
	 * Scratch rectangles shared by every draw call; each user sets both before drawing, so their
	 * contents are never valid across calls.
	 */
	static Rect src = new Rect();
	/**
	 * toastShow is posted through this handler instead of being run directly from the game loop.
	 */
	static Handler dialogHandler = new Handler();

	static float zoomFactor;


	/**
	 * Results of calculateCompletion: percent of the 60 levels completed, summed score, and summed
	 * coins. totalCoins also grows during play.
	 */
	static int statsCompletePercentage = 0;
	static int statsTotalScore = 0;
	static int totalCoins = 0;

	/**
	 * finalScore is the numeric value of score indexes 1 to 4. chestInGame is counted by loadMap,
	 * and chestOpened is reset there and scored by GameLoop.
	 */
	static int finalScore, chestInGame, chestOpened;


	
	/**
	 * Drawn in small text at the bottom left of the main menu.
	 */
	public String myVersion;

	/**
	 * Written just before toastShow is posted and read when it runs.
	 */
	String toastMessage;

	// shows toastMessage on the UI thread
	final Runnable toastShow = new Runnable() {
		@Override
		public void run() {
			// Builds and shows a short Toast with the message current when the runnable executes.
			Toast toast = Toast.makeText(getContext(), toastMessage, Toast.LENGTH_SHORT);
			toast.show();
		}
	};

	/**
	 * Only raises the flag; the next GameLoop pass sees paused and opens the pause menu.
	 */
	public void pause() {
		paused=true;


	}

	/**
	 * Player profile holding settings flags and myLevelStats, indexed [world - 1][level];
	 * calculateCompletion walks it as 4 worlds of 15 levels.
	 */
	static PlayerProfile activePlayer;


	/**
	 * Decodes the splash and loads every sound effect before init runs, so SplashLoop has its
	 * bitmap and init can play the splash sound.
	 */
	public myCanvas(Context context,AttributeSet attrs)
	{
		super(context, attrs);

		// Recycled when a splash state hands over to loading, so nothing may draw it after that
		// point.
		splash=BitmapFactory.decodeResource(res, R.drawable.spl); 

		// Start x of the two splash bands: one enters from the right at 800, the other from the
		// left at -400.
		bounceYSpeed=800;
		bounceY=-400;

		initSounds();

	}

	/**
	 * One-time setup: font, base bitmaps, world constants, object lists, dialogs, profile and
	 * music. It ends in INSPLASH2 with the splash sound playing.
	 */
	@Override
	public void init()
	{
		// LogicLoop and GameLoop set this typeface on every pass, because initLevelSelect switches
		// the shared paint to SERIF.
		myFont = Typeface.createFromAsset(getAssets(), "fonts/airstrip.ttf");

		
		//********************* LOAD BITMAPS AND SOUNDS *************************
		sprites = new Bitmap[32];

		// Slot 0 is the animation continue button, 2 the OK or continue button, 3 retry and 4 the
		// hint OK; the init methods recreate them each time.
		myButtons = new TouchButton[9]; 
		myKeyButtons = new TouchButton[23]; 
		//********************* INIT GAME WORLD AND OTHER VARS *************************
		myWorld = new World(32, 32,theCanvas.getWidth(), theCanvas.getHeight());	 
		// Tile ranges read by World. loadMap's own conversion of tiles 25 to 32 into animated-tile
		// monsters starts at the same value as FIRSTANIMATED.
		myWorld.LASTSOLID=16;
		myWorld.TOPSOLID=17;
		myWorld.MAPSHIFT=5;
		myWorld.FIRSTANIMATED=25;
		myWorld.LASTANIMATED=28;

		myWorld.LASTRENDERTILE=32;


		// Five digits, all zero to begin with.
		score = new int[5];

		imgTitle= BitmapFactory.decodeResource(res, R.drawable.title2);
		imgLogo= BitmapFactory.decodeResource(res, R.drawable.logo);
		imgUI= BitmapFactory.decodeResource(res, R.drawable.nrs);
		imgButtons= BitmapFactory.decodeResource(res, R.drawable.ui_menu);
		imgPanel= BitmapFactory.decodeResource(res, R.drawable.panel);
		imgLevelPreview= BitmapFactory.decodeResource(res, R.drawable.lvlselect);

		// gradient (#F9B420)(#CE6202)


		backgroundShader =  new LinearGradient(0.0f, 0.0f, 0.0f, theCanvas.getHeight(), Color.argb(255, 249, 180, 32), Color.argb(255, 206, 98, 2), Shader.TileMode.MIRROR);



		// Empty lists created here; destroyMap only clears them, so they exist for the whole life
		// of the view.
		monsterList=new LinkedList<Monster>();
		sceneryList = new LinkedList<scenery>();
		bulletList=new LinkedList<Bullet>();
		fxList=new LinkedList<FX>();
		mechanicList=new LinkedList<Mechanic>();

		myDialog = new GameDialog();
		myDialog.setBitmap(res, R.drawable.panel);

		// Zeroes the world tick counter so the INSPLASH2 limit of 72 counts from this point.
		setWorldTicks(0);
		setWorld(0);
		setLevel(0);

		myInfoDialog = new InfoDialog();


		activePlayer = new PlayerProfile();
		// Loads saved settings and level stats under PROFILEID before any screen reads useSFX,
		// useMusic or the stats.
		activePlayer.loadSettings(this.getContext(), PROFILEID);


		// Heard even with effects turned off, because playSound always lets FX_SPLASH through.
		playSound(FX_SPLASH, false);
		// Hands control to the INSPLASH2 case of LogicLoop.
		GameState = INSPLASH2;

		
		// Created last, after the splash sound has started; every later music call indexes this
		// array.
		myGameMusic = new Tune[] {
				new Tune(getContext(), R.raw.tune1),
				new Tune(getContext(), R.raw.tune2),
				new Tune(getContext(), R.raw.tune3),
				new Tune(getContext(), R.raw.tune4)};

	}

	/**
	 * Both bands draw the same splash bitmap with alpha from getSplashAlpha. The top band's x
	 * (bounceYSpeed) and the bottom band's x (bounceY) each close half their gap to the centred x
	 * every frame.
	 */
	@Override
	public void SplashLoop()
	{

		// Paints the whole canvas white at full alpha before the faded splash goes on top.
		clipRect(0,0, theCanvas.getWidth(), theCanvas.getHeight());
		myPaint.setAlpha(255);
		theCanvas.drawRGB(255, 255, 255);


		myPaint.setAlpha(getSplashAlpha());

		// Example: a 480-wide canvas and a 252-wide splash give a target of 240 - 126 = 114.
		// Starting at 800 the x goes 457, 286, 200, and so on. With >> 1 a last gap of 1 stays, so
		// it stops one pixel off the target.
		if (bounceYSpeed > (theCanvas.getWidth() >> 1) - (splash.getWidth() >> 1)) {

			bounceYSpeed -= (bounceYSpeed - ((theCanvas.getWidth() >> 1) - (splash.getWidth() >> 1))) >> 1;


		}

		// From -400 with a target of 114 the steps are -143, -15, 49, 82, and so on, approaching
		// from the left; it stops at the target or one pixel short.
		if (bounceY < (theCanvas.getWidth()  >> 1) -(splash.getWidth() >> 1)) {

			bounceY += ((theCanvas.getWidth() >> 1) - (splash.getWidth() >> 1) - bounceY) >> 1;

		}


		// clipRect takes x, y, width and height. The top band keeps the 155 rows starting at
		// height/2 - 100, which are the first 155 rows of the bitmap.
		clipRect(0,(theCanvas.getHeight() >> 1) - 100, theCanvas.getWidth(), 155);
		theCanvas.drawBitmap(splash, bounceYSpeed, (theCanvas.getHeight() >> 1) - 100,myPaint);


		// This band starts at height/2 + 55, which is row 155 of the same bitmap drawn at the same
		// y, so the two halves join into one image once both x values settle.
		clipRect(0,(theCanvas.getHeight() >> 1) + 55, theCanvas.getWidth(), theCanvas.getHeight());
		theCanvas.drawBitmap(splash, bounceY, (theCanvas.getHeight() >> 1) - 100,myPaint);



	}


	/**
	 * Dispatches on GameState; each case draws one screen and handles its taps. A consumed tap
	 * sets touchReleased to false, so a single release can fire only one button in a frame.
	 */
	@Override
	public final void LogicLoop()
	{


		// Restores the game font every frame, because initLevelSelect leaves the paint on SERIF.
		myPaint.setTypeface(myFont);

		switch(GameState){  		
		// Main menu: background, version text, logo and two sliding panels. The upper panel holds
		// new game, dashboard and info; the lower panel holds the sound, music and control-mode
		// toggles.
		case 1: { // main menu

			drawBackground();

			myPaint.setTextSize(12);
			myPaint.setARGB(164, 255, 255, 255);
			theCanvas.drawText(myVersion, 0, displayH - 1, myPaint);
			myPaint.setTextSize(20);
			myPaint.setAlpha(255);

			theCanvas.drawBitmap(imgLogo, (theCanvas.getWidth() >> 1) - (imgLogo.getWidth() >> 1), logoY, myPaint);
			// logoY starts at -200 from InitMenu and halves its gap to 4: -200, -98, -47, -22, and
			// so on.
			logoY += (4 - logoY) >> 1;

			// Example from -200: -200 + (373 >> 1) = -14, then 79, 126, 149, and so on toward 173.
			menuY += (173 - menuY) >> 1;
			// Centres the 370-pixel panel; the button positions below are offsets inside it.
			int x = (displayW >> 1) - 185;
			dest.set(x, menuY, x + 370, menuY + 64);
			src.set(0, 0, 370, 64);
			myPaint.setAlpha(148);
			theCanvas.drawBitmap(imgPanel, src, dest, myPaint);
			// With displayW 480 the target is 275; from 680 the steps are 478, 377, 326, and so
			// on.
			optionX -= (optionX - (displayW - 205)) >> 1;
			int y = displayH - 72;
			dest.set(optionX, y, optionX + 370, y + 64);
			src.set(0, 0, 370, 64);
			theCanvas.drawBitmap(imgPanel, src, dest, myPaint);

			myPaint.setAlpha(255);
			x = (displayW >> 1) - 185 + 25;
			y = menuY + 11;
			dest.set(x, y, x + 42, y + 42);
			src.set(0, 0, 42, 42);
			theCanvas.drawBitmap(imgButtons, src, dest, myPaint);
			// Hit test on a 42-pixel square, acting only on a pending release; clearing
			// touchReleased keeps the buttons checked later in this frame from firing on the same
			// release.
			if (touchReleased && touchX >= x && touchX <= x + 42 && touchY >= y && touchY <= y + 42) { // NEW GAME
				touchReleased = false;
				startNewGame();
				playSound(FX_MECHANIC_DROPROCK, false);
			}

			x = (displayW >> 1) - 21;
			dest.set(x, y, x + 42, y + 42);
			src.set(126, 84, 168, 126);
			theCanvas.drawBitmap(imgButtons, src, dest, myPaint);
			if (touchReleased && touchX >= x && touchX <= x + 42 && touchY >= y && touchY <= y + 42) { // DASHBOARD
				touchReleased = false;
				playSound(FX_MECHANIC_DROPROCK, false);
				// Opens the achievements library's dashboard screen.
				Dashboard.open();
			}

			x = (displayW >> 1) + 185 - 67;
			dest.set(x, y, x + 42, y + 42);
			src.set(42, 0, 84, 42);
			theCanvas.drawBitmap(imgButtons, src, dest, myPaint);
			if (touchReleased && touchX >= x && touchX <= x + 42 && touchY >= y && touchY <= y + 42) { // INFO
				touchReleased = false;
				playSound(FX_MECHANICS_WELLDONE, false);
				initInfoScreen();
			}


			x = optionX + 20;
			y = displayH - 61;
			dest.set(x, y, x + 42, y + 42);
			src.set(0, 42, 42, 84);
			theCanvas.drawBitmap(imgButtons, src, dest, myPaint);

			// When effects are off, a second cell (42, 42) is drawn over the icon at the same
			// spot.
			if (!activePlayer.useSFX) {
				src.set(42, 42, 84, 84);
				theCanvas.drawBitmap(imgButtons, src, dest, myPaint);

			}

			if(touchReleased && touchX >= x && touchX <= x + 42 && touchY >= y && touchY <= y + 42){
				touchReleased = false;
				// The click plays only if effects are now on, because playSound checks useSFX.
				activePlayer.useSFX = !activePlayer.useSFX;
				playSound(FX_MECHANIC_DROPROCK, false);
			}

			x += 58;
			y = displayH - 61;
			dest.set(x, y, x + 42, y + 42);
			src.set(84,42, 126, 84);

			theCanvas.drawBitmap(imgButtons, src, dest, myPaint);
			if (!activePlayer.useMusic) {
				src.set(42, 42, 84, 84);
				theCanvas.drawBitmap(imgButtons, src, dest, myPaint);
			}
			if(touchReleased && touchX >= x && touchX <= x + 42 && touchY >= y && touchY <= y + 42){
				touchReleased = false;
				// Only flips the flag; music already playing is not started or stopped here.
				activePlayer.useMusic = !activePlayer.useMusic;
				playSound(FX_MECHANIC_DROPROCK, false);
			}



			x += 58;
			y = displayH - 61;
			dest.set(x, y, x + 42, y + 42);
			// Shows one icon cell for touch-drag scrolling and another for edge-arrow scrolling,
			// the two modes GameLoop handles.
			if (activePlayer.useTouchControl) {
				src.set(84, 0, 126, 42);
			} else {
				src.set(126, 0, 168, 42);
			}

			theCanvas.drawBitmap(imgButtons, src, dest, myPaint);
			if(touchReleased && touchX >= x && touchX <= x + 42 && touchY >= y && touchY <= y + 42){
				touchReleased = false;
				activePlayer.useTouchControl = !activePlayer.useTouchControl;
				// Saved at once, unlike the sound and music toggles.
				activePlayer.saveSettings(this.getContext(), PROFILEID);
				playSound(FX_MECHANIC_DROPROCK, false);
			}


			// backLocked is raised before quit so the check sees the key as locked on later
			// frames.
			if (backPressed && !backLocked) {
				backLocked = true;
				quit();
			}

			break;
		}

		// Draws the loading text, then decodes every sprite sheet in the same pass and calls
		// InitMenu, so this state lasts a single pass. Slot 9 is left for loadMap.
		case 3: { // loading

			drawBackground();
			int x = (theCanvas.getWidth() >> 1) - 32;
			int y = theCanvas.getHeight() - 18;
			myPaint.setARGB(255, 255, 255, 255);
			myPaint.setTextSize(24);
			drawStringF(getResources().getString(R.string.loading), -1, (theCanvas.getHeight() >> 1) + 20);

			// Slot 0 is the sheet mechanicUpdate draws mechanics from.
			sprites[0] = BitmapFactory.decodeResource(res, R.drawable.mechanics);
			imgStatus = BitmapFactory.decodeResource(res, R.drawable.status);
			sprites[1] = BitmapFactory.decodeResource(res, R.drawable.btn_dpad);
			sprites[2] = BitmapFactory.decodeResource(res, R.drawable.fx);
			sprites[3] = BitmapFactory.decodeResource(res, R.drawable.po1);
			sprites[4] = BitmapFactory.decodeResource(res, R.drawable.po2);
			sprites[5] = BitmapFactory.decodeResource(res, R.drawable.a01);
			sprites[6] = BitmapFactory.decodeResource(res, R.drawable.a02);
			sprites[7] = BitmapFactory.decodeResource(res, R.drawable.po3);
			sprites[8] = BitmapFactory.decodeResource(res, R.drawable.exit01);
			sprites[10] = BitmapFactory.decodeResource(res, R.drawable.blob);
			sprites[11] = BitmapFactory.decodeResource(res, R.drawable.btn_x);
			sprites[12] = BitmapFactory.decodeResource(res, R.drawable.mummy);
			sprites[13] = BitmapFactory.decodeResource(res, R.drawable.fx2);

			// Moves on to the main menu (state 1).
			InitMenu();
			break;
		}

		// Pause screen. paused stays true while it is shown, so renderScene draws the level frozen
		// under a dark veil with the bouncing title and the same two panels as the main menu.
		case INPAUSE: {

			// Draws without updating, because every update inside renderScene checks paused.
			renderScene();
			clipRect(0, 0, theCanvas.getWidth(), theCanvas.getHeight());
			theCanvas.drawARGB(128, 0, 0, 0);
			theCanvas.drawBitmap(imgDialogTitle, (theCanvas.getWidth() >> 1) - 60, 64 + bounceY, myPaint);

			// Damped bounce. From bounceY 32 with start speed -4 the sign flips at or past 32 and
			// negative start speeds shrink by one, so y runs 36, 33, 36, 34, 36, 35, 36 and then
			// stays at 36 once the start speed reaches 0.
			if (bounceY >= 32) {
				bounceYStartSpeed = -bounceYStartSpeed;
				if (bounceYStartSpeed < 0) {
					bounceYStartSpeed++;
				}
				bounceYSpeed = bounceYStartSpeed;
			}
			bounceY += bounceYSpeed;

			if (bounceYSpeed < 12) {
				bounceYSpeed++;
			}
			// Panels slide in from the values that initPauseMenu set: menuY -200 and optionX
			// displayW + 200.
			menuY += (173 - menuY) >> 1;
			int x = (displayW >> 1) - 185;
			int y = menuY;
			dest.set(x, y, x + 370, y + 64);
			src.set(0, 0, 370, 64);
			myPaint.setAlpha(148);
			theCanvas.drawBitmap(imgPanel, src, dest, myPaint);
			myPaint.setAlpha(148);
			optionX -= (optionX - (displayW - 205)) >> 1;
			y = displayH - 72;
			dest.set(optionX, y, optionX + 370, y + 64);
			src.set(0, 0, 370, 64);
			theCanvas.drawBitmap(imgPanel, src, dest, myPaint);

			myPaint.setAlpha(255);
			x = (displayW >> 1) - 185 + 25;
			y = menuY + 11;
			dest.set(x, y, x + 42, y + 42);
			src.set(0, 0, 42, 42);
			theCanvas.drawBitmap(imgButtons, src, dest, myPaint);
			// Resume: clears paused, restarts this level's tune if music is on, and returns to
			// play state 2.
			if (touchReleased && touchX >= x && touchX <= x + 42 && touchY >= y && touchY <= y + 42) { // RESUME GAME
				touchReleased = false;
				playSound(FX_MECHANIC_DROPROCK, false);
				paused = false;
				if (activePlayer.useMusic) {
					myGameMusic[getLevel() % 4].play(true);
				}
				// State 2 is the level in play; GameLoop carries on with the lists just as they
				// were.
				GameState = 2;
			}

			x = (displayW >> 1) - 21;
			dest.set(x, y, x + 42, y + 42);
			src.set(126,42, 168, 84);
			theCanvas.drawBitmap(imgButtons, src, dest, myPaint);
			if (touchReleased && touchX >= x && touchX <= x + 42 && touchY >= y && touchY <= y + 42) { // RETRY
				touchReleased = false;
				playSound(FX_MECHANIC_DROPROCK, false);
				paused = false;
				// Retry: INITMAP clears the map and reloads the same world and level from scratch.
				GameState = INITMAP;
			}

			x = (displayW >> 1) + 185 - 67;
			dest.set(x, y, x + 42, y + 42);
			src.set(0, 84, 42, 126);
			theCanvas.drawBitmap(imgButtons, src, dest, myPaint);
			if (touchReleased && touchX >= x && touchX <= x + 42 && touchY >= y && touchY <= y + 42) { // menu
				touchReleased = false;
				playSound(FX_MECHANICS_WELLDONE, false);
				paused = false;
				// Back to the main menu.
				InitMenu();

			}


			x = optionX + 20;
			y = displayH - 61;
			dest.set(x, y, x + 42, y + 42);
			src.set(0, 42, 42, 84);
			theCanvas.drawBitmap(imgButtons, src, dest, myPaint);

			if (!activePlayer.useSFX) {
				src.set(42, 42, 84, 84);
				theCanvas.drawBitmap(imgButtons, src, dest, myPaint);

			}

			if(touchReleased && touchX >= x && touchX <= x + 42 && touchY >= y && touchY <= y + 42){
				touchReleased = false;
				activePlayer.useSFX = !activePlayer.useSFX;
				playSound(FX_MECHANIC_DROPROCK, false);
			}

			x += 58;
			y = displayH - 61;
			dest.set(x, y, x + 42, y + 42);
			src.set(84,42, 126, 84);

			theCanvas.drawBitmap(imgButtons, src, dest, myPaint);
			if (!activePlayer.useMusic) {
				src.set(42, 42, 84, 84);
				theCanvas.drawBitmap(imgButtons, src, dest, myPaint);
			}
			if(touchReleased && touchX >= x && touchX <= x + 42 && touchY >= y && touchY <= y + 42){
				touchReleased = false;
				activePlayer.useMusic = !activePlayer.useMusic;
				playSound(FX_MECHANIC_DROPROCK, false);
			}



			x += 58;
			y = displayH - 61;
			dest.set(x, y, x + 42, y + 42);
			if (activePlayer.useTouchControl) {
				src.set(84, 0, 126, 42);
			} else {
				src.set(126, 0, 168, 42);
			}

			theCanvas.drawBitmap(imgButtons, src, dest, myPaint);
			if(touchReleased && touchX >= x && touchX <= x + 42 && touchY >= y && touchY <= y + 42){
				touchReleased = false;
				activePlayer.useTouchControl = !activePlayer.useTouchControl;
				activePlayer.saveSettings(this.getContext(), PROFILEID);
				playSound(FX_MECHANIC_DROPROCK, false);
			}

			break;
		}

		// Info screen with the title3 background that initInfoScreen loaded; the OK button or back
		// returns to the menu, where InitMenu reloads title2.
		case ININFO:

			drawBackground();
			clipRect(0, 0, theCanvas.getWidth(), theCanvas.getHeight());


			// Drawn at bounceY - 16, so when bounceY settles the title rests 16 pixels higher than
			// the raw value.
			theCanvas.drawBitmap(imgDialogTitle, (theCanvas.getWidth() >> 1) - 50, bounceY - 16, myPaint);


			// Same damping as the pause title with a limit of 16: from 24, y runs 28, 25, 28, 26,
			// 28, 27, 28 and then stays at 28.
			if (bounceY >= 16) {
				bounceYStartSpeed = -bounceYStartSpeed;
				if (bounceYStartSpeed < 0) {
					bounceYStartSpeed++;
				}
				bounceYSpeed = bounceYStartSpeed;
			}
			bounceY += bounceYSpeed;

			if (bounceYSpeed < 12) {
				bounceYSpeed++;
			}

			// OK button placed in the bottom right by initInfoScreen.
			myButtons[2].paint(theCanvas, touchX, touchY, myPaint);
			if (myButtons[2].isTouched() && touchReleased) {
				myButtons[2].reset();
				touchReleased = false;
				InitMenu();
			}


			// Back also returns to the menu.
			if (backPressed) {
				backLocked = true;
				InitMenu();
			}
			break;

		// Static splash: both bands drawn at one fixed x, with the same two clips as SplashLoop.
		case INSPLASH2:

			clipRect(0, 0, theCanvas.getWidth(), theCanvas.getHeight());

			myPaint.setAlpha(255);
			theCanvas.drawRGB(255, 255, 255);


			clipRect(0,(theCanvas.getHeight() >> 1) - 100, theCanvas.getWidth(), 155);
			// Both bands share x = width/2 - 126, so the halves line up without sliding.
			theCanvas.drawBitmap(splash, (theCanvas.getWidth() >> 1) - 126,(theCanvas.getHeight() >> 1) - 100,myPaint);


			clipRect(0,(theCanvas.getHeight() >> 1) + 55, theCanvas.getWidth(), theCanvas.getHeight());
			theCanvas.drawBitmap(splash, (theCanvas.getWidth() >> 1) - 126,(theCanvas.getHeight() >> 1) - 100,myPaint);




			// After 72 ticks the gradient is rebuilt for the current height and loading begins.
			if (getWorldTicks() > 72) {
				backgroundShader =  new LinearGradient(0.0f, 0.0f, 0.0f, theCanvas.getHeight(), Color.argb(255, 249, 180, 32), Color.argb(255, 206, 98, 2), Shader.TileMode.MIRROR);

				GameState = 3;
				// The splash bitmap is freed here, so it must not be drawn again after this
				// transition.
				splash.recycle();
			}


			break;	

		// Draws the splash over the background gradient, and a touch skips the wait of 98 ticks.
		case INSPLASH3:
			

			clipRect(0, 0, theCanvas.getWidth(), theCanvas.getHeight());
			myPaint.setShader(backgroundShader);
			theCanvas.drawPaint(myPaint);
			myPaint.setShader(null);
			
			theCanvas.drawBitmap(splash, 0, 0,myPaint);
			

			// Same hand-over as INSPLASH2, with a touch allowed to cut it short.
			if (getWorldTicks() > 98 || touched) {
				backgroundShader =  new LinearGradient(0.0f, 0.0f, 0.0f, theCanvas.getHeight(), Color.argb(255, 249, 180, 32), Color.argb(255, 206, 98, 2), Shader.TileMode.MIRROR);

				GameState = 3;
				splash.recycle();
			}


			break;

		// Starts the map for the current world and level: clear the old map, pick the detail
		// level, reset the score, work out the starting mechanics, load, start music, enter play
		// and save the profile, in that order.
		case INITMAP:
			
			// Clears every object list and stops this level's tune before anything new is loaded.
			destroyMap();
			// Low detail is used only at exactly 480 by 320. It makes renderScene skip the
			// parallax and GameLoop rebuild the map bitmap as RGB_565.
			if (displayW == 480 && displayH == 320) {
			activePlayer.useLowDetail = true;
			} else {
				activePlayer.useLowDetail = false;	
			}
			// The level buttons are dropped here; initLevelSelect creates new ones before
			// LEVELSELECT paints them again.
			for (int i = 1; i < 16; i++) {
				myKeyButtons[i] = null;
			}
			System.gc();

			// Zeroes all five digits; finalScore and startScore then start from 0.
			for (int i = 5; --i >= 0;) {
				score[i] = 0;
			}
			finalScore = 0;
			startScore = finalScore;


			// World 1 level 0 starts with 4. The first level of any other world starts with the
			// end count of the previous world's last level (index 14). Other levels start with the
			// previous level's end count; world 2 level 3, for example, reads myLevelStats[1][2].
			if (getWorld() == 1 && getLevel() == 0) {
				startMechanics=4; 
			} else if (getLevel() == 0) {
				startMechanics=activePlayer.myLevelStats[getWorld() - 2][14].getEndMechanics();

			} else {
				startMechanics=activePlayer.myLevelStats[getWorld() - 1][getLevel() - 1].getEndMechanics();

			}

			// loadMap copies this into spawnMechanicCount and, since it is at least 0, into the
			// level's stored start count.
			maxMechanicCount = startMechanics;
			diedMechanics=0;
			setWorldTicks(99);
			loadMap();


			// Decoded again for each map and drawn by monsterUpdate while the spawn monster waits
			// for a tap.
			zoomTitle  = BitmapFactory.decodeResource(res, R.drawable.tit_tap);
			zoomBounceY = 0;
			zoomBounceYSpeed = -8;

			// Each level uses tune getLevel() % 4, so levels 0 and 4 share a tune.
			if (activePlayer.useMusic) {
				myGameMusic[getLevel() % 4].play(true);
			}
			paused = false;

			GameState = 2;



			// Saving here keeps the stats written at the end of the previous level.
			activePlayer.saveSettings(this.getContext(), PROFILEID); //save settings whenever a map starts

			break;


		// Results screen for a level that has just ended, or a stats view when maxMechanicCount is
		// -1. In the stats view no map is loaded, so the menu background is drawn instead of the
		// scene.
		case WELLDONE: {



			// Zero or more means a level has just ended and its objects still exist, so the frozen
			// scene sits behind the dialog.
			if (maxMechanicCount>=0) {
				renderScene();
				clipRect(0, 0, theCanvas.getWidth(), theCanvas.getHeight());
				theCanvas.drawARGB(128, 0, 0, 0);
			} else {
				drawBackground();
				clipRect(0, 0, theCanvas.getWidth(), theCanvas.getHeight());
				theCanvas.drawARGB(128, 0, 0, 0);
			}

			// The dialog's top left is 124 pixels up and left of centre; the counter rows below
			// are laid out from the same corner.
			int x = (theCanvas.getWidth() >> 1) - 124;
			int y = (theCanvas.getHeight() >> 1) - 124;


			myPaint.setARGB(255, 255, 255, 255);

			clipRect(0, 0, theCanvas.getWidth(), theCanvas.getHeight());
			// imgDialog was loaded by initWelldone just before this state began.
			theCanvas.drawBitmap(imgDialog, x, y, myPaint);

			// Only a level just won writes its result; a loss keeps what GameLoop stored, and a
			// stats view leaves the stored values alone.
			if (maxMechanicCount>0) {
				//store the result of the level just won
				activePlayer.myLevelStats[getWorld() - 1][getLevel()].setCompleted(true);
				activePlayer.myLevelStats[getWorld() - 1][getLevel()].setScore(finalScore);
			}
			//title position depends on total loss or success
			if (activePlayer.myLevelStats[getWorld() - 1][getLevel()].getEndMechanics() == 0 ) {
				theCanvas.drawBitmap(imgDialogTitle, x + 82, bounceY + y, myPaint); //no

			} else {
				theCanvas.drawBitmap(imgDialogTitle, x + 49, bounceY + y, myPaint);//yes
			}

			// Same damped bounce as the pause title, starting from 32 as set by initWelldone.
			if (bounceY >= 32) {
				bounceYStartSpeed = -bounceYStartSpeed;
				if (bounceYStartSpeed < 0) {
					bounceYStartSpeed++;
				}
				bounceYSpeed = bounceYStartSpeed;
			}
			bounceY += bounceYSpeed;

			if (bounceYSpeed < 12) {
				bounceYSpeed++;
			}


			// The continue button is painted only when the stored end count is above 0. The tap
			// check further down tests maxMechanicCount instead.
			if (activePlayer.myLevelStats[getWorld() - 1][getLevel()].getEndMechanics() > 0) {
			// continue button
			myButtons[2].paint(theCanvas, touchX, touchY, myPaint);	

			}
			// Retry is always shown, both after a loss and in the stats view.
			myButtons[3].paint(theCanvas, touchX, touchY, myPaint); //TRY AGAIN button 

			myPaint.setTextSize(22);
			//mechanics saves
			int tmpx, tmpy;

			// Loss layout: a mechanic icon, a separator cell from sheet 11, then imgUI drawn
			// unshifted, which shows the first 16-pixel digit cell, the 0.
			if (activePlayer.myLevelStats[getWorld() - 1][getLevel()].getEndMechanics() == 0 ) {

				// setting up mechanics count to show number without a goal
				tmpx = theCanvas.getWidth() >> 1; //centering the two same height things
				tmpx -= 30; //back a bit;
				tmpy = theCanvas.getHeight() >> 1;
				clipRect(tmpx, tmpy, 16, 21);
				// Every small icon uses the same clip-then-offset pattern: the clip has the icon's
				// size, and the bitmap is shifted so the wanted cell falls inside it.
				theCanvas.drawBitmap(sprites[0], tmpx, tmpy, myPaint);
				tmpx += 20;
				clipRect(tmpx, tmpy, 14, 20);
				theCanvas.drawBitmap(sprites[11], tmpx, tmpy, myPaint);

				tmpx += 16;
				clipRect(tmpx, tmpy, 16, 16);
				// imgUI is a strip of 16-pixel digit cells, and drawing it at tmpx with no shift
				// shows cell 0.
				theCanvas.drawBitmap(imgUI, tmpx, tmpy, myPaint);		

			} else {
				// SHOW MECHANIC SAVED

				tmpx = (theCanvas.getWidth() >> 1) - 124;
				tmpy = (theCanvas.getHeight() >> 1) - 124;

				x = tmpx + 32;
				y = tmpy + 86;
				clipRect(x, y, 16, 21);
				theCanvas.drawBitmap(sprites[0], x, y, myPaint);

				x += 20;
				clipRect(x, y, 14, 20);
				theCanvas.drawBitmap(sprites[11], x, y, myPaint);

				//draw the number of saved mechanics
				x += 16;
				clipRect(x, y, 16, 16);
				// Digit n appears by shifting the strip n × 16 pixels left inside the 16 by 16
				// clip; an end count of 5 shifts it 80 pixels.
				theCanvas.drawBitmap(imgUI,
						x - (activePlayer.myLevelStats[getWorld() - 1][getLevel()].getEndMechanics() << 4), y, myPaint);		

				x = theCanvas.getWidth() >> 1;
				clipRect(x, y, 23, 20);
				theCanvas.drawBitmap(sprites[11], x - 14, y, myPaint);

				// Right-aligned at centre + 100. Appending "00" shows the count times 100, the
				// points GameLoop added per saved mechanic; 5 shows as 500.
				x = (theCanvas.getWidth() >> 1) + 100
						- (int) myPaint.measureText(activePlayer.myLevelStats[getWorld() - 1][getLevel()].getEndMechanics() + "00");
				y += 19;
				clipRect(0, 0, theCanvas.getWidth(), theCanvas.getHeight());
				theCanvas.drawText(activePlayer.myLevelStats[getWorld() - 1][getLevel()].getEndMechanics() + "00", x, y, myPaint);

				y -= 19;

				// The chest row appears only for maps that contained chests. Its value is chests
				// collected with a "0" appended, which is 10 points each, matching GameLoop's
				// addScore(chestOpened * 10).
				if (activePlayer.myLevelStats[getWorld() - 1][getLevel()].getChestsInMap() > 0) {

					y += 22;
					x =  (theCanvas.getWidth() >> 1) - 124 + 32;
					clipRect(x, y, 26, 26);
					theCanvas.drawBitmap(sprites[6], x, y, myPaint);
					x += 30;
					y += 4;
					clipRect(x, y, 14, 20);

					theCanvas.drawBitmap(sprites[11], x, y, myPaint);
					x += 14;
					clipRect(x, y, 16, 16);
					theCanvas.drawBitmap(imgUI,
							x - (activePlayer.myLevelStats[getWorld() - 1][getLevel()].getChestsCollected() << 4), y, myPaint);		
					y -= 4;
					x = theCanvas.getWidth() >> 1;
					clipRect(x, y, 23, 20);
					theCanvas.drawBitmap(sprites[11], x - 14, y, myPaint);

					myPaint.setTextSize(22);
					// Right-aligned to the same edge as the mechanics row above.
					x = (theCanvas.getWidth() >> 1) + 100 - (int) myPaint.measureText(activePlayer.myLevelStats[getWorld() - 1][getLevel()].getChestsCollected()
									+ "0");

					y += 19;
					clipRect(0, 0, theCanvas.getWidth(), theCanvas.getHeight());
					theCanvas.drawText(activePlayer.myLevelStats[getWorld() - 1][getLevel()].getChestsCollected() + "0", x, y, myPaint);

					y -= 19;
				}// chests in map
				y+= 30;
				//* LEVEL SCORE
				clipRect(0, 0, theCanvas.getWidth(), theCanvas.getHeight());
				x = (theCanvas.getWidth() >> 1) - 124 + 32;
				y += 19;
				// Label and value share one baseline; the value is right-aligned at centre + 100
				// like the rows above.
				theCanvas.drawText(getResources().getString(R.string.stats_levelscore), x, y, myPaint);
				y -= 19;
				x = (theCanvas.getWidth() >> 1) + 100
						- (int) myPaint.measureText(Integer.toString(activePlayer.myLevelStats[getWorld() - 1][getLevel()].getScore()));

				y += 19;
				theCanvas.drawText(Integer.toString(activePlayer.myLevelStats[getWorld() - 1][getLevel()].getScore()), x, y, myPaint);
				y -= 19;




			}




			// ************ CHECK BUTTONS ***********************

			if (maxMechanicCount != 0 && myButtons[2].isTouched() && touchReleased) {

				// Continue: clears the map, refreshes the totals and opens level select for this
				// world. After a real win (not the -1 view) on level index 14 of worlds 1 to 3,
				// initAnimation then replaces LEVELSELECT with the next world's story.
				touchReleased = false;

				myButtons[2].reset();

				destroyMap();
				// Refreshes the completion percentage, total score and totalCoins from the stats
				// the level just wrote.
				calculateCompletion();

				// Sets GameState to LEVELSELECT; an initAnimation call below overrides it.
				initLevelSelect(getWorld());


				if (maxMechanicCount >= 0) { //not when only viewing the stats of a completed level

					// Each world's last level unlocks that world's achievement id; worlds 1 to 3
					// also start the story act numbered one above the world and its tune.
					if (getWorld() == 1 && getLevel() == 14) {
						unlockAchievement(782062);
						initAnimation(2); //animation for world 2

						if (activePlayer.useMusic) {
							myGameMusic[2].play(true);
						}
					}

					if (getWorld() == 2 && getLevel() == 14) {
						unlockAchievement(782072);
						initAnimation(3); //animation for world 3

						if (activePlayer.useMusic) {
							myGameMusic[3].play(true);
						}
					}

					if (getWorld() == 3 && getLevel() == 14) {
						unlockAchievement(782082);
						initAnimation(4); //animation for world 4

						if (activePlayer.useMusic) {
							myGameMusic[1].play(true);
						}
					}

					if (getWorld() == 4 && getLevel() == 14) {
						unlockAchievement(782092);
					}
				}
			}

			// Retry: after a total loss the score is zeroed and the count restored, then INITMAP
			// reloads the same level. From the stats view this starts the completed level again.
			if (myButtons[3].isTouched() && touchReleased) { //retry button
				touchReleased = false;

				myButtons[3].reset();

				// Zero here means every mechanic was lost.
				if (maxMechanicCount == 0) {
					setScore(0);
					maxMechanicCount = startMechanics;
				}

				destroyMap();
				GameState = INITMAP;

			}



			break;
		}

		// Level select: world preview, fifteen level buttons with status icons, and world arrows.
		// Tapping a completed level opens its stats, and tapping an unlocked one starts it.
		case LEVELSELECT: 
			drawBackground();

			// imgLevelPreview stacks one 86-pixel row per world. The 86-high clip plus the offset
			// (world - 1) × 86 shows only the current world's row; world 3 draws the sheet 172
			// pixels higher.
			clipRect((theCanvas.getWidth() >> 1) - (imgLevelPreview.getWidth() >> 1), logoY, theCanvas.getWidth(), 86);
			theCanvas.drawBitmap(imgLevelPreview, (theCanvas.getWidth() >> 1) - (imgLevelPreview.getWidth() >> 1), logoY - (getWorld() - 1) * 86, myPaint);

			// initLevelSelect sets logoY to -128, so the preview drops in, halving the gap toward
			// 4.
			logoY += (4 - logoY) >> 1;


			//stars bouncing
			bounceY += bounceYSpeed;

			// Status icons hop. From 0 with speed -4, y goes -4, -7, -9, -10, -10, -9, -7, -4, 0
			// and then past 0, where it is clamped and kicked up again, a 10-pixel hop that
			// repeats.
			if (bounceYSpeed < 6) {
				bounceYSpeed++;
			}

			if (bounceY > 0) {
				bounceY = 0;
				bounceYSpeed = -4;
			}

			myPaint.setARGB(255, 255, 255, 255);

			// Unless a release is pending the buttons are painted and tested with an off-screen
			// point, so a touch still held from the previous screen does not land on a level
			// button.
			if (!touchReleased) {  //canceling immediate touch to buttons 
				touchX = -1;
				touchY = -1;
			}

			//drawing level choice buttons
			for (int i = 1; i < 16; i++) {
			
			myKeyButtons[i].paint(theCanvas, touchX, touchY, myPaint); //TOUCH BUTTONS

				boolean allow = false;

			
			
				// For a completed level, a star is shown against the level's target and an arrow
				// for the change in mechanics over that level.
				if (activePlayer.myLevelStats[getWorld() - 1][i - 1].getCompleted()) { //if it is already completed
					allow = true;

					int levelMechanics = 0;
					
					// The change is this level's end count minus the previous level's: 4 for the
					// very first level, or the previous world's last level for a first level. If
					// the previous level ended with 5 and this one with 4, the change is -1.
					if (getWorld() == 1 && i == 1) {
					//check the difference against the main mechanics amount;
						levelMechanics = activePlayer.myLevelStats[0][0].getEndMechanics() - 4;
					} else 			if (i == 1) {
					//check the difference against the last level of the previous world;
						levelMechanics = activePlayer.myLevelStats[getWorld() - 1][0].getEndMechanics() - activePlayer.myLevelStats[getWorld() - 2][14].getEndMechanics();
					} else {
						levelMechanics = activePlayer.myLevelStats[getWorld() - 1][i - 1].getEndMechanics() - activePlayer.myLevelStats[getWorld() - 1][i - 2].getEndMechanics();
					}
					
					//SET COLOR FOR THE BACKGROUND OF THE MECH AMOUNT
					
					clipRect(myKeyButtons[i].getX() + imgDialogTitle.getWidth() - 24, myKeyButtons[i].getY() + 3 + bounceY, 24, 24); 
					// A negative change draws the status cell 24 pixels higher in imgStatus
					// instead of a star.
					if (levelMechanics < 0) {
						theCanvas.drawBitmap(imgStatus, myKeyButtons[i].getX() + (imgDialogTitle.getWidth() - 24) - 82, myKeyButtons[i].getY() + 3 + bounceY - 24, myPaint);
					} else
					{
						//ELSE SET THE COLOR OF THE STAR BASED ON THE MECHANICS REQUIRED FOR THIS LEVEL
						int levelTarget = 4;
						if (getWorld() == 3 && i > 8) {
							levelTarget = 8;
						} else if (getWorld() == 3 && i > 1) {
							levelTarget = 7;
						} else if ((getWorld() == 2 && i > 11)  || getWorld() == 3) {
							levelTarget = 6;
						} else if  (getWorld() == 2) {
							levelTarget = 5;
						}


						// now set the color based on the target reached
						if (activePlayer.myLevelStats[getWorld() - 1][i - 1].getEndMechanics() < levelTarget) {
							theCanvas.drawBitmap(imgStatus, myKeyButtons[i].getX() + (imgDialogTitle.getWidth() - 24) - 82, myKeyButtons[i].getY() + 3 + bounceY, myPaint);
						} else {
							theCanvas.drawBitmap(imgStatus, myKeyButtons[i].getX() + (imgDialogTitle.getWidth() - 24) - 58, myKeyButtons[i].getY() + 3 + bounceY, myPaint);
						}

					}
					
					// Arrow icons only for a non-zero change; a change of 0 draws none.
					if (levelMechanics < 0) { //if LESS mechanics in this level
						clipRect(myKeyButtons[i].getX(), myKeyButtons[i].getY() + (imgDialogTitle.getHeight() - 16), 16, 16);
						theCanvas.drawBitmap(imgStatus, myKeyButtons[i].getX(), myKeyButtons[i].getY() + (imgDialogTitle.getHeight() - 16) - 29, myPaint);
						clipRect(myKeyButtons[i].getX() + 17 , myKeyButtons[i].getY()  + (imgDialogTitle.getHeight() - 16), 12, 12);
						theCanvas.drawBitmap(imgStatus,  myKeyButtons[i].getX() + 17 - 32, myKeyButtons[i].getY() +  (imgDialogTitle.getHeight() - 16) - 28, myPaint);
					} else if (levelMechanics > 0) {   //if MORE mechanics in this level
						clipRect(myKeyButtons[i].getX(), myKeyButtons[i].getY() + (imgDialogTitle.getHeight() - 16), 16, 16);
						theCanvas.drawBitmap(imgStatus, myKeyButtons[i].getX(), myKeyButtons[i].getY() + (imgDialogTitle.getHeight() - 16) - 29, myPaint);
						clipRect(myKeyButtons[i].getX() + 17, myKeyButtons[i].getY() + (imgDialogTitle.getHeight() - 16), 12, 12);
						theCanvas.drawBitmap(imgStatus, myKeyButtons[i].getX() + 17 - 44, myKeyButtons[i].getY() + (imgDialogTitle.getHeight() - 16) - 28, myPaint);
					}

				} else { //NOT COMPLETE
				

					// Unlocked if it is the first level of the game, the first level of a world
					// whose previous world's last level is done, or a level whose predecessor is
					// done. The world 1 test comes first, so world 1 never reads index world - 2.
					if (getWorld() == 1 && i == 1) {
						allow = true;
					} else if (i == 1 && activePlayer.myLevelStats[getWorld() - 2][14].getCompleted()) { //first level of a world needs the last level of the previous world
						allow = true;
					} else if (i > 1 && activePlayer.myLevelStats[getWorld() - 1][i - 2].getCompleted()) {
						allow = true;
					}

					// Locked levels get a lock cell drawn near the button's bottom right.
					if (!allow) { 
						clipRect(myKeyButtons[i].getX() + (imgDialogTitle.getWidth() - 32), myKeyButtons[i].getY() + (imgDialogTitle.getHeight() - 32), 24, 24); 
						theCanvas.drawBitmap(imgStatus, myKeyButtons[i].getX() + (imgDialogTitle.getWidth() - 32) - 58, myKeyButtons[i].getY() + (imgDialogTitle.getHeight() - 32) -24, myPaint);
					}



				}

				// A tap on a completed level opens its stats. A tap on an unlocked level works out
				// its starting mechanics and starts it, unless world 3 has fewer than 2.
				if (touchReleased && myKeyButtons[i].isTouched()) {
					touchReleased = false;
					playSound(FX_MECHANIC_DROPROCK, false);
					myKeyButtons[i].reset();


					setLevel(i - 1);//LOAD MAP

					if (activePlayer.myLevelStats[getWorld() - 1][i - 1].getCompleted()) { //if it is complete, then display stats
						// -1 marks a stats view. initWelldone then picks its title from the stored
						// end count, WELLDONE draws the menu background, and continue skips the
						// story triggers.
						maxMechanicCount = -1;
						initWelldone();
					} else
					{
						//****************** CHECK FOR LOCK ON MAP ******************
						//if previous levels were completed then unlock this level 
						if (allow) {

							// Same rule as INITMAP, worked out here so the world 3 minimum can be
							// checked before loading.
							if (getWorld() == 1 && getLevel() == 0) { //GET MECHANICS
								startMechanics=4;
							} else if (getLevel() == 0) {
								startMechanics=activePlayer.myLevelStats[getWorld() - 2][14].getEndMechanics();
							} else {
								startMechanics=activePlayer.myLevelStats[getWorld() - 1][getLevel() - 1].getEndMechanics();
							}


							// World 3 needs at least 2 mechanics carried in; otherwise a toast is
							// posted through dialogHandler and the level does not start.
							if (getWorld() == 3 && startMechanics < 2) {
								toastMessage = getResources().getString(R.string.stats_notenough);
								dialogHandler.post(toastShow);
							} else {
								//**************** START MAP ****************
								GameState = INITMAP;
								//EXCEPT FOR IF THIS IS THE FIRST LEVEL, THEN SPECIALS ARE DONE
								if (getLevel() == 0 && getWorld() == 1) { //INIT STORY MUSIC NEW GAME
									// Overrides INITMAP with the prologue. Because acts 0 and 1
									// end by setting INITMAP, level 0 still loads after the story.
									initAnimation(0); //prologue animation

									if (activePlayer.useMusic) {
										myGameMusic[2].play(true);
									}
								}


							}//enough mechs
						} //check for locked level





					}

				}

			}



			// Arrows are painted only where a neighbouring world exists in the range 1 to 4.
			if (getWorld() > 1) {
				clipRect(myKeyButtons[21].getX(), myKeyButtons[21].getY() - 2, 52, 52);
				theCanvas.drawBitmap(sprites[1], myKeyButtons[21].getX() - 68, myKeyButtons[21].getY() - 2, myPaint);
				myKeyButtons[21].paint(theCanvas, touchX, touchY, myPaint); //TOUCH BUTTONS
			}

			if (getWorld() < 4) {
				clipRect(myKeyButtons[22].getX(), myKeyButtons[22].getY() - 2, 52, 52);
				theCanvas.drawBitmap(sprites[1], myKeyButtons[22].getX()-68, myKeyButtons[22].getY() - 2, myPaint);
				myKeyButtons[22].paint(theCanvas, touchX, touchY, myPaint); //TOUCH BUTTONS
			}


			if (backPressed) {
				backLocked = true;
				InitMenu();
			}


			// Arrow taps change the world; the level buttons keep their numbers, and the next
			// frame shows the other world's stats.
			if (touchReleased) {

				if (myKeyButtons[21].isTouched() && getWorld() > 1) {
					myKeyButtons[21].reset();
					playSound(FX_MECHANIC_DROPROCK, false);
					setWorld(getWorld() - 1);
				}

				if (myKeyButtons[22].isTouched() && getWorld() < 5) {
					myKeyButtons[22].reset();
					playSound(FX_MECHANIC_DROPROCK, false);
					setWorld(getWorld() + 1);
				}

			}

			break;


		// Story animation. The first switch moves the actors of the current act, then the frame is
		// drawn, then the act's text fades in, then the continue button and the natural end are
		// handled.
		case INANIMATION:



			switch(myAnimation.getAct()) {
			case 0: //****************  PROLOG ANIMATION

				// initAnimation ends act 0 with four mechanics and one last actor, so size - 6 is
				// the small actor added just before the mechanics.
				myActor = myAnimation.getActor(myAnimation.Actors.size() - 6);
				myActor.update();
				// In scene 1 it starts falling at 1.2 per frame.
				if (myAnimation.getScene() == 1) {
					myActor.ySpeed = 1.2f;

				}

				// Near the floor it stops falling and its x speed shrinks by 0.2 per frame while
				// still positive; until then it drops a trail effect every 8 ticks.
				if (myActor.y > theCanvas.getHeight() - 56) {
					myActor.ySpeed = 0.0f;
					if (myActor.xSpeed > 0.0f) {
						myActor.xSpeed -= 0.2f;
					}
				} else {
					// Trail effect of type 11 placed just behind the actor.
					if (getWorldTicks() % 8 == 0) {
						fxList.add(new FX((int) myActor.x -12, (int) myActor.y - 2, 11, 0)); // trail fx
					}


				}


				//scroll 
				if (myAnimation.getScene() == 0) {

					//4 actors scroll 
					for (int i = myAnimation.Actors.size() - 1; --i >= myAnimation.Actors.size() -5;) {
						// The loop starts at size - 1 but pre-decrements, so i runs from size - 2
						// to size - 5: the four mechanics, skipping the last actor. Frames advance
						// 16 pixels and wrap to 0 after 80, a six-frame cycle.
						myActor = myAnimation.getActor(i);
						myActor.setSpriteOffset(myActor.getFrameLeft() + 16, 0);
						if (myActor.getFrameLeft() > 80) {
							myActor.setSpriteOffset(0, 0);
						}
						myActor.update();
						// A mechanic past width/2 + 48 is hidden. Index size - 5 was added first
						// at the furthest-left x, so it arrives last and its hiding starts scene
						// 1.
						if (myActor.x > ((theCanvas.getWidth() >> 1) + 48)) {
							myActor.hide();
							// The actor fetched here is fetched again by the scene 1 block below,
							// so the reassignment changes nothing else.
							if (i == myAnimation.Actors.size() - 5) { //last of the scrolling actors is hidden
								myAnimation.setScene(1);
								myActor = myAnimation.getActor(myAnimation.Actors.size() - 1);

							}
						}
					}
				}


				//hero flies up
				if (myAnimation.getScene() == 1) {
					// The last actor accelerates right by 0.4 per frame up to at least 4.4 and
					// upward by 0.4 down to at most -4.0. Leaving the right edge starts scene 2
					// and a fade-out, and the text code then starts act 1.
					myActor = myAnimation.getActor(myAnimation.Actors.size() - 1);

					if (myActor.xSpeed < 4.4f) {
						
						myActor.xSpeed += 0.4f;
						
					}
					if (myActor.ySpeed > -4.0f) {
						myActor.ySpeed -= 0.4f;

					}

					myActor.update();

					// setScene(2) together with fadeDone() is what the text section waits for
					// before calling initAnimation(1).
					if (myActor.x > theCanvas.getWidth()) {
						myAnimation.setScene(2);
						myAnimation.fadeOut();
						myActor.hide();
					}

				}

				break;
			// Act 1 actors by index: 0 to 5 drift left and wrap, size - 2 moves left until it
			// passes the centre, and the last actor moves right, bobbing until it nears the
			// centre.
			case 1: //***************   HERO/STEAMBOT STORY (Animation act =1)

				//hero wings
				myActor = myAnimation.getActor(myAnimation.Actors.size() - 1);
				// The increment flips sign when the y speed passes +2 or -2, so the y speed swings
				// back and forth between about -2 and +2 in steps of 0.2, making the actor bob.
				if (myActor.ySpeedIncrease > 0.0f) {
					if (myActor.ySpeed > 2.0f) {
						myActor.ySpeedIncrease = -0.2f;
					}
				} else 	if (myActor.ySpeed < -2.0f) {
					myActor.ySpeedIncrease = 0.2f;
				}
				myActor.ySpeed += myActor.ySpeedIncrease;
				// It stops moving sideways 70 pixels left of centre but keeps bobbing.
				if (myActor.x > ((theCanvas.getWidth() >> 1) - 70)) {
					//stop the hero
					myActor.xSpeed = 0.0f;
				}
				myActor.update();

				//wing fx
				if (getWorldTicks() % 8 == 0) {
					// An effect of type 0 at the bobbing actor every 8 ticks.
					fxList.add(new FX((int) myActor.x, (int) myActor.y, 0, 0));
				}


				//mechanic
				myActor = myAnimation.getActor(myAnimation.Actors.size() - 2);
				myActor.update();


				// Once size - 2 crosses the centre it stops and scene 1 begins, which lets the
				// third text line fade in.
				if (myActor.x < ((theCanvas.getWidth() >> 1))) {
					myActor.xSpeed = 0.0f;
					if (myAnimation.getScene() == 0) {//move to scale scene
						myAnimation.setScene(1);
					}

				}


				//clouds
				for (int i = 6; --i >= 0;) {
					// The first six actors wrap from x below -64 back to the right edge.
					myActor = myAnimation.getActor(i);
					myActor.update();
					if (myActor.x  < -64) {
						myActor.x = theCanvas.getWidth();
					}

				}


				break;
			case 2: //***************   HERO HIDES STORY (Animation act =2) **********************

				// Pre-decrementing from size visits size - 1 down to size - 4, the four mechanics
				// that case 2 adds last.
				for (int i = myAnimation.Actors.size(); --i >=myAnimation.Actors.size() -4;  ) {


					myActor = myAnimation.getActor(i);
					myActor.setSpriteOffset(myActor.getFrameLeft() + 16, 0);
					if (myActor.getFrameLeft() > 80) {
						myActor.setSpriteOffset(0, 0);
					}

					// Index size - 4 was added first at x -112, the furthest left, so the
					// animation stops only when that last mechanic passes the right edge.
					if (myActor.x > (theCanvas.getWidth()) && i == myAnimation.Actors.size() - 4) {
						myAnimation.stop();
					}
				
					myActor.update();

				} // for

				break;
			case 3: //***************   TIMEVISIT STORY (Animation act =3) **********************


				// Same walk as act 2; in act 3 the mechanics are again the last four actors added.
				for (int i = myAnimation.Actors.size(); --i >=myAnimation.Actors.size() -4;  ) {

					myActor = myAnimation.getActor(i);
					myActor.setSpriteOffset(myActor.getFrameLeft() + 16, 0);
					if (myActor.getFrameLeft() > 80) {
						myActor.setSpriteOffset(0, 0);
					}

					if (myActor.x > (theCanvas.getWidth()) && i == myAnimation.Actors.size() - 4) {
						myAnimation.stop();
					}

					myActor.update();

				} // for

				break;

			case 4: //***************   HERO DIDN"T HIDE STORY (Animation act =4) **********************

				//move the 4 mechanics along and stop each one at its own spot


				for (int i = myAnimation.Actors.size() - 1; --i >=myAnimation.Actors.size() -5;  ) {

					// i runs from size - 2 to size - 5, the mechanics; the last actor added is not
					// moved.
					myActor = myAnimation.getActor(i);
					myActor.setSpriteOffset(myActor.getFrameLeft() + 16, 0);
					if (myActor.getFrameLeft() > 80) {
						myActor.setSpriteOffset(0, 0);
					}

					// Each mechanic stops at width/2 + 48 - 2i + 16 × (i - (size - 5)). With width
					// 480 and 18 actors, i from 13 to 16 stops at x 262, 276, 290 and 304, 14
					// pixels apart.
					myActor.update();
					//stop this actor at its spot and turn its head
					if (myActor.x > (((theCanvas.getWidth() >> 1) + 48) - (i << 1)    + ((i - (myAnimation.Actors.size() - 5) ) << 4))) {
						
						myActor.xSpeed = 0.0f;
						
						//turn head
						if (getWorldTicks() % 8 < 4) {
							// A stopped mechanic switches between rows 0 and 21 of its turned
							// frame every 4 ticks, and the first one to stop sets scene 1.
							myActor.setSpriteOffset(96, 0);
						} else {
							myActor.setSpriteOffset(96, 21);
						}
						
						//start launch when at position
						myAnimation.setScene(1);
						
					}
				} // for
				
				
				// In scene 1 an effect of type 12 appears at a random x near the bottom every 2
				// ticks.
				if (myAnimation.getScene() == 1) {
					if (getWorldTicks() % 2 == 0) {
						fxList.add(new FX(getRandom(0, theCanvas.getWidth()), theCanvas.getHeight() - 48, 12, 0)); // trail fx
					}
				}

				
				break;
			}



			//DRAW!!!!!
			clipRect(0, 0, theCanvas.getWidth(), theCanvas.getHeight());
			// Drawing order: gradient over the whole canvas, then effects in screen coordinates
			// (fxUpdate uses raw positions outside states 2 and WELLDONE), then the actors on top,
			// then the text.
			myPaint.setAlpha(255);
			myPaint.setShader(animationBackground);
			theCanvas.drawPaint(myPaint);
			myPaint.setShader(null);
			myPaint.setTextSize(22);

			// Also updates and removes effects, since paused is false after InitMenu and no hint
			// dialog is showing.
			fxUpdate();

			myAnimation.paint(theCanvas, myPaint);

			//write out the texts (with fade) 
			switch(myAnimation.getAct()) {
			// Text fade: a line appearing at tick t gets alpha (ticks - t) << 1, rising from 0 to
			// 254 over 128 ticks and then fixed at 255. The second line at tick 100 has alpha 72.
			case 0: //PROLOG

				myPaint.setARGB(255, 255, 255, 255);
				clipRect(0, 0, theCanvas.getWidth(), theCanvas.getHeight());

				// The first line fades in from tick 0.
				if (myAnimation.getTicks() < 128) {
					myPaint.setAlpha(myAnimation.getTicks() << 1);
				} else {
					myPaint.setAlpha(255); //fade scene
				}

				drawStringF(getResources().getString(R.string.animation_scene1a), -1, (int) myPaint.getTextSize());

				// The second line starts at tick 64, one text height below the first.
				if (myAnimation.getTicks() > 64) {

					if (myAnimation.getTicks() < 192) {
						myPaint.setAlpha((myAnimation.getTicks() - 64) << 1);
					} else {
						myPaint.setAlpha(255); //fade scene
					}
					drawStringF(getResources().getString(R.string.animation_scene1b), -1, (int) myPaint.getTextSize() << 1);
				}

				if (myAnimation.getTicks() > 128) {
					if (myAnimation.getTicks() < 256) {
						myPaint.setAlpha((myAnimation.getTicks() - 128) << 1);
					} else {
						myPaint.setAlpha(255); //fade scene
					}
					// + binds tighter than <<, so with text size 22 this y is (22 + 22) << 1 = 88.
					drawStringF(getResources().getString(R.string.animation_scene1c), -1, (int) myPaint.getTextSize() + (int) myPaint.getTextSize() << 1);


				}


				//after hero flys up, we show the last message with a fade.
				if (myAnimation.getScene() > 0) {
					// The last line fades in over ticks 304 to 432 once the last actor has taken
					// off.
					if (myAnimation.getTicks() < 432) {
						myPaint.setAlpha((myAnimation.getTicks() - 304) << 1);
					} else {
						myPaint.setAlpha(255); //fade scene
					}
					// Evaluates as (22 + 22) << 2 = 176 at text size 22.
					drawStringF(getResources().getString(R.string.animation_scene1d), -1, (int) myPaint.getTextSize() + (int) myPaint.getTextSize() << 2);
					// Act 0 hands over to act 1 once its fade-out has finished in scene 2.
					if (myAnimation.fadeDone() && myAnimation.getScene() == 2 ) {
						initAnimation(1); //second story
					}
				}

				myPaint.setAlpha(255);

				break;
			// Act 1 text: the first line from tick 0, the second from tick 128, and the third once
			// size - 2 has stopped.
			case 1: //STORY 2

				myPaint.setARGB(255, 255, 255, 255);
				clipRect(0, 0, theCanvas.getWidth(), theCanvas.getHeight());

				if (myAnimation.getTicks() < 128) {
					myPaint.setAlpha(myAnimation.getTicks() << 1);
				} else {
					myPaint.setAlpha(255); //fade scene
				}

				//scene 1
				drawStringF(getResources().getString(R.string.animation_scene2a), -1, (int) myPaint.getTextSize());

				if (myAnimation.getTicks() > 128) {

					//scene 2
					if (myAnimation.getTicks() < 256) {
						myPaint.setAlpha((myAnimation.getTicks() - 128) << 1);
					} else {
						myPaint.setAlpha(255); //fade scene
					}
					drawStringF(getResources().getString(R.string.animation_scene2b), -1, (int) myPaint.getTextSize() + (int) myPaint.getTextSize() << 1);
				}

				//once the mechanic has stopped, we show the last message with a fade.
				if (myAnimation.getScene() > 0) {
					//scene 3 
					if (myAnimation.getTicks() < 319) {
						// The third line fades in over ticks 191 to 319.
						myPaint.setAlpha((myAnimation.getTicks() - 191) << 1);
					} else {
						// After tick 319 a fade-out starts once; scene 2 keeps it from restarting,
						// and fadeDone then stops the animation.
						if (myAnimation.getScene() == 1) { //fade out
							myAnimation.fadeOut();
							myAnimation.setScene(2);
						}
						myPaint.setAlpha(255); //fade scene
					}

					// Parenthesised, so at size 22 this y is 22 + 88 = 110.
					drawStringF(getResources().getString(R.string.animation_scene2c), -1, (int) myPaint.getTextSize() + ((int) myPaint.getTextSize() << 2));


					if (myAnimation.fadeDone() && myAnimation.getScene() == 2 ) {
						myAnimation.stop();
					}
				}



				myPaint.setAlpha(255);

				break;

			case 2: //HERO HIDES STORY

				myPaint.setARGB(255, 255, 255, 255);
				clipRect(0, 0, theCanvas.getWidth(), theCanvas.getHeight());

				if (myAnimation.getTicks() < 128) {
					myPaint.setAlpha(myAnimation.getTicks() << 1);
				} else {
					myPaint.setAlpha(255); //fade scene
				}

				// y = text size + 72, which is 94 at size 22.
				drawStringF(getResources().getString(R.string.animation_scene3a), -1, (int) myPaint.getTextSize() + 72);

				if (myAnimation.getTicks() > 64) {

					if (myAnimation.getTicks() < 192) {
						myPaint.setAlpha((myAnimation.getTicks() - 64) << 1);
					} else {
						myPaint.setAlpha(255); //fade scene
					}
					drawStringF(getResources().getString(R.string.animation_scene3b), -1, ((int) myPaint.getTextSize() << 1) + 72);
				}

				if (myAnimation.getTicks() > 128) {
					if (myAnimation.getTicks() < 256) {
						myPaint.setAlpha((myAnimation.getTicks() - 128) << 1);
					} else {
						myPaint.setAlpha(255); //fade scene
					}
					drawStringF(getResources().getString(R.string.animation_scene3c), -1, (int) myPaint.getTextSize() + 72 + ((int) myPaint.getTextSize() << 1));


				}



				myPaint.setAlpha(255);

				break;


			// Same timing and layout as act 2 with the act 3 strings.
			case 3: //TIMEVISIT STORY

				myPaint.setARGB(255, 255, 255, 255);
				clipRect(0, 0, theCanvas.getWidth(), theCanvas.getHeight());

				if (myAnimation.getTicks() < 128) {
					myPaint.setAlpha(myAnimation.getTicks() << 1);
				} else {
					myPaint.setAlpha(255); //fade scene
				}

				drawStringF(getResources().getString(R.string.animation_scene4a), -1, (int) myPaint.getTextSize() + 72);

				if (myAnimation.getTicks() > 64) {

					if (myAnimation.getTicks() < 192) {
						myPaint.setAlpha((myAnimation.getTicks() - 64) << 1);
					} else {
						myPaint.setAlpha(255); //fade scene
					}
					drawStringF(getResources().getString(R.string.animation_scene4b), -1, ((int) myPaint.getTextSize() << 1) + 72);
				}

				if (myAnimation.getTicks() > 128) {
					if (myAnimation.getTicks() < 256) {
						myPaint.setAlpha((myAnimation.getTicks() - 128) << 1);
					} else {
						myPaint.setAlpha(255); //fade scene
					}
					drawStringF(getResources().getString(R.string.animation_scene4c), -1, (int) myPaint.getTextSize() + 72 + ((int) myPaint.getTextSize() << 1));


				}



				myPaint.setAlpha(255);

				break;

			// Like acts 2 and 3, plus a fourth line fading in from tick 200.
			case 4: //HERO DIDN'T HIDE STORY

				myPaint.setARGB(255, 255, 255, 255);
				clipRect(0, 0, theCanvas.getWidth(), theCanvas.getHeight());

				if (myAnimation.getTicks() < 128) {
					myPaint.setAlpha(myAnimation.getTicks() << 1);
				} else {
					myPaint.setAlpha(255); //fade scene
				}

				drawStringF(getResources().getString(R.string.animation_scene5a), -1, (int) myPaint.getTextSize() + 72);

				if (myAnimation.getTicks() > 64) {

					if (myAnimation.getTicks() < 192) {
						myPaint.setAlpha((myAnimation.getTicks() - 64) << 1);
					} else {
						myPaint.setAlpha(255); //fade scene
					}
					drawStringF(getResources().getString(R.string.animation_scene5b), -1, ((int) myPaint.getTextSize() << 1) + 72);
				}

				if (myAnimation.getTicks() > 128) {
					if (myAnimation.getTicks() < 256) {
						myPaint.setAlpha((myAnimation.getTicks() - 128) << 1);
					} else {
						myPaint.setAlpha(255); //fade scene
					}
					drawStringF(getResources().getString(R.string.animation_scene5c), -1, (int) myPaint.getTextSize() + 72 + ((int) myPaint.getTextSize() << 1));


				}

				// The fourth line sits at (size << 2) + 90, which is 178 at size 22.
				if (myAnimation.getTicks() > 200) {
					if (myAnimation.getTicks() < 328) {
						myPaint.setAlpha((myAnimation.getTicks() - 200) << 1);
					} else {
						myPaint.setAlpha(255); //fade scene
					}
					drawStringF(getResources().getString(R.string.animation_scene5d), -1, ((int) myPaint.getTextSize() << 2) + 90);


				}



				myPaint.setAlpha(255);

				break;

			}

			
			//CONTINUE BUTTON 

			clipRect(myButtons[0].getX() - 5, myButtons[0].getY() - 5, 52, 52); 
			// A 52 by 52 cell of sheet 1 backs the continue button; the sheet's y follows the
			// canvas centre, not the button.
			theCanvas.drawBitmap(sprites[1], myButtons[0].getX() - 73, (theCanvas.getHeight() >> 1) - 5, myPaint);

			myButtons[0].paint(theCanvas, touchX, touchY, myPaint); //TOUCH BUTTONS	
			// Continue: stops the animation and all music. Acts 0 and 1 go to INITMAP, act 4 goes
			// to the menu, and acts 2 and 3 open level select for the next world.
			if (myButtons[0].isTouched() &&  touchReleased) {
				touchReleased = false;
				
				myAnimation.stop();
				stopAllSounds();
				
				// Acts 0 and 1 are the prologue pair leading into level 0.
				if (myAnimation.getAct() < 2) {
					GameState = INITMAP;	//start first level
				} else if (myAnimation.getAct() == 4) {
					InitMenu();

				} else {
					initLevelSelect(getWorld() + 1);
				}
			

			}


			
			// A natural stop: acts 0 and 1 start the level, acts 2 and 3 open the world that
			// follows them. Act 4 has no case here, so it ends through the continue button.
			if (myAnimation.hasStopped() ) { //continue once the animation has stopped
				if (myAnimation.getAct() == 1 || myAnimation.getAct() == 0)  {//story 0 and 1 immediately start at first level
					if (activePlayer.useMusic) {
						myGameMusic[2].stop();
					}
					GameState = INITMAP;	//start first level
				}

				
				// Act 2 belongs to world 2 and act 3 to world 3, matching the world each story
				// precedes.
				if (myAnimation.getAct() == 2) {
					if (activePlayer.useMusic) {
						myGameMusic[2].stop();
					}
					initLevelSelect(2);
				}
				
				if (myAnimation.getAct() == 3) {
					if (activePlayer.useMusic) {
						myGameMusic[3].stop();
					}
					initLevelSelect(3);
				}
				

			}

			break;

		} //switch state

	}


	/**
	 * Runs the level in play. It rebuilds the map bitmap when the world asks, routes touches to
	 * scrolling or to the mechanics, draws the scene and the HUD, spawns mechanics, checks for a
	 * win or a total loss, and runs the hint dialog.
	 */
	@Override 
	public final void GameLoop()
	{


		myPaint.setTypeface(myFont);



		//********************* CHECK GAME STATE ********************

		if (myWorld.render) {
			// A fresh 512 by 512 bitmap. Low detail uses RGB_565 and paints tiles[4] at x 0 and
			// 256 as a backdrop, since renderScene skips the parallax then; otherwise ARGB_4444
			// keeps alpha so the parallax shows through.
			if (activePlayer.useLowDetail) {
				mapBackground = Bitmap.createBitmap(512, 512, Bitmap.Config.RGB_565); //low detail uses a format without alpha

			} else {
				mapBackground = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_4444);
			}
			// myWorld.paint draws into this bitmap through the temporary canvas, not onto the
			// screen.
			Canvas tmpCanvas = new Canvas(mapBackground);


			//mapbackground
			if (activePlayer.useLowDetail) {
			// Two 256-pixel copies cover the 512-pixel width.
			for (int x = 0; x < 512; x += 256) {
				tmpCanvas.drawBitmap(myWorld.tiles[4], x, 0, myPaint);           //backgrounds

			}
			}


			//First render the world which can be saved to a bitmap and then reused
			int oldX = myWorld.cameraX;
			// Painting starts from the top left, so the view is saved first and put back after.
			int oldY = myWorld.cameraY;

			// Moves the view to the origin so the whole map lands at 0,0 in the bitmap.
			myWorld.setAbsoluteCamera(0, 0); //jump to topleft in absolute terms


			myWorld.paint(tmpCanvas);

			//reset window
			myWorld.displayW = theCanvas.getWidth();
			myWorld.displayH = theCanvas.getHeight();
			// Display size is set back to the canvas size, as loadMap also does after the same
			// paint, before the saved camera values are applied.
			myWorld.setCamera(oldX, oldY); //restore position

		}

		//touches only reach the monsters once spawning has started
		if (startSpawning) {
			// Before spawning starts, taps go only to the EXIT monster, which monsterUpdate always
			// feeds.
			MonsterTouch = touched;

		} else {
			MonsterTouch = false;
		}


		// Back pauses the level; the check below opens the pause menu on this same pass.
		if (backPressed) {
			backLocked = true;
			paused = true;
		}



		if (paused) {
			// Switches GameState to INPAUSE; the rest of this pass still runs with paused true.
			initPauseMenu();
		}

		// Drag mode: the camera moves by twice the drag distance in the opposite direction so the
		// map follows the finger, and resetTouch clears the drag so it is applied once. Nothing
		// scrolls while a hint is open.
		if (activePlayer.useTouchControl && touchScrolled && !myInfoDialog.isVisible) {
			myWorld.setCamera((int) -touchDistanceX * 2, (int) -touchDistanceY * 2);
			resetTouch();
		}
		//************************ Source of game touches left to pass to monsters **************************

		if (touched && !myInfoDialog.isVisible && MonsterTouch) {
			// Tap feedback effect of type 3, placed in map coordinates (screen point plus view
			// offset).
			fxList.add(new FX((int) touchX + myWorld.getViewX(),
					(int) touchY + myWorld.getViewY(), 3, 0));

		}


		// Arrow mode: holding within 36 pixels of an edge, inside a 48-pixel band around that
		// edge's centre line, scrolls 8 pixels per frame up to the map edge. Such a tap is taken
		// from the mechanics and the buttons.
		if (!activePlayer.useTouchControl) {

			//camera edge check touch

			int ty, tx;

			// Band centred horizontally; up and down are checked inside it.
			tx = (theCanvas.getWidth() >> 1) - 24;
			if (touchX > tx && touchX < tx + 48) { //if lined up with centerline and close to the edge
				if (touchY < 36 && touchY >= 0 && myWorld.getViewY() > 0) { //scroll up
					myWorld.setCamera(0, -8);
					MonsterTouch = false;
					touchReleased = false;
				}

				// The lower limit is 512 minus the screen height, so the view never passes the
				// map's bottom.
				if (touchY > theCanvas.getHeight() - 36  && myWorld.getViewY() < 512 - theCanvas.getHeight()) { //scroll down
					myWorld.setCamera(0, +8);
					MonsterTouch = false;
					touchReleased = false;
				}

			}

			ty = (theCanvas.getHeight() >> 1) - 24;
			if (touchY > ty && touchY < ty + 48) { //if lined up with centerline and close to the edge
				if (touchX < 36 && touchX >= 0 && myWorld.getViewX() > 0) { //scroll left
					myWorld.setCamera(-8, 0);
					MonsterTouch = false;
					touchReleased = false;
				}

				if (touchX > (theCanvas.getWidth() - 36 ) && myWorld.getViewX() < 512 - theCanvas.getWidth()) { //scroll right
					myWorld.setCamera(8, 0);
					MonsterTouch = false;
					touchReleased = false;
				}

			}


			// In arrow mode a tap that did not scroll also leaves an effect.
			if (MonsterTouch) {
				fxList.add(new FX((int) touchX + myWorld.getViewX(),
						(int) touchY + myWorld.getViewY(), 3, 0));

			}

		} // not using touchcontrols





		//************************* DRAW GAME STATES ************************
		//draw background
		renderScene();


		// HUD, spawning and the end checks run only while no hint is open, so a hint freezes the
		// level's progress as well as its objects.
		if (!myInfoDialog.isVisible) {

			myPaint.setAlpha(255);

			//control arrows
			if (!activePlayer.useTouchControl) {

				int tx, ty;

				// Each arrow is drawn only when scrolling that way is still possible, using the
				// same limits as the scroll code.
				if (myWorld.getViewY() > 0) { //top arrow
					tx = (theCanvas.getWidth() >> 1) - 17;
					ty = 4;
					clipRect(tx, ty, 34, 34);
					theCanvas.drawBitmap(sprites[1], tx, ty - 34, myPaint); 
				}

				if (myWorld.getViewY() < 512 - theCanvas.getHeight()) { //bottom arrow
					tx = (theCanvas.getWidth() >> 1) - 17;
					ty = theCanvas.getHeight() - 38;
					clipRect(tx, ty, 34, 34);
					theCanvas.drawBitmap(sprites[1], tx - 34, ty - 34, myPaint); 
				}

				if (myWorld.getViewX() > 0) { //left arrow
					tx = 4;
					ty = (theCanvas.getHeight() >> 1) - 17;
					clipRect(tx, ty, 34, 34);
					theCanvas.drawBitmap(sprites[1], tx, ty, myPaint); 
				}

				if (myWorld.getViewX() < 512 - theCanvas.getWidth()) { //right arrow
					tx = theCanvas.getWidth() - 38;
					ty = (theCanvas.getHeight() >> 1) - 17;
					clipRect(tx, ty, 34, 34);
					theCanvas.drawBitmap(sprites[1], tx - 34, ty, myPaint); 
				}

			} //oldControl


			//**********************************************************
			myPaint.setARGB(64, 0, 0, 0);
			clipRect(0, 0, theCanvas.getWidth(), theCanvas.getHeight());
			// Dark backing strip 108 by 22 behind the three counters.
			theCanvas.drawRect(0, 0, 108, 22, myPaint);

			int tx = 4;
			int ty = 4;


			myPaint.setAlpha(255);

			//status icons

			//mechs needed
			clipRect(tx, ty, 16, 16);
			theCanvas.drawBitmap(imgStatus, tx, ty - 28, myPaint);
			tx += 16;
			clipRect(tx, ty, 16, 16);

			// Digit-strip trick: maxMechanicCount 3 shifts imgUI 48 pixels left inside the
			// 16-pixel clip, showing 3.
			theCanvas.drawBitmap(imgUI, tx - (maxMechanicCount << 4), ty, myPaint); //SHOW NUMBER NEEDED AS AN AMOUNT

			//mechs saved
			tx += 18;
			clipRect(tx, ty, 16, 16);
			theCanvas.drawBitmap(imgStatus, tx - 16, ty - 28, myPaint);
			tx += 16;
			clipRect(tx, ty, 16, 16);
			// Saved count, followed by the died count, in the same way.
			theCanvas.drawBitmap(imgUI, tx - (savedMechanics << 4), ty, myPaint); 


			//mechs died
			tx += 18;
			clipRect(tx, ty, 16, 16);
			theCanvas.drawBitmap(imgStatus, tx - 106, ty - 24, myPaint);
			tx += 16;
			clipRect(tx, ty, 16, 16);
			theCanvas.drawBitmap(imgUI, tx - (diedMechanics << 4), ty, myPaint); 

			//SPAWN MECHANICS

			if (spawnMechanicDelay > 0) {
				spawnMechanicDelay --;
			} else {
				// A mechanic spawns every 29 frames (28 counted down to 0, then reset) until
				// spawnMechanicCount runs out. While the spawn monster waits for its tap,
				// monsterUpdate keeps resetting the delay to 16, so nothing spawns before the tap.
				spawnMechanicDelay = 28;
				if (spawnMechanicCount  > 0) {
					spawnMechanicCount--;
					mechanicList.add(new Mechanic(spawnMechanicX, spawnMechanicY, 16, 21, myWorld));
					fxList.add(new FX(spawnMechanicX, spawnMechanicY, 1, 0));

					// True only after the first spawn: with 4 to spawn, the first decrement leaves
					// 3, which is 4 - 1.
					if ((spawnMechanicCount == maxMechanicCount  - 1)) {
						playSound(FX_MECHANIC_ENTER, false);
					}

				} else { //if spawncount is zero, then we can finalize by checking for zero live mechanics

					// A win needs everything spawned, none alive and at least one saved.
					// liveMechanics was counted by mechanicUpdate during this frame's renderScene.
					// Each saved mechanic scores 100 and each opened chest 10.
					if (liveMechanics == 0 && savedMechanics > 0) { //level completed with saved mechanics

						addScore(savedMechanics * 100);
						addScore(chestOpened * 10);

						// The stats are written before initWelldone, which saves the profile, and
						// return skips the loss check and dialog code for this pass.
						activePlayer.myLevelStats[getWorld() - 1][getLevel()].setCompleted(true);
						activePlayer.myLevelStats[getWorld() - 1][getLevel()].setScore(finalScore);
						activePlayer.myLevelStats[getWorld() - 1][getLevel()].setEndMechanics(savedMechanics);
						activePlayer.myLevelStats[getWorld() - 1][getLevel()].setChestsCollected(chestOpened);
						initWelldone();
						return;
					}

				}
			}





			// Total loss: the stats record the level as not completed, with the score restored to
			// startScore and an end count of 0.
			if (maxMechanicCount == 0 && savedMechanics == 0 ) { //all mechanics lost

				activePlayer.myLevelStats[getWorld() - 1][getLevel()].setCompleted(false);
				activePlayer.myLevelStats[getWorld() - 1][getLevel()].setScore(startScore);
				activePlayer.myLevelStats[getWorld() - 1][getLevel()].setEndMechanics(savedMechanics);
				initWelldone();
			}

		}







		// Hint dialog drawn over the dimmed scene; its OK button pages through the text.
		if (myInfoDialog.isVisible) {


			clipRect(0, 0, theCanvas.getWidth(), theCanvas.getHeight());
			theCanvas.drawARGB(128, 0, 0, 0);



			int x = (theCanvas.getWidth() >> 1) - 125;
			int y = (theCanvas.getHeight() >> 1) - 125;

			myPaint.setTextSize(18);

			myPaint.setAntiAlias(true);

			// The dialog paints its own background, wrapped text and the OK button added by
			// initHint.
			myInfoDialog.paint(theCanvas, touchX, touchY, myPaint);

			myPaint.setARGB(255, 255, 255, 255);

			//button OK
			if (myButtons[4].isTouched() && touchReleased) {

				// OK goes to the next page of wrapped text, then to the next script line, and only
				// then hides the dialog.
				myButtons[4].reset();
				touchReleased = false;
				// Scrolling comes before the next script line, so a long line is read in full
				// first.
				if (myInfoDialog.myWrap.hasNext()) {
					myInfoDialog.myWrap.scrollDown(); //scroll the message list
				} else if (myInfoDialog.hasMore) {
					//show the next script line
					myInfoDialog.nextScriptLine(getResources());

				} else {
					myInfoDialog.hide();
					touchReleased = true; //touch has been turned off so resume it
				}

			}


		}



	}

	
	
	/**
	 * Clears all map lists and stops the current tune.
	 */
	public void destroy() {
		destroyMap();
	}
	
	/**
	 * Stores the screen state, touch flag, bounce position and hint visibility, stops all music
	 * and saves the profile. The object lists themselves are not stored.
	 */
	@Override
	public Bundle saveState(Bundle saveState) {


		// restoreState reads this back to return to the same screen.
		saveState.putInt("GameState", GameState); //save the game state for return

		saveState.putString("PROFILEID", PROFILEID);
		saveState.putBoolean("touchreleased", touchReleased);
		saveState.putInt("titleBounce", bounceY);
		// Only the four music tunes are stopped; the effect pool is left alone.
		stopAllSounds();

		// Guarded because the dialog exists only after init.
		if (myInfoDialog != null) {
			saveState.putBoolean("ShowInfoDialog", myInfoDialog.isVisible);
		}


		if (activePlayer != null) {
			activePlayer.saveSettings(this.getContext(), PROFILEID);
		}

		return saveState;

	}

	/**
	 * Puts the saved screen back. Bitmaps that a screen needs are reloaded only for pause; an
	 * animation cannot resume, so it goes back to the menu.
	 */
	@Override
	public synchronized void restoreState(Bundle savedState) {

		// The object lists are not in the bundle, so this only restores which screen is shown.
		GameState = savedState.getInt("GameState"); //return us to the game state

		touchReleased = savedState.getBoolean("touchreleased");
		bounceY = savedState.getInt("titleBounce");
		// Parking the touch at -1 keeps a stale point from landing on a button.
		touchX = -1;
		touchY = -1;

		if (savedState.getBoolean("ShowInfoDialog")) {
			if (myInfoDialog != null) {
				myInfoDialog.show();
			}
		}
		if (activePlayer != null) {
			activePlayer.loadSettings(this.getContext(), PROFILEID);
		}


		// The font is recreated because LogicLoop and GameLoop set it every frame.
		myFont = Typeface.createFromAsset(getAssets(), "fonts/airstrip.ttf");


		// initPauseMenu reloads the title bitmap and slide positions that INPAUSE draws.
		if (GameState == INPAUSE) {
			initPauseMenu();
		}

		// The animation's actors and sheet are not saved, so the menu is shown instead.
		if (GameState == INANIMATION) {
			InitMenu();
		}


	}

	/**
	 * Restarts tune getLevel() % 4 whenever music is on, whatever screen is showing.
	 */
	public final void onResume() {
		if (activePlayer.useMusic) {
			myGameMusic[getLevel() % 4].play(true);
		}
	}

	/**
	 * Stops the same tune that onResume starts.
	 */
	public final void onPause() {
		if (activePlayer.useMusic) {
			myGameMusic[getLevel() % 4].stop();
		}
	}

	public final void onStop() {
		if (activePlayer.useMusic) {
			myGameMusic[getLevel() % 4].stop();
		}
	}




	/**
	 * Static, so WELLDONE, INITMAP and startNewGame can call it. It clears all five object lists
	 * and stops the current level's tune.
	 */
	public static final void destroyMap() {
		monsterList.clear();
		sceneryList.clear();
		bulletList.clear();
		fxList.clear();
		mechanicList.clear();

		// Stops tune getLevel() % 4 whether or not music is on.
		myGameMusic[getLevel() % 4].stop();
		System.gc();
	}


	/**
	 * Draws text with the shared paint; an x of -1 centres it. A 100-pixel string on a 480-pixel
	 * canvas starts at x 190.
	 */
	public static final void drawStringF(String txt, int x, int y) {

		int myLength = (int) myPaint.measureText(txt);
		if (x == -1) {
			// Centring uses the width measured with the paint's current size and typeface.
			x = (theCanvas.getWidth() >> 1) - (myLength >> 1);
		}
		clipRect(0, 0, theCanvas.getWidth(), theCanvas.getHeight());
		theCanvas.drawText(txt, x, y, myPaint);
	}

	/**
	 * Enters the main menu: reloads the logo and the title2 background that initInfoScreen
	 * replaces, refreshes the totals, places the panels off screen to slide in, and plays the
	 * cheer.
	 */
	public final void InitMenu() {

		paused = false;
		// Decoded again on every menu entry.
		imgLogo= BitmapFactory.decodeResource(res, R.drawable.logo);

		imgTitle= BitmapFactory.decodeResource(res, R.drawable.title2);

		// Keeps the totals current after play or after loading a profile.
		calculateCompletion();
		// The starting points that LogicLoop eases toward 173, displayW - 205 and 4.
		menuY = -200;
		menuYSpeed = 1;
		optionX = displayW + 200;
		optionXSpeed = -1;

		logoY = -200;

		GameState = 1;
		paused = false;
		System.gc();
		playSound(FX_MECHANIC_YEAH, false);


	}

	/**
	 * renderScene calls this twice per frame. The true pass updates every monster, then both
	 * passes handle deaths and draw the monsters whose firstPass flag matches. Monsters flagged
	 * false are drawn after mechanicUpdate, so they appear over the mechanics.
	 */
	public void monsterUpdate(boolean firstPass) {

		//***************************** DRAW MONSTERS **********************************************************

		clipRect(0, 0, theCanvas.getWidth(), theCanvas.getHeight());
		Monster tmpMonster;
		// Walked from the end so remove(m) below does not skip the next monster.
		for (int m = monsterList.size(); --m >= 0;) {
			tmpMonster = monsterList.get(m);
			if (tmpMonster != null) {

				//ONLY ANIMATE THE FIRST LOOP THROUGH, BUT ALLOW THE REDRAW DURING THE 2ND LOOP
				
				if (!myInfoDialog.isVisible && !paused && firstPass) {


					// When touches are off, only the EXIT monster gets the real touch point, so
					// the tap that starts spawning can reach it before MonsterTouch is enabled.
					if (MonsterTouch) {
						tmpMonster.update(touchX, touchY, myWorld, fxList, bulletList);
					} else if (tmpMonster.myType == Monster.EXIT) { //the mechanic spawn always gets the touch
						tmpMonster.update(touchX, touchY, myWorld, fxList, bulletList);
					
					} else {
						tmpMonster.update(-1, -1, myWorld, fxList, bulletList);		
					}



					//FX TRIGGERS



					if (tmpMonster.myType == Monster.BLUEKEY) {
						// Reacts on the frame the countdown reaches 1 in state 1: a sound, plus an
						// achievement chosen by the energy loadMap gave it (2 from tile 94, 100
						// from tile 102).
						if (tmpMonster.aiState == 1 && tmpMonster.aiCountDown == 1) {
							playSound(FX_MECHANIC_DROPROCK, false);

							// Energy 2 and energy 100 map to different achievement ids.
							if (tmpMonster.energy == 2) {
								unlockAchievement(781882);
							} else if (tmpMonster.energy == 100) {
								unlockAchievement(781892);
							}

						} else if (tmpMonster.aiState == 202) {
							// States 202 and 204 are each moved on right after their sound, so the
							// sound plays once instead of every frame.
							playSound(FX_MECHANIC_DROPROCK, false);
							tmpMonster.aiState = 203;
						} else if (tmpMonster.aiState == 204) {
							playSound(FX_MECHANIC_DROPROCK, false);
							tmpMonster.aiState = 200;
						}

					}


					//****** SPRING TRIGGER SOUND ******

					if (tmpMonster.myType == Monster.SPRING && tmpMonster.aiState == 2 && tmpMonster.aiCountDown == 1) {
						playSound(FX_MECHANIC_SPRING, false);
						unlockAchievement(781952);
					}

					//****** TELEPORTER TRIGGER SOUND ******
					if (tmpMonster.myType == Monster.TELEPORT && tmpMonster.aiState == 1) {
						playSound(FX_TELEPORT, false);
					}


					//********** PUSH TRIGGERS ***
					if (tmpMonster.myType == Monster.BLOB && tmpMonster.aiState == 1) {
						// Blobs, mummies and arrows move from state 1 to 2 as their sound plays,
						// again so it plays only once.
						playSound(FX_PUSH, false);
						tmpMonster.aiState = 2;
					}

					if (tmpMonster.myType == Monster.MUMMY && tmpMonster.aiState == 1) {
						playSound(FX_PUSH, false);
						tmpMonster.aiState = 2;
					}

					//********** SHOOT TRIGGER 
					if (tmpMonster.myType == Monster.ARROW && tmpMonster.aiState == 1) {
						playSound(FX_SHOOT, false);
						tmpMonster.aiState = 2;
					}



					// EXPLODE TRIGGER
					if ((tmpMonster.myType == Monster.BLOB || tmpMonster.myType == Monster.MUMMY) && tmpMonster.aiState == 1000) {
						playSound(FX_EXPLODE, false);
					}

				}



				//***********************  MONSTER DIED ****************************************************************

				if (tmpMonster.died) {

					//tutorial hint triggers
					if (tmpMonster.myType == Monster.SCRIPT) {


						// Hints are fixed per world and level; the second initHint argument is the
						// hint id kept in the profile.
						switch(getWorld())  {
						// Hints are picked by world, then level, then the trigger's subType where
						// a level has two hints.
						case 1: 
							switch (getLevel()) {
							case 0:
								initHint(R.string.tut_yellow, 0);
								break;
							case 1:

								// subType comes from the tile value minus 120, so trigger tiles
								// 121 and 122 choose the two hints here.
								switch(tmpMonster.subType) {
								case 1:
									initHint(R.string.tut_yellow2, 1);
									break;
								case 2:
									initHint(R.string.tut_chest, 2);
									break;
								}

								break;
							case 2: 
								initHint(R.string.tut_springs, 3);
								break;
							case 3:

								switch(tmpMonster.subType) {
								case 1:
									initHint(R.string.tut_creatures, 4);
									break;
								case 2:
									initHint(R.string.tut_teleport, 5);
									break;
								}


								break;

							case 4:
								initHint(R.string.tut_door, 6);
								break;
							case 5:
								initHint(R.string.tut_pinkstone, 7);
								break;

							case 8: 
								initHint(R.string.tut_quickteleport, 8);
								break;
							case 10:
								initHint(R.string.tut_pinkteleport, 9);
								break;
							case 11: 
								initHint(R.string.tut_bluestones, 10);
								break;

							default:
							}

							break; 

						case 2:
							switch (getLevel()) {
							case 0:
								initHint(R.string.tut_cagedmechanics, 11);
								break; 
							case 6: 

								initHint(R.string.tut_stoppers, 12);
								break;
							case 11: 

								initHint(R.string.tut_exitorb, 13);
								break;
							default:
							}

							break;
						case 3: 
							switch (getLevel()) {
							case 0:
								initHint(R.string.tut_redbluekey, 14);
								break;
							case 2: 
								initHint(R.string.tut_redstones, 15);
								break;
							case 4: 
								initHint(R.string.tut_greenstones, 16);
								break;
							case 10: 
								initHint(R.string.tut_pressureplate, 17);
								break;
							default:
							}
							break;
						} //level

					} 


					// A collected coin adds 1 point and is counted in the level stats and in
					// totalCoins; calculateCompletion rebuilds totalCoins from the stats, so the
					// thresholds compare against every coin collected so far.
					if (tmpMonster.myType == Monster.TINYCOINS && tmpMonster.aiState == 1000) { //coin
						addScore(1);

						activePlayer.myLevelStats[getWorld() - 1][getLevel()].setCoinsCollected(activePlayer.myLevelStats[getWorld() - 1][getLevel()].getCoinsCollected() + 1); //total coins in level
						totalCoins++; // total coins total

						// Three thresholds, each tested with greater than: 25, 100 and 175.
						if (totalCoins > 25) {
							unlockAchievement(782052);
						}

						if (totalCoins > 100) {
							unlockAchievement(782012);
						}

						if (totalCoins > 175) {
							unlockAchievement(782042);
						}

						playSound(FX_COIN, false);
					}

					// Defeated blobs and mummies each score 4 and unlock their own achievement.
					if (tmpMonster.myType == Monster.BLOB && tmpMonster.aiState == 1000) {
						addScore(4);

						unlockAchievement(781982);
					}


					if (tmpMonster.myType == Monster.MUMMY && tmpMonster.aiState == 1000) {
						addScore(4);
						unlockAchievement(781992);
					}


					// A freed cage counts as an extra mechanic: the count rises and a new mechanic
					// with a spawn effect appears at the cage's position at once, without waiting
					// for the spawn timer.
					if (tmpMonster.myType == Monster.CAGED) { //extra life
						unlockAchievement(782032);
						maxMechanicCount++;
						activePlayer.myLevelStats[getWorld() - 1][getLevel()].setLivesCollected(activePlayer.myLevelStats[getWorld() - 1][getLevel()].getLivesCollected() + 1); //lives collected

						// Added straight into the live list, so it is counted by the next
						// mechanicUpdate.
						mechanicList.add(new Mechanic(tmpMonster.x, tmpMonster.y,
								16, 21, myWorld));
						fxList.add(new FX(tmpMonster.x, tmpMonster.y, 1, 0));

						if (maxMechanicCount > 7) {
							unlockAchievement(782022);
						}

					}

					if (tmpMonster.myType == Monster.BLUEKEY && tmpMonster.aiState == 1000) {
						playSound(FX_MECHANICS_BLUB, false);

					}



					//******CHECK FOR DOOR AND KEY ******

					if (tmpMonster.myType == Monster.ITEM) {
						if (tmpMonster.subType == 3) {
							unlockAchievement(781972);
						} else if (tmpMonster.subType == 2 || tmpMonster.subType == 4) {
							unlockAchievement(782002);
						}
					}


					// The death is handled in whichever pass sees it first; continue skips the
					// draw and interaction code for this monster.
					monsterList.remove(m);
					continue;
				}

				if (tmpMonster.visible && tmpMonster.firstPass == firstPass) { //visible
					//************************* DRAW MONSTER ************************
					int x = tmpMonster.x - myWorld.getViewX();
					// Monster positions are map pixels; subtracting the view gives screen
					// positions.
					int y = tmpMonster.y - myWorld.getViewY();



					// Alpha is per monster and stays set for whatever is drawn next;
					// mechanicUpdate and fxUpdate set their own.
					myPaint.setAlpha(tmpMonster.alpha);
					dest.set(x, y, x + tmpMonster.w, y + tmpMonster.h);
					// SpriteSet -1 draws from the world's tile sheet 3 using row 0. Other sets use
					// mirrorFrame as the source row.
					if (tmpMonster.SpriteSet == -1) {

						src.set(tmpMonster.animFrame, 0, tmpMonster.animFrame
								+ tmpMonster.w, tmpMonster.h);
						theCanvas.drawBitmap(
								myWorld.tiles[3],
								src,
								dest,
								myPaint);


					} else {

						// The source rectangle is the frame at animFrame across and mirrorFrame
						// down, of the monster's own size.
						src.set(tmpMonster.animFrame,
								tmpMonster.mirrorFrame, tmpMonster.animFrame
								+ tmpMonster.w, tmpMonster.mirrorFrame
								+ tmpMonster.h);


						theCanvas.drawBitmap(
								sprites[tmpMonster.SpriteSet],
								src,
								dest,
								myPaint);

					}


					// Signs get a 16-pixel icon chosen by subType: the cell starts at 42 + subType
					// × 16, so subType 2 uses x 74 to 90.
					if (tmpMonster.myType == Monster.SIGN) { //colour icon on top based on subType
						x += 8;
						y += 4;
						dest.set(x, y, x + 16, y + 16);
						// Icon drawn 8 pixels in and 4 down from the sign's corner.
						src.set((tmpMonster.subType << 4) + 42, 32, (tmpMonster.subType << 4) + 58, 48);

						theCanvas.drawBitmap(
								sprites[tmpMonster.SpriteSet],
								src,
								dest,
								myPaint);

					}



					// While waiting, this holds the spawn delay at 16 and keeps spawning off, and
					// bounces the tap prompt: from speed -8 the offset goes -8, -15, -21, and so
					// on up to -36 (8 + 7 + ... + 1), then back to 0.
					if (tmpMonster.myType == Monster.EXIT && tmpMonster.aiState == 100) { //mechanic spawn waiting for a tap
						spawnMechanicDelay = 16;
						startSpawning = false;
						// The upward speed shrinks by one each frame to a cap of 13; hitting 0
						// clamps and relaunches the prompt.
						zoomBounceY += zoomBounceYSpeed;
						if (zoomBounceYSpeed < 13) {
							zoomBounceYSpeed++;
						}

						if (zoomBounceY > 0) {
							zoomBounceY = 0;
							zoomBounceYSpeed = -8;

						}

						y -= 26;

						// Near the top of the screen the prompt goes below the monster and bounces
						// downward, so it stays visible.
						if (y < 48) { //draw top or bottom respectively
							y +=  tmpMonster.h + 26;
							theCanvas.drawBitmap(zoomTitle, x, y - zoomBounceY, myPaint);
						} else {
							theCanvas.drawBitmap(zoomTitle, x, zoomBounceY + y, myPaint);
						}


					} else if (tmpMonster.myType == Monster.EXIT && tmpMonster.aiState == 102) {

						// State 102 opens spawning and lets touches through to the mechanics.
						startSpawning = true;

					}



					} else if (tmpMonster.myType == Monster.DOOR) {


						//******************* DRAW THE COLUMN ******************
						
						if (tmpMonster.aiState == 2) {
							playSound(FX_MECHANIC_DROPROCK, false);
						}

						// This branch pairs with the visible-and-pass test above, not with the
						// EXIT tests, so a door column is drawn in the pass where its firstPass
						// flag does not match, and also while it is not visible. Its x and y are
						// separate locals with a 2-pixel inset.
						int x = tmpMonster.x - myWorld.getViewX() + 2;
						int y = tmpMonster.y - myWorld.getViewY(); 
						myPaint.setAlpha(tmpMonster.alpha);

						// The shaft is h / 8 segments of 8 pixels, so a 32-high door draws 4.
						// subType picks the sheet column at 36, 71 or 83.
						for (int wx = tmpMonster.h >> 3; --wx >= 0;) { 

							dest.set(x, y, x + 12, y + 8);
							switch(tmpMonster.subType) {
							case 0:
								src.set(36, 50, 48, 58);
								break;
							case 1:
								src.set(71, 50, 83, 58);
								break;
							case 2:
								src.set(83, 50, 95, 58);
								break;

							} 
							theCanvas.drawBitmap(sprites[tmpMonster.SpriteSet], src, dest, myPaint);
							y += 8;
						}



						//BASE
						y -= 2;
						// The base is drawn 2 pixels up, overlapping the last segment, using the
						// same subType columns.
						dest.set(x, y, x + 12, y + 8);
						switch(tmpMonster.subType) {
						case 0:
							src.set(36, 64, 48, 72);
							break;
						case 1:
							src.set(71, 64, 83, 72);
							break;
						case 2:
							src.set(83, 64, 95, 72);
							break;

						} 
						theCanvas.drawBitmap(sprites[tmpMonster.SpriteSet], src, dest, myPaint);

						//TOP
						y = (tmpMonster.y - myWorld.getViewY()); //reset here

						// The 5-pixel cap goes back at the monster's top.
						dest.set(x, y, x + 12, y + 5);
						switch(tmpMonster.subType) {
						case 0:
							src.set(36, 45, 48, 50);
							break;
						case 1:
							src.set(71, 45, 83, 50);
							break;
						case 2:
							src.set(83, 45, 95, 50);
							break;

						} 
						theCanvas.drawBitmap(sprites[tmpMonster.SpriteSet], src, dest, myPaint);

					}


					// -----------------interact starts here -------------

					//only run the interact on matching firstPass monsters.

					if (tmpMonster.firstPass == firstPass) {
						//MONSTER MECHANIC INTERACTIONS
						tmpMonster.interActed = false;
						// Only in the monster's own pass, so each monster and mechanic pair is
						// tested once per frame.
						Mechanic tmpMechanic;
						for (int m2 = mechanicList.size(); --m2 >= 0;) {
							tmpMechanic = mechanicList.get(m2);
							if (tmpMechanic != null) {

								// The achievement checks inside run only when interAct reports a
								// contact with this mechanic.
								if (tmpMonster.interAct(tmpMechanic, myWorld,
										fxList)) {


									//ACHIEVEMENT TESTS
									if (tmpMonster.myType == Monster.BLUEKEY && tmpMonster.aiState == 12) {
										unlockAchievement(781922);
									}

									if (tmpMonster.myType == Monster.PLACEHOLDER) {
										unlockAchievement(781912);
									}


									if (tmpMonster.myType == Monster.TELEPORT && tmpMonster.aiState == 1 && tmpMonster.xIncrease == 1) {


										if (tmpMonster.subType == 0) {
											unlockAchievement(781932);

										} else if (tmpMonster.subType == 2) {
											unlockAchievement(781942);
										}
									}



								}



								//****** ACHIEVEMENT TEST *******
								if (tmpMonster.myType == Monster.BLUEKEY) { 
									// These blue-key checks run for every mechanic whether or not
									// interAct reported a contact.
									if (tmpMonster.energy == 200 && tmpMonster.aiState == 201) {
										unlockAchievement(781902);
									}
									
									if (tmpMonster.energy == 400 && tmpMonster.aiState == 12) {
										unlockAchievement(781922);
									}
								}
								
					
								
								
								//****** ACHIEVEMENT TEST *******
								if (tmpMonster.myType == Monster.PLATE && tmpMonster.aiState == 2) {
									// A plate in state 2 unlocks its achievement while any
									// mechanic is in the list.
									unlockAchievement(781962);
								}

							}//tmpmechanic interaction test
						}
					}//firstpass

			}
		}
			
	}


	/**
	 * Draw only: scenery has no update. Each piece clips to its own size and offsets sheet 9 by
	 * its frame values to show its cell.
	 */
	public void sceneryUpdate() {


		scenery tmpScenery;
		for (int m = sceneryList.size(); --m >= 0;) {
			tmpScenery = sceneryList.get(m);
			if (tmpScenery != null) {

				// Scenery positions are map pixels like the other objects.
				int x = tmpScenery.x - myWorld.getViewX();
				int y = tmpScenery.y - myWorld.getViewY();

				myPaint.setAlpha(tmpScenery.alpha);
				// Clip then offset, the same cell trick the HUD uses.
				clipRect(x, y, tmpScenery.w, tmpScenery.h);
				theCanvas
				.drawBitmap(sprites[tmpScenery.SpriteSet], x - tmpScenery.animFrame,
						y - tmpScenery.mirrorFrame, myPaint);

			}
		}
		
	} // sceneryUpdate

	/**
	 * Moves each bullet and tests it against every monster as a player shot and every mechanic as
	 * a monster shot. A confirmed hit kills the bullet; survivors are drawn if on screen.
	 */
	public void bulletUpdate() {
		//*************************   DRAW BULLETS **********************************
		
		Bullet tmpBullet;
		for (int m = bulletList.size(); --m >= 0;) {
			tmpBullet = bulletList.get(m);
			if (tmpBullet != null) {

				// Bullets freeze under a hint or pause but are still hit-tested and drawn.
				if (!myInfoDialog.isVisible && !paused) {
					tmpBullet.update(myWorld, fxList);
				}

				//CHECK IF HITTING MONSTERS
				Monster tmpMonster;
				for (int m2 = monsterList.size(); --m2 >= 0;) {
					tmpMonster = monsterList.get(m2);
					if (tmpMonster != null) {

						// The bullet dies only if collidesWith matches for the player owner and
						// the monster's hit accepts it.
						if (tmpBullet.collidesWith(tmpMonster.x,
								tmpMonster.y, tmpMonster.w,
								tmpMonster.h, Bullet.OWNER_PLAYER) && tmpMonster.hit(tmpBullet.bType,
										fxList, tmpBullet.energy, myWorld) ) {
							tmpBullet.died = true;
						}
					}

				}


				//CHECK IF HITTING MECHANICS
				Mechanic tmpMechanic;
				for (int m3 = mechanicList.size(); --m3 >= 0;) {
					tmpMechanic = mechanicList.get(m3);
					if (tmpMechanic != null) {

						// The same test against mechanics with the monster owner, so each bullet
						// affects only the side its owner allows.
						if (tmpBullet
								.collidesWith(
										tmpMechanic.x,
										tmpMechanic.y,
										tmpMechanic.w,
										tmpMechanic.h, Bullet.OWNER_MONSTER) && tmpMechanic.hit(tmpBullet.bType, fxList, tmpBullet.energy, myWorld)) {
							tmpBullet.died = true;
						}
					}
				}






				// Dead bullets are removed by index; the outer loop runs backward so this is safe.
				if (tmpBullet.died) {
					bulletList.remove(m);
				} else {
					int x = tmpBullet.x - myWorld.getViewX();
					int y = tmpBullet.y - myWorld.getViewY();
					// Skipped when off screen, allowing a 24-pixel margin at the left and top.
					if (y < -24 || y >= theCanvas.getHeight() || x <= -24 || x >= theCanvas.getWidth()) {
					} else {
						
						clipRect(x, y, tmpBullet.colW, tmpBullet.colH);
						theCanvas.drawBitmap(sprites[5], x - tmpBullet.colX, y
								- tmpBullet.colY, myPaint);
					}
				}
			}
		} // for bullets
		
	}

	/**
	 * Updates, removes and draws the effects; renderScene calls it in play and LogicLoop calls it
	 * during animations.
	 */
	public void fxUpdate() {

		//************************************ FX ***********************************
		
		FX tmpFX;
		for (int n = fxList.size(); --n >= 0;) {
			tmpFX = fxList.get(n);
			if (tmpFX != null) {

				// Effects freeze under a hint or pause, just as monsters and bullets do.
				if (!myInfoDialog.isVisible && !paused) {
					tmpFX.update();
				}

				if (tmpFX.died) {
					fxList.remove(n);
					continue;
				}

				int x;
				int y;

				// In play (state 2) and on the results screen effects are in map coordinates and
				// shift with the view; on other screens they are raw screen positions.
				if (GameState != 2 && GameState != WELLDONE) {
					x = tmpFX.x;
					y = tmpFX.y;
				} else {
					x = tmpFX.x - myWorld.getViewX();
					y = tmpFX.y - myWorld.getViewY();
				}

				myPaint.setAlpha(tmpFX.alpha);

				// The same off-screen culling and 24-pixel margin as bullets.
				if (y < -24 || y >= theCanvas.getHeight() || x <= -24
						|| x >= theCanvas.getWidth()) {

				} else {
					clipRect(x, y, tmpFX.w, tmpFX.h);
					theCanvas
					.drawBitmap(sprites[tmpFX.spriteSet], x
							- tmpFX.animFrame, y - tmpFX.aOffset,
							myPaint);
				}
			}
		}// for fx
		// Resets the alpha that each effect set, so later draws start opaque.
		myPaint.setAlpha(255);
		
	}

	/**
	 * Moves the mechanics, counts the live ones, settles the dead ones by aiState and draws the
	 * rest; GameLoop's win check reads liveMechanics after this runs.
	 */
	public void mechanicUpdate() {
		//**********************************MECHANICS *********************************
		Mechanic tmpMechanic;
		myPaint.setAlpha(255);
		// Recounted from zero each frame by the else branch below.
		liveMechanics = 0;
		



		for (int m = mechanicList.size(); --m >= 0;) {

			tmpMechanic = mechanicList.get(m);

			if (tmpMechanic != null) {




				if (!myInfoDialog.isVisible && !paused) {

					// Mechanics see the real touch point only while MonsterTouch is on.
					if (MonsterTouch) {
						tmpMechanic.update(touchX, touchY,
								myWorld, fxList, Mechanic.maxXSpeed);
					} else {
						tmpMechanic.update(-1, -1, myWorld, fxList, Mechanic.maxXSpeed);
					}

					// State 1 plays the cheer and is moved to 2 so the cheer plays once.
					if (tmpMechanic.aiState == 1) {
						playSound(FX_MECHANIC_YEAH, false);
						tmpMechanic.aiState = 2;
					}

				} // if update mechanics



				// A dead mechanic in state 0 or 4 is lost, in state 2 it is saved, and in any
				// other state it is removed without changing a counter.
				if (tmpMechanic.died) {

					// The lost cases lower maxMechanicCount, which drives the HUD count and the
					// total-loss check.
					switch(tmpMechanic.aiState) {
					case 0: //fell: one less mechanic


						fxList.add(new FX(tmpMechanic.x, tmpMechanic.y, 0, 0));
						maxMechanicCount--;
						diedMechanics++;
						playSound(FX_MECHANICS_FALL, false);
						break;

					case 2:	//reached finish
						fxList.add(new FX(tmpMechanic.x, tmpMechanic.y, 1, 0));
						savedMechanics++;
						unlockAchievement(781872);
						break;

					// State 4 counts as a loss like state 0, with a different effect and sound.
					case 4:
						fxList.add(new FX(tmpMechanic.x, tmpMechanic.y - 8, 10, 0));
						maxMechanicCount--;
						diedMechanics++;
						playSound(FX_MECHANICS_BLUB, false);
						break;

					}

					// Removed by index; the loop runs backward.
					mechanicList.remove(m);
				} else {
					// Only mechanics that are still alive are counted as live.
					liveMechanics++;
					int tx = tmpMechanic.x - myWorld.getViewX();
					int ty = tmpMechanic.y - myWorld.getViewY() - 2;

					// Standing on a plate lifts the sprite 4 pixels. The flag is cleared right
					// after, so something must set it again every frame for the lift to stay.
					if (tmpMechanic.onPlate) {
						ty -= 4;
					}

					// Cleared after use, so the lift shows only on frames where the flag was
					// freshly set.
					tmpMechanic.onPlate = false;

					clipRect(tx, ty, tmpMechanic.w, tmpMechanic.h);
					theCanvas.drawBitmap(sprites[0], tx - tmpMechanic.animFrame, ty
							- tmpMechanic.mirrorFrame, myPaint);
				} // died

			} // mlist

	

		} // main loop
		
	}



	public void checkHighScore() {



	}





	/**
	 * Stretches at most 569 by 320 pixels from the left of imgTitle over the display; narrower
	 * displays take only displayW columns, so a 480-wide screen maps 480 by 320 onto 480 by
	 * displayH.
	 */
	public void drawBackground() {

		clipRect(0, 0, theCanvas.getWidth(), theCanvas.getHeight());
		myPaint.setShader(null);

		dest.set(0, 0, displayW, displayH);

		// 569 is the widest part of the source used; anything wider is only stretched.
		if (displayW > 569) {
			src.set(0, 0, 569, 320);
		} else {
			src.set(0, 0, displayW, 320);

		}
		theCanvas.drawBitmap(imgTitle, src, dest, myPaint);


	}

	/**
	 * New game: clears the map, selects world 1 level 0 and opens level select; it does not reset
	 * the stats.
	 */
	public final void startNewGame() {
		destroyMap();
		// Level is set before initLevelSelect so the selection starts at level 0.
		setLevel(0);
		setWorld(1);
		paused = false;
		initLevelSelect(getWorld());
	}









	/**
	 * Builds the level-select screen: fifteen numbered buttons in centred rows, the two world
	 * arrows, the gradient, and the start positions for the preview slide and star hop.
	 */
	public final void initLevelSelect(int startWorld) {

		int keyW, keyH, perLine;

		// imgDialogTitle holds the key bitmap here; the status icons in LEVELSELECT use its width
		// and height to place their cells.
		imgDialogTitle = BitmapFactory.decodeResource(res, R.drawable.btn_key);

		keyW = imgDialogTitle.getWidth();
		keyH = imgDialogTitle.getHeight();

		setWorld(startWorld);


		// Buttons per row with a 2-pixel gap. With width 480 and 60-pixel keys, perLine is 7, the
		// row is 434 pixels and the first x is 23.
		perLine = theCanvas.getWidth() / (keyW + 2); 
		int tmpx = (theCanvas.getWidth()  >> 1) - (((keyW + 2) * perLine) >> 1); //center 

		int x = tmpx;
		int y = 110; 

		// SERIF is used for the numbers written into the buttons; the loops restore myFont on
		// their next pass.
		myPaint.setTypeface(Typeface.SERIF);
		myPaint.setTextSize(28);
		myPaint.setAntiAlias(true);
		myPaint.setARGB(255, 255, 255, 255);




		//draw the level numbers onto the button bitmaps

		for (int i = 1; i < 16; i++) {

			myKeyButtons[i] = new TouchButton(x, y, keyW, keyH);
			myKeyButtons[i].setBitmap(res, R.drawable.btn_key); 




			// Each number is written into the button's own bitmap, centred across and with its
			// baseline 14 pixels below the middle.
			myKeyButtons[i].getCanvas().drawText(
					Integer.toString(i), 
					(keyW >> 1) - ((myPaint.measureText(Integer.toString(i)) / 2)),
					(keyH >> 1) + 14  
					,myPaint

					);
			// reset clears any pressed state the new button might start with.
			myKeyButtons[i].reset();


			x += keyW + 2;
			// Wraps when the next button would pass the right edge, starting the next row 2 pixels
			// below.
			if (x + (keyW + 2) > theCanvas.getWidth()) {
				x = tmpx;
				y += keyH + 2;
			}


		}


		//arrows for world selection
		myKeyButtons[21] = new TouchButton((theCanvas.getWidth() >> 1) - (imgLevelPreview.getWidth() >> 1) - 50, 23, 50, 51); //to the left of the world preview
		// The arrows sit on either side of the world preview, 23 pixels from the top.
		myKeyButtons[21].setBitmap(res, R.drawable.btn_left); 

		myKeyButtons[22] = new TouchButton((theCanvas.getWidth() >> 1)  + ((imgLevelPreview.getWidth()) >> 1), 23, 50, 51); //to the right of the world preview
		myKeyButtons[22].setBitmap(res, R.drawable.btn_right);


		//init main gradient for screen
		backgroundShader =  new LinearGradient(0.0f, 0.0f, 0.0f, theCanvas.getHeight(), Color.argb(255, 249, 180, 32), Color.argb(255, 206, 98, 2), Shader.TileMode.MIRROR);

		// The preview starts above the screen and drops toward 4.
		logoY = -128;

		bounceY = 0;
		bounceYSpeed = -2;



		// LogicLoop takes over in LEVELSELECT.
		GameState = LEVELSELECT;


	}











	//******************************* MAP DRAW AND LOAD FUNCTION ********************************
	public final void loadMap() {


		// Each world's maps are one raw resource; the third argument grows by 32 per level (level
		// 3 passes 96).
		switch(getWorld()){

		case 1:
			// Identical call for every world apart from the resource.
			myWorld.loadMap(res, R.raw.m1 , getLevel() << 5,0, 0, 0, 480, 32);
			break;
		case 2:
			myWorld.loadMap(res, R.raw.m2 , getLevel() << 5,0, 0, 0, 480, 32);
			break;
		case 3:
			myWorld.loadMap(res, R.raw.m3 , getLevel() << 5,0, 0, 0, 480, 32);
			break;
		case 4:
			myWorld.loadMap(res, R.raw.m4 , getLevel() << 5,0, 0, 0, 480, 32);
			break;
		case 5:
			myWorld.loadMap(res, R.raw.m5 , getLevel() << 5,0, 0, 0, 480, 32);
			break;
		}


		// Tile sets and sheets for the world; only worlds 1 and 5 set a new background gradient.
		switch(getWorld()){
		case 1:
			backgroundShader =  new LinearGradient(0.0f, 0.0f, 0.0f, theCanvas.getHeight(), Color.argb(255, 67, 117, 154), Color.argb(255, 166, 215, 238), Shader.TileMode.MIRROR);


			myWorld.loadTileSet(0,res, R.drawable.t1a);

			myWorld.loadTileSet(1,res, R.drawable.t1b);
			myWorld.loadTileSet(2,res, R.drawable.t1c);
			myWorld.loadTileSet(4,res, R.drawable.p1);
			myWorld.loadTileSet(5,res, R.drawable.p1b);


			// Sheet 9 is the scenery sheet; every scenery object below is built with set 9.
			sprites[9] = BitmapFactory.decodeResource(res, R.drawable.ob1);


			break;
		case 2:
			myWorld.loadTileSet(0,res, R.drawable.t2a);
			myWorld.loadTileSet(1,res, R.drawable.t2b);
			myWorld.loadTileSet(2,res, R.drawable.t2c);
			myWorld.loadTileSet(4,res, R.drawable.p2);
			sprites[9] = BitmapFactory.decodeResource(res, R.drawable.ob2);


			break;
		case 3:
			myWorld.loadTileSet(0,res, R.drawable.t3a);
			myWorld.loadTileSet(1,res, R.drawable.t3b);
			myWorld.loadTileSet(2,res, R.drawable.t3c);
			myWorld.loadTileSet(3,res, R.drawable.t3d);
			myWorld.loadTileSet(4,res, R.drawable.p3);
			sprites[9] = BitmapFactory.decodeResource(res, R.drawable.ob3);

			// Worlds 3 to 5 load their own sheet into slot 12; worlds 1 and 2 keep whatever slot
			// 12 already holds.
			sprites[12] = BitmapFactory.decodeResource(res, R.drawable.mummy);

			break;
		case 4:
			myWorld.loadTileSet(0,res, R.drawable.t4a);
			myWorld.loadTileSet(1,res, R.drawable.t4b);
			myWorld.loadTileSet(2,res, R.drawable.t4c);
			myWorld.loadTileSet(3,res, R.drawable.t4d);
			myWorld.loadTileSet(4,res, R.drawable.p4);
			sprites[9] = BitmapFactory.decodeResource(res, R.drawable.ob4);



			sprites[12] = BitmapFactory.decodeResource(res, R.drawable.robot);
			break;
		case 5:

			backgroundShader =  new LinearGradient(0.0f, 0.0f, 0.0f, theCanvas.getHeight(), Color.argb(255, 0, 146, 239), Color.argb(255, 219, 245, 251), Shader.TileMode.MIRROR);



			myWorld.loadTileSet(0,res, R.drawable.t5a);
			myWorld.loadTileSet(1,res, R.drawable.t5b);
			myWorld.loadTileSet(2,res, R.drawable.t5c);
			myWorld.loadTileSet(4,res, R.drawable.p5);
			sprites[9] = BitmapFactory.decodeResource(res, R.drawable.ob5);





			sprites[12] = BitmapFactory.decodeResource(res, R.drawable.po4);
			break;
		}
		//remove the startup tiles

		for (int j = myWorld.height; --j >= 0;) {
			// Tile 0 becomes 255 before the scan, so empty cells end up with the same value that
			// consumed markers get.
			for (int i = myWorld.width; --i >=0;) {

				//REMOVE BLANKS



				if (myWorld.getTile(i, j) == 0) {
					//convert
					myWorld.setTile(i, j, 255);
				}


			}
		}

		// Counted during the scan and written into the level stats at the end.
		int extraLifeInMap = 0;
		exitNeedKey = false;
		chestInGame = 0;

		//***** scan map and add scenery and monsters to starting lists *********
		for (int j = myWorld.height; --j >= 0;) {
			// Each marker tile becomes an object at tile × 16 pixels and is usually blanked to
			// 255; a few scenery cases leave a plain tile in its place.
			for (int i = myWorld.width; --i >=0;) {

				//******* CONVERSION OF BASIC TILES **********

				switch(myWorld.getTile(i, j))
				{

				// Scenery size and sheet offset differ per world for the same marker tile.
				case 33: //SCENERY
					switch (getWorld()) {
					case 1:
						sceneryList.add(new scenery(i << 4, j << 4, 32, 32, 0, 0, 9));
						myWorld.setTile(i, j, 255);
						break;
					case 2:
						sceneryList.add(new scenery(i << 4, j << 4, 48, 33, 0, 0, 9));
						myWorld.setTile(i, j, 255);
						break;
					case 3:
						sceneryList.add(new scenery(i << 4, j << 4, 32, 32, 0, 0, 9));
						myWorld.setTile(i, j, 255);
						break;
					case 4:
						sceneryList.add(new scenery(i << 4, j << 4, 32, 32, 0, 0, 9));
						myWorld.setTile(i, j, 255);
						break;
					case 5:
						sceneryList.add(new scenery(i << 4, j << 4, 32, 32, 0, 0, 9));
						myWorld.setTile(i, j, 255);
						break;
					}
					break;
				case 34: //SCENERY
					switch (getWorld()) {
					case 1:
						sceneryList.add(new scenery(i << 4, j << 4, 32, 48, 32, 0, 9));
						myWorld.setTile(i, j, 255);
						break;
					case 2:
						sceneryList.add(new scenery(i << 4, j << 4, 31, 33, 48, 0, 9));
						myWorld.setTile(i, j, 255);
						break;
					case 3:
						sceneryList.add(new scenery(i << 4, j << 4, 32, 32, 32, 0, 9));
						myWorld.setTile(i, j, 255);
						break;
					case 4:
						sceneryList.add(new scenery(i << 4, j << 4, 32, 32, 32, 0, 9));
						myWorld.setTile(i, j, 255);
						break;
					case 5:
						sceneryList.add(new scenery(i << 4, j << 4, 32, 32, 32, 0, 9));
						myWorld.setTile(i, j, 255);
						break;
					}
					break;
				case 35: //SCENERY
					switch (getWorld()) {
					case 1:
						sceneryList.add(new scenery(i << 4, j << 4, 48, 43, 64, 0, 9));
						myWorld.setTile(i, j, 6);
						break;
					case 2:
						sceneryList.add(new scenery(i << 4, j << 4, 31, 33, 79, 0, 9));
						myWorld.setTile(i, j, 255);
						break;
					case 3:
						sceneryList.add(new scenery(i << 4, j << 4, 48, 32, 64, 0, 9));
						myWorld.setTile(i, j, 7);
						break;
					case 4:
						sceneryList.add(new scenery(i << 4, j << 4, 32, 32, 64, 0, 9));
						// The scan runs right to left, so the tile at i + 1 has already been
						// converted when it is copied here.
						myWorld.setTile(i, j, myWorld.getTile(i + 1, j));
						break;
					}
					break;
				case 36: //SCENERY
					switch (getWorld()) {
					case 1:
						sceneryList.add(new scenery(i << 4, j << 4, 29, 28, 112, 0, 9));
						myWorld.setTile(i, j, 6);
						break;
					case 3:
						sceneryList.add(new scenery(i << 4, j << 4, 16, 32, 112, 0, 9));
						myWorld.setTile(i, j, 255);
						break;
					case 4:
						sceneryList.add(new scenery(i << 4, j << 4, 32, 16, 96, 0, 9));
						myWorld.setTile(i, j, 255);
						break;
					}
					break;

				// Start marker: sets the spawn point, centres the camera on it and adds the EXIT
				// monster that waits for the tap.
				case 81: //LEVELSTART
					// Marker cells become pixel positions by multiplying by 16.
					spawnMechanicX = i << 4; //startspawning actual coordinates
					spawnMechanicY = j << 4;
					myWorld.setTile(i, j, 255);
					// loadMap centres the camera here again after the map bitmap is painted.
					myWorld.calcCamera(i << 4, j << 4);
					monsterList.add(new Monster(i << 4, j << 4, Monster.EXIT, 255, 8, myWorld));
					break;
				case 82:
					monsterList.add(new Monster(i << 4, j << 4, Monster.EXIT, 100, 8, myWorld));
					break;
				case 87:
					monsterList.add(new Monster(i << 4, j << 4, Monster.SPRING, 100, 4, myWorld));
					break;
				case 88:
					monsterList.add(new Monster(i << 4, j << 4, Monster.ZAPPER, 100, 3, myWorld, 1));
					break;
				case 89:
					monsterList.add(new Monster(i << 4, j << 4, Monster.STOPPER, 100, 3, myWorld));
					break;
				case 90:
					monsterList.add(new Monster(i << 4, j << 4, Monster.ZAPPER, 100, 3, myWorld, 0));
					break;
				case 91: //teleporter
					monsterList.add(new Monster(i << 4, j << 4, Monster.TELEPORT, 100, 3, myWorld, 0));
					break; 
				case 92: //teleporter
					monsterList.add(new Monster(i << 4, j << 4, Monster.TELEPORT, 100, 3, myWorld, 1));
					break;
				case 93:
					monsterList.add(new Monster(i << 4, j << 4, Monster.PLACEHOLDER, 2, 4, myWorld, 1));
					break;
				case 94:
					monsterList.add(new Monster(i << 4, j << 4, Monster.BLUEKEY, 2, 3, myWorld));
					break;
				case 95:
					monsterList.add(new Monster(i << 4, j << 4, Monster.PLACEHOLDER, 2, 4, myWorld, 0));
					break;
				case 96:
					monsterList.add(new Monster(i << 4, j << 4, Monster.DOOR, 2, 3, myWorld, 0));
					break;
				case 97:
					monsterList.add(new Monster(i << 4, j << 4, Monster.SIGN, 2, 5, myWorld, 0));
					break;
				case 98: //teleporter
					monsterList.add(new Monster(i << 4, j << 4, Monster.TELEPORT, 100, 3, myWorld, 2));
					break;
				case 99: //CHEST 
					monsterList.add(new Monster(i << 4, j << 4, Monster.CHEST, 2, 6, myWorld));
					// Counted for the chest row on the results screen.
					chestInGame++;
					break;
				case 100:
					monsterList.add(new Monster(i << 4, j << 4, Monster.DOOR, 2, 3, myWorld, 1));
					break;
				case 101:
					monsterList.add(new Monster(i << 4, j << 4, Monster.SPIKES, 2, 4, myWorld));
					break; 
				case 102:
					monsterList.add(new Monster(i << 4, j << 4, Monster.BLUEKEY, 100, 3, myWorld));
					break;
				case 103:
					monsterList.add(new Monster(i << 4, j << 4, Monster.BLUEKEY, 200, 3, myWorld));
					break;

				case 104:
					monsterList.add(new Monster(i << 4, j << 4, Monster.DOOR, 2, 3, myWorld, 2));
					break;
				case 105:
					monsterList.add(new Monster(i << 4, j << 4, Monster.BLOB, 2, 10, myWorld));
					break;

				case 106: //extra mechanic
					monsterList.add(new Monster(i << 4, j << 4, Monster.CAGED, 2, 5, myWorld));
					// Counted into the stats as lives available in the map.
					extraLifeInMap++;
					break;

				case 107:

					monsterList.add(new Monster(i << 4, j << 4, Monster.ITEM, 2, 4, myWorld, 2));
					break;

				case 108: //exit needs a key
					monsterList.add(new Monster(i << 4, j << 4, Monster.ITEM, 2, 4, myWorld, 3));
					// Marks the map as needing a key for its exit.
					exitNeedKey = true;
					break;

				case 109:
					monsterList.add(new Monster(i << 4, j << 4, Monster.ITEM, 2, 3, myWorld, 5));
					break;

				case 110:
					monsterList.add(new Monster(i << 4, j << 4, Monster.ITEM, 2, 4, myWorld, 4));
					break;

				case 111:

					monsterList.add(new Monster(i << 4, j << 4, Monster.MUMMY, 2, 12, myWorld));
					break;
				case 112:
					monsterList.add(new Monster(i << 4, j << 4, Monster.BLUEKEY, 400, 3, myWorld));
					break;
				case 113:
					monsterList.add(new Monster(i << 4, j << 4, Monster.PLATE, 2, 4, myWorld));
					break;
				case 114:
					monsterList.add(new Monster(i << 4, j << 4, Monster.ARROW, 2, 6, myWorld));
					break;
				case 115:
					monsterList.add(new Monster(i << 4, j << 4, Monster.STEAM, 2, 7, myWorld));
					break;
				case 116:
					monsterList.add(new Monster(i << 4, j << 4, Monster.LASER, 2, 7, myWorld));
					break;
				case 117:
					monsterList.add(new Monster(i << 4, j << 4, Monster.BOUNCER, 2, 4, myWorld, 0));
					break;
				case 118:
					monsterList.add(new Monster(i << 4, j << 4, Monster.BOUNCER, 2, 4, myWorld, 1));
					break;
				case 119:
					monsterList.add(new Monster(i << 4, j << 4, Monster.FAN, 2, 12, myWorld));
					break;

				case 120:
					monsterList.add(new Monster(i << 4, j << 4, Monster.CLOUDGENERATOR, 2, 4, myWorld));
					break;


				}

				//****** finding background objects for conversion ************
				if (myWorld.getTile(i, j) > 24 && myWorld.getTile(i, j) < 33) {
					// Tiles 25 to 32 become animated-tile monsters numbered 0 to 7 and are blanked
					// out of the static map.
					monsterList.add(new Monster(i << 4, j << 4, Monster.ANIMTILE, myWorld.getTile(i, j) - 25, 1, myWorld));
					myWorld.setTile(i, j, 255); //blank it out
				}



				//****** tutorial hint triggers ************
				if (myWorld.getTile(i, j) > 120 && myWorld.getTile(i, j) < 129) {
					// Tiles 121 to 128 become hint triggers, passing tile - 120 (1 to 8) with a
					// flag of 1 on the top row and -1 elsewhere.
					if (j == 0) {
						monsterList.add(new Monster(i << 4, j << 4, Monster.SCRIPT, 1, myWorld.getTile(i, j) - 120, myWorld));

					} else {
						monsterList.add(new Monster(i << 4, j << 4, Monster.SCRIPT, -1, myWorld.getTile(i, j) - 120, myWorld));
					}

				}


			} //x
		}//y


		//blank out all object tiles
		for (int j = myWorld.height; --j >= 0;) {
			// Any tile above 86 is blanked after the scan, so no object marker is painted into the
			// map bitmap.
			for (int i = myWorld.width; --i >=0;) {

				// This also clears the hint and animated markers, which the scan has already
				// turned into monsters.
				if (myWorld.getTile(i, j) > 86) {
					myWorld.setTile(i, j, 255);
				}


			}
		}




		// ******************   BACKGROUND IMAGE *************************

		mapBackground = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);

		// The static map is painted once into this 512 by 512 bitmap, and renderScene draws it
		// shifted by the view every frame.
		Canvas tmpCanvas = new Canvas(mapBackground);


		//First render the world which can be saved to a bitmap and then reused
		myWorld.setAbsoluteCamera(0, 0); //jump to topleft in absolute terms
		myWorld.paint(tmpCanvas);
		myWorld.displayW = theCanvas.getWidth();
		myWorld.displayH = theCanvas.getHeight();

		// Centres the view on the spawn point.
		myWorld.calcCamera(spawnMechanicX, spawnMechanicY); //center playfield on the spawn point



		//apply mechanic variables
		spawnMechanicDelay = 16;
		// Spawning releases exactly the starting count.
		spawnMechanicCount = maxMechanicCount;


		liveMechanics = 0;
		savedMechanics = 0;
		chestOpened = 0;
		// The map's counts are stored only for real play, never for the -1 stats marker.
		if (maxMechanicCount >= 0) {

			activePlayer.myLevelStats[getWorld() - 1][getLevel()].setChestsInMap(chestInGame);
			activePlayer.myLevelStats[getWorld() - 1][getLevel()].setLivesInMap(extraLifeInMap);
			activePlayer.myLevelStats[getWorld() - 1][getLevel()].setStartMechanics(maxMechanicCount);

		}



	} //load map







	//*************************** MY PARALLAX BACKGROUND SCROLLER **********************************************
	public final void myParallax() {

		// Parallax: columns of rows 96 to 416 of tiles[4], each 256 wide and stretched to the
		// display height, repeated across the screen. A 480-pixel screen gets strips at 0 and 256.
		int x = 0;

		// Source rows 96 to 416 are a 320-pixel band.
		src.set(0, 96, 256, 416); //horizontal

		// Keeps adding strips until the screen is covered.
		while (x < displayW) {

			dest.set(x, 0, x + 256, displayH);
			theCanvas.drawBitmap(myWorld.tiles[4], src, dest, myPaint);

			x += 256;

		}




	}






	/**
	 * Opens a hint. For a level already completed, setHintDone is called first; the dialog opens
	 * only if getHint(hintID) returns true, and setHint is called before it is built.
	 */
	public final void initHint(int scriptLine, int hintID) {


		// Replaying a completed level calls setHintDone before the check below.
		if (activePlayer.myLevelStats[getWorld() - 1][getLevel()].getCompleted()) {
			activePlayer.setHintDone(hintID);

		}
		// Whether the dialog opens depends only on this result.
		if (activePlayer.getHint(hintID)) {
			
			
			activePlayer.setHint(hintID);
			
			imgDialog = BitmapFactory.decodeResource(res, R.drawable.dlg_02);
			myInfoDialog.initDialog(getResources(), scriptLine);
			myInfoDialog.setBackground(imgDialog);
			// The text wraps in a 185 by 166 box centred on the screen.
			myInfoDialog.initWrap((theCanvas.getWidth() >> 1) - 93, (theCanvas.getHeight() >> 1) - 83, 185, 166);
			myInfoDialog.setX((theCanvas.getWidth() >> 1) - 125);
			myInfoDialog.setY((theCanvas.getHeight() >> 1) - 125);



			// The OK button sits at the same spot as the results screen's continue button.
			myButtons[4] = new TouchButton((theCanvas.getWidth() >> 1) - 124 + 170, (theCanvas.getHeight() >> 1) - 124 + 182, 63, 47);
			myButtons[4].setBitmap(res, R.drawable.btn_ok); 

			myInfoDialog.addButton(myButtons[4]);


			myInfoDialog.show();
		}





	}

	/**
	 * Sets up the results screen: the dialog and title bitmaps, the bounce start, a profile save,
	 * the continue and retry buttons, and the WELLDONE state, plus music stop and jingle after
	 * real play.
	 */
	public final void initWelldone() {

		imgDialog = BitmapFactory.decodeResource(res, R.drawable.dlg_01);


		// 0 means a loss and a positive count a win; for -1 the title follows the stored end
		// count, so a stats view of a lost level shows the loss title.
		if (maxMechanicCount == 0) { //if no mechs - you fail!

			imgDialogTitle = BitmapFactory.decodeResource(res, R.drawable.tit_oops);
		} else if (maxMechanicCount > 0) {
			imgDialogTitle = BitmapFactory.decodeResource(res, R.drawable.tit_wd);
		} else if (activePlayer.myLevelStats[getWorld() - 1][getLevel()].getEndMechanics()==0) {
			imgDialogTitle = BitmapFactory.decodeResource(res, R.drawable.tit_oops);
		} else {
			imgDialogTitle = BitmapFactory.decodeResource(res, R.drawable.tit_wd);

		}

		// Start of the damped bounce that settles at 36.
		bounceY = 32;
		bounceYStartSpeed = -4;
		myPaint.setAntiAlias(true);

		activePlayer.saveSettings(this.getContext(), PROFILEID);
		// Continue sits at the dialog's lower right and retry at its lower left.
		myButtons[2] = new TouchButton((theCanvas.getWidth() >> 1) - 124 + 170, (theCanvas.getHeight() >> 1) - 124 + 182, 63, 47);
		myButtons[2].setBitmap(res, R.drawable.btn_ok); 
		myButtons[3] = new TouchButton((theCanvas.getWidth() >> 1) - 124 + 11, (theCanvas.getHeight() >> 1) - 124 + 182, 103, 52);
		myButtons[3].setBitmap(res, R.drawable.btn_retry); 
		GameState = WELLDONE;

		// The stats view (-1) leaves the music playing and plays no jingle.
		if (maxMechanicCount >= 0) {
			if (activePlayer.useMusic) {
				myGameMusic[getLevel() % 4].stop();
			}
			playSound(FX_MECHANICS_WELLDONE, false);
		}
	}


	/**
	 * Draws one frame of the level in a fixed order: parallax (unless low detail), map bitmap,
	 * bullets, first monster pass, mechanics, second monster pass, effects, and scenery last, so
	 * scenery overlays everything.
	 */
	public final void renderScene() {

		clipRect(0, 0, theCanvas.getWidth(), theCanvas.getHeight());

		myPaint.setAlpha(255);

		//******** background parallax here
		//draw as background then the mapbackground and all layers of images
		if (!activePlayer.useLowDetail) {
		// Skipped in low detail, where GameLoop paints tiles[4] into the map bitmap instead.
		myParallax();
		}

		// Negative view offsets slide the 512 by 512 bitmap so that the view's corner lands at 0,0
		// on screen.
		theCanvas.drawBitmap(mapBackground, -myWorld.getViewX(), -myWorld.getViewY(), myPaint);

		// Bullets are hit-tested against positions from the previous update, before monsters and
		// mechanics move.
		bulletUpdate();


		// First pass: updates every monster and draws those flagged for the first pass.
		monsterUpdate(true);

		// Mechanics are drawn between the two monster passes.
		mechanicUpdate();
		
		// Second pass draws the remaining monsters above the mechanics and runs their
		// interactions.
		monsterUpdate(false);


		fxUpdate();



		// Scenery is drawn last, over everything else.
		sceneryUpdate();







	}

	/**
	 * Sets the score and splits it into digits from index 4 upward; 1234 gives [0, 1, 2, 3, 4].
	 * The loop stops once the remaining value is 0, so leading digits stay 0.
	 */
	public static void setScore(int setscore) {

		//convert to score array
		finalScore = setscore;

		// Clears all five digits first.
		for (int s = 5; --s >= 0;) {
			score[s] = 0;
		}

		int tmpnum = setscore;

		// Fills at most indexes 4 to 1.
		for (int i = 4; i > 0; i--) {
			if (tmpnum != 0) {
				score[i] = tmpnum % 10;
				tmpnum /= 10;
			} else {
				break;
			}



		}
	}

	/**
	 * Adds digit by digit, then carries. Score 98 ([.., 9, 8]) plus 5: index 4 becomes 13, carries
	 * to make index 3 ten, which carries again, giving [0, 0, 1, 0, 3] and finalScore 103.
	 */
	public static void addScore(int addscore) {


		int tmpnum = addscore;

		// Adds the value's digits into indexes 4 down to 1, stopping when no digits remain.
		for (int i = 4; i > 0; i--) {
			score[i] += tmpnum % 10;

			tmpnum /= 10;
			if (tmpnum == 0) {
				break;
			}
		}


		// The carry pass runs from index 4 down, so a carry into index i - 1 is resolved when the
		// loop reaches it. Index 0 wraps back to 0.
		for (int i = 5; --i >= 0;) {

			while (score[i] > 9) {
				score[i] -= 10;
				if (i > 0) {
					score[i -1]++;
				} else {
					score[i] = 0;
				}
			}
		}

		//****************** update finalScore ************************* 
		finalScore = 0;
		int multi = 1;
		// finalScore is rebuilt from indexes 4 to 1 only, with weights 1, 10, 100 and 1000.
		for (int i = 4; i > 0; i--) {
			finalScore += score[i] * multi;
			multi = multi * 10;


		}


	}

	/**
	 * Info screen: starts the title bounce at 24, swaps in its own title and background, and
	 * creates the OK button at the bottom right.
	 */
	public void initInfoScreen() {

		bounceY = 24;
		bounceYStartSpeed = -4;

		imgDialogTitle = BitmapFactory.decodeResource(res, R.drawable.tit_info);
		// This replaces the menu background; InitMenu reloads title2 when the info screen closes.
		imgTitle = BitmapFactory.decodeResource(res, R.drawable.title3);
		imgDialog = BitmapFactory.decodeResource(res, R.drawable.panel);
		myButtons[2] = new TouchButton(theCanvas.getWidth() - 68, theCanvas.getHeight() - 64, 63, 47);
		myButtons[2].setBitmap(res, R.drawable.btn_ok); 
		GameState = ININFO;


	}


	/**
	 * Pause: loads the pause title, saves the profile, resets the dialog, places the panels off
	 * screen, stops the tune and enters INPAUSE. paused stays true until a button clears it.
	 */
	public final void initPauseMenu() {


		imgDialogTitle = BitmapFactory.decodeResource(res, R.drawable.tit_pause);

		bounceY = 32;
		bounceYStartSpeed = -4;
		myPaint.setAntiAlias(true);

		// Saved on every pause.
		activePlayer.saveSettings(this.getContext(), PROFILEID);

		myDialog.reset();


		menuY = -200;
		menuYSpeed = 1;
		optionX = displayW + 200;
		optionXSpeed = -1;

		if (activePlayer.useMusic) {
			myGameMusic[getLevel() % 4].stop();
		}

		// LogicLoop then draws the pause screen over the frozen scene.
		GameState = INPAUSE;


	}



	

	//******************************* ANIMATION  ******************** 


	public void initAnimation(int newAnimAct) {

		// The previous act's animation is recycled first. LogicLoop addresses actors by their
		// index from the end, so the order of addActor calls in each case must stay as it is.
		if (myAnimation != null) {
			myAnimation.recycle();
			myAnimation = null;

		}

		// A new animation starts at scene 0.
		myAnimation = new Animation();
		myAnimation.setAct(newAnimAct);
		myAnimation.setScene(0);

		switch(myAnimation.getAct()) {
		case 0: //PROLOG

			myAnimationSheet = BitmapFactory.decodeResource(res, R.drawable.anim01);
			myAnimation.setAnimationSheet(myAnimationSheet);


			// The first actor added in act 0; the update code does not address it by index.
			myActor = myAnimation.addActor(theCanvas.getWidth() - 64 - 8, theCanvas.getHeight() - 96, 64, 64);
			myActor.setSpriteOffset(64, 0);


			// (width / 64) + 1 floor tiles of 64 pixels cover the width; 480 gives 8 tiles
			// reaching 512.
			for (int i= (theCanvas.getWidth() >> 6) + 1; --i >=0; ) {
				myActor = myAnimation.addActor((i << 6), theCanvas.getHeight() - 64, 64, 64);	
				myActor.setSpriteOffset(128, 0);
			}

			//moving actors 

			myActor = myAnimation.addActor((theCanvas.getWidth() >> 1) - 200, 64, 64, 64);
			myActor.setSpriteOffset(64, 0);

			myActor = myAnimation.addActor((theCanvas.getWidth() >> 1) + 100, 64, 64, 64);
			myActor.setSpriteOffset(64, 0);

			myActor = myAnimation.addActor((theCanvas.getWidth() >> 1) + 80, 22, 48, 48);
			myActor.setSpriteOffset(80, 64);


			// This becomes index size - 6, the actor that falls in scene 1 and leaves a trail.
			myActor = myAnimation.addActor(-16, (theCanvas.getHeight() >> 1) - 48, 16, 16);
			myActor.setSpriteOffset(128, 64);
			myActor.xSpeed = 0.6f;
			myActor.ySpeed = 0.3f;


			//4 mechanics
			for (int i= 4; --i >=0; ) {
				// Added with i from 3 to 0, so x runs -96, -64, -32, 0 and frame offsets i × 8
				// stagger the walk cycle; the -96 one sits at index size - 5.
				myActor = myAnimation.addActor(0 - (i << 5), theCanvas.getHeight() - 64, 16, 21, sprites[0]);
				myActor.setSpriteOffset(i << 3, 0);
				myActor.xSpeed = 1.0f;
			}


			// The last actor, size - 1, which flies up in scene 1.
			myActor = myAnimation.addActor((theCanvas.getWidth() >> 1) + 48, theCanvas.getHeight() - 100, 64, 64);


			//gradient (#714355)(#F99034)

			animationBackground =  new LinearGradient(0.0f, 0.0f, 0.0f, theCanvas.getHeight(), Color.argb(255, 113, 67, 85), Color.argb(255, 249, 144, 52), Shader.TileMode.MIRROR);
			break;

		case 1: //STORY 2

			myAnimationSheet = BitmapFactory.decodeResource(res, R.drawable.anim01);
			myAnimation.setAnimationSheet(myAnimationSheet);

			//BADDIES
			for (int i = 6; --i >= 0;) {
				
				// Six actors spread at x = i × 64 plus getRandom(0, 16) and random heights,
				// drifting left; update wraps them at -64.
				myActor = myAnimation.addActor((i << 6) +getRandom(0, 16), getRandom(0, theCanvas.getHeight()), 64, 64);	
				myActor.setSpriteOffset(64, 0);
				myActor.xSpeed = -0.5f;
			}



			//HERO
			myActor = myAnimation.addActor(theCanvas.getWidth() + 64, theCanvas.getHeight()  >> 1, 80, 80);
			// Index size - 2: enters from the right and stops past the centre, starting scene 1.
			myActor.setSpriteOffset(0, 64);			
			myActor.xSpeed = -0.8f;
			//STEAM BOT
			myActor = myAnimation.addActor(-64, (theCanvas.getHeight()  >> 2) + 48, 64, 64);
			// Index size - 1: enters from the left, bobbing through the ySpeedIncrease swings.
			myActor.xSpeed = 0.8f;
			myActor.ySpeed = 2.2f;
			myActor.ySpeedIncrease = -0.2f;


			//gradient (#221d59)(#5b1e86)

			animationBackground =  new LinearGradient(0.0f, 0.0f, 0.0f, theCanvas.getHeight(), Color.argb(255, 34, 29, 89), Color.argb(255, 91, 30, 134), Shader.TileMode.MIRROR);
			break;
		case 2: //HERO HIDES STORY

			myAnimationSheet = BitmapFactory.decodeResource(res, R.drawable.anim02);
			myAnimation.setAnimationSheet(myAnimationSheet);

			// Act 2's first four actors are scattered at random; the update code only addresses
			// the last four.
			for (int i = 4; --i >= 0;) {
				myActor = myAnimation.addActor(getRandom(0, theCanvas.getWidth()), getRandom(0, theCanvas.getHeight() >> 1), 48, 48);	
				myActor.setSpriteOffset(64, 0);
			}


			//flooring

			for (int i = (theCanvas.getWidth() >> 6) + 1; --i >= 0;) {
				myAnimation.addActor(i << 6, (theCanvas.getHeight() >> 1) + 32, 64, 64);
			}

			//*************** TRAPDOORS *************

			//DOOR A (Starts to the left)
			myActor = myAnimation.addActor((theCanvas.getWidth() >> 1) - 64, (theCanvas.getHeight() >> 1), 110, 33);
			// The two 110 by 33 actors share one sheet cell.
			myActor.setSpriteOffset(0, 64);	

			//DOOR B (Starts to the right)
			myActor = myAnimation.addActor((theCanvas.getWidth() >> 1) + 72, (theCanvas.getHeight() >> 1), 110, 33);

			myActor.setSpriteOffset(0, 64);	

			//******* MECHANICS SCROLL ACROSS (above the doors)

			for (int i= 4; --i >=0; ) {
				// The last four actors in act 2, starting from -112 up to -16, just above the
				// floor line.
				myActor = myAnimation.addActor(0 - ((i << 5) + 16), (theCanvas.getHeight() >> 1) + 32 - 21, 16, 21, sprites[0]);
				myActor.setSpriteOffset(i << 3, 0);
				myActor.xSpeed = 1.0f;
			}

			//gradient (#4a4562)(#000000)

			animationBackground =  new LinearGradient(0.0f, 0.0f, 0.0f, theCanvas.getHeight(), Color.argb(255, 74, 69, 98), Color.argb(255, 0, 0, 0), Shader.TileMode.MIRROR);

			break;
		case 3: //TIMETRAVELLER COME BACK STORY

			myAnimationSheet = BitmapFactory.decodeResource(res, R.drawable.anim03);
			myAnimation.setAnimationSheet(myAnimationSheet);

			//FURNITURE

			for (int i = theCanvas.getHeight() >> 6; --i >= 0;) {

				// Four 64-pixel actors per row of furniture, height / 64 rows.
				myActor = myAnimation.addActor(0, (i << 6) + 32, 64, 64);	
				myActor.setSpriteOffset(0, 64);
				myActor = myAnimation.addActor((theCanvas.getWidth() >> 1) - 32, (i << 6) + 32, 64, 64);	
				myActor.setSpriteOffset(0, 64);
				myActor = myAnimation.addActor((theCanvas.getWidth() >> 1), (i << 6) + 32, 64, 64);	
				myActor.setSpriteOffset(0, 64);
				myActor = myAnimation.addActor((theCanvas.getWidth() - 32), (i << 6) + 32, 64, 64);	
				myActor.setSpriteOffset(0, 64);


			}



			//FLOORING
			for (int i = (theCanvas.getWidth() >> 6) + 1; --i >= 0;) {
				// Floor tiles along the bottom, then a ceiling row with offset (64, 0).
				myAnimation.addActor(i << 6, theCanvas.getHeight() - 64, 64, 64);

			}
			for (int i = (theCanvas.getWidth() >> 6) + 1; --i >= 0;) {
				myActor = myAnimation.addActor(i << 6, 0, 64, 64);
				myActor.setSpriteOffset(64, 0);

			}


			//REMAINS
			myActor = myAnimation.addActor(4, theCanvas.getHeight() - 96, 16, 32);
			myActor.setSpriteOffset(64, 96);
			myActor = myAnimation.addActor((theCanvas.getWidth() >> 1) + 32, theCanvas.getHeight() - 96, 32, 32);
			myActor.setSpriteOffset(64, 96);
			myActor = myAnimation.addActor((theCanvas.getWidth() - 24), theCanvas.getHeight() - 96, 16, 32);
			myActor.setSpriteOffset(64, 96);
			myActor = myAnimation.addActor((theCanvas.getWidth() >> 1) - 48, theCanvas.getHeight() - 96, 64, 32);
			myActor.setSpriteOffset(64, 64);


			//4 mechanics
			for (int i= 4; --i >=0; ) {
				// The last four actors in act 3, the ones its update loop moves.
				myActor = myAnimation.addActor(0 - ((i << 5) + 16), theCanvas.getHeight() - (64 + 21), 16, 21, sprites[0]);
				myActor.setSpriteOffset(i << 3, 0);
				myActor.xSpeed = 1.0f;
			}


			//gradient (#7c5a7f)(#d7a9b8)

			animationBackground =  new LinearGradient(0.0f, 0.0f, 0.0f, theCanvas.getHeight(), Color.argb(255, 124, 90, 127), Color.argb(255, 215, 169, 184), Shader.TileMode.MIRROR);

			break;


			//stage 4
		case 4: //HERO DIDN"T HIDE STORY

			myAnimationSheet = BitmapFactory.decodeResource(res, R.drawable.anim01);
			myAnimation.setAnimationSheet(myAnimationSheet);

			// Act 4 reuses the prologue layout and sheet up to the mechanics.
			myActor = myAnimation.addActor(theCanvas.getWidth() - 64 - 8, theCanvas.getHeight() - 96, 64, 64);
			myActor.setSpriteOffset(64, 0);


			for (int i= (theCanvas.getWidth() >> 6) + 1; --i >=0; ) {
				myActor = myAnimation.addActor((i << 6), theCanvas.getHeight() - 64, 64, 64);	
				myActor.setSpriteOffset(128, 0);

			}

			//moving actors 

			myActor = myAnimation.addActor((theCanvas.getWidth() >> 1) - 200, 64, 64, 64);
			myActor.setSpriteOffset(64, 0);

			myActor = myAnimation.addActor((theCanvas.getWidth() >> 1) + 100, 64, 64, 64);
			myActor.setSpriteOffset(64, 0);

			myActor = myAnimation.addActor((theCanvas.getWidth() >> 1) + 80, 22, 48, 48);
			myActor.setSpriteOffset(80, 64);


			// This actor sits on the floor line instead of falling as in the prologue.
			myActor = myAnimation.addActor((theCanvas.getWidth() >> 1), theCanvas.getHeight() - 59, 16, 16);


			myActor.setSpriteOffset(128, 64);




			//4 mechanics
			for (int i= 4; --i >=0; ) {
				// The four mechanics whose stopping spots the act 4 update works out from their
				// index.
				myActor = myAnimation.addActor(0 - (i << 5), theCanvas.getHeight() - 64, 16, 21, sprites[0]);
				myActor.setSpriteOffset(i << 3, 0);
				myActor.xSpeed = 1.0f;
			}


			// The last actor, at x -32; act 4's loop skips it.
			myActor = myAnimation.addActor(-32, theCanvas.getHeight() - 100, 64, 64);



			//gradient (#68b2e4)(#f7d98e)

			animationBackground =  new LinearGradient(0.0f, 0.0f, 0.0f, theCanvas.getHeight(),  Color.argb(255, 104, 178, 228),  Color.argb(255, 247, 217, 142), Shader.TileMode.MIRROR);

			break;

		} //switch

		//CONTINUE BUTTON 

		myButtons[0] = new TouchButton(theCanvas.getWidth() - 64, theCanvas.getHeight() - 64, 50, 51);
		myButtons[0].setBitmap(res, R.drawable.btn_right); 


		// Starts the fade-in that the text and scene code rely on.
		myAnimation.fadeIn();


		// Hands control to the INANIMATION case.
		GameState = INANIMATION;

	}

	/**
	 * Counts completed levels over 4 worlds × 15 levels and sums scores and coins, then rounds the
	 * percentage: 1 level gives 1 / 0.6 = 1.67, shown as 2%, and 30 levels give 50%.
	 */
	public void calculateCompletion() {
		//checks through all 60 levels to count how many levels completed
		if (activePlayer != null) {



			// Floats so the division below keeps its fraction before rounding.
			float completed = 0f;

			float levels = 0f;

			statsCompletePercentage = 0;
			statsTotalScore = 0;
			totalCoins = 0;

			// Walks every world and level of the stats table, 60 cells in all.
			for (int i = 4; --i >= 0;) {

				for (int j = 15; --j >= 0;) {

					if (activePlayer.myLevelStats[i][j].getCompleted()) {

						completed++;
					}
					statsTotalScore += activePlayer.myLevelStats[i][j].getScore();


					totalCoins += activePlayer.myLevelStats[i][j].getCoinsCollected();

					levels++;
				}
			}



			if (completed > 0) {
				// levels / 100 is 0.6 for 60 levels; with none completed the percentage stays 0.
				statsCompletePercentage = Math.round(completed / (levels / 100f));
			}



		} //active player


	}
	
	
	/******************************************************************************
	 *************     MY SOUND FX / MUSIC                                   **********
	 *******************************************************************************/
	
	private void initSounds() {

		
		// Up to 14 sounds at once on the music stream. Each load returns the id that playSound
		// later passes to play.
		mySoundEffects = new SoundPool(14, AudioManager.STREAM_MUSIC, 0);

			FX_SPLASH = mySoundEffects.load(this.getContext(), R.raw.fxsplash, 1);

			FX_MECHANIC_YEAH = mySoundEffects.load(this.getContext(), R.raw.fxyeah, 1);
			FX_MECHANIC_ENTER = mySoundEffects.load(this.getContext(), R.raw.fxtwinkle, 1);
			FX_MECHANIC_SPRING = mySoundEffects.load(this.getContext(), R.raw.fxspring, 1);
			FX_MECHANIC_DROPROCK = mySoundEffects.load(this.getContext(), R.raw.fxdropstone, 1);
			FX_MECHANIC_CHEST = mySoundEffects.load(this.getContext(), R.raw.fxchest, 1);
			FX_MECHANICS_BLUB = mySoundEffects.load(this.getContext(), R.raw.fxblub, 1);
			FX_MECHANICS_FALL = mySoundEffects.load(this.getContext(), R.raw.fxfall, 1);
			FX_MECHANICS_WELLDONE = mySoundEffects.load(this.getContext(), R.raw.fxwelldone, 1);
			FX_COIN = mySoundEffects.load(this.getContext(), R.raw.fxcoin, 1);
			FX_TELEPORT = mySoundEffects.load(this.getContext(), R.raw.fxteleport, 1);
			FX_PUSH = mySoundEffects.load(this.getContext(), R.raw.fxpush, 1);
			FX_SHOOT = mySoundEffects.load(this.getContext(), R.raw.fxshoot, 1);
			FX_EXPLODE = mySoundEffects.load(this.getContext(), R.raw.fxexplode, 1);




	}

	
	
	
	/**
	 * Stops all four music tunes; sound effects are left playing.
	 */
	public void stopAllSounds() {

		// Every tune gets stop, whether playing or not.
		for (int f = myGameMusic.length; --f >=0;) {
			myGameMusic[f].stop();

		}

	}

	
	
	
/**
 * Plays an effect once at full volume on both sides with priority 1 and rate 1; the loop argument
 * is always 0, whatever myLoop holds.
 */
public void playSound(int soundID, boolean myLoop) {
		

	
	// The splash sound plays even with effects turned off.
	if (activePlayer.useSFX || soundID == FX_SPLASH) {
		mySoundEffects.play(soundID, 1, 1, 1, 0, 1);

	}
	
	}

/**
 * Loads the achievement asynchronously and, inside the callback, raises its progress only when it
 * is still locked and below the given percent.
 */
public final void updateAchievement(int achievementID, final float percent) {
	
	final Achievement myAchievement = new Achievement(Integer.toString(achievementID));
	myAchievement.load(new Achievement.LoadCB() {
		

		@Override
		public void onSuccess() {
			
			// IF ALREADY COMPLETE - EXIT
			
			if (myAchievement.isUnlocked != true) {
				
				// Compared only after the load has filled in the current progress.
				if (myAchievement.percentComplete < percent) {
					myAchievement.updateProgression(percent, null);
				}
			
				
			}
	
		}

	
	});
		}


	
/**
 * Unlocks an achievement by id. It skips ids that the library's unlock cache already holds or that
 * testLocal has seen this session, and otherwise loads the achievement and unlocks it in the
 * callback if it is still locked.
 */
public final void unlockAchievement(int achievementID){
	
	// && short-circuits, so testLocal runs and records the id only when the cache reports it
	// locked.
	if (AchievementUnlockCache.isUnlocked(Integer.toString(achievementID)) != true && testLocal(achievementID) != true) {
	final Achievement myAchievement = new Achievement(Integer.toString(achievementID));
	myAchievement.load(new Achievement.LoadCB() {

		@Override
		public void onSuccess() {
			
			// IF ALREADY COMPLETE - EXIT
			
			if (myAchievement.isUnlocked != true) {
					// Runs only after a successful load; if the load fails, testLocal has still
					// recorded the id, so later calls this session are skipped.
					myAchievement.unlock(null);
				
			}
			
	
		}

	
	});
} //if testlocal

	
	}


// remembers achievement ids already sent in this session
public final boolean testLocal(int achievementID) {
	// Returns true if achievementID is already in myAchievementsID. Otherwise it stores
	// achievementID in the highest-index slot that holds a value below 1 and returns false. So
	// only the first call per id in a session lets unlockAchievement go on. Slots fill from index
	// 47 downward, and an id below 1 cannot be told apart from an empty slot.
	boolean result = false;
	// Updated for each slot below 1, so it ends as the highest such index.
	int newSlot = -1;
	mainloop: for (int i = 0; i < myAchievementsID.length; i++) {
		if (myAchievementsID[i] == achievementID) {
			result = true;
			break mainloop;
		}

		if (myAchievementsID[i] < 1) {
			newSlot = i;
		}
	}


	// A new id goes into the chosen empty slot.
	if (result != true) {
		myAchievementsID[newSlot] = achievementID;
		result = false;
	}

	return result;
}


/**
 * Java fills a new int array with zeros, so all 48 slots start out counting as empty under
 * testLocal's < 1 test.
 */
public int[] myAchievementsID = new int[48];






	}
