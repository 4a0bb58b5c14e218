/*
 * Maps each listed constant of four enums, by ordinal, to a case number from 1 upward; unlisted
 * constants keep 0. The static block fills all four tables once, when the class initializes.
 */
package com.peldatia;

/**
 * Ordinal lookup tables for switches on enums.
 */
final class SwitchMaps2 {
	/**
	 * Sizing by values().length gives one slot per ordinal of the enum present at run time.
	 */
	static final int[] PlaylistModeMap = new int[PlaylistMode.values().length];
	static final int[] PlaylistErrorMap;
	static final int[] PlaybackStateMap;
	static final int[] RepeatModeMap;
	static
	{
		// A constant missing at run time throws NoSuchFieldError only for its own store, so that
		// slot stays 0 and the other stores still run.
		try {
			PlaylistModeMap[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			PlaylistModeMap[PlaylistMode.SHUFFLE.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}

		PlaylistErrorMap = new int[PlaylistError.values().length];
		try {
			PlaylistErrorMap[PlaylistError.ERROR_SAVING.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			PlaylistErrorMap[PlaylistError.ERROR_LOADING.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			PlaylistErrorMap[PlaylistError.ERROR_EXPANDING.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}

		PlaybackStateMap = new int[PlaybackState.values().length];
		try {
			PlaybackStateMap[PlaybackState.Preparing.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			PlaybackStateMap[PlaybackState.Stopped.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			PlaybackStateMap[PlaybackState.Playing.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			// Example: PlaybackStateMap[PlaybackState.Paused.ordinal()] is 4 wherever Paused sits
			// in the enum.
			PlaybackStateMap[PlaybackState.Paused.ordinal()] = 4;
		} catch (NoSuchFieldError e) {}

		RepeatModeMap = new int[RepeatMode.values().length];
		try {
			RepeatModeMap[RepeatMode.OFF.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			RepeatModeMap[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			RepeatModeMap[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
	}
}
