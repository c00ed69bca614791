/*
 * Walks through the app's screens without asserting anything, printing what each shows and saving
 * a picture of each. start follows MainActivity to the next activity; when that is the guide, it
 * jumps to the last page and taps the start button. show settles the app, then prints and saves
 * the screen and any open dialog, and save draws a view into a bitmap. The native graphics mode
 * makes view.draw paint real pixels.
 */
package com.minelin.qhsm;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.minelin.qhsm.activity.GuideActivity;
import com.minelin.qhsm.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start (README): the host's part only. Starts the shop server replacement, points the
 * app at it, creates NotificationService and launches MainActivity as Android would, follows each
 * started activity, prints every screen's title and texts and writes its picture under
 * target/screens. On the guide it taps through to the app, as a user would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	/**
	 * Numbers the printout and the file names; JUnit makes a new instance for each test, so the
	 * count starts at 0.
	 */
	private int screen = 0;

	@Test
	public void start() throws IOException {
		AppHost.startServer();
		AppHost.startService();
		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		show(activity);
		activity = AppHost.next(activity);
		show(activity);
		if (activity instanceof GuideActivity) {
			ViewPager pages = (ViewPager) activity.findViewById(R.id.guide_pager);
			pages.setCurrentItem(pages.getAdapter().getCount() - 1);
			show(activity);
			View go = AppHost.viewWithText(activity, "立即体验");
			go.performClick();
			activity = AppHost.next(activity);
			// The home screen fills in after it opens, so it gets extra time on top of the settle
			// in show.
			AppHost.settle(3000);
			show(activity);
		}
	}

	@After
	public void stopServer() {
		AppHost.server.stop();
	}

	private void show(Activity activity) throws IOException {
		AppHost.settle(1500);
		String name = activity.getClass().getSimpleName();
		CharSequence title = activity.getActionBar() != null ? activity.getActionBar().getTitle()
				: activity.getTitle();
		System.out.println("== Screen " + (++screen) + ": " + name + " — " + title);
		for (String text : AppHost.texts(activity)) {
			System.out.println("   " + text.replace('\n', ' '));
		}
		// Screen 3 on GuideActivity is written as 03-GuideActivity.png, and a later run overwrites
		// it.
		save(activity.getWindow().getDecorView(), String.format("%02d-%s", screen, name));
		Dialog dialog = AppHost.dialog();
		if (dialog != null) {
			System.out.println("   [dialog]");
			for (String text : AppHost.texts(dialog.getWindow().getDecorView())) {
				System.out.println("   " + text.replace('\n', ' '));
			}
			save(dialog.getWindow().getDecorView(), String.format("%02d-%s-dialog", screen, name));
		}
	}

	private static void save(View view, String name) throws IOException {
		// A view that was never laid out has no size, and Bitmap.createBitmap rejects a zero width
		// or height, so such a view is skipped.
		if (view.getWidth() == 0 || view.getHeight() == 0) {
			return;
		}
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
