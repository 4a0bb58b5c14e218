/*
 * Holds lookup tables that turn each player enum constant's ordinal into a fixed case number
 * starting at 1, so switch statements keep working even if the enum constants are reordered. Each
 * table is sized to its enum's values array, and a constant not listed here maps to 0. The static
 * initializer fills the arrays once, when the class loads.
 */
package com.peldatia;

// Ordinal lookup tables for switch statements over the player enums.
final class PlayerSwitchMaps {
    /**
     * Created at its declaration, unlike the other three, which the static block creates in turn
     * just before filling each one.
     */
    static final int[] $SwitchMap$com$peldatia$PlaylistMode = new int[PlaylistMode.values().length];
    static final int[] $SwitchMap$com$peldatia$PlaylistError;
    static final int[] $SwitchMap$com$peldatia$PlaybackState;
    static final int[] $SwitchMap$com$peldatia$RepeatMode;

    static {
        // Each entry is set in its own try, so a constant missing from the enum at run time raises
        // NoSuchFieldError only for that entry. That entry is skipped and stays 0.
        try {
            $SwitchMap$com$peldatia$PlaylistMode[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$peldatia$PlaylistMode[PlaylistMode.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$peldatia$PlaylistError = new int[PlaylistError.values().length];
        try {
            $SwitchMap$com$peldatia$PlaylistError[PlaylistError.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$peldatia$PlaylistError[PlaylistError.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$peldatia$PlaylistError[PlaylistError.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$peldatia$PlaybackState = new int[PlaybackState.values().length];
        try {
            // PlaybackState cases run from Preparing as 1 to Paused as 4; an unlisted state, left
            // at 0, matches none of them.
            $SwitchMap$com$peldatia$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$peldatia$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$peldatia$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$peldatia$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$peldatia$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$peldatia$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$peldatia$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$peldatia$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
