package com.sollenex.android.common.imagebrowse;

import android.content.Context;

import com.sollenex.android.common.model.ImageViewPosition;

import java.util.List;

/**
 * The entry to the image browser for lists: its launcher opens the browser on the pictures' URLs
 * at the tapped one, growing from the pictures' places on screen.
 */
public final class ImageBrowser {

    private ImageBrowser() {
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
            return new Builder(com.sollenex.android.common.imagebrowse.launcher.ImageBrowseLauncher.with(context).builder());
        }
    }

    public static final class Builder {

        private final com.sollenex.android.common.imagebrowse.launcher.ImageBrowseLauncher.Builder target;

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

        public void start() {
            target.start();
        }
    }
}
