package com.sollenex.android.common.model;

import java.util.List;

/**
 * A notice the server asks the app to show in a dialog: title, body and its buttons.
 */
public class DialogRemind {

    private String title;
    private String body;
    private List<ButtonInfo> button;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public List<ButtonInfo> getButton() {
        return button;
    }

    public void setButton(List<ButtonInfo> button) {
        this.button = button;
    }

    /**
     * A button of the notice.
     */
    public static class ButtonInfo {

        private String text;
        private String link;

        public String getText() {
            return text;
        }

        public String getLink() {
            return link;
        }
    }
}
