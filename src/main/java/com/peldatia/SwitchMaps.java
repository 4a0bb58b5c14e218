/*
 * Holds four lookup tables that map the ordinal of a PlaylistMode, PlaylistStatus, PlaybackState
 * or RepeatMode constant to a small case number. Each array has one slot per constant of its enum
 * and is filled once in the static initializer.
 */
package com.peldatia;

final class SwitchMaps {
	static final int[] $SwitchMap$com$peldatia$PlaylistMode = new int[PlaylistMode.values().length];
	static final int[] $SwitchMap$com$peldatia$PlaylistStatus;
	static final int[] $SwitchMap$com$peldatia$PlaybackState;
	static final int[] $SwitchMap$com$peldatia$RepeatMode;

	static {
		// Listed constants get numbers from 1 upward in listing order; for example,
		// PlaybackState.Paused maps to 4. Any constant not listed keeps 0. Each store is wrapped
		// so that a NoSuchFieldError for a constant missing at run time leaves its slot at 0 while
		// the other entries still fill.
		try {
			$SwitchMap$com$peldatia$PlaylistMode[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
		} catch(NoSuchFieldError e) {}
		try {
			$SwitchMap$com$peldatia$PlaylistMode[PlaylistMode.SHUFFLE.ordinal()] = 2;
		} catch(NoSuchFieldError e) {}
		$SwitchMap$com$peldatia$PlaylistStatus = new int[PlaylistStatus.values().length];
		try {
			$SwitchMap$com$peldatia$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		} catch(NoSuchFieldError e) {}
		try {
			$SwitchMap$com$peldatia$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		} catch(NoSuchFieldError e) {}
		try {
			$SwitchMap$com$peldatia$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		} catch(NoSuchFieldError e) {}
		$SwitchMap$com$peldatia$PlaybackState = new int[PlaybackState.values().length];
		try {
			$SwitchMap$com$peldatia$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
		} catch(NoSuchFieldError e) {}
		try {
			$SwitchMap$com$peldatia$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
		} catch(NoSuchFieldError e) {}
		try {
			$SwitchMap$com$peldatia$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
		} catch(NoSuchFieldError e) {}
		try {
			$SwitchMap$com$peldatia$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
		} catch(NoSuchFieldError e) {}
		$SwitchMap$com$peldatia$RepeatMode = new int[RepeatMode.values().length];
		try {
			$SwitchMap$com$peldatia$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		} catch(NoSuchFieldError e) {}
		try {
			$SwitchMap$com$peldatia$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch(NoSuchFieldError e) {}
		try {
			$SwitchMap$com$peldatia$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch(NoSuchFieldError e) {}
	}
}
