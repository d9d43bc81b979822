/*
 * Plain data holder for one ad entry of the public timeline. Each field has a getter and a setter,
 * and no method checks or derives anything, so a reader gets back exactly what was last set or
 * filled in from the data.
 */
package com.sollenex.android.community.model;

/**
 * An ad row of the public timeline.
 */
public class PublicTimelineAd {

    private String title;
    private String description;
    private long adId;
    /**
     * The setter keeps the caller's array itself rather than a copy, so later changes to that
     * array show through getImages. A null array stays null.
     */
    private String[] images;
    private boolean highlight;
    private String tag;
    private String advertiser;
    private String targetUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getAdId() {
        return adId;
    }

    public void setAdId(long adId) {
        this.adId = adId;
    }

    public String[] getImages() {
        return images;
    }

    public void setImages(String[] images) {
        this.images = images;
    }

    public boolean isHighlight() {
        return highlight;
    }

    public void setHighlight(boolean highlight) {
        this.highlight = highlight;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getAdvertiser() {
        return advertiser;
    }

    public void setAdvertiser(String advertiser) {
        this.advertiser = advertiser;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

}
