package com.sollenex.android.community.model;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.sollenex.temp.stock.StockQuote;

import java.util.HashMap;
import java.util.Map;

/**
 * What a share sends: title, text, link and pictures, and the stock or comment it is about.
 * titleMap and contentMap hold per-channel texts (keys such as "wx_title", "wx_friend_content")
 * that replace the plain title and text on that channel.
 */
public class ShareMessage {

    private String title;
    private String text;
    private String url;
    private String thumbImageUrl;
    private Bitmap thumbImage;
    private Bitmap image;
    /** Share without the picture even when one is set. */
    private boolean ignoreImage;
    /** Screen the share starts from, for the share statistics. */
    private int source;
    private StockQuote stock;
    private Comment comment;
    private final Map<String, String> titleMap = new HashMap<>();
    private final Map<String, String> contentMap = new HashMap<>();

    /** The title for a channel: its own title when one is set, else the plain title. */
    public String getTitle(String channelKey) {
        String channelTitle = titleMap.get(channelKey);
        return TextUtils.isEmpty(channelTitle) ? title : channelTitle;
    }

    /** The text for a channel: its own text when one is set, else the plain text. */
    public String getText(String channelKey) {
        String channelText = contentMap.get(channelKey);
        return TextUtils.isEmpty(channelText) ? text : channelText;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumbImageUrl() {
        return thumbImageUrl;
    }

    public void setThumbImageUrl(String thumbImageUrl) {
        this.thumbImageUrl = thumbImageUrl;
    }

    public Bitmap getThumbImage() {
        return thumbImage;
    }

    public void setThumbImage(Bitmap thumbImage) {
        this.thumbImage = thumbImage;
    }

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public boolean isIgnoreImage() {
        return ignoreImage;
    }

    public void setIgnoreImage(boolean ignoreImage) {
        this.ignoreImage = ignoreImage;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public StockQuote getStock() {
        return stock;
    }

    public void setStock(StockQuote stock) {
        this.stock = stock;
    }

    public Comment getComment() {
        return comment;
    }

    public void setComment(Comment comment) {
        this.comment = comment;
    }

    public Map<String, String> getTitleMap() {
        return titleMap;
    }

    public Map<String, String> getContentMap() {
        return contentMap;
    }
}
