/*
 * A single callback, so a listener can be written as a lambda.
 */
package com.peldatia;

/**
 * Takes the tags that FileInfoTask or AssetInfoTask read; null when they could not be read.
 */
interface TrackInfoListener {

	void onTrackInfoLoaded(TrackInfo info);
}
