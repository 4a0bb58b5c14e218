package com.peldatia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.DataInputStream;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Plays the Android host for the tests and the start command: creates each service that the app
 * starts, hands it the intents, and delivers the broadcasts that follow.
 */
class Host {

	private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<Class<?>, ServiceController<? extends Service>>();
	private int startId;

	/**
	 * The device's part: each bundled tone plays for a second and a half, and external storage is
	 * mounted.
	 */
	Host() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(TONE_MILLISECONDS, 0));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		DataSource.setFileDescriptorTransform((fd, offset) -> path(fd) + "@" + offset);
		try {
			tagBundledTracks("");
		}
		catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The file behind a descriptor, as the device's media framework finds it. */
	private static String path(FileDescriptor fd) {
		try {
			int number = ReflectionHelpers.getField(fd, "fd");
			return Files.readSymbolicLink(Paths.get("/proc/self/fd/" + number)).toString();
		}
		catch (IOException e) {
			return fd.toString();
		}
	}

	/**
	 * Tells MediaMetadataRetriever the Vorbis comments (title, artist, album, date) of each bundled
	 * tone, as a device reads them from the file.
	 */
	private static void tagBundledTracks(String folder) throws IOException {
		for (String name : application().getAssets().list(folder)) {
			String asset = folder.isEmpty() ? name : folder + "/" + name;
			if (!name.endsWith(".ogg")) {
				if (!name.contains(".")) {
					tagBundledTracks(asset);
				}
				continue;
			}
			AssetFileDescriptor afd = application().getAssets().openFd(asset);
			DataSource source = DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			byte[] bytes = new byte[(int)afd.getLength()];
			try (InputStream in = afd.createInputStream()) {
				new DataInputStream(in).readFully(bytes);
			}
			ByteBuffer ogg = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
			int at = new String(bytes, StandardCharsets.ISO_8859_1).indexOf("\u0003vorbis") + 7;
			at += 4 + ogg.getInt(at);
			for (int count = ogg.getInt(at), i = 0; i < count; i++) {
				int length = ogg.getInt(at += 4);
				String[] comment = new String(bytes, at + 4, length, StandardCharsets.UTF_8).split("=", 2);
				at += length;
				Integer key = TAGS.get(comment[0].toUpperCase());
				if (key != null) {
					ShadowMediaMetadataRetriever.addMetadata(source, key, comment[1]);
				}
			}
		}
	}

	private static final Map<String, Integer> TAGS = Map.of("TITLE", MediaMetadataRetriever.METADATA_KEY_TITLE,
		"ARTIST", MediaMetadataRetriever.METADATA_KEY_ARTIST, "ALBUM", MediaMetadataRetriever.METADATA_KEY_ALBUM,
		"DATE", MediaMetadataRetriever.METADATA_KEY_DATE);

	/**
	 * Starts a screen as Android does, answering its binds with the services' binders, and lets it
	 * settle.
	 */
	<T extends Activity> ActivityController<T> open(Class<T> screen) {
		for (String action : new String[] {"com.peldatia.audio.action.START", "com.peldatia.audio.action.PLAY"}) {
			shadowOf(application()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(action, null, application(), AudioService.class),
				new ComponentName(application(), AudioService.class), service(AudioService.class).onBind(null));
		}
		shadowOf(application()).setComponentNameAndServiceForBindServiceForIntent(
			new Intent("com.peldatia.AudioCache.action.START", null, application(), AudioCacheService.class),
			new ComponentName(application(), AudioCacheService.class), service(AudioCacheService.class).onBind(null));
		ActivityController<T> controller = Robolectric.buildActivity(screen).setup();
		settle();
		return controller;
	}

	static final int TONE_MILLISECONDS = 1500;

	static Application application() {
		return RuntimeEnvironment.getApplication();
	}

	@SuppressWarnings("unchecked")
	<T extends Service> T service(Class<T> type) {
		ServiceController<T> controller = (ServiceController<T>)services.get(type);
		if (controller == null) {
			controller = Robolectric.buildService(type).create();
			services.put(type, controller);
		}
		return controller.get();
	}

	/**
	 * The service, created on first use, as a client that binds it gets it through its LocalBinder.
	 */
	@SuppressWarnings("unchecked")
	<T extends Service> T bind(Class<T> type) {
		return (T)((LocalBinder)service(type).onBind(new Intent(Host.application(), type))).getService();
	}

	/**
	 * A static member of a class that each of its kind names its own way, such as a playlist
	 * manager's.
	 */
	static Method staticMethod(Class<?> type, Class<?> parameter, String... names) throws Exception {
		for (String name : names) {
			try {
				Method method = (parameter == null) ? type.getDeclaredMethod(name) : type.getDeclaredMethod(name, parameter);
				method.setAccessible(true);
				return method;
			}
			catch (NoSuchMethodException e) {
				// the other name
			}
		}
		throw new NoSuchMethodException(names[0]);
	}

	/**
	 * Lets the main looper's clock run on, as the device's time passes.
	 */
	static void wait(int milliseconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(milliseconds));
	}

	/**
	 * Starts a service with the intent, as Android does, and waits for an IntentService to handle it.
	 */
	@SuppressWarnings("unchecked")
	<T extends Service> T start(Class<T> type, Intent intent) {
		T service = send(type, intent);
		settle();
		return service;
	}

	/**
	 * Hands the intent to the service without waiting for it.
	 */
	<T extends Service> T send(Class<T> type, Intent intent) {
		T service = service(type);
		service.onStartCommand(intent, 0, ++startId);
		return service;
	}

	/**
	 * Lets every service handle what it was sent, delivers the broadcasts, and starts the services
	 * that the app started meanwhile, until nothing is left to do.
	 */
	void settle() {
		Intent started;
		do {
			for (ServiceController<? extends Service> controller : services.values()) {
				if (controller.get() instanceof IntentService) {
					Looper looper = ReflectionHelpers.getField(controller.get(), "mServiceLooper");
					shadowOf(looper).idle();
				}
			}
			ShadowLooper.idleMainLooper();
			started = shadowOf(application()).getNextStartedService();
			if (started != null) {
				try {
					send(Class.forName(started.getComponent().getClassName()).asSubclass(Service.class), started);
				}
				catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
			}
		} while (started != null);
	}

	/**
	 * Waits, delivering what the main looper holds, until the condition holds; five seconds at most.
	 */
	void until(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("waited five seconds in vain");
			}
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(10);
			}
			catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/**
	 * The broadcasts sent since the last call.
	 */
	static List<Intent> broadcasts() {
		List<Intent> sent = new ArrayList<Intent>(shadowOf(application()).getBroadcastIntents());
		shadowOf(application()).clearBroadcastIntents();
		return sent;
	}
}
