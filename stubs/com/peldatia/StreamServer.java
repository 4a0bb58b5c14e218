/*
 * Serves one audio file on 127.0.0.1. Each /stream listener gets the whole file, then a sleep of
 * its play time, in a loop until it leaves. /7.html answers with one comma-separated line:
 * listeners, a fixed status of 1, peak, maximum, unique addresses, bitrate and song.
 */
package com.peldatia;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for a live stream's server (a SHOUTcast server), which can't be had here: on this
 * machine it streams one audio file over and over at its own pace to each listener on /stream,
 * and answers /7.html with its own live figures: current listeners, status, peak, maximum and
 * unique listeners, bitrate and the song playing. Each exchange has a thread of its own.
 */
final class StreamServer {

	static final int MAX_LISTENERS = 32;

	private final HttpServer server;
	private final ExecutorService exchanges = Executors.newCachedThreadPool();
	private final byte[] audio;
	private final int playMilliseconds;
	private final String song;
	private final Set<String> listenerAddresses = new HashSet<String>();
	private int listeners;
	private int peakListeners;

	StreamServer(int port, byte[] audio, int playMilliseconds, String song) throws IOException {
		this.audio = audio;
		this.playMilliseconds = playMilliseconds;
		this.song = song;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/stream", this::stream);
		server.createContext("/7.html", this::status);
		server.setExecutor(exchanges);
		server.start();
	}

	void stop() {
		server.stop(0);
		exchanges.shutdownNow();
	}

	/** Kilobits a second at which the file plays. */
	int bitrate() {
		return audio.length * 8 / playMilliseconds;
	}

	private void stream(HttpExchange exchange) throws IOException {
		synchronized (this) {
			listeners++;
			peakListeners = Math.max(peakListeners, listeners);
			listenerAddresses.add(exchange.getRemoteAddress().getAddress().getHostAddress());
		}
		exchange.getResponseHeaders().add("Content-Type", "audio/ogg");
		exchange.sendResponseHeaders(200, 0);
		try (OutputStream out = exchange.getResponseBody()) {
			while (true) {
				out.write(audio);
				out.flush();
				Thread.sleep(playMilliseconds);
			}
		}
		catch (IOException | InterruptedException e) {
			// the listener left
		}
		finally {
			synchronized (this) {
				listeners--;
			}
		}
	}

	private void status(HttpExchange exchange) throws IOException {
		String figures;
		synchronized (this) {
			figures = listeners + ",1," + peakListeners + "," + MAX_LISTENERS + "," + listenerAddresses.size() + ","
					  + bitrate() + "," + song;
		}
		byte[] page = ("<html><body>" + figures + "</body></html>").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", "text/html");
		exchange.sendResponseHeaders(200, page.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(page);
		}
	}
}
