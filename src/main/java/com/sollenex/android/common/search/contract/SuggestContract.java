/*
 * The suggestion view adds nothing to Presenter; its callback delivers the suggestion strings
 * together with the query they belong to.
 */
package com.sollenex.android.common.search.contract;

import com.sollenex.android.base.Presenter;

import java.util.ArrayList;

/**
 * @FILELocation com.sollenex.android.common.search.contract.SuggestContract
 */
public class SuggestContract {
    public interface SuggestView extends Presenter {
    }

    public interface SuggestListCallback {
        void onSuggestionsLoaded(String query, ArrayList<String> suggestions);
    }
}
