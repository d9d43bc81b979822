package com.sollenex.android.community;

import com.google.gson.JsonObject;

/**
 * Yields the share-image JSON for the social target the user picked.
 */
public interface ShareImageProvider {
    /**
     * Supplies the share image data for the given social type.
     */
    rx.Observable<JsonObject> getShareImage(int socialType);
}
