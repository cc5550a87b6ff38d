/*
 * Builds the full-screen landscape main menu: it wires six buttons to onClick, starts the looping
 * rain track through the MusicManager singleton, loads the picture data from a raw resource and
 * shows three different random pictures, each with a fixed tilt. Picking a mode stores it in
 * LevelManager, closes the menu and opens either the Level screen or the Game directly. The other
 * buttons open pages in a browser or store app. The lifecycle overrides pause the rain when the
 * user leaves and start it again when the menu comes back.
 */
package com.sg.norrorio;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import java.io.InputStream;

public class Menu extends Activity implements OnClickListener {

	private Data allData;

	/**
	 * Upper bound for the random picture indices, so nextInt gives 0 to 59; getFileName must
	 * accept every index in that range.
	 */
	private final int numPictures = 60;


	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.main);

		// buttons
		View view_classical = findViewById(R.id.classical_button);
		view_classical.setOnClickListener(this);

		View view_endless = findViewById(R.id.endless_button);
		view_endless.setOnClickListener(this);

		View view_full = findViewById(R.id.full_button);
		view_full.setOnClickListener(this);

		View view_fb = findViewById(R.id.facebook_button);
		view_fb.setOnClickListener(this);

		View view_tw = findViewById(R.id.twitter_button);
		view_tw.setOnClickListener(this);

		View view_pro = findViewById(R.id.pro_button);
		view_pro.setOnClickListener(this);

		// start to play rain music
		MusicManager.getInstance().start(this, R.raw.rain);


		// initialize data and pictures
		InputStream in = this.getResources().openRawResource(R.raw.data);
		// Parses the raw data resource into the Data object whose file names pick the three menu
		// pictures.
		allData = Data.getData(in);

		// random init

		// from rand1
		int rand1 = LevelManager.random.nextInt(numPictures);

		// Looks up the drawable by the name Data returns for that picture; getIdentifier returns 0
		// when no drawable has that name.
		int id_img1 = this.getResources().getIdentifier(
				allData.getFileName(rand1, 1), "drawable",
				"com.sg.norrorio");

		// Tilt between 5 and 15 degrees, for example nextFloat 0.5 gives 0.5 * 10 + 5 = 10
		// degrees.
		float degree1 = LevelManager.random.nextFloat() * 10 + 5;

		// from rand2
		int rand2 = LevelManager.random.nextInt(numPictures);
		// Draws again until the index differs from the first one, so no picture repeats; with 60
		// choices the loop ends quickly.
		while (rand2 == rand1)
			rand2 = LevelManager.random.nextInt(numPictures);

		int id_img2 = this.getResources().getIdentifier(
				allData.getFileName(rand2, 1), "drawable",
				"com.sg.norrorio");

		float degree2 = LevelManager.random.nextFloat() * 10 + 5;

		// from rand3
		int rand3 = LevelManager.random.nextInt(numPictures);
		while (rand3 == rand1 || rand3 == rand2)
			rand3 = LevelManager.random.nextInt(numPictures);

		int id_img3 = this.getResources().getIdentifier(
				allData.getFileName(rand3, 1), "drawable",
				"com.sg.norrorio");

		// Unlike the first two, this tilt lies between -10 and 0 degrees, so the third picture
		// leans the other way.
		float degree3 = LevelManager.random.nextFloat() * 10 - 10;

		// set up random image 1
		ImageView iv_img1 = (ImageView) findViewById(R.id.random_img1);
		iv_img1.setImageResource(id_img1);

		// Start and end angles are equal and the duration is zero, and fillAfter keeps the end
		// state, so this works as a static rotation of the image rather than a visible animation.
		RotateAnimation animation1 = new RotateAnimation(degree1, degree1);
		animation1.setInterpolator(new LinearInterpolator());
		animation1.setRepeatCount(1);
		animation1.setDuration(0L);
		animation1.setFillAfter(true);

		iv_img1.startAnimation(animation1);

		// set up random image 2
		ImageView iv_img2 = (ImageView) findViewById(R.id.random_img2);
		iv_img2.setImageResource(id_img2);

		RotateAnimation animation2 = new RotateAnimation(degree2, degree2);
		animation2.setInterpolator(new LinearInterpolator());
		animation2.setRepeatCount(1);
		animation2.setDuration(0L);
		animation2.setFillAfter(true);

		iv_img2.startAnimation(animation2);

		// set up random image 3
		ImageView iv_img3 = (ImageView) findViewById(R.id.random_img3);
		iv_img3.setImageResource(id_img3);

		RotateAnimation animation3 = new RotateAnimation(degree3, degree3);
		animation3.setInterpolator(new LinearInterpolator());
		animation3.setRepeatCount(1);
		animation3.setDuration(0L);
		animation3.setFillAfter(true);

		iv_img3.startAnimation(animation3);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Requests landscape again after every configuration change, so a rotation cannot leave
		// the menu in portrait.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	@Override
	public void onBackPressed() {
		// The music player lives in a singleton that outlives this activity, so it is paused by
		// hand before the task goes to the background.
		MusicManager.getInstance().pause();
		// Moves the whole task behind other apps instead of finishing the menu, so returning shows
		// it again and triggers onRestart.
		moveTaskToBack(true);
	}

	@Override
	protected void onUserLeaveHint() {
		MusicManager.getInstance().pause();
		super.onUserLeaveHint();
	}

	@Override
	protected void onRestart() {
		// start only creates the rain player if none exists and plays it only when music is
		// enabled and it is not already playing, so calling it on every restart does not stack
		// tracks.
		MusicManager.getInstance().start(this, R.raw.rain);
		super.onRestart();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.classical_button:
			// Mode 0 goes through the Level screen first; the endless branch below sets mode 1 and
			// opens the Game directly.
			LevelManager.setCurrentMode(0);
			// Finishing before the new activity starts takes the menu off the back stack; Result
			// later starts a fresh Menu for its menu button.
			finish(); // stop the activity
			Intent i1 = new Intent(this, Level.class);
			startActivity(i1); // new activity
			break;

		case R.id.endless_button:
			LevelManager.setCurrentMode(1);
			finish(); // stop the activity
			Intent i2 = new Intent(this, Game.class);
			startActivity(i2);
			break;

		case R.id.facebook_button:
			Intent browser1 = new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://www.facebook.com/sampledev"));
			startActivity(browser1);
			break;

		case R.id.twitter_button:
			Intent browser2 = new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://www.twitter.com/sampledev"));
			startActivity(browser2);
			break;

		// Both buttons open the same store page.
		case R.id.full_button:
		case R.id.pro_button:
			Intent browser3 = new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id=com.sg.findit"));
			startActivity(browser3);
			break;

		default:
			break;
		}

	}

}
