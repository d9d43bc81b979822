/*
 * Loads the first page of rewards, twenty at most, once the view exists, and shows them in a
 * ListView through RewardCashListAdapter. The id comes from the arguments, or is 0 when there are
 * none. After a response or an error, the empty text is shown whenever the adapter holds no rows.
 */
package com.sollenex.android.community.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.common.model.PagedList;
import com.sollenex.android.community.adapter.RewardCashListAdapter;
import com.sollenex.android.community.model.RewardCash;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.temp.BaseFragment;

/**
 * Who rewarded a status ("extra_is_status_reward" true) or a comment, and how much: the id comes
 * in "extra_status_id" either way.
 */
public class RewardListFragment extends BaseFragment {

    private RewardCashListAdapter adapter;
    private TextView emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reward_list, container, false);
        ListView listView = view.findViewById(R.id.reward_list_view);
        emptyView = view.findViewById(R.id.reward_list_empty);
        adapter = new RewardCashListAdapter(getActivity());
        listView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only "extra_status_id" is read here; no other argument changes the request.
        long id = getArguments() == null ? 0 : getArguments().getLong("extra_status_id");
        ApiManager.getHttpClient().getRewardList(id, 20, 1, new ClientCallback<PagedList<RewardCash>>(this) {
            @Override
            public void onResponse(PagedList<RewardCash> result) {
                // The answer can arrive after the fragment has left its activity; in that case no
                // view is touched.
                if (!isAdded()) {
                    return;
                }
                // A null result passes null to the adapter, and the empty text then depends on the
                // adapter's count.
                adapter.setItems(result == null ? null : result.getList());
                emptyView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onError(SNBFClientException exception) {
                if (isAdded()) {
                    ToastUtils.showError(exception);
                    // On an error the list keeps what it had; the empty text shows only if that is
                    // nothing.
                    emptyView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    /**
     * Package-private, so only code in this package reaches the adapter.
     */
    RewardCashListAdapter getAdapter() {
        return adapter;
    }
}
