package com.pelmerel.engine;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.openfeint.api.Notification;

/**
 * Starts the game: shows the myCanvas view and hands it the Activity's lifecycle.
 */
public class GameActivity extends Activity {

	private myCanvas gameView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Notification.setDelegate(new FeintNotification());

		setContentView(R.layout.main);
		gameView = findViewById(R.id.game);
		try {
			gameView.myVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}

		// A Bundle is only worth restoring while this process still holds the game it describes.
		if (savedInstanceState != null && myCanvas.myWorld != null) {
			gameView.restoreState(savedInstanceState);
		}
		gameView.requestFocus();
	}

	// The game view takes the lifecycle once it has a state: before that nothing is loaded.
	private boolean gameRunning() {
		return gameView.GameState != 0;
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (gameRunning()) {
			gameView.pause();
			gameView.onPause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (gameRunning()) {
			gameView.onResume();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (gameRunning()) {
			gameView.onStop();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (gameRunning()) {
			gameView.saveState(outState);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// the map lives in static fields: a recreated Activity carries on with it
		if (gameRunning() && isFinishing()) {
			gameView.destroy();
		}
	}
}
