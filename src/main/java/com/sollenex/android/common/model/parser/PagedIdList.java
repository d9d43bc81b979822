package com.sollenex.android.common.model.parser;

import java.util.ArrayList;

/**
 * One page of a list the API pages by id: its items and the id to ask the next page from, 0 when
 * there is no next page.
 */
public class PagedIdList<T> {

    private ArrayList<T> list;
    private long nextMaxId;

    public ArrayList<T> getList() {
        return list;
    }

    public long getNextMaxId() {
        return nextMaxId;
    }
}
