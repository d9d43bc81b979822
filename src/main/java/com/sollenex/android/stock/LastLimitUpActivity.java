/*
 * Hosts one UpDownBreakFragment, created with the type key "extra_type_last_top", inside the
 * fragment_up_down_break_list layout. start() launches the screen from any Context. onCreate sets
 * the title and then swaps the fragment in, unless the activity is already destroyed; any failure
 * is logged rather than thrown.
 */
package com.sollenex.android.stock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.rensara.framework.log.debug.Logger;
import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.stock.fragment.UpDownBreakFragment;
import com.sollenex.temp.AppBaseActivity;

/**
 * 昨日涨停详情
 */
public class LastLimitUpActivity extends AppBaseActivity {
    public static void start(Context context) {
        Intent intent = new Intent(context, LastLimitUpActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_up_down_break_list);

        setTitle(getString(R.string.stock_last_limit_up));
        try {
            // If the activity is already being torn down, no fragment transaction is started.
            if (isDestroyed()) {
                return;
            }

            UpDownBreakFragment fragment = UpDownBreakFragment.newInstance("extra_type_last_top");
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // replace, with the class name as tag, leaves at most one fragment in the container,
            // so running onCreate again swaps it instead of stacking a second one.
            transaction.replace(R.id.last_up_to_top_detail_fragment, fragment, fragment.getClass().getName());
            // commitAllowingStateLoss does not throw when the instance state has already been
            // saved.
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            Logger.INSTANCE.logException(e);
        }
    }

    @Override
    protected void initAppRouter() {
        // In night mode only the night theme is applied, and the superclass routing setup is
        // skipped.
        if (AppEngine.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.initAppRouter();
        }
    }
}
