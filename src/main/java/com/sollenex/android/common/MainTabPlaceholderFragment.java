package com.sollenex.android.common;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.R;

/**
 * Holds a main tab whose screen isn't built yet: it shows the tab's title. Each part puts its
 * screen in its tab of MainActivity in place of this one.
 */
public class MainTabPlaceholderFragment extends Fragment {

    public static final String ARG_TITLE = "arg_tab_title";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_tab_placeholder, container, false);
        String title = getArguments() == null ? null : getArguments().getString(ARG_TITLE);
        ((TextView) view.findViewById(R.id.main_tab_placeholder_title)).setText(title);
        return view;
    }
}
