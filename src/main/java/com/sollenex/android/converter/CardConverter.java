/*
 * Turns a Card into JSON text and back with the shared Gson, passing null through unchanged in
 * both directions.
 */
package com.sollenex.android.converter;

import com.rensara.framework.base.json.GsonProvider;
import com.sollenex.android.community.model.Card;

public class CardConverter {

    public Card toCard(String serializedCard) {

        if (serializedCard == null) {
            return null;
        }

        // Text that is not valid JSON makes Gson throw instead of returning null.
        return GsonProvider.getGson().fromJson(serializedCard, Card.class);
    }

    public String fromCard(Card card) {

        if (card == null) {
            return null;
        }

        return GsonProvider.getGson().toJson(card);
    }
}
