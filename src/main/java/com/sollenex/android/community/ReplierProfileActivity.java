/*
 * Switches one layout between a profile section and a reward form, chosen by the mode read in
 * onCreate. In profile mode the presenter fills in the name, the verification text and the balance
 * through the View callbacks. In reward mode askWithReward checks the typed amount and passes it
 * to the status editor inside a PaidAskData.
 */
package com.sollenex.android.community;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.MVPBaseActivity;
import com.sollenex.android.base.Presenter;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.community.contract.ReplierProfileContract;
import com.sollenex.android.community.model.PaidAskData;
import com.sollenex.android.community.model.User;
import com.sollenex.android.community.presenter.ReplierProfilePresenter;
import com.sollenex.gear.account.AccountManager;

/**
 * Paid questions and rewards. Mode 1 ("extra_ui_mode", the default) is a replier's page: the
 * user, their real-name verification and their balance. Mode 2 asks a reward question: the
 * reward typed here goes with the question into the status editor, as a question to nobody in
 * particular; "extra_direct" closes this page once the editor opens.
 */
public class ReplierProfileActivity extends MVPBaseActivity implements ReplierProfileContract.View {

    /**
     * The editor is started by its class name string rather than a class reference.
     */
    static final String EDITOR = "com.sollenex.android.community.PostStatusActivity";
    /**
     * Typed rewards below this amount are rejected with a toast.
     */
    static final double MIN_REWARD = 1d;

    private int mode;
    private TextView nameText;
    private TextView verifyText;
    private TextView balanceText;
    private EditText rewardInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cmy_replier_profile);
        // Only the value 2 shows the reward form; any other value shows the profile section.
        mode = getIntent().getIntExtra("extra_ui_mode", 1);
        nameText = (TextView) findViewById(R.id.replier_name);
        verifyText = (TextView) findViewById(R.id.replier_verify);
        balanceText = (TextView) findViewById(R.id.replier_balance);
        rewardInput = (EditText) findViewById(R.id.replier_reward);
        findViewById(R.id.replier_profile).setVisibility(mode == 2 ? View.GONE : View.VISIBLE);
        findViewById(R.id.replier_reward_form).setVisibility(mode == 2 ? View.VISIBLE : View.GONE);
        findViewById(R.id.replier_reward_next).setOnClickListener(v -> askWithReward());
    }

    @Override
    public Presenter getPresenter() {
        // Falls back to the signed-in user's id when no user id extra is given.
        long userId = getIntent().getLongExtra("extra_user_id", AccountManager.getInstance().getUserId());
        return new ReplierProfilePresenter(this, userId, mode);
    }

    /** Opens the editor for a reward question once the reward is at least the minimum. */
    void askWithReward() {
        String typed = rewardInput.getText().toString().trim();
        // Accepts digits with an optional one- or two-digit fraction; anything else ("1.234",
        // "-5", "") counts as 0 and fails the minimum. "0.5" parses but is rejected as below 1,
        // while "1.5" passes.
        double reward = typed.matches("^[0-9]+(\\.[0-9]{1,2})?$") ? Double.parseDouble(typed) : 0d;
        if (reward < MIN_REWARD) {
            ToastUtils.show(getString(R.string.replier_reward_low));
            return;
        }
        PaidAskData ask = new PaidAskData();
        ask.setAmount(reward);
        // The editor receives write type 7 and a PaidAskData that holds only the amount.
        Intent editor = new Intent().setClassName(this, EDITOR)
                .putExtra("extra_write_type", 7)
                .putExtra("extra_paid_ask_data", ask);
        startActivity(editor);
        // The editor starts first. This page then closes only when extra_direct is set, so back
        // from the editor returns to the screen that opened this page.
        if (getIntent().getBooleanExtra("extra_direct", false)) {
            finish();
        }
    }

    @Override
    public void showUser(User user) {
        // A null or empty screen name is shown as an empty string.
        nameText.setText(TextUtils.isEmpty(user.getScreenName()) ? "" : user.getScreenName());
    }

    @Override
    public void updateVerifyStatus() {
        // The verification flag is read from the base class's presenter, which must implement the
        // contract's Presenter for this cast to work.
        boolean verified = ((ReplierProfileContract.Presenter) presenter).isVerified();
        verifyText.setText(verified ? R.string.replier_verified : R.string.replier_not_verified);
    }

    @Override
    public void showBalance(float balance) {
        // The balance is formatted with 2 as the digits argument before it is inserted into the
        // string resource.
        balanceText.setText(getString(R.string.replier_balance, NumberFormatUtil.format(balance, 2)));
    }
}
