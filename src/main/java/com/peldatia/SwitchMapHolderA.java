/*
 * Builds, once at class load, four arrays that map each enum constant's ordinal to a fixed case
 * number starting at 1. A switch indexes an array by ordinal and branches on that number. If a
 * constant is missing at run time, the NoSuchFieldError is swallowed and its slot stays 0.
 */
package com.peldatia;

/**
 * Ordinal lookup tables for switches over the player's enums.
 */
final class SwitchMapHolderA {
    /**
     * Sized from values().length so that every ordinal has a slot. Unmapped ordinals read as 0.
     */
    static final int[] ORDER_MAP = new int[PlaylistMode.values().length];
    static final int[] ERROR_MAP;
    static final int[] STATE_MAP;
    static final int[] REPEAT_MAP;

    static {
        try {
            // For example, if SEQUENTIAL's ordinal is 0, then ORDER_MAP[0] becomes 1.
            ORDER_MAP[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}

        try {
            ORDER_MAP[PlaylistMode.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}

        // Each array is created just before it is filled, inside the same static block.
        ERROR_MAP = new int[PlaylistError.values().length];

        try {
            ERROR_MAP[PlaylistError.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}

        try {
            ERROR_MAP[PlaylistError.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}

        try {
            ERROR_MAP[PlaylistError.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}

        // Four playback states are mapped in the order Preparing, Stopped, Playing, Paused,
        // getting case numbers 1 to 4.
        STATE_MAP = new int[PlaybackState.values().length];

        try {
            STATE_MAP[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}

        try {
            STATE_MAP[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}

        try {
            STATE_MAP[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}

        try {
            STATE_MAP[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {}

        // The three repeat modes get case numbers 1 to 3.
        REPEAT_MAP = new int[RepeatMode.values().length];

        try {
            REPEAT_MAP[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}

        try {
            REPEAT_MAP[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}

        try {
            REPEAT_MAP[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
    }
}
