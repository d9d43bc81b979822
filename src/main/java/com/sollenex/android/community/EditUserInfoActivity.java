/*
 * Lets the user edit a single text value passed in by the caller and returns the edited text as
 * the activity result. onCreate reads the type and the original text from the launching intent.
 * initCustomTitle then sets the title, input limits and tip for the description type and fills the
 * input. save compares the input with the original and sets RESULT_OK with the new text only when
 * they differ; both save and back close the screen.
 */
package com.sollenex.android.community;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.temp.AppBaseActivity;

/**
 * 用户信息编辑页
 */
public class EditUserInfoActivity extends AppBaseActivity {

    @BindView(R.id.action_back)
    View backView;

    @BindView(R.id.action_title)
    TextView titleView;

    @BindView(R.id.input_text)
    EditText inputTextView;

    @BindView(R.id.tip)
    TextView tipView;

    private String inputType;
    private String originalText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().hide();
        setContentView(R.layout.activity_edit_user_info);
        ButterKnife.bind(this);

        // Only the value "type_description" changes the screen; any other or missing type keeps
        // the layout's default title, tip and input limits.
        inputType = getIntent().getStringExtra("EXTRA_TYPE");
        originalText = getIntent().getStringExtra("EXTRA_INPUT_TEXT");

        initCustomTitle();
    }

    /**
     * 对应标题初始化
     */
    private void initCustomTitle() {
        if ("type_description".equals(inputType)) {
            titleView.setText(getString(R.string.edit_description_title));
            inputTextView.setMaxLines(Integer.MAX_VALUE);
            // setFilters replaces any filters from the layout with a single 200-character limit,
            // while setMaxLines above allows any number of lines.
            InputFilter[] filters = { new InputFilter.LengthFilter(200) };
            inputTextView.setFilters(filters);
            tipView.setText(getString(R.string.edit_description_tip));
        }
        inputTextView.setText(originalText);
        // Moves the caret after the last character, so typing continues the existing text.
        inputTextView.setSelection(inputTextView.getText().length());
    }

    @OnClick(R.id.action_back)
    public void back() {
        finish();
    }

    @OnClick(R.id.action_save)
    public void save() {
        String inputText = inputTextView.getText().toString();
        // When the text is unchanged no result is set, so the caller gets the default cancelled
        // result with no extra.
        if (!originalText.equals(inputText)) {
            Intent intent = new Intent();
            intent.putExtra("EXTRA_INPUT_TEXT", inputText);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    @Override
    protected void initAppRouter() {
        // In night mode the night theme is applied in place of the base class routing setup.
        if (AppEngine.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.initAppRouter();
        }
    }
}
