package com.sollenex.android.cube.model;

import com.sollenex.android.community.model.User;

/**
 * A cube recommended to the user: the cube, its owner, why it is recommended and whether the user
 * already follows it.
 */
public class RecommendCube {

    private Cube cube;
    private User owner;
    private String recommendReason;
    private boolean hasExist;

    public Cube getCube() {
        return cube;
    }

    public void setCube(Cube cube) {
        this.cube = cube;
    }

    public User getOwner() {
        return owner;
    }

    public void setOwner(User owner) {
        this.owner = owner;
    }

    public String getRecommendReason() {
        return recommendReason;
    }

    public void setRecommendReason(String recommendReason) {
        this.recommendReason = recommendReason;
    }

    public boolean isHasExist() {
        return hasExist;
    }

    public void setHasExist(boolean hasExist) {
        this.hasExist = hasExist;
    }

}
