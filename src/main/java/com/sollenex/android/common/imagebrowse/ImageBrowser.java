/*
 * Wraps the launcher package's ImageBrowseLauncher builder behind a class with the same name. with
 * returns a launcher for a Context, and its builder, withDefaultOptions and singleImage each start
 * a fresh wrapped builder. URL, position and animation settings are forwarded to the inner builder
 * at once, and several setter names lead to the same four calls. middleUrl and originUrl are held
 * here until start, where one of them replaces both the URL list and the current URL.
 */
package com.sollenex.android.common.imagebrowse;

import android.content.Context;

import com.sollenex.android.common.model.ImageViewPosition;

import java.util.List;

/**
 * The entry to the image browser for lists: its launcher opens the browser on the pictures' URLs
 * at the tapped one, growing from the pictures' places on screen.
 */
public final class ImageBrowser {

    public static final ImageBrowser INSTANCE = new ImageBrowser();

    private ImageBrowser() {
    }

    public static ImageBrowseLauncher with(Context context) {
        return ImageBrowseLauncher.with(context);
    }

    public static final class ImageBrowseLauncher {

        private final Context context;

        private ImageBrowseLauncher(Context context) {
            this.context = context;
        }

        public static ImageBrowseLauncher with(Context context) {
            return new ImageBrowseLauncher(context);
        }

        public Builder builder() {
            // This builder comes from the launcher package's ImageBrowseLauncher, a different
            // class from this nested one despite the shared name.
            return new Builder(com.sollenex.android.common.imagebrowse.launcher.ImageBrowseLauncher.with(context).builder());
        }

        /** Numbered pages and the save button, as the browser shows by default. */
        public Builder withDefaultOptions() {
            Builder builder = builder();
            builder.target.setShowNumber(true).setHideSaveButton(false);
            return builder;
        }

        /** One picture: its origin, or its middle size when there is no origin; no page number. */
        public Builder singleImage() {
            Builder builder = builder();
            // Only the page number is switched off here; start picks the single URL from originUrl
            // or middleUrl.
            builder.target.setShowNumber(false);
            return builder;
        }
    }

    public static final class Builder {

        /**
         * Every setting except middleUrl and originUrl is written through to this builder
         * immediately.
         */
        private final com.sollenex.android.common.imagebrowse.launcher.ImageBrowseLauncher.Builder target;
        private String middleUrl;
        private String originUrl;

        private Builder(com.sollenex.android.common.imagebrowse.launcher.ImageBrowseLauncher.Builder target) {
            this.target = target;
        }

        /** The picture shown first. */
        public Builder currentUrl(String url) {
            target.setCurrentUrl(url);
            return this;
        }

        /** All pictures, comma-joined. */
        public Builder urls(String urls) {
            target.setUrls(urls);
            return this;
        }

        public Builder imagePositions(List<ImageViewPosition> positions) {
            target.setImagePositions(positions);
            return this;
        }

        public Builder animation(int enterAnim, int exitAnim) {
            target.setAnimation(enterAnim, exitAnim);
            return this;
        }

        /**
         * This and the alias methods below only forward to currentUrl, urls, imagePositions or
         * animation, so each name gives the same result as the method it calls.
         */
        public Builder setCurrentUrl(String url) {
            return currentUrl(url);
        }

        public Builder url(String urls) {
            return urls(urls);
        }

        public Builder imageUrls(String urls) {
            return urls(urls);
        }

        public Builder setImageUrl(String urls) {
            return urls(urls);
        }

        public Builder positions(List<ImageViewPosition> positions) {
            return imagePositions(positions);
        }

        public Builder setPositions(List<ImageViewPosition> positions) {
            return imagePositions(positions);
        }

        public Builder transition(int enterAnim, int exitAnim) {
            return animation(enterAnim, exitAnim);
        }

        /**
         * Held until start, and used there only when originUrl is null.
         */
        public Builder middleUrl(String url) {
            middleUrl = url;
            return this;
        }

        public Builder originUrl(String url) {
            originUrl = url;
            return this;
        }

        public void start() {
            // originUrl takes priority over middleUrl, so with both set the origin is shown; with
            // neither set, the URLs and current URL given earlier are kept.
            String single = originUrl != null ? originUrl : middleUrl;
            if (single != null) {
                // The list and the current URL both become the one picture, replacing anything set
                // through urls or currentUrl.
                target.setUrls(single).setCurrentUrl(single);
            }
            target.start();
        }

        public void show() {
            // Same as start.
            start();
        }
    }
}
