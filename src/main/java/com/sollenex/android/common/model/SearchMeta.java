/*
 * Holds the page number of one result kind and its number of pages; both stay 0 until set.
 */
package com.sollenex.android.common.model;

/**
 * Paging of one kind of search result.
 */
public class SearchMeta {

    private int maxPage;
    private int page;

    public int getMaxPage() {
        return maxPage;
    }

    public void setMaxPage(int maxPage) {
        this.maxPage = maxPage;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

}
