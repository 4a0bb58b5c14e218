package com.peldatia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays the Android host for the tests and the start command: creates each service that the app
 * starts, hands it the intents, and delivers the broadcasts that follow.
 */
class Host {

	private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<Class<?>, ServiceController<? extends Service>>();
	private int startId;

	static Application application() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Starts a service with the intent, as Android does, and waits for an IntentService to handle it.
	 */
	@SuppressWarnings("unchecked")
	<T extends Service> T start(Class<T> type, Intent intent) {
		ServiceController<T> controller = (ServiceController<T>)services.get(type);
		if (controller == null) {
			controller = Robolectric.buildService(type, intent).create();
			services.put(type, controller);
		}
		T service = controller.get();
		service.onStartCommand(intent, 0, ++startId);
		if (service instanceof IntentService) {
			Looper looper = ReflectionHelpers.getField(service, "mServiceLooper");
			shadowOf(looper).idle();
		}
		ShadowLooper.idleMainLooper();
		return service;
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
