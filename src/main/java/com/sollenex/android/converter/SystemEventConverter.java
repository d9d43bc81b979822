/*
 * Delegates both directions to SystemEvent's own JSON methods. fromSystemEvent needs a non-null
 * event because it calls toJson on it.
 */
package com.sollenex.android.converter;

import com.snowballfinance.messageplatform.data.SystemEvent;

public class SystemEventConverter {

    public SystemEvent toSystemEvent(String serializedSystemEvent) {

        return SystemEvent.fromJson(serializedSystemEvent);
    }

    public String fromSystemEvent(SystemEvent systemEvent) {

        return systemEvent.toJson();
    }
}
