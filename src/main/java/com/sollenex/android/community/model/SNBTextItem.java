package com.sollenex.android.community.model;

/**
 * One piece of a status text as the text parser cuts it: type 1001 text, 1002 a picture, 1003 a
 * gif. resourseState follows a picture's loading: 0 not started, 1 loading, 2 loaded, 4 failed.
 */
public class SNBTextItem {

    private int type;
    private String originText;
    private String url;
    private PicSize picSize;
    private int resourseState;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getOriginText() {
        return originText;
    }

    public void setOriginText(String originText) {
        this.originText = originText;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public PicSize getPicSize() {
        return picSize;
    }

    public void setPicSize(PicSize picSize) {
        this.picSize = picSize;
    }

    public int getResourseState() {
        return resourseState;
    }

    public void setResourseState(int resourseState) {
        this.resourseState = resourseState;
    }

}
