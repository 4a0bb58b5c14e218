package com.peldatia;

import android.os.AsyncTask;

/**
 * A track info look-up that runs off the main thread and hands its result to a listener on the
 * main thread, unless the screen cancelled it.
 */
abstract class AsyncLoadTask<Params, Result> extends AsyncTask<Params, Void, Result> {
}
