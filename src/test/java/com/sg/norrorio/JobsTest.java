/*
 * Drives the app's screens end to end under Robolectric with the shared helpers of Screens, the
 * way a user would. Each test builds Menu, Level, Game or Result, taps or clicks views, and then
 * checks the activity each screen starts, the players MusicManager holds, and the counter and
 * pictures Game shows. State carries across screens through LevelManager's static setters and the
 * sgfinditfree preferences, so the tests that read the unlocked level set it first. Game is always
 * reached through play or startGame, which wait until its delay timer has put up a picture before
 * any spot is tapped.
 */
package com.sg.norrorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;

import com.google.ads.AdView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashSet;
import java.util.Set;

/** One test a job of ../shared/JOBS.md, driving the real screens as a user does. */
public class JobsTest extends Screens {

	@Test
	public void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The launch intent is built from the manifest's launcher entry, so checking its class
		// proves Menu is what Android opens.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(Menu.class.getName(), launch.getComponent().getClassName());
		Menu menu = Robolectric.buildActivity(Menu.class, launch).setup().get();

		// FLAG_FULLSCREEN is one bit in the window flags, so it is masked out rather than compared
		// whole.
		assertTrue((menu.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
				menu.getPackageManager().getActivityInfo(menu.getComponentName(), 0).screenOrientation);
		// Resource ids are collected in a set, so a size of three after the loop means the menu
		// showed no picture twice.
		Set<Integer> pictures = new HashSet<>();
		for (int id : new int[] { R.id.random_img1, R.id.random_img2, R.id.random_img3 }) {
			ImageView picture = menu.findViewById(id);
			pictures.add(shadowOf(picture.getDrawable()).getCreatedFromResId());
			Animation tilt = picture.getAnimation();
			Transformation held = new Transformation();
			// The animation is sampled 1000 ms after it starts. A rotation or skew leaves a
			// non-zero MSKEW_X entry, so each picture is still tilted at that moment.
			tilt.getTransformation(tilt.getStartTime() + 1000, held);
			float[] m = new float[9];
			held.getMatrix().getValues(m);
			assertNotEquals(0f, m[Matrix.MSKEW_X], 0f);
		}
		assertEquals(3, pictures.size());
		// The rain music starts with the menu and is set to loop.
		assertTrue(player("mp_rain").isPlaying());
		assertTrue(player("mp_rain").isLooping());
	}

