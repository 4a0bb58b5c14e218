/*
 * Has a private constructor, so it is never instantiated, and a static init that does nothing when
 * called.
 */
package com.peldatia;

/**
 * Stand-in for the analytics service that the app was built with, which is not rebuilt here:
 * nothing is collected, so the About dialog shows no analytics notice.
 */
final class AnalyticsConfig {

	private AnalyticsConfig() {
	}

	static void init() {
	}
}
