/*
 * Converts a list of PaidMention to and from JSON with the shared Gson instance, mapping null to
 * null both ways.
 */
package com.sollenex.android.converter;

import com.google.gson.reflect.TypeToken;
import com.rensara.framework.base.json.GsonProvider;
import com.sollenex.android.community.model.PaidMention;

import java.util.List;

public class PaidMentionListConverter {

    public List<PaidMention> toPaidMentions(String serializedPaidMentions) {

        if (serializedPaidMentions == null) {
            return null;
        }

        // The anonymous TypeToken subclass keeps the List<PaidMention> element type at runtime, so
        // Gson builds PaidMention objects rather than generic maps.
        return GsonProvider.getGson().fromJson(serializedPaidMentions, new TypeToken<List<PaidMention>>() {
        }.getType());
    }

    public String fromPaidMentions(List<PaidMention> paidMentions) {

        if (paidMentions == null) {
            return null;
        }

        return GsonProvider.getGson().toJson(paidMentions);
    }
}
