package com.peldatia;

/**
 * The progress of a background step such as reading or writing a playlist file.
 */
public enum TaskState {
	PENDING,
	RUNNING,
	FINISHED,
	FAILED,
	CANCELLED
}
