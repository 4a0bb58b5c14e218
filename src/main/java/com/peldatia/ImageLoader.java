/*
 * A static helper with no instances; it loads the drawable from resources and sets it on the view
 * at once.
 */
package com.peldatia;

import android.content.res.Resources;
import android.widget.ImageView;

/**
 * Shows a drawable resource, such as a screen's background image, in an image view.
 */
final class ImageLoader {

	private ImageLoader() {
	}

	static void loadImage(ImageView view, Resources resources, int drawableId) {
		view.setImageDrawable(resources.getDrawable(drawableId));
	}
}
