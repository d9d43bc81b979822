/*
 * Asks for a new cube's name and market, then opens the cube editor page with both as query
 * parameters and closes itself. The market radio buttons are built from a string array, and each
 * button's id ties it to a market code.
 */
package com.sollenex.android.cube;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.sollenex.android.R;
import com.sollenex.android.base.UrlBuilder;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.temp.classes.AppBaseActivity;

/**
 * The first step of creating a portfolio ("cube"): its name and market; "next" opens the cube
 * editor page ("/p/cube/create") for them. A name is required.
 */
public class CreateCubeActivity extends AppBaseActivity {

    private static final String[] MARKETS = {"cn", "us", "hk"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.timeline_create_cube_title);
        setContentView(R.layout.activity_create_cube);
        EditText name = findViewById(R.id.create_cube_name);
        RadioGroup market = findViewById(R.id.create_cube_market);
        String[] labels = getResources().getStringArray(R.array.timeline_cube_markets);
        for (int i = 0; i < labels.length; i++) {
            RadioButton button = new RadioButton(this);
            // Ids start at 1, so button i+1 pairs with MARKETS[i]; e.g. the second label gets id 2
            // and maps to MARKETS[1], "us".
            button.setId(i + 1);
            button.setText(labels[i]);
            market.addView(button);
        }
        // Preselects the first button, which maps to "cn", so a market is chosen before the user
        // touches the group.
        market.check(1);
        findViewById(R.id.create_cube_next).setOnClickListener(v -> {
            String cubeName = name.getText().toString().trim();
            // A name of only spaces trims to empty and is refused with a toast, leaving the screen
            // open.
            if (TextUtils.isEmpty(cubeName)) {
                ToastUtils.showToast(getString(R.string.timeline_create_cube_name));
                return;
            }
            String url = Uri.parse("/p/cube/create").buildUpon()
                    .appendQueryParameter("name", cubeName)
                    .appendQueryParameter("market", MARKETS[market.getCheckedRadioButtonId() - 1])
                    .build().toString();
            UrlRouter.open(UrlBuilder.buildUrl(url), this);
            finish();
        });
    }
}
