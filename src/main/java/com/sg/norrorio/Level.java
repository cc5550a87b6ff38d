/*
 * Level-selection screen: unlocked level buttons are shown blue and clickable, and the others
 * ignore clicks. The unlocked level is the larger of the saved preference and LevelManager's
 * value; it is written back to LevelManager here and saved again on every stop. Choosing a level
 * stores its zero-based index in LevelManager and opens Game, which turns the index into the first
 * data row.
 */
package com.sg.norrorio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;

public class Level extends Activity implements OnClickListener {
	
	/**
	 * Button ids in level order; the array index is the level number stored in LevelManager.
	 */
	int[] levelsID = {
			R.id.level1, R.id.level2, R.id.level3, R.id.level4, R.id.level5,
			R.id.level6, R.id.level7, R.id.level8, R.id.level9, R.id.level10, 
			R.id.level11, R.id.level12, R.id.level13, R.id.level14, R.id.level15,
			R.id.level16, R.id.level17, R.id.level18, R.id.level19, R.id.level20
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.level);
		
		// Taking the higher of the saved and in-memory values keeps progress made this session
		// from being lost to an older saved value.
		int blueLevel = Math.max(getSharedPreferences("sgfinditfree", Context.MODE_PRIVATE).getInt("blueLevel", 0), LevelManager.getBlueLevel());
		LevelManager.setBlueLevel(blueLevel);
		
		// Unlocks levels 0 through blueLevel inclusive, so blueLevel 2 enables the first three
		// buttons; later buttons get no listener.
		for (int i = 0; i < blueLevel + 1; i++) {
			View v = findViewById(levelsID[i]);
			v.setBackgroundResource(R.drawable.blueround96);			
			v.setOnClickListener(this);
		}
		
		View menu_button = findViewById(R.id.menu_button);
		menu_button.setOnClickListener(this);

		MusicManager.getInstance().start(Level.this, R.raw.rain);	
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	@Override
	public void onBackPressed() {
		MusicManager.getInstance().pause();
		
		finish();

		Intent i = new Intent(Level.this, Menu.class);
		startActivity(i);
	}
	
	@Override
	protected void onUserLeaveHint() {
		MusicManager.getInstance().pause();

		super.onUserLeaveHint();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Saved on every stop under the same file and key onCreate reads.
		SharedPreferences settings = getSharedPreferences("sgfinditfree", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("blueLevel", LevelManager.getBlueLevel());
		// commit writes synchronously before onStop returns.
		editor.commit();		
	}

	@Override
	protected void onRestart() {
		MusicManager.getInstance().start(Level.this, R.raw.rain);

		super.onRestart();
	}

	@Override
	public void onClick(View v) {
		int levelID = v.getId();
		
		if (levelID == R.id.menu_button) {
			finish();
			
			Intent in1 = new Intent(Level.this, Menu.class);
			startActivity(in1);
		}
		
		else {
			// find out which level button is clicked
			for (int i = 0; i < levelsID.length; i++) {				
				// Stops at the matching id. For the third button i is 2, so Game starts at row 6.
				if (levelsID[i] == levelID) {
					finish();
					
					LevelManager.setCurrentLevel(i);	
					
					Intent in2 = new Intent(Level.this, Game.class);
					startActivity(in2);
					break;
				}
			}
		}	
	}
}
