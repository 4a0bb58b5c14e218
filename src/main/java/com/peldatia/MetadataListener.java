/*
 * A one-method callback for the result of a stream status read.
 */
package com.peldatia;

/**
 * Takes the status that StreamInfoTask read from a stream server; StreamMetadata.empty() when
 * there was none.
 */
interface MetadataListener {

	void onMetadataLoaded(StreamMetadata metadata);
}
