package com.sollenex.android.publictimeline.model;

/**
 * How a timeline row draws its title and description, and how many lines it shows.
 */
public class PublicTimelineStyle {

    private TextStyle descriptionStyle;
    private TextStyle titleStyle;
    private TextStyle descStyle;
    private int lineCount;

    public TextStyle getDescriptionStyle() {
        return descriptionStyle;
    }

    public void setDescriptionStyle(TextStyle descriptionStyle) {
        this.descriptionStyle = descriptionStyle;
    }

    public TextStyle getTitleStyle() {
        return titleStyle;
    }

    public void setTitleStyle(TextStyle titleStyle) {
        this.titleStyle = titleStyle;
    }

    public TextStyle getDescStyle() {
        return descStyle;
    }

    public void setDescStyle(TextStyle descStyle) {
        this.descStyle = descStyle;
    }

    public int getLineCount() {
        return lineCount;
    }

    public void setLineCount(int lineCount) {
        this.lineCount = lineCount;
    }

    /**
     * The font of one kind of text: its type and weight ("REGULAR" draws it plain, anything else
     * bold).
     */
    public static class TextStyle {
        private String fontType;
        private String fontWeight;

        public String getFontType() {
            return fontType;
        }

        public String getFontWeight() {
            return fontWeight;
        }
    }
}
