package com.sollenex.gear.common.js;

/**
 * What a page offers to share: the title, the text and the content (the summary shown by share
 * targets).
 */
public class JsMessage {

    private String title;
    private String text;
    private String content;

    public JsMessage(String title, String text, String content) {
        this.title = title;
        this.text = text;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getContent() {
        return content;
    }
}
