/*
 * Plain enum with no data; each constant names the failing step.
 */
package com.peldatia;

/**
 * The steps of a playlist manager that can fail.
 */
public enum PlaylistError {
	ERROR_LOADING,
	ERROR_EXPANDING,
	ERROR_SAVING
}
