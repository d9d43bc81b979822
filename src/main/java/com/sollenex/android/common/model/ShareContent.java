package com.sollenex.android.common.model;

/**
 * Text a page hands to the share dialog; several lines are separated by newlines.
 */
public class ShareContent {

    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

}
