/*
 * Shows users in a list whose rows are UserSearchView instances built in code rather than
 * inflated. The highlight flag, the keyword and the source are kept on the adapter. convert pushes
 * them into a row each time that row is bound.
 */
package com.sollenex.android.common.search.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sollenex.android.common.search.view.UserSearchView;
import com.sollenex.android.community.model.User;

/**
 * Users found by a search, one UserSearchView a row, with follower counts and the keyword
 * highlighted.
 */
public class UserSearchAdapter extends BaseQuickAdapter<User, BaseViewHolder> {

    private final Context context;
    private boolean highlight;
    private String keyword;
    private String source;

    public UserSearchAdapter(Context context) {
        // Layout id 0 is never inflated, because onCreateDefViewHolder creates the row view
        // itself.
        super(0);
        this.context = context;
    }

    /**
     * The list the rows belong to, which decides which description a row shows.
     */
    public void setSource(String source) {
        // Read only in convert, so rows already on screen keep the old source until they are bound
        // again.
        this.source = source;
    }

    /**
     * Like the source, the highlight setting reaches a row only when that row is next bound.
     */
    public void setHighlightKeyword(boolean highlight, String keyword) {
        this.highlight = highlight;
        this.keyword = keyword;
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        UserSearchView view = new UserSearchView(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new BaseViewHolder(view);
    }

    @Override
    protected void convert(BaseViewHolder holder, User user) {
        // The cast holds because onCreateDefViewHolder gives every holder a UserSearchView.
        UserSearchView view = (UserSearchView) holder.itemView;
        view.setHighlight(highlight, keyword);
        // Follower counts are switched on for every row of this adapter, whatever the source.
        view.setShowFollowersCount(true);
        view.setFromContext(source);
        view.setUser(user);
    }
}
