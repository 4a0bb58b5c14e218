/*
 * Passes straight to Color.parseColor and returns the colour as a packed ARGB int.
 */
package com.peldatia;

import android.graphics.Color;

/**
 * Reads a colour such as "#bebebe"; a string that names no colour throws IllegalArgumentException.
 */
final class ColorParser {

	private ColorParser() {
	}

	static int parseColor(String color) {
		return Color.parseColor(color);
	}
}
