/*
 * Checks lower-level rules the screen tests rely on: how Data reads the raw data table and its
 * range checks, how RectTransform maps spots into a view, MusicManager's switches, a second tap on
 * a spot already found, and how Result changes the unlocked level. Tests that need a result go
 * through clear, which sets LevelManager's static mode, level and result before building Result,
 * because Result reads them on setup.
 */
package com.sg.norrorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.RectF;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The rules the jobs rest on, where a fault would not show in the job tests alone. */
public class RulesTest extends Screens {

	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void dataReadsEveryRowAndRefusesOthers() {
		// The table has 60 rows, each with two file names and eight rects in a 500 × 500 space.
		Data data = Data.getData(app.getResources().openRawResource(R.raw.data));
		assertEquals("ballon0", data.getFileName(0, 0));
		assertEquals("zebra1", data.getFileName(59, 1));
		assertEquals(new RectF(30, 171, 90, 230), data.getRect(0, 0));
		RectF square = new RectF(0, 0, 500, 500);
		// Every file name must resolve to a drawable, and every rect must lie inside the 500
		// square.
		for (int row = 0; row < 60; row++) {
			for (int file = 0; file < 2; file++)
				assertNotEquals(0, app.getResources().getIdentifier(data.getFileName(row, file),
						"drawable", app.getPackageName()));
			for (int spot = 0; spot < 8; spot++)
				assertTrue(square.contains(data.getRect(row, spot)));
		}
		// Any row, file or spot outside the table is refused with IllegalArgumentException, a
		// negative spot included.
		assertThrows(IllegalArgumentException.class, () -> data.getFileName(60, 0));
		assertThrows(IllegalArgumentException.class, () -> data.getFileName(0, 2));
		assertThrows(IllegalArgumentException.class, () -> data.getRect(60, 0));
		assertThrows(IllegalArgumentException.class, () -> data.getRect(0, 8));
		assertThrows(IllegalArgumentException.class, () -> data.getRect(0, -1));
	}

	@Test
	public void rectsFitTheCentredSquare() {
		// Data must be loaded first, because RectTransform takes row 0's rect from it.
		Data.getData(app.getResources().openRawResource(R.raw.data));
		// row 0, spot 0 is 30,171,60,59 in the 500 x 500 space
		assertNear(new RectF(188.8f, 164.16f, 246.4f, 220.8f), new RectTransform(800, 480).getRenderRect(0, 0));
		// The square is scaled to the view's shorter side and centred along the longer one. At 480
		// × 800 the scale is 480 / 500 = 0.96 and the vertical offset is (800 − 480) / 2 = 160, so
		// top 171 becomes 171 × 0.96 + 160 = 324.16. A 500 × 500 view leaves the rect unchanged.
		assertNear(new RectF(28.8f, 324.16f, 86.4f, 380.8f), new RectTransform(480, 800).getRenderRect(0, 0));
		assertNear(new RectF(30, 171, 90, 230), new RectTransform(500, 500).getRenderRect(0, 0));
	}

	/**
	 * The edges are compared within 0.01, because the scaled floats do not come out exact.
	 */
	private static void assertNear(RectF expected, RectF actual) {
		float[] e = { expected.left, expected.top, expected.right, expected.bottom };
		float[] a = { actual.left, actual.top, actual.right, actual.bottom };
		org.junit.Assert.assertArrayEquals(e, a, 0.01f);
	}

	@Test
	public void effectsOffAndMusicOffAndOn() throws Exception {
		MusicManager music = MusicManager.getInstance();
		// With sound effects off, start does not even create the effect's player.
		music.switchSound();
		music.start(app, R.raw.good);
		assertNull(player("mp_good"));
		music.switchSound();

		music.start(app, R.raw.rain);
		// Switching the music off pauses rain that is already playing, and a later start does not
		// resume it. Switching it on does.
		music.switchMusic();
		music.start(app, R.raw.rain);
		assertFalse(player("mp_rain").isPlaying());
		music.switchMusic();
		assertTrue(player("mp_rain").isPlaying());
		// A raw resource that is not one of the sounds is refused.
		assertThrows(IllegalArgumentException.class, () -> music.start(app, R.raw.data));
	}

	@Test
	public void aFoundSpotTappedAgainIsAMiss() throws Exception {
		Game game = play(0, 0);
		RectF spot = spots(game)[0];
		View left = game.findViewById(R.id.left_img);
		tap(left, spot.centerX(), spot.centerY());
		int start = count(game);
		// A second tap on a spot already found counts as a miss: the bad sound plays, and once the
		// looper has run, 5 come off the counter.
		tap(left, spot.centerX(), spot.centerY());
		assertTrue(player("mp_bad").isPlaying());
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		assertEquals(start - 5, count(game));
	}

	@Test
	public void clearingALevelNeverLocksOthers() {
		// Storage and the static value both start at 4.
		app.getSharedPreferences("sgfinditfree", 0).edit().putInt("blueLevel", 4).commit();
		LevelManager.setBlueLevel(4);
		// Clearing level index 0 while 4 is unlocked leaves 4, so the unlocked level is never
		// lowered.
		clear(0);
		assertEquals(4, app.getSharedPreferences("sgfinditfree", 0).getInt("blueLevel", 0));
		Level level = Robolectric.buildActivity(Level.class).setup().get();
		assertEquals(R.drawable.blueround96, art(level.findViewById(R.id.level5)));
		assertEquals(4, LevelManager.getBlueLevel());

		// Clearing index 4 raises it to 5: level6 becomes blue and level7 stays grey.
		clear(4);
		assertEquals(5, app.getSharedPreferences("sgfinditfree", 0).getInt("blueLevel", 0));
		level = Robolectric.buildActivity(Level.class).setup().get();
		assertEquals(R.drawable.blueround96, art(level.findViewById(R.id.level6)));
		assertEquals(R.drawable.greyround96, art(level.findViewById(R.id.level7)));
	}

	@Test
	public void theLastLevelAndEndlessResults() {
		// Clearing index 19, the last level, shows "All Levels", hides forward, and leaves
		// blueLevel at 19.
		LevelManager.setBlueLevel(19);
		Result result = clear(19);
		assertEquals("All Levels", text(result, R.id.level_index));
		assertNotEquals(View.VISIBLE, result.findViewById(R.id.forward_button).getVisibility());
		assertEquals(19, LevelManager.getBlueLevel());

		// An endless-mode result shows an empty level label.
		LevelManager.setCurrentMode(1);
		LevelManager.setResult(0);
		result = Robolectric.buildActivity(Result.class).setup().get();
		assertEquals("", text(result, R.id.level_index));
	}

	/**
	 * Sets what Result reads on setup: classical mode, the given level, and result 1, which makes
	 * Result raise blueLevel as the tests above check.
	 */
	private static Result clear(int level) {
		LevelManager.setCurrentMode(0);
		LevelManager.setCurrentLevel(level);
		LevelManager.setResult(1);
		return Robolectric.buildActivity(Result.class).setup().get();
	}
}
