/*
 * Binder that only carries a service reference; a client in the same process casts getService to
 * the concrete type.
 */
package com.peldatia;

import android.app.Service;
import android.os.Binder;

/**
 * Hands a bound service in this process to its client.
 */
public class LocalBinder extends Binder {

	private final Service service;

	public LocalBinder(Service service) {
		this.service = service;
	}

	public Service getService() {
		return service;
	}
}
