/*
 * Opens one screen by class name through Host and prints its title, each row's title and the
 * playing track. It then lays the window out at exactly 480 by 800 pixels, draws it into an ARGB
 * bitmap and writes that bitmap as PNG.
 */
package com.peldatia;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the screen that -Dscreen names (Audio68053 unless told) as Android would, with Host
 * playing the device, prints what it shows and saves a picture of it as target/SCREEN.png. Run by
 * name only; the plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenStart {

	@Test
	public void start() throws Exception {
		String name = System.getProperty("screen", "Audio68053");
		// asSubclass throws ClassCastException if the named class is not an Activity.
		Activity screen = new Host().open(Class.forName("com.peldatia." + name).asSubclass(Activity.class)).get();
		System.out.println("Screen:  " + name + " - " + screen.getTitle());
		ListView list = screen.findViewById(android.R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			System.out.println("Row " + i + ":   " + ((AudioItem)list.getAdapter().getItem(i)).getTitle());
		}
		TextView nowPlaying = screen.findViewById(R.id.track_title);
		System.out.println("Playing: " + nowPlaying.getText());

		View window = screen.getWindow().getDecorView();
		// Without measure and layout the decor view keeps zero size and draws nothing.
		window.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					   View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		window.layout(0, 0, 480, 800);
		Bitmap picture = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(picture));
		// The path is relative to the working directory, and the target folder must already exist
		// or the open throws.
		try (OutputStream out = new FileOutputStream("target/" + name + ".png")) {
			// PNG is lossless, so Android ignores the quality of 100.
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: target/" + name + ".png");
	}
}
