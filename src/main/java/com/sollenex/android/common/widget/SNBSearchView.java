/*
 * The constructor inflates the shared layout into this bar, looks up the input, clear button,
 * spinner and cancel button, and wires their clicks. The clear button's visibility is derived in
 * updateClear from three things: the showClose flag, whether the spinner shows, and whether the
 * input has text. Each change to one of them re-derives it, except showLoading, which hides the
 * button directly. Cancel reads the bound activity when it is tapped, so binding may come after
 * construction.
 */
package com.sollenex.android.common.widget;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.sollenex.android.R;

/**
 * The search bar of search screens: the input with its hint, a clear button while there is text
 * (when close is shown), a spinner while results load, and "cancel", which closes the screen the
 * bar is bound to. The search key hides the keyboard.
 */
public class SNBSearchView extends LinearLayout {

    private final EditText input;
    private final View clear;
    private final ProgressBar progress;
    private final View cancel;
    private boolean showClose = true;
    private Activity activity;

    public SNBSearchView(Context context) {
        this(context, null);
    }

    public SNBSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attaching to this view (true) puts the layout's views inside it, which the findViewById
        // calls right after depend on.
        LayoutInflater.from(context).inflate(R.layout.shared_search_view, this, true);
        input = findViewById(R.id.shared_search_input);
        clear = findViewById(R.id.shared_search_clear);
        progress = findViewById(R.id.shared_search_progress);
        cancel = findViewById(R.id.shared_search_cancel);
        // Emptying the text fires the internal watcher, which hides the clear button again.
        clear.setOnClickListener(v -> input.setText(""));
        // With no bound activity a tap only hides the keyboard.
        cancel.setOnClickListener(v -> {
            hideKeyboard();
            if (activity != null) {
                activity.finish();
            }
        });
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including setText from code, so the clear button follows
                // the text.
                updateClear();
            }
        });
        // Runs last, once all four views are found, since updateClear reads both the input and the
        // spinner.
        setup();
        updateClear();
    }

    /** The search key hides the keyboard, leaving the text for the screen's watcher. */
    public void setup() {
        input.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        input.setSingleLine(true);
        // Returning true consumes the search action; other actions return false and keep their
        // default handling.
        input.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                hideKeyboard();
                return true;
            }
            return false;
        });
    }

    public void setupInput() {
        setup();
    }

    public EditText getInputView() {
        return input;
    }

    public String getInputText() {
        // Trimmed, so input of only spaces gives an empty string, while the clear button, which
        // checks the untrimmed text, still shows.
        return input.getText().toString().trim();
    }

    public void setHintText(String hint) {
        input.setHint(hint);
    }

    /**
     * Adds a watcher rather than replacing one: calling it twice leaves both active, beside the
     * internal watcher.
     */
    public void setWatcher(TextWatcher watcher) {
        input.addTextChangedListener(watcher);
    }

    public void setShowClose(boolean show) {
        showClose = show;
        updateClear();
    }

    public void requestInputFocus() {
        input.requestFocus();
    }

    /** The screen that cancel closes. */
    public void bindActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * This setter and the next two only bind the activity for cancel; none of them registers a
     * listener.
     */
    public void setActivity(Activity activity) {
        bindActivity(activity);
    }

    public void attachActivity(Activity activity) {
        bindActivity(activity);
    }

    public void setSearchListener(Activity activity) {
        bindActivity(activity);
    }

    public void showLoading() {
        progress.setVisibility(VISIBLE);
        // Hidden directly because clear must stay hidden while the spinner shows.
        clear.setVisibility(GONE);
    }

    public void hideLoading() {
        progress.setVisibility(GONE);
        // The spinner is gone first, so updateClear can show clear again.
        updateClear();
    }

    public void showProgress() {
        showLoading();
    }

    public void hideProgress() {
        hideLoading();
    }

    private void updateClear() {
        // For example, text "abc" with showClose on and the spinner visible gives GONE; after
        // hideLoading it gives VISIBLE.
        boolean loading = progress.getVisibility() == VISIBLE;
        clear.setVisibility(showClose && !loading && !TextUtils.isEmpty(input.getText()) ? VISIBLE : GONE);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService may return null; the keyboard is then left as it is.
        if (imm != null) {
            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
        }
    }
}
