package com.sg.norrorio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The host's part, and no more: starts the manifest's launcher activity the way Android does and
 * writes its window to target/menu.png, on the tests' host set-up. Not named as a test, so the
 * plain test run skips it.
 */
public class Start extends Screens {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		String launcher = launch.getComponent().getClassName();
		Activity activity = Robolectric.buildActivity(
				Class.forName(launcher).asSubclass(Activity.class), launch).setup().get();
		ShadowLooper.idleMainLooper();

		View window = activity.getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(),
				Bitmap.Config.ARGB_8888);
		// The first frame starts the menu's tilts; the next one shows them.
		window.draw(new Canvas(screen));
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		window.draw(new Canvas(screen));
		try (FileOutputStream out = new FileOutputStream("target/menu.png")) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Started " + launcher + "; its screen: target/menu.png");
	}
}
