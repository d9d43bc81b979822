/*
 * Loads an author's column, then that author's articles page by page. start fetches the column
 * header, and only after that succeeds does it set up the list and load the first page; a failure
 * closes the screen. loadStatuses lets one request run at a time. It moves page and hasMore only
 * when a response arrives, and stops asking for more once the last page the server reports is
 * reached.
 */
package com.sollenex.android.community.presenter;

import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.common.model.PagedList;
import com.sollenex.android.community.OriginalColumnActivity;
import com.sollenex.android.community.contract.column.ColumnPresenter;
import com.sollenex.android.community.model.Original;
import com.sollenex.android.community.model.PublicTimelineStatus;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.gear.account.AccountManager;

/**
 * Loads an author's column (its header) and the author's articles page by page.
 */
public class OriginalColumnPresenter implements ColumnPresenter {

    private final OriginalColumnActivity activity;
    private final long authorId;
    private int page = 1;
    /**
     * True while a request for articles is in flight. Further loads are ignored until it clears,
     * on success or on error.
     */
    private boolean loading;
    /**
     * Starts true so the first load-more is allowed before any page count is known.
     */
    private boolean hasMore = true;
    private boolean following;

    public OriginalColumnPresenter(OriginalColumnActivity activity, long authorId) {
        this.activity = activity;
        this.authorId = authorId;
    }

    @Override
    public void start() {
        // The list is set up with the column's author before any articles are requested, so the
        // first page always arrives after setupList.
        ApiManager.getHttpClient().getOriginal(authorId, new ClientCallback<Original>(activity) {
            @Override
            public void onResponse(Original original) {
                activity.showColumnHeader(original);
                activity.setupList(original.getUser());
                loadStatuses(true);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                ToastUtils.showError(error);
                activity.finish();
            }
        });
    }

    @Override
    public void stop() {
    }

    @Override
    public void loadStatuses(final boolean refresh) {
        // A refresh still waits for a running request, but it ignores hasMore, so pulling to
        // refresh works even after the last page.
        if (loading || (!refresh && !hasMore)) {
            return;
        }
        loading = true;
        // The page to request: 1 on refresh, otherwise the one after the last page loaded. page
        // itself is only updated once this page arrives.
        final int wanted = refresh ? 1 : page + 1;
        activity.setLoadingVisible(true);
        activity.setItemClickEnabled(false);
        ApiManager.getHttpClient().getUserStatuses(authorId, wanted, 0, new ClientCallback<PagedList<PublicTimelineStatus>>(activity) {
            @Override
            public void onResponse(PagedList<PublicTimelineStatus> response) {
                loading = false;
                // Committed only now. After an error the next load-more asks for the same page
                // again.
                page = wanted;
                activity.setItemClickEnabled(true);
                activity.showStatuses(response.getList(), refresh);
                // For example, page 3 of a maxPage of 3 gives false and removes the load-more
                // footer; page 2 of 3 keeps it.
                hasMore = page < response.getMaxPage();
                if (!hasMore) {
                    activity.removeLoadMore();
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                // Clears the in-flight flag so the user can retry. page and hasMore keep their
                // previous values.
                loading = false;
                activity.setItemClickEnabled(true);
                activity.setLoadingVisible(false);
                ToastUtils.showError(error);
            }
        });
    }

    @Override
    public void setFollowing(boolean following) {
        this.following = following;
    }

    @Override
    public void onLoggedIn() {
        // The new account may follow the author: its follow state is read again.
        ApiManager.getHttpClient().getOriginal(authorId, new ClientCallback<Original>(activity) {
            @Override
            public void onResponse(Original original) {
                // When the signed-in account is the author, the follow state is left alone.
                if (original.getUser().getUserId() != AccountManager.getInstance().getUserId()) {
                    activity.setFollowState(original.getUser().isFollowing());
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
            }
        });
    }

    @Override
    public void onColumnPublished() {
        // Reloads from page 1 so a newly published article shows at the top.
        loadStatuses(true);
    }
}
