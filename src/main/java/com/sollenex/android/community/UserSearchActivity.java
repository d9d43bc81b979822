/*
 * Finds users as the search text changes and lets one be picked. Empty text shows only the offered
 * paidToUser and sends no request. Other text starts a user search, shown only if it is still for
 * the latest text. A pick returns the screen name at once or, for type 1, goes through an amount
 * dialog to a PaidAskData. That question is then returned or handed to the editor, depending on
 * the start extras.
 */
package com.sollenex.android.community;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.common.widget.SNBSearchView;
import com.sollenex.android.community.model.PaidAskData;
import com.sollenex.android.community.model.User;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.temp.AppBaseActivity;

import java.util.ArrayList;

/**
 * Picks a user from a search. "extra_type" 0 (a mention) hands the screen name back as
 * "extra_select"; 1 (a paid question) asks for the amount and hands back "extra_paid_ask_data",
 * or, started with "extra_search_user_direct", opens the question editor with it. A user given as
 * "extra_paid_to_user" is offered before anything is typed. "extra_has_input_first_char" goes back
 * as it came.
 */
public class UserSearchActivity extends AppBaseActivity {

    private static final int PAGE_SIZE = 20;

    private SNBSearchView searchView;
    private TextView emptyView;
    private ArrayAdapter<User> adapter;
    private int type;
    /**
     * Offered as the only row whenever the text is empty; when it is null, empty text shows no
     * rows.
     */
    private User paidToUser;
    /**
     * The latest text searched; answers for any other text are dropped.
     */
    private String keyword = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_picker);
        setTitle(R.string.search_pick_user_title);
        type = getIntent().getIntExtra("extra_type", 0);
        paidToUser = getIntent().getParcelableExtra("extra_paid_to_user");

        searchView = (SNBSearchView) findViewById(R.id.search_view);
        emptyView = (TextView) findViewById(R.id.tv_picker_empty);
        ListView listView = (ListView) findViewById(R.id.lv_picker);
        adapter = new ArrayAdapter<User>(this, R.layout.item_search_picker) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = convertView != null ? convertView
                        : LayoutInflater.from(getContext()).inflate(R.layout.item_search_picker, parent, false);
                User user = getItem(position);
                ((TextView) row.findViewById(R.id.tv_picker_title)).setText(user.getScreenName());
                ((TextView) row.findViewById(R.id.tv_picker_desc)).setText(user.getDescription());
                return row;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> onUserPicked(adapter.getItem(position)));

        searchView.setHintText(getString(R.string.search_pick_user_hint));
        searchView.setShowClose(true);
        searchView.bindActivity(this);
        searchView.setWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed, so spaces alone count as empty text and bring back the offered user.
                search(s.toString().trim());
            }
        });
        searchView.requestInputFocus();
        search("");
    }

    /**
     * Shows the users found for the text; only the answer for the latest text is shown.
     */
    private void search(final String text) {
        // Set first, also for empty text, so clearing the box makes every pending answer fail the
        // text.equals(keyword) check.
        keyword = text;
        if (TextUtils.isEmpty(text)) {
            // Any spinner from an earlier search is hidden here, because that search's answer will
            // now be dropped without hiding it.
            searchView.hideLoading();
            ArrayList<User> offered = new ArrayList<>();
            if (paidToUser != null) {
                offered.add(paidToUser);
            }
            // searched is false, so an empty offered list shows no empty view.
            show(offered, false);
            return;
        }
        searchView.showLoading();
        ApiManager.getHttpClient().searchUsers(text, 1, PAGE_SIZE, new ClientCallback<ArrayList<User>>(this) {
            @Override
            public void onResponse(ArrayList<User> users) {
                // Typing "jo" then "joe" sets keyword to "joe"; a late answer for "jo" is ignored
                // and leaves the list and spinner alone.
                if (text.equals(keyword)) {
                    searchView.hideLoading();
                    show(users, true);
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                if (text.equals(keyword)) {
                    searchView.hideLoading();
                    ToastUtils.showError(error);
                }
            }
        });
    }

    private void show(ArrayList<User> users, boolean searched) {
        adapter.clear();
        if (users != null) {
            adapter.addAll(users);
        }
        // The empty view appears only when a real search found nobody, not when there is merely
        // nothing to offer.
        emptyView.setVisibility(searched && adapter.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void onUserPicked(User user) {
        // Only type 1 takes the amount path; every other value, including the default 0, returns
        // the screen name.
        if (type == 1) {
            askAmount(user);
            return;
        }
        Intent data = new Intent();
        data.putExtra("extra_select", user.getScreenName());
        data.putExtra("extra_has_input_first_char", getIntent().getBooleanExtra("extra_has_input_first_char", false));
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Asks how much the question to this user pays; an amount above zero makes the question.
     */
    private void askAmount(final User user) {
        final EditText amountInput = new EditText(this);
        amountInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.search_paid_ask_amount, user.getScreenName()))
                .setView(amountInput)
                .setPositiveButton(R.string.confirm, (dialog, which) -> {
                    double amount = parseAmount(amountInput.getText().toString());
                    // Zero or unparsable input closes the dialog and does nothing. "12.5" makes a
                    // question for 12.5, while "" or "." parse to 0 and are dropped.
                    if (amount > 0) {
                        PaidAskData askData = new PaidAskData();
                        askData.setUserId(user.getUserId());
                        askData.setUserName(user.getScreenName());
                        askData.setAmount(amount);
                        onQuestionMade(askData);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private static double parseAmount(String text) {
        try {
            // Trimmed before parsing; a NumberFormatException, as for empty text, gives 0, which
            // askAmount treats as no amount.
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void onQuestionMade(PaidAskData askData) {
        // Started directly, the picker opens the editor in write type 5 with the question and sets
        // no result. Otherwise the question goes back to the caller as the result. Either way the
        // picker then finishes.
        if (getIntent().getBooleanExtra("extra_search_user_direct", false)) {
            // Named, not referenced: the editor is built on its own and this picker is built before it.
            Intent intent = new Intent().setClassName(this, "com.sollenex.android.community.PostStatusActivity");
            intent.putExtra("extra_write_type", 5);
            intent.putExtra("extra_paid_ask_data", askData);
            startActivity(intent);
        } else {
            Intent data = new Intent();
            data.putExtra("extra_paid_ask_data", askData);
            setResult(RESULT_OK, data);
        }
        finish();
    }
}
