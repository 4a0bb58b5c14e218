/*
 * Drives AudioCacheService through start intents built in send() and through calls on the service
 * bound by Host, while a local HttpServer answers three paths: a whole Ogg tone, an HTML page
 * under an .ogg name, and a slow stream held open by a latch. Host.start settles after each
 * intent, so assertions can follow it directly, and actions() turns the cache broadcasts into
 * short strings.
 */
package com.peldatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * AudioCacheService through its intents and its binder, with an HTTP server on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {

	private final Host host = new Host();
	private final AudioCacheService cache = host.bind(AudioCacheService.class);
	/**
	 * Holds the slow handler between its two writes; the cancel test and stop() release it, so the
	 * server thread never sits out its five seconds.
	 */
	private final CountDownLatch slowRelease = new CountDownLatch(1);
	private HttpServer server;
	private String base;

	@Before
	public void serve() throws Exception {
		final byte[] tone = read("Audio68053/playlist_487280_408968_68053/track1.ogg");
		// Port 0 lets the system pick a free port, which base reads back once the server has
		// started.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/tone.ogg", exchange -> {
			exchange.getResponseHeaders().add("Content-Type", "audio/ogg");
			exchange.sendResponseHeaders(200, tone.length);
			exchange.getResponseBody().write(tone);
			exchange.close();
		});
		server.createContext("/page.ogg", exchange -> {
			exchange.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
			exchange.sendResponseHeaders(200, 5);
			exchange.getResponseBody().write("<p/>\n".getBytes());
			exchange.close();
		});
		server.createContext("/slow.ogg", exchange -> {
			exchange.getResponseHeaders().add("Content-Type", "audio/ogg");
			// A length of 0 makes HttpServer send a chunked body with no declared length, so the
			// client can't tell how much is still to come.
			exchange.sendResponseHeaders(200, 0);
			OutputStream out = exchange.getResponseBody();
			out.write(tone, 0, 100);
			out.flush();
			try {
				slowRelease.await(5, TimeUnit.SECONDS);
				out.write(tone, 100, 100);
				out.flush();
				slowRelease.await(1, TimeUnit.SECONDS);
			}
			catch (Exception e) {
				// the client went away
			}
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stop() {
		slowRelease.countDown();
		server.stop(0);
	}

	private static byte[] read(String asset) throws Exception {
		InputStream in = Host.application().getAssets().open(asset);
		// Sizes the buffer by available() and asserts that a single read filled it, so a short
		// read fails the test instead of serving truncated bytes.
		byte[] bytes = new byte[in.available()];
		assertEquals(bytes.length, in.read(bytes));
		return bytes;
	}

	private void send(String action, String uri, String fileName) {
		Intent intent = new Intent("com.peldatia.AudioCache.action." + action);
		intent.putExtra("com.peldatia.extra.FROM_URI", uri);
		intent.putExtra("com.peldatia.extra.FILENAME", fileName);
		host.start(AudioCacheService.class, intent);
	}

	private static List<String> actions() {
		List<String> actions = new ArrayList<String>();
		for (Intent intent : Host.broadcasts()) {
			if (intent.getAction().startsWith("com.peldatia.AudioCache.broadcast.")) {
				// Drops the 34-character prefix com.peldatia.AudioCache.broadcast., so an
				// ALREADY_IN_CACHE broadcast without a file name becomes "ALREADY_IN_CACHE null".
				actions.add(intent.getAction().substring(34) + " " + intent.getStringExtra("com.peldatia.extra.FILENAME"));
			}
		}
		return actions;
	}

	@Test
	public void downloadKeepsTheTrackAndASecondDownloadFindsItThere() {
		String uri = base + "/tone.ogg";
		send("DOWNLOAD", uri, null);
		assertEquals(CacheState.DOWNLOADED, cache.getStatus(uri));
		assertTrue(cache.isCached(uri));
		assertEquals(3581, new File(cache.getPath(uri)).length());
		// Clears the first download's broadcasts so the next check sees only the second
		// download's.
		Host.broadcasts();

		send("DOWNLOAD", uri, null);
		assertTrue(actions().contains("ALREADY_IN_CACHE null"));
		// A download that finds the track already cached leaves the status at READY, not
		// DOWNLOADED.
		assertEquals(CacheState.READY, cache.getStatus(uri));

		send("DELETE", uri, null);
		// Polls for up to five seconds until the service reports the track gone, then checks the
		// file.
		host.until(() -> !cache.isCached(uri));
		assertFalse(new File(cache.getPath(uri)).exists());
		assertEquals(CacheState.READY, cache.getStatus(uri));
	}

	@Test
	public void anHtmlAnswerIsRefused() {
		String uri = base + "/page.ogg";
		send("DOWNLOAD", uri, null);
		assertEquals(CacheState.ERROR, cache.getStatus(uri));
		assertFalse(new File(cache.getPath(uri)).exists());
		assertTrue(actions().toString().contains("ERROR"));
	}

	@Test
	public void cancelDownloadStopsADownloadUnderWay() {
		String uri = base + "/slow.ogg";
		host.send(AudioCacheService.class, new Intent("com.peldatia.AudioCache.action.DOWNLOAD").putExtra("com.peldatia.extra.FROM_URI", uri));
		// The cache service's start of FileDownloader is handed over without settling, so the
		// download runs while this test keeps control.
		host.send(FileDownloader.class, org.robolectric.Shadows.shadowOf(Host.application()).getNextStartedService());
		host.until(() -> cache.getStatus(uri) == CacheState.DOWNLOADING);
		cache.cancelDownload(uri);
		// The cancel reaches FileDownloader as the next started service and is handed over the
		// same way.
		host.send(FileDownloader.class, org.robolectric.Shadows.shadowOf(Host.application()).getNextStartedService());
		slowRelease.countDown();
		// With the latch released the server handler can finish, and settle drains every looper
		// before the final status is read.
		host.settle();
		assertEquals(CacheState.CANCELLED, cache.getStatus(uri));
		assertFalse(new File(cache.getPath(uri)).exists());
	}

	@Test
	public void aSavedCacheLoadsBackAndQueueLoadSavesTheCurrentOneFirst() {
		String uri = base + "/tone.ogg";
		// Makes a.dat the current cache file, which is why queueLoad later saves to a.dat before
		// loading b.dat.
		send("LOAD_CACHE", null, "a.dat");
		send("DOWNLOAD", uri, null);
		Host.broadcasts();
		send("SAVE_CACHE", null, "a.dat");
		assertEquals("[SAVED a.dat]", actions().toString());

		// A second Host creates a separate service instance, which doesn't see the first one's
		// cached track.
		AudioCacheService other = new Host().bind(AudioCacheService.class);
		assertFalse(other.isCached(uri));
		cache.queueLoad("b.dat");
		host.settle();
		assertEquals("[SAVED a.dat, LOADED b.dat]", actions().toString());
		// b.dat was never saved, so loading it leaves the track uncached; loading a.dat then
		// brings it back with its DOWNLOADED status.
		assertFalse(cache.isCached(uri));
		cache.queueLoad("a.dat");
		host.settle();
		assertTrue(cache.isCached(uri));
		assertEquals(CacheState.DOWNLOADED, cache.getStatus(uri));
	}
}
