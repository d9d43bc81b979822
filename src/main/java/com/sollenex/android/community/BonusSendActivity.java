/*
 * Lets the user enter an amount, a number of bonuses and a message, with an optional image
 * uploaded when the screen opens, then sends the total in cents to CashierActivity for payment.
 * Each edit of the amount or count field goes through MoneyTextWatcher or NumberTextWatcher into
 * updateSendState. That method runs isValidCount, then isValidMoney, then a per-bonus or total
 * limit, and makes the send button clickable only when all of them pass. The shared bonusType
 * field decides whether the typed amount is the total (RANDOM) or the amount of each bonus
 * (AVERAGE); switching the mode clears the amount. An OK payment result with a positive pay state
 * sends a local broadcast and closes the screen.
 */
package com.sollenex.android.community;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.common.model.PhotoUploadResult;
import com.sollenex.android.commonui.base.ResourceUtils;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.temp.AppBaseActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Locale;

public class BonusSendActivity extends AppBaseActivity {
    private FrameLayout actionBackView;
    private TextView faqText;
    /**
     * Package-private so MoneyTextWatcher, in its own file, can rewrite this field's text and
     * cursor.
     */
    EditText moneyInput;
    private EditText numberInput;
    private EditText messageInput;
    private TextView switchModeText;
    private TextView sendButton;
    private TextView moneyTitleText;
    private TextView errorNoticeText;

    /**
     * Either "RANDOM", where the typed amount is the total, or "AVERAGE", where it is each bonus's
     * amount and is multiplied by the count; every comparison ignores case.
     */
    private String bonusType = "RANDOM";

