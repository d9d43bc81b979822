package com.sollenex.android.publictimeline.model;

/**
 * How a timeline row draws its title and description, and how many lines it shows.
 */
public class PublicTimelineStyle {

    private String descriptionStyle;
    private String titleStyle;
    private String descStyle;
    private int lineCount;

    public String getDescriptionStyle() {
        return descriptionStyle;
    }

    public void setDescriptionStyle(String descriptionStyle) {
        this.descriptionStyle = descriptionStyle;
    }

    public String getTitleStyle() {
        return titleStyle;
    }

    public void setTitleStyle(String titleStyle) {
        this.titleStyle = titleStyle;
    }

    public String getDescStyle() {
        return descStyle;
    }

    public void setDescStyle(String descStyle) {
        this.descStyle = descStyle;
    }

    public int getLineCount() {
        return lineCount;
    }

    public void setLineCount(int lineCount) {
        this.lineCount = lineCount;
    }

}
