/*
 * Holds one cube's identity, display data and owner, plus a mutable following flag. Screens read
 * the flag to pick the follow button text, and CubeActivity flips it after a follow or unfollow.
 */
package com.sollenex.android.cube.model;

import com.sollenex.android.community.model.User;

/**
 * A portfolio (cube) someone runs in public: its symbol, name, owner and market ("cn", "hk", "us"),
 * and whether the user follows it.
 */
public class Cube {

    private long id;
    private String symbol;
    private String name;
    /**
     * A market code; CubeActivity upper-cases it for display and shows null as empty.
     */
    private String market;
    private String recommendReason;
    private User owner;
    /**
     * Local view of the follow state; it changes only through setFollowing.
     */
    private boolean following;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMarket() {
        return market;
    }

    public void setMarket(String market) {
        this.market = market;
    }

    public String getRecommendReason() {
        return recommendReason;
    }

    public void setRecommendReason(String recommendReason) {
        this.recommendReason = recommendReason;
    }

    public User getOwner() {
        return owner;
    }

    public void setOwner(User owner) {
        this.owner = owner;
    }

    public boolean isFollowing() {
        return following;
    }

    public void setFollowing(boolean following) {
        this.following = following;
    }

}
