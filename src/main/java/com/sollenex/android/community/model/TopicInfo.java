/*
 * Holds the head of a topic page as plain fields with getters and setters. Nothing is computed or
 * checked, so any field absent from the source stays null or zero.
 */
package com.sollenex.android.community.model;

/**
 * A topic page's head: title, description and picture with its height to width ratio.
 */
public class TopicInfo {

    private long topicId;
    private String topicTitle;
    /**
     * Picture height divided by width. For a view 720 pixels wide, a ratio of 0.5 gives a picture
     * 360 tall. The field stays 0.0 when the source leaves it out.
     */
    private double topicPicRatio;
    private String topicPic;
    private String topicDescription;

    public long getTopicId() {
        return topicId;
    }

    public void setTopicId(long topicId) {
        this.topicId = topicId;
    }

    public String getTopicTitle() {
        return topicTitle;
    }

    public void setTopicTitle(String topicTitle) {
        this.topicTitle = topicTitle;
    }

    public double getTopicPicRatio() {
        return topicPicRatio;
    }

    public void setTopicPicRatio(double topicPicRatio) {
        this.topicPicRatio = topicPicRatio;
    }

    public String getTopicPic() {
        return topicPic;
    }

    public void setTopicPic(String topicPic) {
        this.topicPic = topicPic;
    }

    public String getTopicDescription() {
        return topicDescription;
    }

    public void setTopicDescription(String topicDescription) {
        this.topicDescription = topicDescription;
    }

}
