package com.sollenex.android.common.model;

import java.util.ArrayList;

/**
 * One page of a list the API pages by number: its items, the page number and the number of pages.
 */
public class PagedList<T> {

    private ArrayList<T> list;
    private int page;
    private int maxPage;
    private int count;

    public ArrayList<T> getList() {
        return list;
    }

    public void setList(ArrayList<T> list) {
        this.list = list;
    }

    public int getPage() {
        return page;
    }

    public int getMaxPage() {
        return maxPage;
    }

    public int getCount() {
        return count;
    }
}
