/*
 * Converts a list of QuoteCards to and from JSON with the shared Gson instance, mapping null to
 * null both ways.
 */
package com.sollenex.android.converter;

import com.google.gson.reflect.TypeToken;
import com.rensara.framework.base.json.GsonProvider;
import com.sollenex.android.community.model.QuoteCards;

import java.util.List;

public class QuoteCardsListConverter {

    public List<QuoteCards> toQuoteCards(String serializedQuoteCards) {

        if (serializedQuoteCards == null) {
            return null;
        }

        // The TypeToken captures List<QuoteCards> at runtime, so each element is deserialized as
        // QuoteCards rather than as a generic map.
        return GsonProvider.getGson().fromJson(serializedQuoteCards, new TypeToken<List<QuoteCards>>() {
        }.getType());
    }

    public String fromQuoteCards(List<QuoteCards> quoteCards) {

        if (quoteCards == null) {
            return null;
        }

        return GsonProvider.getGson().toJson(quoteCards);
    }
}
