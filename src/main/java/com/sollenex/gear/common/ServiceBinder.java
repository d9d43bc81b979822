package com.sollenex.gear.common;

import android.app.Service;

/**
 * A binder that hands over the service that it binds to.
 */
public interface ServiceBinder {

    Service getService();
}
