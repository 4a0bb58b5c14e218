/*
 * Holds lookup tables mapping the constants of four enums to fixed case numbers starting at 1,
 * keyed by ordinal, so the numbers stay the same if an enum's order changes. Each array is sized
 * to the enum's current constant count, and slots not assigned stay 0.
 */
package com.peldatia;

final class SwitchMaps3 {
    /**
     * Created in the field initializer, unlike the other three arrays, which the static block
     * creates just before filling them.
     */
    static final int[] $SwitchMap$com$peldatia$PlaylistMode = new int[PlaylistMode.values().length];
    static final int[] $SwitchMap$com$peldatia$PlaylistError;
    static final int[] $SwitchMap$com$peldatia$PlaybackState;
    static final int[] $SwitchMap$com$peldatia$RepeatMode;

    static {
        // Each assignment has its own try, so a constant missing at run time makes the lookup
        // throw NoSuchFieldError and skips only that entry, leaving its slot 0.
        try {
            $SwitchMap$com$peldatia$PlaylistMode[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$peldatia$PlaylistMode[PlaylistMode.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$com$peldatia$PlaylistError = new int[PlaylistError.values().length];
        try {
            $SwitchMap$com$peldatia$PlaylistError[PlaylistError.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$peldatia$PlaylistError[PlaylistError.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$peldatia$PlaylistError[PlaylistError.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        // E.g. Paused maps to 4 whatever its ordinal, and Preparing to 1.
        $SwitchMap$com$peldatia$PlaybackState = new int[PlaybackState.values().length];
        try {
            $SwitchMap$com$peldatia$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$peldatia$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$peldatia$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$peldatia$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$com$peldatia$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$peldatia$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$peldatia$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$peldatia$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }
}
