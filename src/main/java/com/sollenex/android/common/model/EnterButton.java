package com.sollenex.android.common.model;

/**
 * An entry button of a page: its name, icons for the light and dark themes, the page it opens and
 * the app version from which it is shown.
 */
public class EnterButton {

    private String buttonName;
    private String imageLink_3x;
    private String imageLink_3x_dark;
    private String targetUrl;
    private String version;

    public String getButtonName() {
        return buttonName;
    }

    public void setButtonName(String buttonName) {
        this.buttonName = buttonName;
    }

    public String getImageLink_3x() {
        return imageLink_3x;
    }

    public void setImageLink_3x(String imageLink_3x) {
        this.imageLink_3x = imageLink_3x;
    }

    public String getImageLink_3x_dark() {
        return imageLink_3x_dark;
    }

    public void setImageLink_3x_dark(String imageLink_3x_dark) {
        this.imageLink_3x_dark = imageLink_3x_dark;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

}
