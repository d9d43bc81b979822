package com.sollenex.gear.common;

import android.app.Service;
import android.os.Binder;

import java.lang.ref.WeakReference;

/**
 * The binder of a service bound inside the app's process: it hands the service itself to the
 * screen that bound it.
 */
public class LocalBinder<S extends Service> extends Binder implements ServiceBinder {

    private final WeakReference<S> service;

    public LocalBinder(S service) {
        this.service = new WeakReference<>(service);
    }

    /**
     * The bound service, or null once it is destroyed.
     */
    public S getService() {
        return service.get();
    }
}
