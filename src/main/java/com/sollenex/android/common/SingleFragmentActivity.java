package com.sollenex.android.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.sollenex.android.R;
import com.sollenex.temp.BaseFragment;
import com.sollenex.temp.classes.AppBaseActivity;

/**
 * A screen that shows one fragment, named by class in its intent, with the arguments and title
 * given there. The fragment is added once; after a re-creation the restored one stays.
 */
public class SingleFragmentActivity extends AppBaseActivity {

    static final String EXTRA_FRAGMENT = "extra_fragment_class";
    static final String EXTRA_ARGS = "extra_fragment_args";
    static final String EXTRA_TITLE = "extra_title";

    public static Intent createIntent(Context context, Class<? extends Fragment> fragmentClass) {
        return createIntent(context, fragmentClass, null, null);
    }

    public static Intent createIntent(Context context, Class<? extends Fragment> fragmentClass, Bundle args) {
        return createIntent(context, fragmentClass, args, null);
    }

    public static Intent createIntent(Context context, Class<? extends Fragment> fragmentClass, Bundle args, String title) {
        Intent intent = new Intent(context, SingleFragmentActivity.class);
        intent.putExtra(EXTRA_FRAGMENT, fragmentClass.getName());
        if (args != null) {
            intent.putExtra(EXTRA_ARGS, args);
        }
        if (title != null) {
            intent.putExtra(EXTRA_TITLE, title);
        }
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_fragment);

        String title = getIntent().getStringExtra(EXTRA_TITLE);
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        String fragmentClass = getIntent().getStringExtra(EXTRA_FRAGMENT);
        if (fragmentClass == null) {
            finish();
            return;
        }
        if (getSupportFragmentManager().findFragmentById(R.id.shared_single_fragment_container) == null) {
            // Without a bundle of arguments the fragment reads the intent's extras (extra_tid, ...).
            Bundle args = getIntent().hasExtra(EXTRA_ARGS) ? getIntent().getBundleExtra(EXTRA_ARGS) : getIntent().getExtras();
            Fragment fragment = Fragment.instantiate(this, fragmentClass, args);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.shared_single_fragment_container, fragment)
                    .commit();
        }
    }

    /** The page is handed the back key first; the screen closes when the page leaves it. */
    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.shared_single_fragment_container);
        if (fragment instanceof BaseFragment && ((BaseFragment) fragment).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
