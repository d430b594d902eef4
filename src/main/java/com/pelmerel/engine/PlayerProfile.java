/*
 * Holds player settings, a 5x16 grid of per-level stats and 20 hint view counters, and copies them
 * to and from Android SharedPreferences. The constructor must create the LevelStats objects first,
 * because loadSettings writes into them instead of replacing them. saveSettings writes the same
 * keys loadSettings reads, so a key name changed in only one of them silently falls back to its
 * default. resetSettings empties the stored file but leaves the in-memory values alone.
 */
package com.pelmerel.engine;

import android.content.Context;
import android.content.SharedPreferences;

/* ********
PlayerProfile class is used to save and load data
*************
*/

public class PlayerProfile {

	boolean useMusic;
	boolean useSFX;
	boolean useTouchControl=false;
	boolean useLowDetail;
	int statsTotalScoreLastUploaded;
	LevelStats[][] myLevelStats;
	public int[] yourHints;	// for each hint enumerated, one value to count views
	
	public PlayerProfile() {
		

		myLevelStats = new LevelStats[5][16];
		for (int i=myLevelStats.length;--i>=0;) {
			for (int j=myLevelStats[i].length;--j>=0;) {
				myLevelStats[i][j]=new LevelStats(false,0,0);
			} 
		}
		
		// Twenty slots, so any hintID outside 0..19 throws ArrayIndexOutOfBoundsException in the
		// hint methods.
		yourHints=new int[20];
	}

	public void setHint(int hintID) {
		yourHints[hintID]++;
	}
	
	public boolean getHint(int hintID) {
		// true while a hint has been shown at most once: the counts 0 and 1 pass, and the second
		// setHint call turns it off.
		return (yourHints[hintID]<=1);
	}

	public void setHintDone(int hintID) {
		// 99 is far above the limit of 1, so getHint returns false from then on.
		yourHints[hintID]=99;
	}
	
	public final void loadSettings(Context context, String mFileName) {

		SharedPreferences prefs = context.getSharedPreferences(mFileName, Context.MODE_PRIVATE);
		
		useMusic=prefs.getBoolean("usemusic", true);
		useSFX=prefs.getBoolean("useSFX", true);
		
		statsTotalScoreLastUploaded=prefs.getInt("rxlastscoreupload",0);
		useTouchControl=prefs.getBoolean("usetouchcontrol",false);

		for (int i=myLevelStats.length;--i>=0;) {
			for (int j=myLevelStats[i].length;--j>=0;) {
				// repeat these 9 lines for each var we want in a class preference
				myLevelStats[i][j].setCompleted(prefs.getBoolean("lvstat"+i+"."+j+"completed", false));
				myLevelStats[i][j].setScore(prefs.getInt("lvstat"+i+"."+j+"score", 0));
				myLevelStats[i][j].setStartMechanics(prefs.getInt("lvstat"+i+"."+j+"startmechanics", 0));
				myLevelStats[i][j].setEndMechanics(prefs.getInt("lvstat"+i+"."+j+"endmechanics", 0));
				myLevelStats[i][j].setChestsInMap(prefs.getInt("lvstat"+i+"."+j+"chestsinmap", 0));
				myLevelStats[i][j].setChestsCollected(prefs.getInt("lvstat"+i+"."+j+"chestsCollected", 0));
				myLevelStats[i][j].setCoinsCollected(prefs.getInt("lvstat"+i+"."+j+"coinsCollected", 0));
				myLevelStats[i][j].setLivesInMap(prefs.getInt("lvstat"+i+"."+j+"extraLivesInMap", 0));
				myLevelStats[i][j].setLivesCollected(prefs.getInt("lvstat"+i+"."+j+"extraLivesCollected", 0));
			} 
		}
		// hint view counts, one setting per hint
		for (int i=0;i<20;i++) {
			// Hints that were never saved load as 0, so they show again.
			yourHints[i]=prefs.getInt("hint"+i, 0);
		}
		
		useLowDetail=prefs.getBoolean("useLowDetail",false);
		
	}
					
	public final void saveSettings(Context context, String mFileName) {
		
		SharedPreferences prefs = context.getSharedPreferences(mFileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = prefs.edit();
		
		// The editor applies clear() before the puts at commit time, so any key not rewritten
		// below is removed from the file.
		prefsEditor.clear();
		
		prefsEditor.putBoolean("usemusic", useMusic);
		prefsEditor.putBoolean("useSFX", useSFX);
		
		prefsEditor.putInt("rxlastscoreupload", statsTotalScoreLastUploaded);
		prefsEditor.putBoolean("usetouchcontrol", useTouchControl);
		
		for (int i=myLevelStats.length;--i>=0;) {
			for (int j=myLevelStats[i].length;--j>=0;) {
				// repeat these 9 lines for each var we want in a class preference
				prefsEditor.putBoolean("lvstat"+i+"."+j+"completed", myLevelStats[i][j].getCompleted());
				prefsEditor.putInt("lvstat"+i+"."+j+"score", myLevelStats[i][j].getScore());
				prefsEditor.putInt("lvstat"+i+"."+j+"startmechanics", myLevelStats[i][j].getStartMechanics());
				prefsEditor.putInt("lvstat"+i+"."+j+"endmechanics", myLevelStats[i][j].getEndMechanics());
				prefsEditor.putInt("lvstat"+i+"."+j+"chestsinmap", myLevelStats[i][j].getChestsInMap());
				prefsEditor.putInt("lvstat"+i+"."+j+"chestsCollected", myLevelStats[i][j].getChestsCollected());
				prefsEditor.putInt("lvstat"+i+"."+j+"coinsCollected", myLevelStats[i][j].getCoinsCollected());
				prefsEditor.putInt("lvstat"+i+"."+j+"extraLivesInMap", myLevelStats[i][j].getLivesInMap());
				prefsEditor.putInt("lvstat"+i+"."+j+"extraLivesCollected", myLevelStats[i][j].getLivesCollected());
			} 
		}
		
		// hint view counts, one setting per hint
		for (int i=0;i<20;i++) {
			prefsEditor.putInt("hint"+i, yourHints[i]);
		}
		
		prefsEditor.putBoolean("useLowDetail", useLowDetail);
		
		// save settings 
        prefsEditor.commit();
	}

	public final void resetSettings(Context context, String mFileName) {
		SharedPreferences prefs = context.getSharedPreferences(mFileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = prefs.edit();

		// Only the stored preferences are emptied; the next saveSettings writes the current
		// in-memory values back.
		prefsEditor.clear();

       	prefsEditor.commit();
	}
			
			
}
