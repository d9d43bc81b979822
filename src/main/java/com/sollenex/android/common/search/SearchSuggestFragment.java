package com.sollenex.android.common.search;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sollenex.android.R;
import com.sollenex.android.base.PresenterFragment;
import com.sollenex.android.common.search.adapter.SuggestSearchAdapter;
import com.sollenex.android.common.search.contract.SuggestContract;
import com.sollenex.android.common.search.presenter.SuggestPresenter;

import java.util.ArrayList;

/**
 * Suggestions for the text typed so far. Only the answer for the latest text is shown; a tap hands
 * the suggestion and its rank back to the search screen.
 */
public class SearchSuggestFragment extends PresenterFragment<SuggestContract.SuggestView>
        implements SuggestContract.SuggestListCallback {

    private RecyclerView listView;
    private SuggestSearchAdapter adapter;
    private SuggestListener listener;
    private String keyword;

    @Override
    public SuggestContract.SuggestView createPresenter() {
        return new SuggestPresenter(this, keyword);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_search_suggest, container, false);
        listView = rootView.findViewById(R.id.rv_suggest);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new SuggestSearchAdapter(keyword);
        adapter.setOnItemClickListener((a, view, position) -> onSuggestClick(position));
        listView.setAdapter(adapter);
        return rootView;
    }

    private void onSuggestClick(int position) {
        if (listener != null && position < adapter.getData().size()) {
            listener.onSuggestClick(adapter.getData().get(position), position);
        }
    }

    public void setListener(SuggestListener listener) {
        this.listener = listener;
    }

    /**
     * Asks for suggestions for the keyword; an empty keyword clears the list.
     */
    public void updateSuggest(String keyword) {
        this.keyword = keyword;
        if (TextUtils.isEmpty(keyword)) {
            if (adapter != null) {
                adapter.setNewData(new ArrayList<>());
            }
            return;
        }
        if (presenter != null) {
            ((SuggestPresenter) presenter).suggest(keyword);
        }
    }

    @Override
    public void onSuggestionsLoaded(String query, ArrayList<String> suggestions) {
        // An answer for text the user has since changed is dropped.
        if (adapter == null || !TextUtils.equals(query, keyword)) {
            return;
        }
        adapter.setKeyword(query);
        adapter.setNewData(suggestions != null ? suggestions : new ArrayList<>());
        if (listener != null) {
            listener.onSuggestLoadingEnd();
        }
    }

    /**
     * The search screen's side: a suggestion tapped (with its zero-based rank), and loading done.
     */
    public interface SuggestListener {
        void onSuggestClick(String query, int rank);

        void onSuggestLoadingEnd();
    }
}
