/*
 * Shows the outcome of the last round, read from LevelManager, with the level number only outside
 * mode 1. On a cleared round it raises the unlocked level and saves it to shared preferences. The
 * buttons return to a new Menu, replay the same level or advance one level before replaying, and
 * open a store page. Back is ignored, the screen stays landscape, and the rain music pauses when
 * the user leaves and starts again on return.
 */
package com.sg.norrorio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public class Result extends Activity implements OnClickListener {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.result);

		// level index
		View level_index = findViewById(R.id.level_index);
		// Mode 1 is the endless mode set by the menu, so no level number is shown.
		if (LevelManager.getCurrentMode() == 1)
			((TextView) level_index).setText("");
		else {
			// The stored level is zero-based; adding one gives the number shown, for example index
			// 19 reads "Level 20".
			int currentLevel = LevelManager.getCurrentLevel() + 1;
			String text = "Level " + currentLevel;
			((TextView) level_index).setText(text);

			// Clearing the 20th level replaces the number with "All Levels".
			if (currentLevel == 20
					&& LevelManager.getResult() == 1)
				((TextView) level_index).setText("All Levels");
		}

		// result text
		View result_text = findViewById(R.id.result_text);
		// A result of 1 counts as a cleared round; any other value leaves the result text and the
		// saved progress unchanged.
		if (LevelManager.getResult() == 1) {
			((TextView) result_text).setText("Cleared!");
			// Unlocks the next level, never locking one already unlocked, and persists it under
			// "blueLevel" so it survives a restart. commit writes synchronously.
			LevelManager.setBlueLevel(Math.max(LevelManager.getBlueLevel(),
					LevelManager.getCurrentLevel() + 1));
			
			SharedPreferences settings = getSharedPreferences("sgfinditfree",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("blueLevel", LevelManager.getBlueLevel());
			editor.commit();
		}

		// menu button
		View menu_button = findViewById(R.id.menu_button);
		menu_button.setOnClickListener(this);
		// restart button
		View restart_button = findViewById(R.id.restart_button);
		restart_button.setOnClickListener(this);
		// forward button
		View forward_button = findViewById(R.id.forward_button);
		// The forward button is only made visible and clickable after a clear below index 19, so
		// the player cannot move past the 20th level.
		if (LevelManager.getResult() == 1
				&& LevelManager.getCurrentLevel() < 19) {
			forward_button.setVisibility(View.VISIBLE);
			forward_button.setOnClickListener(this);
		}
		
		// pro button
		View pro_button = findViewById(R.id.prof_button);
		pro_button.setOnClickListener(this);

		MusicManager.getInstance().start(this, R.raw.rain);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	/**
	 * Empty on purpose, so back does not close this screen; the player must choose one of the
	 * buttons.
	 */
	@Override
	public void onBackPressed() {
		// disable the back button
	}

	@Override
	protected void onUserLeaveHint() {
		// Pauses the shared rain player when the user leaves for another app, and onRestart starts
		// it again.
		MusicManager.getInstance().pause();
		super.onUserLeaveHint();
	}

	@Override
	protected void onRestart() {
		MusicManager.getInstance().start(this, R.raw.rain);
		super.onRestart();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_button:
			finish();
			Intent i1 = new Intent(this, Menu.class);
			startActivity(i1);
			break;

		case R.id.forward_button:
			// Moves the current level forward before the shared restart code opens the Game at
			// that level.
			LevelManager.setCurrentLevel(LevelManager.getCurrentLevel() + 1);
			// falls through to start the game at the new level

		case R.id.restart_button:
			// Finishing first keeps the result screen off the back stack, so the game does not
			// return to it with back.
			finish();
			Intent i2 = new Intent(this, Game.class);
			startActivity(i2);
			break;
		case R.id.prof_button:
			Intent browser3 = new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id=com.sg.findit"));
			startActivity(browser3);
			break;

		default:
			break;
		}
	}
}
