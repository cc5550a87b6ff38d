package com.sg.norrorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.MessageQueue;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: the app's screens under Robolectric, its host here, and the ways a user
 * reaches them: taps, the activity a screen starts, and waits on Game's real-time timers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class Screens {

	@Before
	public void freshSounds() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// The players of an earlier test outlive its looper and would seem to play forever.
		field(MusicManager.class, "instance").set(null, null);
	}

	static Field field(Class<?> owner, String name) throws Exception {
		Field f = owner.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	static MediaPlayer player(String name) throws Exception {
		return (MediaPlayer) field(MusicManager.class, name).get(MusicManager.getInstance());
	}

	/** The activity the last click or key asked Android to start, checked against its class. */
	static Intent next(Class<?> screen) {
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(screen.getName(), started.getComponent().getClassName());
		return started;
	}

	static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
	}

	static void tap(View v, float x, float y) {
		long now = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
	}

	static void waitUntil(BooleanSupplier done) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 5000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
	}

	/** Starts Game as Android would and waits until its delay timer has set up a picture. */
	static ActivityController<Game> startGame(int mode, int level) throws Exception {
		LevelManager.setCurrentMode(mode);
		LevelManager.setCurrentLevel(level);
		// A device lays out the first frame long before Game's 100 ms delay; Robolectric may take
		// longer to set up, so other posts wait until that frame is done.
		MessageQueue queue = Looper.getMainLooper().getQueue();
		int firstFrame = queue.postSyncBarrier();
		ActivityController<Game> game = Robolectric.buildActivity(Game.class).setup();
		queue.removeSyncBarrier(firstFrame);
		waitForPicture(game.get(), null);
		return game;
	}

	static Game play(int mode, int level) throws Exception {
		return startGame(mode, level).get();
	}

	static void waitForPicture(Game game, Object before) throws InterruptedException {
		waitUntil(() -> picture(game) != null && picture(game) != before);
	}

	/** The three spots of the picture in play, in the images' coordinates. */
	static RectF[] spots(Game game) throws Exception {
		View left = game.findViewById(R.id.left_img);
		return new RectTransform(left.getWidth(), left.getHeight()).getAllRenderRects(
				(Integer) field(Game.class, "currentRow").get(game),
				(int[]) field(Game.class, "spotIndices").get(game));
	}

	/** Taps the three spots of the picture in play, on the left image. */
	static void solve(Game game) throws Exception {
		for (RectF spot : spots(game))
			tap(game.findViewById(R.id.left_img), spot.centerX(), spot.centerY());
	}

	static void miss(Game game) {
		tap(game.findViewById(R.id.left_img), 1, 1);
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static int count(Game game) {
		return Integer.parseInt(text(game, R.id.counting_button));
	}

	static Object picture(Game game) {
		return ((ImageView) game.findViewById(R.id.left_img)).getDrawable();
	}

	static int pixel(View v, float x, float y) {
		Bitmap drawn = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(drawn));
		return drawn.getPixel((int) x, (int) y);
	}

	static int art(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}
}
