/*
 * Runs one play session. After a short delay, startLevel shows the same base picture in two
 * DrawImageViews and pastes up to three spot patches from the row's other picture, split randomly
 * between left and right. A tap on either view is tested against all three spot rectangles: a hit
 * is outlined on both sides, and a miss costs five seconds. Two timers share remainingTime: a
 * CountDownTimer updates it and the counter each second, and a java.util.Timer ends the game as
 * failed when it runs out. Three hits advance to another row or to Result, depending on the mode
 * read from LevelManager.
 */
package com.sg.norrorio;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class Game extends Activity implements OnTouchListener {

	private CountDownTimer gameCountDown;
	private Timer gameTimer;
	private Timer delayTimer;
	private int currentRow;
	/**
	 * Rows in the data file; classical mode uses three rows per level.
	 */
	private final int numPictures = 60;
	private Data allData;
	private int viewWidth;
	private int viewHeight;
	private int fileIndex;
	/**
	 * Read once when the activity object is built, so a later mode change doesn't affect this
	 * activity.
	 */
	private int currentMode = LevelManager.getCurrentMode();

	// three distinct spot indices (0~7) chosen for the current picture
	private int[] spotIndices = new int[3];
	private ArrayList<Integer> spotIndicesLeft = new ArrayList<Integer>();
	private ArrayList<Integer> spotIndicesRight = new ArrayList<Integer>();
	private ArrayList<RectF> foundRectList = new ArrayList<RectF>();
	/**
	 * Milliseconds left in the current picture, starting at 99 s.
	 */
	private long remainingTime = 99000;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		MusicManager.getInstance().start(this, R.raw.rain);

		InputStream dataFile = getResources()
				.openRawResource(R.raw.data);
		// Must run before setContentView, because the DrawImageView constructors fetch the
		// singleton with null.
		allData = Data.getData(dataFile);
		try {
			dataFile.close();
		} catch (IOException e) {
			Log.v("IOException", e.getMessage());
		}

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.game);

		AdView adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest();
		adView.loadAd(adRequest);
		
		View soundButton = findViewById(R.id.sound_button);
		soundButton.setOnTouchListener(this);

		if (MusicManager.getInstance().getSoundStatus())
			soundButton.setBackgroundResource(R.drawable.soundon);
		else
			soundButton.setBackgroundResource(R.drawable.soundoff);

		View musicButton = findViewById(R.id.music_button);
		musicButton.setOnTouchListener(this);

		if (MusicManager.getInstance().getMusicStatus())
			musicButton.setBackgroundResource(R.drawable.musicon);
		else
			musicButton.setBackgroundResource(R.drawable.musicoff);

		// Caps the level so level * 3 + 2 stays below numPictures; level 19 uses rows 57 to 59.
		if (LevelManager.getCurrentLevel() > 19)
			LevelManager.setCurrentLevel(19);

		View leftImg = findViewById(R.id.left_img);
		leftImg.setOnTouchListener(this);

		View rightImg = findViewById(R.id.right_img);
		rightImg.setOnTouchListener(this);

		// Classical mode starts at the first of the level's three rows, so level 4 starts at row
		// 12; endless mode picks any row from 0 to 59.
		if (currentMode == 0)
			currentRow = LevelManager.getCurrentLevel() * 3;
		else
			currentRow = LevelManager.random.nextInt(numPictures);

		setDelayTimer();
	}

	// the second parameter (100) is the delay time, the third parameter (1000)
	// is the
	// interval
	// between each timer tick (in milliseconds)
	private void setDelayTimer() {
		delayTimer = new Timer();
		delayTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				TimerMethodDelay();
			}
		}, 100, 1000); // delay 0.1 second and tick every second
	}

	private void TimerMethodDelay() {
		// TimerTask runs on a background thread, so the level is built on the UI thread, where
		// views may be changed.
		this.runOnUiThread(Timer_Tick_Delay);
	}

	private Runnable Timer_Tick_Delay = new Runnable() {
		public void run() {
			// This method runs in the same thread as the UI.
			delayTimer.cancel();
			// The first tick has already cancelled the repeating timer, so startLevel runs once
			// per picture.
			startLevel();
		}
	};

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	@Override
	public void onBackPressed() {
		// Within the first 100 ms, or between pictures, the delay timer has yet to start a level.
		delayTimer.cancel();
		// gameCountDown is created together with gameTimer, so it is non-null here too.
		if (gameTimer != null) {
			gameTimer.cancel();
			gameCountDown.cancel();
		}

		MusicManager.getInstance().pause();
		finish();

		Intent i;

		// Classical mode goes back to the level screen, endless mode to the menu.
		if (LevelManager.getCurrentMode() == 0)
			i = new Intent(Game.this, Level.class);
		else
			i = new Intent(Game.this, Menu.class);

		startActivity(i);
	}

	@Override
	protected void onUserLeaveHint() {
		// Stops both timers; remainingTime keeps the last tick's value so onRestart can resume
		// from it.
		if (gameTimer != null) {
			gameTimer.cancel();
			gameCountDown.cancel();
		}

		MusicManager.getInstance().pause();

		super.onUserLeaveHint();
	}

	@Override
	protected void onRestart() {
		MusicManager.getInstance().start(Game.this, R.raw.rain);
		
		// Resumes from remainingTime as last stored by a countdown tick; setGameTimer cancels the
		// timers still running when the activity stopped without onUserLeaveHint (screen off).
		setGameTimer();

		super.onRestart();
	}

	public void startLevel() {
		// Clears the previous picture's lists, which getRandomIndices would otherwise append to.
		reset(); // reset the game data

		View leftImg = findViewById(R.id.left_img);
		View rightImg = findViewById(R.id.right_img);

		leftImg.setOnTouchListener(this);
		rightImg.setOnTouchListener(this);

		// The left view's size is used for both views' render rectangles and for hit testing in
		// onTouch.
		viewWidth = leftImg.getWidth();
		viewHeight = leftImg.getHeight();

		((DrawImageView) leftImg).resetView();
		((DrawImageView) rightImg).resetView();

		getRandomIndices();

		// fileIndex picks which of the row's two files is the base picture on both sides; the file
		// at 1 - fileIndex supplies the spot patches.
		int imgID0 = getResources().getIdentifier(
				allData.getFileName(currentRow, fileIndex), "drawable",
				"com.sg.norrorio");
		((ImageView) leftImg).setImageResource(imgID0);
		((ImageView) rightImg).setImageResource(imgID0);

		int imgID1 = getResources().getIdentifier(
				allData.getFileName(currentRow, 1 - fileIndex), "drawable",
				"com.sg.norrorio");
		InputStream figure = getResources().openRawResource(imgID1);
		((DrawImageView) leftImg).setSpotBitmap(figure);
		// A decoded stream is used up, so the right image reads its own.
		InputStream figureRight = getResources().openRawResource(imgID1);
		((DrawImageView) rightImg).setSpotBitmap(figureRight);
		try {
			figure.close();
			figureRight.close();
		} catch (IOException e) {
			Log.v("IOException", e.getMessage());
		}

		((DrawImageView) leftImg).setOriginalRects(currentRow, spotIndicesLeft);
		((DrawImageView) rightImg).setOriginalRects(currentRow,
				spotIndicesRight);

		((DrawImageView) leftImg).setRenderRects(currentRow, spotIndicesLeft,
				viewWidth, viewHeight);
		((DrawImageView) rightImg).setRenderRects(currentRow, spotIndicesRight,
				viewWidth, viewHeight);

		leftImg.invalidate();
		rightImg.invalidate();

		// Starts the countdown from remainingTime: 99 s for a new classical picture, or the
		// carried-over value in endless mode.
		setGameTimer();
	}

	// schedule and start the game timer
	// the second parameter is the start time, the third parameter is the
	// interval between each tick
	private void setGameTimer() {
		// Timers left running would end the game early or overwrite the countdown.
		if (gameTimer != null) {
			gameTimer.cancel();
			gameCountDown.cancel();
		}
		// Fires once, when remainingTime has elapsed; Timer_Tick_Game cancels it on its first run,
		// so the 1000 ms period never repeats.
		gameTimer = new Timer();
		gameTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				TimerMethodGame();
			}
		}, remainingTime, 1000);

		// Counts down the same span and passes each tick to timeCountDown, which keeps
		// remainingTime current for penalties and restarts.
		gameCountDown = new CountDownTimer(remainingTime, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				timeCountDown(millisUntilFinished);
			}

			@Override
			public void onFinish() {
				timeCountDown(0);
			}
		};

		gameCountDown.start();
	}

	private void TimerMethodGame() {
		this.runOnUiThread(Timer_Tick_Game);
	}

	private Runnable Timer_Tick_Game = new Runnable() {
		public void run() {
			// This method runs in the same thread as the UI.
			gameTimer.cancel();
			gameCountDown.cancel();

			// 0 tells Result the round failed.
			LevelManager.setResult(0);
			showResult();
		}
	};

	private void showResult() {
		finish();

		Intent i = new Intent(Game.this, Result.class);
		startActivity(i);
	}

	private void timeCountDown(long millis) {
		// Stores the latest value so a miss penalty or a restart starts from here.
		remainingTime = millis;

		View counting = findViewById(R.id.counting_button);

		// Shows whole seconds rounded down, so 9500 ms shows 9; at 0 the last number stays on
		// screen.
		if (millis > 0)
			((Button) counting).setText("" + millis / 1000);

		// The counter turns red under ten seconds.
		if (millis >= 10000)
			((Button) counting).setBackgroundResource(R.drawable.green48);
		else
			((Button) counting).setBackgroundResource(R.drawable.red48);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v.getId() == R.id.left_img || v.getId() == R.id.right_img) {
			// Acting only on ACTION_UP counts each tap once.
			if (event.getAction() == MotionEvent.ACTION_UP) {

				PointF eventPoint = new PointF(event.getX(), event.getY());

				RectTransform rectTrans = new RectTransform(viewWidth,
						viewHeight);
 
				// spotIndices holds all three spots, so a tap on either side can find a spot
				// whichever side shows its patch.
				RectF allRenderRects[] = rectTrans.getAllRenderRects(
						currentRow, spotIndices);

				RectF found = foundRect(allRenderRects, eventPoint);

				// Tapping an already-found spot goes to the miss branch and costs time as well.
				if (found != null && !isContained(found, foundRectList)) {
					MusicManager.getInstance().start(this, R.raw.good);

					foundRectList.add(found);

					View leftImg = findViewById(R.id.left_img);
					View rightImg = findViewById(R.id.right_img);

					((DrawImageView) leftImg).setVisibleRect(found);
					((DrawImageView) rightImg).setVisibleRect(found);

					leftImg.invalidate();
					rightImg.invalidate();

				} else {
					MusicManager.getInstance().start(this, R.raw.bad);

					// The five-second penalty stops at zero: 12000 becomes 7000 and 3000 becomes
					// 0. setGameTimer then restarts both timers from the reduced time, so at 0 the
					// game timer fires at once.
					remainingTime = Math.max(0, remainingTime - 5000);
					setGameTimer();
				}

				// Three distinct hits finish the picture.
				if (foundRectList.size() == 3) {
					gameTimer.cancel();
					gameCountDown.cancel();
					// old level complete and passed
					if (currentMode == 0) {
						// The third row of a level ends it. Level 2 uses rows 6, 7 and 8, and 8 %
						// 3 == 2, so row 8 reports success.
						if (currentRow % 3 == 2) {
							LevelManager.setResult(1);
							showResult();
						} else
							nextLevelClassical();
					} else
						nextLevelEndless();
				}
			}
		}

		else if (v.getId() == R.id.sound_button) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				MusicManager.getInstance().switchSound();
				if (MusicManager.getInstance().getSoundStatus())
					v.setBackgroundResource(R.drawable.soundon);
				else
					v.setBackgroundResource(R.drawable.soundoff);
			}
		}

		else if (v.getId() == R.id.music_button) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				MusicManager.getInstance().switchMusic();
				if (MusicManager.getInstance().getMusicStatus())
					v.setBackgroundResource(R.drawable.musicon);
				else
					v.setBackgroundResource(R.drawable.musicoff);
			}
		}

		// Returning true claims the gesture, so its later ACTION_UP reaches this listener.
		return true;
	}

	private void nextLevelClassical() {
		currentRow++;
		Log.v("currentRow", "" + currentRow);

		// all pictures played
		if (currentRow == numPictures) {
			Log.v("currentRow == numPictures", "" + currentRow);

			gameTimer.cancel();
			gameCountDown.cancel();
			LevelManager.setResult(1);
			showResult();
		}

		else {
			// Each new classical picture restarts at the full 99 s, unlike endless mode.
			remainingTime = 99000;
			setDelayTimer();
		}
	}

	private void nextLevelEndless() {
		currentRow = LevelManager.random.nextInt(numPictures);
		// Adds 30 s with a 99 s ceiling: 50000 becomes 80000, and 80000 becomes 99000.
		remainingTime = Math.min(99000, remainingTime + 30000);
		setDelayTimer();
	}

	private RectF foundRect(RectF[] rects, PointF point) {
		for (int i = 0; i < rects.length; i++) {
			// Returns the first rectangle that holds the point, or null when the tap misses every
			// spot.
			if (rects[i].contains(point.x, point.y))
				return rects[i];
		}

		return null;
	}

	private boolean isContained(RectF r, ArrayList<RectF> rects) {
		if (rects.size() != 0) {
			for (int i = 0; i < rects.size(); i++) {
				if (rects.get(i).contains(r))
					return true;
			}
			return false;
		}

		else
			return false;
	}

	private void getRandomIndices() {
		Random rand = new Random();

		// Chooses 0 or 1 for each picture.
		fileIndex = rand.nextInt(2);

		spotIndices[0] = rand.nextInt(8);

		int tempIndex = rand.nextInt(8);
		// Redrawing until the values differ keeps the three spot indices distinct within 0..7.
		while (tempIndex == spotIndices[0])
			tempIndex = rand.nextInt(8);
		spotIndices[1] = tempIndex;

		// tempIndex still equals spotIndices[1] here, so this loop always draws at least once.
		while (tempIndex == spotIndices[0] || tempIndex == spotIndices[1])
			tempIndex = rand.nextInt(8);
		spotIndices[2] = tempIndex;

		for (int i = 0; i < 3; i++) {
			// Each spot goes left or right on a coin flip, so one side may get all three spots and
			// the other none.
			if (rand.nextInt(2) == 0)
				spotIndicesLeft.add(spotIndices[i]);
			else
				spotIndicesRight.add(spotIndices[i]);
		}

		String s1 = fileIndex + "   " + spotIndices[0] + "," + spotIndices[1]
				+ "," + spotIndices[2];
		Log.v("randomIndices", s1);
	}

	private void reset() {
		spotIndicesLeft.clear();
		spotIndicesRight.clear();
		foundRectList.clear();
	}
}
