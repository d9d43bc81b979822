package com.sollenex.android.common.model;

/**
 * What the photo upload answers: the stored file name and its URL.
 */
public class PhotoUploadResult {

    private String filename;
    private String url;

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
