/*
 * Holds the search page's list of tabs. Each Tab is built with its id and name and offers only
 * getters, so its values can't be changed after construction.
 */
package com.sollenex.android.community.model;

import java.util.List;

/**
 * The tabs of the search page.
 */
public class SearchConfig {

    private List<Tab> tab;

    public List<Tab> getTab() {
        return tab;
    }

    public void setTab(List<Tab> tab) {
        this.tab = tab;
    }

    /**
     * A tab of the search page.
     */
    public static class Tab {

        private int tabId;
        private String name;

        public Tab(int tabId, String name) {
            this.tabId = tabId;
            this.name = name;
        }

        public int getTabId() {
            return tabId;
        }

        public String getName() {
            return name;
        }
    }
}