    /**
     * Image tag appended to the message; it stays null until the upload in uploadImage succeeds,
     * so a send made before then goes without the image.
     */
    private String imageHtml;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        setContentView(R.layout.cmy_bonus_send_activity);
        // Views must be bound first, because applyMode writes to the title, switch and send views.
        initCustomTitle();
        applyMode(bonusType);
        if (getIntent().getStringExtra("extra_image_path") != null) {
            uploadImage(getIntent().getStringExtra("extra_image_path"));
        }
    }

    @Override
    protected void applyStatusBarStyle(boolean originStatusBarTransparent, boolean isFullScreenContent) {
        // Ignores both flags and always applies the bonus colour, with false as the second
        // argument.
        setStatusBarColor(ResourceUtils.getColor(R.color.bonus_pay), false);
    }

    /**
     * Shows the image at the path and uploads it as a JPEG at quality 100; a missing file, or one
     * BitmapFactory cannot decode, is skipped without any message.
     */
    private void uploadImage(String imagePath) {
        final File imageFile = new File(imagePath);
        if (imageFile.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
            if (bitmap == null) {
                return;
            }
            ImageView imageView = (ImageView) this.findViewById(R.id.bonus_image);
            imageView.setImageBitmap(bitmap);
            imageView.setVisibility(View.VISIBLE);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            // The upload runs asynchronously, and its success callback is the only place imageHtml
            // is written.
            ApiManager.peekInstance().getHttpClient().uploadPhoto(baos.toByteArray(), "upload_profile_image.jpeg", new ClientCallback<PhotoUploadResult>(this) {
                @Override
                public void onError(SNBFClientException e) {
                    ToastUtils.showError(e);
                }

                @Override
                public void onSuccess(PhotoUploadResult photoUploadResult) {
                    // An absent or empty filename leaves imageHtml unchanged, so no tag without a
                    // file name is built.
                    if (photoUploadResult != null && photoUploadResult.getFilename() != null && photoUploadResult.getFilename().length() > 0) {
                        // The src is url, "/", filename and a fixed suffix; for example, url "u"
                        // and filename "a.jpg" give src="u/a.jpg!custom.jpg".
                        imageHtml = String.format("<img class=\"ke_img\" src=\"%s/%s%s\" />", photoUploadResult.getUrl(), photoUploadResult.getFilename(), "!custom.jpg");
                    }
                }
            });
        }
    }

    /**
     * Binds every form view and wires all listeners, not only the title bar.
     */
    private void initCustomTitle() {
        actionBackView = (FrameLayout) findViewById(R.id.action_back);
        faqText = (TextView) findViewById(R.id.bonus_faq);
        moneyInput = (EditText) findViewById(R.id.bonus_money);
        numberInput = (EditText) findViewById(R.id.bonus_number);
        messageInput = (EditText) findViewById(R.id.bonus_text);
        switchModeText = (TextView) findViewById(R.id.bonus_switch_mode);
        sendButton = (TextView) findViewById(R.id.bonus_send);
        moneyTitleText = (TextView) findViewById(R.id.bonus_money_title);
        errorNoticeText = (TextView) findViewById(R.id.bonus_error_notice);

        actionBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        faqText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UrlRouter.open("https://sollenex.com/law/bonus/faq", BonusSendActivity.this);
            }
        });

        moneyInput.addTextChangedListener(new MoneyTextWatcher(this));
        numberInput.addTextChangedListener(new NumberTextWatcher(this));

        // Returning false lets the touch continue to the views inside, so the keyboard is hidden
        // while taps still reach their targets.
        findViewById(R.id.bonus_container).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
                return false;
            }
        });
        // Both click and focus gain scroll, since a click on a field that already has focus fires
        // no focus change.
        messageInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToInput();
            }
        });
        messageInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    scrollToInput();
                }
            }
        });
        // Same text that applyMode sets for RANDOM, which is the starting mode.
        switchModeText.setText(NumberFormatUtil.highlight("换成金额平均分配", "每个红包金额将随机分配，", "#416cb2"));
        switchModeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The amount means a total in one mode and a per-bonus sum in the other, so
                // applyMode clears it after the toggle.
                if ("RANDOM".equalsIgnoreCase(bonusType)) {
                    bonusType = "AVERAGE";
                } else {
                    bonusType = "RANDOM";
                }
                applyMode(bonusType);
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendBonus();
            }
        });
    }

    /**
     * Non-static inner class, so subclasses in other files must pass an enclosing activity, which
     * is why the watchers call activity.super(); only afterTextChanged is left for them to
     * implement.
     */
    abstract class BaseTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }
    }

    /**
     * Runs on every edit of either field. An invalid count returns before the amount is checked,
     * so its error stays on screen. The cross-field limits below run only when both strings
     * passed, and they may show an error that the passing checks had just hidden.
     */
    final void updateSendState() {
        String moneyStr = moneyInput.getText().toString().trim();
        String numberStr = numberInput.getText().toString().trim();
        if (!isValidCount(numberStr)) {
            disableSend();
            return;
        }

        if (!isValidMoney(moneyStr)) {
            disableSend();
            return;
        }

        double money = Double.parseDouble(moneyStr);
        long number = Long.parseLong(numberStr);
        // AVERAGE: the amount is per bonus, so the total is amount × count, capped at 100000; for
        // example, 200 × 600 = 120000 disables sending.
        if ("AVERAGE".equalsIgnoreCase(bonusType)) {
            money *= number;
            if (money > 100000d) {
                disableSend();
                showError(getString(R.string.bonus_money_high));
                setInputHighlight(true, true);
            } else {
                enableSend();
                sendButton.setText(String.format(Locale.CHINA, "塞钱进红包 %.2f 元", money));
            }
        } else {
            // average share per bonus, in cents
            long singleMoney = (long) (money * 100) / number;
            // The cast truncates to whole cents before the integer division. For example, 1.00
            // shared by 3 gives 100 / 3 = 33 cents, which is below the 50-cent floor, so sending
            // is disabled; each share must lie between 50 and 20000 cents.
            if (singleMoney > 20000L) {
                disableSend();
                showError(getString(R.string.bonus_money_single_high));
                setInputHighlight(true, true);
            } else if (singleMoney < 50) {
                disableSend();
                showError(getString(R.string.bonus_money_low));
                setInputHighlight(true, true);
            } else {
                enableSend();
                // In RANDOM the typed amount already is the total, so the label shows it
                // unchanged, with two decimals.
                sendButton.setText(String.format(Locale.CHINA, "塞钱进红包 %.2f 元", money));
            }
        }
    }

    /**
     * Only digits match, so an empty field returns false without touching the error text. Parsing
     * as double means an overlong digit string fails the range check instead of overflowing, and
     * updateSendState calls Long.parseLong only after this returns true for 1 to 10000.
     */
    public boolean isValidCount(String countStr) {
        if (countStr.matches("^[0-9]+$")) {
            double count = Double.parseDouble(countStr);
            if (count < 1) {
                showError(getString(R.string.bonus_number_low));
                setInputHighlight(false, true);
            } else if (count > 10000) {
                showError(getString(R.string.bonus_number_high));
                setInputHighlight(false, true);
            } else {
                hideError();
                setInputHighlight(false, false);
            }
            return count >= 1 && count <= 10000;
        } else {
            return false;
        }
    }

    public boolean isValidMoney(String moneyStr) {
        // Digits with an optional dot and fraction match, so "5." passes as 5.0, while ".5" and ""
        // fail without changing the error text.
        if (moneyStr.matches("^[0-9]+(\\.[0-9]*)?$")) {
            double money = Double.parseDouble(moneyStr);
            // The 0.5 floor applies in both modes; in RANDOM it is a floor on the total, and
            // updateSendState still enforces 50 cents per bonus.
            if (money < 0.5) {
                showError(getString(R.string.bonus_money_low));
                setInputHighlight(true, true);
                return false;
            } else {
                // RANDOM caps the total at 100000, while AVERAGE caps each bonus at 200, matching
                // the 20000-cent single cap in updateSendState.
                if ("RANDOM".equalsIgnoreCase(bonusType)) {
                    if (money > 100000d) {
                        showError(getString(R.string.bonus_money_high));
                        setInputHighlight(true, true);
                    } else {
                        hideError();
                        setInputHighlight(true, false);
                    }
                    return money <= 100000;

                } else {
                    if (money > 200d) {
                        showError(getString(R.string.bonus_money_single_high));
                        setInputHighlight(true, true);
                    } else {
                        hideError();
                        setInputHighlight(true, false);
                    }
                    return money <= 200;
                }
            }
        } else {
            return false;
        }
    }

    /**
     * Sets the title and switch text for the mode, clears the amount, and puts the button back to
     * its grey look and plain label.
     */
    private void applyMode(String bonusType) {
        if ("AVERAGE".equalsIgnoreCase(bonusType)) {
            moneyTitleText.setText(getString(R.string.bonus_money_average));
            switchModeText.setText(NumberFormatUtil.highlight("换成金额随机分配", "每个红包金额相同，", "#416cb2"));
        } else {
            moneyTitleText.setText(getString(R.string.bonus_money_total));
            switchModeText.setText(NumberFormatUtil.highlight("换成金额平均分配", "每个红包金额将随机分配，", "#416cb2"));
        }
        moneyInput.setText("");
        sendButton.setText("塞钱进红包");
        sendButton.setBackgroundResource(R.drawable.gradient_gry_level2_corner_20dp);
    }

    private void disableSend() {
        // Also restores the plain label; enableSend leaves the text to its caller, which sets it
        // with the amount.
        sendButton.setBackgroundResource(R.drawable.gradient_gry_level2_corner_20dp);
        sendButton.setClickable(false);
        sendButton.setText("塞钱进红包");
    }

    private void enableSend() {
        sendButton.setBackgroundResource(R.drawable.gradient_red_corner_20dp);
        sendButton.setClickable(true);
    }

    private void hideError() {
        // INVISIBLE keeps the notice's space, so the fields below do not move when errors appear
        // and disappear.
        errorNoticeText.setVisibility(View.INVISIBLE);
    }

    private void showError(String errorMsg) {
        errorNoticeText.setText(errorMsg);
        errorNoticeText.setVisibility(View.VISIBLE);
    }

    private void scrollToInput() {
        final ScrollView scrollView = (ScrollView) findViewById(R.id.scroll_container);
        // Posted so the scroll runs after the current click or focus event has been handled, not
        // during it.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    /**
     * isMoney picks the amount or count field, and isError chooses error colours or the theme's
     * normal text and background colours, applied to both the field and its container.
     */
    private void setInputHighlight(boolean isMoney, boolean isError) {
        if (isMoney) {
            if (isError) {
                moneyInput.setTextColor(ResourceUtils.getColor(R.color.bonus_pay));
                moneyInput.setBackgroundColor(ResourceUtils.getColor(R.color.bonus_pay_error));
                findViewById(R.id.bonus_money_container).setBackgroundColor(ResourceUtils.getColor(R.color.bonus_pay_error));
            } else {
                moneyInput.setTextColor(ResourceUtils.getThemeColor(R.attr.attr_text_level1_color, this));
                moneyInput.setBackgroundColor(ResourceUtils.getThemeColor(R.attr.attr_background_color, this));
                findViewById(R.id.bonus_money_container).setBackgroundColor(ResourceUtils.getThemeColor(R.attr.attr_background_color, this));
            }
        } else {
            if (isError) {
                numberInput.setTextColor(ResourceUtils.getColor(R.color.bonus_pay));
                numberInput.setBackgroundColor(ResourceUtils.getColor(R.color.bonus_pay_error));
                findViewById(R.id.bonus_number_container).setBackgroundColor(ResourceUtils.getColor(R.color.bonus_pay_error));
            } else {
                numberInput.setTextColor(ResourceUtils.getThemeColor(R.attr.attr_text_level1_color, this));
                numberInput.setBackgroundColor(ResourceUtils.getThemeColor(R.attr.attr_background_color, this));
                findViewById(R.id.bonus_number_container).setBackgroundColor(ResourceUtils.getThemeColor(R.attr.attr_background_color, this));
            }
        }
    }

    /**
     * Parses both fields without checks and expects the values that updateSendState validated
     * before it made the button clickable.
     */
    private void sendBonus() {
        String moneyStr = moneyInput.getText().toString().trim();
        String numberStr = numberInput.getText().toString().trim();
        double money = Double.parseDouble(moneyStr);
        long number = Long.parseLong(numberStr);
        String message = messageInput.getText().toString().trim();
        // The limit counts only the typed text; the image tag is appended afterwards and is not
        // counted.
        if (!TextUtils.isEmpty(message) && message.length() > 140) {
            Toast.makeText(this, "最多输入140个字符", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!TextUtils.isEmpty(imageHtml)) {
            message = String.format(Locale.CHINA, "%s<br/>%s", message, imageHtml);
        }
        // total amount in cents
        long totalMoney;
        if (bonusType.equalsIgnoreCase("RANDOM")) {
            // Math.round matters here: 0.29 × 100 is 28.999999999999996, which a cast would turn
            // into 28 cents instead of 29.
            totalMoney = Math.round(money * 100);
        } else {
            // Cents are rounded per bonus before multiplying. For example, 1.50 × 4 gives 150 ×
            // 4 = 600 cents.
            totalMoney = Math.round(money * 100) * number;
        }
        // Request code 1000 links this launch to the check in onActivityResult.
        Intent i = new Intent(this, CashierActivity.class);
        i.putExtra("extra_type", "type_send_bonus");
        i.putExtra("extra_bonus_amount", totalMoney);
        i.putExtra("extra_bonus_number", number);
        i.putExtra("extra_bonus_type", bonusType);
        i.putExtra("extra_bonus_content", message);
        startActivityForResult(i, 1000);
        EventTracker.track(new TrackEvent(1300, 25));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request 1000 whose result_pay_state is true counts as paid; any
        // other result leaves the form open for another attempt.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1000) {
                boolean resultState = data.getBooleanExtra("result_pay_state", false);
                if (resultState) {
                    Intent intent = new Intent();
                    intent.setAction("com.sollenex.android.action.statusPosted");
                    // Other parts of the app can listen for this action; it is sent before the
                    // screen closes.
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                    finish();
                }
            }
        }
    }

    @Override
    protected void initAppRouter() {
        // The theme follows the app's night-mode flag.
        if (AppEngine.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            setTheme(R.style.SNB_Theme);
        }
    }
}
