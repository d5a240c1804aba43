/*
 * Runs one app start end to end. The AppHost rule brings up the server and system settings before
 * the test method runs. The method then registers a content provider under the "com.garrinia"
 * authority, launches the splash screen and lets AppHost follow its screens until the app is idle.
 * Last, it draws the resulting window into a file.
 */
package com.garrinia.levoyage;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.garrinia.levoyage.ui.activity.SplashActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import standin.CompanionMemberProvider;

/**
 * The start command (mvn -B test -Pstart): launches SplashActivity in Robolectric against the
 * stand-in server, lets the app settle on its first screen, prints it and saves a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Rule
	public final AppHost host = new AppHost();

	@Test
	public void start() throws IOException {
		// The provider is registered before the launch, so it is in place from the first
		// activity's creation.
		Robolectric.setupContentProvider(CompanionMemberProvider.class, "com.garrinia");
		host.launch(SplashActivity.class);
		Activity screen = host.settle();
		System.out.println("Resumed activity: " + screen.getClass().getName());
		for (String text : host.texts()) {
			System.out.println("  " + text);
		}
		View root = screen.getWindow().getDecorView();
		// The bitmap takes the decor view's current size. A width or height of zero would make
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality of 100 is ignored. The try-with-resources closes the
			// file even if compress fails.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}
}
