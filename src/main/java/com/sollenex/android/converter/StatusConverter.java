/*
 * Converts a Status to and from JSON with the shared Gson instance. A null input gives null in
 * both directions, so an absent stored value stays absent.
 */
package com.sollenex.android.converter;

import com.rensara.framework.base.json.GsonProvider;
import com.sollenex.android.community.model.Status;

public class StatusConverter {

    public Status toStatus(String serializedStatus) {

        if (serializedStatus == null) {
            return null;
        }

        return GsonProvider.getGson().fromJson(serializedStatus, Status.class);
    }

    public String fromStatus(Status status) {

        if (status == null) {
            return null;
        }

        return GsonProvider.getGson().toJson(status);
    }
}
