package com.peldatia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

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
	}

	static final int TONE_MILLISECONDS = 1500;

	static Application application() {
		return RuntimeEnvironment.getApplication();
	}

	@SuppressWarnings("unchecked")
	private <T extends Service> T service(Class<T> type) {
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
