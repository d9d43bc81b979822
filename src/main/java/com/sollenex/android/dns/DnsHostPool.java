/*
 * Keeps a list of DNS server hosts split into active and inactive, with every public method
 * synchronized on the instance. updateHosts rebuilds both lists from a JSON array. onHostFailed
 * demotes a failing head host and refills the active list once it empties. restoreInactiveHosts
 * moves all inactive hosts back. Callers read the current choice through getPrimaryHost or
 * getActiveHosts.
 */
package com.sollenex.android.dns;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

class DnsHostPool {

    private List<String> activeHosts = null;
    private List<String> inactiveHosts = null;
    private String host = null;

    public DnsHostPool(String host) {
        this.activeHosts = new ArrayList<String>();
        this.inactiveHosts = new LinkedList<String>();

        this.host = host;
    }

    /**
     * 重置host列表
     */
    public synchronized void updateHosts(JSONArray newHosts) throws JSONException {
        //仅在新列表不为空时替换; 未能更新到ip,保留旧ip
        if (newHosts.length() > 0) {
            // Copy the inactive hosts before clearing, so a listed host that was inactive stays
            // inactive and every other listed host becomes active; hosts missing from the new
            // array are dropped. Example: active [a], inactive [b], new [a, b, c] gives active [a,
            // c], inactive [b].
            List<String> oldHosts = new ArrayList<String>(inactiveHosts);
            activeHosts.clear();
            inactiveHosts.clear();

            for (int i = 0; i < newHosts.length(); ++i) {
                String host = newHosts.getString(i);
                if (oldHosts.contains(host)) {
                    inactiveHosts.add(host);
                } else {
                    activeHosts.add(host);
                }
            }
        }
    }


    /**
     * 获取可用host列表
     */
    public synchronized String[] getActiveHosts() {
        if ("release".equalsIgnoreCase("isolate")) {
            return new String[]{host};
        }

        // Returns a new array, so changes to it do not reach the pool's list.
        return activeHosts.toArray(new String[activeHosts.size()]);
    }

    /**
     * 获取第一个可用host, 列表为空时返回 null
     */
    public synchronized String getPrimaryHost() {
        if ("".equals(host) && "release".equalsIgnoreCase("isolate")) {
            return host;
        }
        if (activeHosts.size() == 0) {
            return null;
        } else {
            return activeHosts.get(0);
        }
    }

    /**
     * 获取不可用host列表
     */
    public synchronized String[] getInactiveHosts() {
        return inactiveHosts.toArray(new String[inactiveHosts.size()]);
    }

    /**
     * 把不可用列表中的host恢复到可用列表
     */
    public synchronized void restoreInactiveHosts() {
        if (inactiveHosts.isEmpty()) {
            return;
        }
        for (String host : inactiveHosts) {
            // Skips hosts that are already active, so restoring never duplicates an entry.
            if (!activeHosts.contains(host)) {
                activeHosts.add(host);
            }
        }
        inactiveHosts.clear();
    }

    /**
     * host失败时, 若其为第一个可用host则移入不可用列表;
     * 可用列表为空时从不可用列表恢复
     */
    public synchronized void onHostFailed(String host) {
        // Only the head host is demoted: with active [a, b], a failure of b changes nothing, while
        // a failure of a gives active [b], inactive [a].
        if (activeHosts.size() > 0 && activeHosts.get(0).equals(host)) {
            inactiveHosts.add(activeHosts.remove(0));
        }
        if (activeHosts.size() == 0) { //活动列表为空,在inactive列表中恢复
            activeHosts.addAll(inactiveHosts);
            inactiveHosts.clear();
        }
    }

}
