/*
 * Base class for search-result fragments: it holds the current keyword, a listener that receives
 * load-state and tab events, and the search input field. setKeyword decides whether the subclass's
 * doSearch runs and when the listener hears that loading has stopped. initViews sets up the shared
 * empty-results view by looking up ll_empty_layout in the inflated root, so it has to run after
 * inflation. Touching a list bound through bindTouchListener hides the soft keyboard for that
 * input field.
 */
package com.sollenex.android.common.search;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.Presenter;
import com.sollenex.android.base.PresenterFragment;
import com.sollenex.android.common.widget.banner.util.DisplayUtils;

public abstract class BaseSearchFragment<T extends Presenter> extends PresenterFragment<T> {
    protected SearchFragmentAdapter.SearchFragmentListener listener;
    protected String keyword;
    protected int state = 0;

    public void setListener(SearchFragmentAdapter.SearchFragmentListener listener) {
        this.listener = listener;
    }

    /**
     * Three cases. A non-empty keyword that differs from the stored one is stored and searched,
     * and the subclass reports progress. A null or empty keyword is stored and searched, and the
     * listener is told false at once. The same non-empty keyword again skips the search and only
     * reports false: calling with "abc" twice searches once. Null never reaches the equals check
     * in the last branch, because TextUtils.isEmpty catches it first.
     */
    public void setKeyword(String keyword) {
        if (!TextUtils.isEmpty(keyword) && !keyword.equals(this.keyword)) {
            this.keyword = keyword;
            doSearch(keyword);
        } else if (TextUtils.isEmpty(keyword)) {
            this.keyword = keyword;
            doSearch(keyword);
            if (listener != null) {
                listener.onLoadStateChanged(false);
            }
        } else if (keyword.equals(this.keyword)) {
            if (listener != null) {
                listener.onLoadStateChanged(false);
            }
        }
    }

    private EditText inputView;
    public void setInputView(EditText view) {
        inputView = view;
    }

    public abstract void doSearch(String keyword);
    protected LinearLayout emptyLayout;

    protected void initEmptyView(View root) {
        emptyLayout = (LinearLayout) root.findViewById(R.id.ll_empty_layout);
        // Adds 100dp of bottom padding, converted to pixels, so the empty message sits higher than
        // the centre.
        emptyLayout.setPadding(0, 0, 0, (int) DisplayUtils.dpToPx(100));
        TextView mainText = (TextView) emptyLayout.findViewById(R.id.tv_main_text);
        mainText.setVisibility(View.VISIBLE);
        mainText.setText(getResources().getString(R.string.empty_search_content));
    }

    protected void initViews(View rootView) {
        initEmptyView(rootView);
    }

    // 触摸列表时收起输入法
    protected void bindTouchListener(RecyclerView listView) {
        listView.setOnTouchListener((v, event) -> onTouch(listView, v, event));
    }

    /**
     * Returns false so the list still receives the touch and scrolls. It acts only when an input
     * view has been set and currently has focus.
     */
    private boolean onTouch(RecyclerView listView, View v, MotionEvent event) {
        if (inputView != null && inputView.isFocused()) {
            InputMethodManager inputMethodManager = (InputMethodManager) listView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
            inputView.clearFocus();
        }
        return false;
    }

    public void setState(int state) {
        this.state = state;
    }
}
