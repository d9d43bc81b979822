package com.sollenex.android.client.parser;

import java.util.ArrayList;

/**
 * One page of a longer list: the items of the page plus what the server said about the whole
 * list.
 */
public class PagedGroup<T> extends ArrayList<T> {

    private int totalCount;
    private int page;
    private int maxPage;

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getMaxPage() {
        return maxPage;
    }

    public void setMaxPage(int maxPage) {
        this.maxPage = maxPage;
    }

    /**
     * Whether a later page exists: by the page count when the server sent one, else by the total.
     */
    public boolean hasMore() {
        if (maxPage > 0) {
            return page < maxPage;
        }
        return totalCount > 0 && size() > 0 && page * size() < totalCount;
    }
}