	@Test
	public void menuLinks() {
		Menu menu = Robolectric.buildActivity(Menu.class).setup().get();
		String[] pages = new String[4];
		int[] buttons = { R.id.facebook_button, R.id.twitter_button, R.id.full_button, R.id.pro_button };
		// Each button must open an ACTION_VIEW page. The page addresses are kept and compared once
		// the loop ends.
		for (int i = 0; i < 4; i++) {
			click(menu, buttons[i]);
			Intent page = shadowOf(menu).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, page.getAction());
			pages[i] = page.getDataString();
		}
		assertTrue(pages[0].contains("facebook.com"));
		assertTrue(pages[1].contains("twitter.com"));
		// The full and pro buttons lead to the same store page.
		assertEquals(pages[2], pages[3]);
		assertTrue(pages[2].startsWith("https://play.google.com/store/apps/details"));
	}

	@Test
	public void classicalLevelChoice() {
		// Resets the static unlock state so that a level left by an earlier test does not leak in.
		LevelManager.setBlueLevel(0);
		Menu menu = Robolectric.buildActivity(Menu.class).setup().get();
		click(menu, R.id.classical_button);
		assertTrue(menu.isFinishing());
		// Written after the Menu click but before Level is built, so Level reads blueLevel 2 from
		// storage. The view ids are one-based and the levels are zero-based: level3 (index 2) is
		// open and level4 (index 3) is locked.
		RuntimeEnvironment.getApplication().getSharedPreferences("sgfinditfree", 0).edit()
				.putInt("blueLevel", 2).commit();
		ActivityController<Level> screen = Robolectric.buildActivity(Level.class, next(Level.class)).setup();
		Level level = screen.get();

		assertEquals(R.drawable.blueround96, art(level.findViewById(R.id.level3)));
		assertEquals(R.drawable.greyround96, art(level.findViewById(R.id.level4)));
		// A tap on a grey, locked level starts nothing.
		click(level, R.id.level4);
		assertNull(shadowOf(level).getNextStartedActivity());
		click(level, R.id.level3);
		next(Game.class);
		// Choosing level3 sets current level 2 in classical mode 0.
		assertEquals(2, LevelManager.getCurrentLevel());
		assertEquals(0, LevelManager.getCurrentMode());
		click(level, R.id.menu_button);
		next(Menu.class);
		// The back key also returns to Menu.
		level.onBackPressed();
		next(Menu.class);

		// The static value is raised only after Level has loaded, so finding 6 in the preferences
		// shows that stopping Level writes LevelManager's value back to storage.
		LevelManager.setBlueLevel(6);
		screen.pause().stop();
		assertEquals(6, level.getSharedPreferences("sgfinditfree", 0).getInt("blueLevel", 0));
	}

	@Test
	public void playAPicture() throws Exception {
		// Mode 0, level 0, whose first picture is one of row 0's files, ballon0 or ballon1.
		Game game = play(0, 0);
		ImageView left = game.findViewById(R.id.left_img), right = game.findViewById(R.id.right_img);
		int picture = shadowOf(left.getDrawable()).getCreatedFromResId();
		assertEquals(picture, shadowOf(right.getDrawable()).getCreatedFromResId());
		assertTrue(picture == R.drawable.ballon0 || picture == R.drawable.ballon1);
		assertTrue(game.findViewById(R.id.adView) instanceof AdView);

		RectF[] spots = spots(game);
		// Each spot must differ between the two images at its centre, or the player could not see
		// it.
		for (RectF spot : spots)
			assertNotEquals(pixel(left, spot.centerX(), spot.centerY()),
					pixel(right, spot.centerX(), spot.centerY()));

		// A found spot plays the good sound and draws a green mark on both images at the spot's
		// left edge. It leaves the counter as it was. mp_bad is still null because no miss has
		// happened yet.
		int start = count(game);
		tap(right, spots[0].centerX(), spots[0].centerY());
		assertTrue(player("mp_good").isPlaying());
		assertNull(player("mp_bad"));
		assertEquals(Color.GREEN, pixel(left, spots[0].left, spots[0].centerY()));
		assertEquals(Color.GREEN, pixel(right, spots[0].left, spots[0].centerY()));
		assertEquals(start, count(game));

		// A miss plays the bad sound and, once the looper has run, takes 5 off the counter.
		miss(game);
		shadowOf(game.getMainLooper()).idle();
		assertTrue(player("mp_bad").isPlaying());
		assertEquals(start - 5, count(game));
		assertEquals(R.drawable.green48, art(game.findViewById(R.id.counting_button)));
	}

	@Test
	public void clearALevel() throws Exception {
		LevelManager.setBlueLevel(0);
		// Level index 4, which Result shows as "Level 5".
		Game game = play(0, 4);
		// Runs twice, one pass per picture. Each pass misses once and then solves. The counter
		// reads 99 when the next picture appears, so the miss's penalty does not carry over to it.
		for (int row = 12; row < 14; row++) {
			miss(game);
			Object before = picture(game);
			solve(game);
			waitForPicture(game, before);
			assertEquals(99, count(game));
		}
		// Solving the third picture ends the level, and Game finishes.
		solve(game);
		assertTrue(game.isFinishing());
		Result result = Robolectric.buildActivity(Result.class, next(Result.class)).setup().get();

		assertEquals("Level 5", text(result, R.id.level_index));
		assertEquals("Cleared!", text(result, R.id.result_text));
		// Clearing index 4 unlocks up to 5 in storage.
		assertEquals(5, result.getSharedPreferences("sgfinditfree", 0).getInt("blueLevel", 0));
		assertEquals(View.VISIBLE, result.findViewById(R.id.forward_button).getVisibility());
		click(result, R.id.forward_button);
		next(Game.class);
		// Forward starts Game on the next level, index 5. Restart then keeps that level.
		assertEquals(5, LevelManager.getCurrentLevel());
		click(result, R.id.restart_button);
		next(Game.class);
		assertEquals(5, LevelManager.getCurrentLevel());
		click(result, R.id.menu_button);
		next(Menu.class);
	}

	@Test
	public void timeOut() throws Exception {
		// Level index 2, shown as "Level 3".
		Game game = play(0, 2);
		for (int i = 0; i < 18; i++)
			miss(game);
		shadowOf(game.getMainLooper()).idle();
		// After 18 misses the counter art has turned red. Two more misses end the game through
		// Game's timers, so the test polls with waitUntil.
		assertEquals(R.drawable.red48, art(game.findViewById(R.id.counting_button)));
		miss(game);
		miss(game);
		waitUntil(game::isFinishing);
		Result result = Robolectric.buildActivity(Result.class, next(Result.class)).setup().get();

		assertEquals("Level 3", text(result, R.id.level_index));
		assertEquals(result.getString(R.string.lost),
				text(result, R.id.result_text));
		// A lost level hides the forward button. Restart replays the same level in classical mode.
		assertNotEquals(View.VISIBLE, result.findViewById(R.id.forward_button).getVisibility());
		click(result, R.id.restart_button);
		next(Game.class);
		assertEquals(2, LevelManager.getCurrentLevel());
		assertEquals(0, LevelManager.getCurrentMode());
	}

	@Test
	public void endless() throws Exception {
		Menu menu = Robolectric.buildActivity(Menu.class).setup().get();
		click(menu, R.id.endless_button);
		// The endless button sets mode 1 before it starts Game. The test checks that intent and
		// then starts its own Game in mode 1.
		assertEquals(1, LevelManager.getCurrentMode());
		next(Game.class);
		Game game = play(1, 0);
		int start = count(game);
		for (int i = 0; i < 8; i++)
			miss(game);
		shadowOf(game.getMainLooper()).idle();
		Object before = picture(game);
		solve(game);
		waitForPicture(game, before);
		// Eight misses take 8 × 5 = 40, and a solved picture adds 30 back. Starting from 99, for
		// example, that gives 99 − 40 + 30 = 89.
		assertEquals(start - 40 + 30, count(game));
		solve(game);
		waitForPicture(game, picture(game));
		// The second solve brings the counter to 99.
		assertEquals(99, count(game));

		game.onBackPressed();
		next(Menu.class);
	}

	@Test
	public void soundAndMusicSwitches() throws Exception {
		Game game = play(0, 0);
		View sound = game.findViewById(R.id.sound_button), music = game.findViewById(R.id.music_button);
		// A tap anywhere on a switch toggles it. With the sound off, a miss never creates the
		// bad-sound player.
		tap(sound, 1, 1);
		assertEquals(R.drawable.soundoff, art(sound));
		miss(game);
		assertNull(player("mp_bad"));
		tap(sound, 1, 1);
		assertEquals(R.drawable.soundon, art(sound));

		tap(music, 1, 1);
		assertEquals(R.drawable.musicoff, art(music));
		// Turning the music off pauses the rain, and turning it back on resumes it.
		assertFalse(player("mp_rain").isPlaying());
		tap(music, 1, 1);
		assertEquals(R.drawable.musicon, art(music));
		assertTrue(player("mp_rain").isPlaying());
	}

	@Test
	public void leaveAndComeBack() throws Exception {
		ActivityController<Menu> menu = Robolectric.buildActivity(Menu.class).setup();
		// Menu, Level and Result each pause the music when the user leaves and resume it on
		// return.
		leaveAndReturn(menu);
		// Back on Menu moves the task to the back instead of finishing it.
		menu.get().onBackPressed();
		assertTrue(shadowOf(menu.get()).isTaskMovedToBack());

		leaveAndReturn(Robolectric.buildActivity(Level.class).setup());
		ActivityController<Result> result = Robolectric.buildActivity(Result.class).setup();
		leaveAndReturn(result);
		// Back on Result neither finishes it nor starts another screen.
		result.get().onBackPressed();
		assertFalse(result.get().isFinishing());
		assertNull(shadowOf(result.get()).getNextStartedActivity());

		ActivityController<Game> screen = startGame(0, 0);
		Game game = screen.get();
		int left = count(game);
		// A stop that follows a leave hint halts Game's timers, so 10 idle seconds leave the count
		// unchanged.
		screen.userLeaving().pause().stop();
		assertFalse(player("mp_rain").isPlaying());
		shadowOf(game.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10));
		assertEquals(left, count(game));
		screen.restart().start().resume();
		shadowOf(game.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
		assertTrue(player("mp_rain").isPlaying());
		// Once Game is resumed, 3 seconds take 3 off, one a second.
		assertEquals(left - 3, count(game));

		// The screen turned off for a while and on: a stop with no leave hint, so the timers ran on.
		screen.pause().stop();
		// The final count includes time spent while stopped as well as the miss.
		shadowOf(game.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500));
		screen.restart().start().resume();
		miss(game);
		shadowOf(game.getMainLooper()).idleFor(java.time.Duration.ofMillis(700));
		assertEquals(left - 9, count(game));
		game.onBackPressed();
		// Back on Game goes to Level.
		next(Level.class);
	}

	/**
	 * Leaves a screen as the home key would, with a leave hint before the pause and stop, and then
	 * brings it back. The rain music must be paused while the screen is away and playing again
	 * once it returns.
	 */
	private static void leaveAndReturn(ActivityController<? extends Activity> screen) throws Exception {
		screen.userLeaving().pause().stop();
		assertFalse(player("mp_rain").isPlaying());
		screen.restart().start().resume();
		assertTrue(player("mp_rain").isPlaying());
	}
}
