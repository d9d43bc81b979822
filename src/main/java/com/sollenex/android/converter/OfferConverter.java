/*
 * Converts an Offer to and from JSON with the shared Gson instance. Null passes through as null in
 * both directions, so an absent stored value reads back as null.
 */
package com.sollenex.android.converter;

import com.rensara.framework.base.json.GsonProvider;
import com.sollenex.android.community.model.Offer;

public class OfferConverter {

    public Offer toOffer(String serializedOffer) {

        if (serializedOffer == null) {
            return null;
        }

        return GsonProvider.getGson().fromJson(serializedOffer, Offer.class);
    }

    public String fromOffer(Offer offer) {

        if (offer == null) {
            return null;
        }

        return GsonProvider.getGson().toJson(offer);
    }
}
