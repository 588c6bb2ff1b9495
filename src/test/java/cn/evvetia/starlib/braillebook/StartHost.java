/*
 * Launches the app's launcher activity under Robolectric, lays its window out at a fixed 480 by
 * 800 pixels, draws it into a bitmap of that size and saves the bitmap as a PNG. The activity is
 * found through the package manager, so it is whichever one the manifest marks as launcher.
 */
package cn.evvetia.starlib.braillebook;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * The host's part of the app's start: launches the manifest's launcher activity under Robolectric
 * and writes a PNG of the screen it shows. Run by the README's start command, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartHost {

	@Test
	public void start() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("cn.evvetia.starlib.braillebook");
		// get(0) takes the first match; a package with no launcher activity makes this throw
		// IndexOutOfBoundsException.
		String launcher = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launch, 0).get(0).activityInfo.name;
		Class<? extends Activity> cls = Class.forName(launcher).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
		// Runs what the activity posted to the main looper while starting, so those results are
		// drawn.
		ShadowLooper.idleMainLooper();
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The start.png system property picks the file; the default is relative to the working
		// directory.
		File png = new File(System.getProperty("start.png", "target/start.png")).getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Started " + launcher + "; screen written to " + png);
	}
}
