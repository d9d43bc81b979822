/*
 * Builds and starts the intent that opens ImageBrowseActivity. A launcher made from a context
 * hands out a Builder. The Builder collects the URL list, the current URL, image positions and
 * sizes, and flags; buildIntent then puts them in extras, and start launches it. Enter and exit
 * animations are not part of the intent: start applies them only when the context is an Activity,
 * right after startActivity. Several methods are aliases of one another and create or set the same
 * thing.
 */
package com.sollenex.android.common.imagebrowse.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sollenex.android.R;
import com.sollenex.android.common.imagebrowse.inner.ui.ImageBrowseActivity;
import com.sollenex.android.common.model.ImageViewPosition;
import com.sollenex.android.community.model.PicSize;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens the image browser ({@link ImageBrowseActivity}) on a comma-joined list of image URLs.
 */
public class ImageBrowseLauncher {

    private final Context context;

    private ImageBrowseLauncher(Context context) {
        this.context = context;
    }

    /**
     * with, from and create all just make a launcher around the given context.
     */
    public static ImageBrowseLauncher with(Context context) {
        return new ImageBrowseLauncher(context);
    }

    public static ImageBrowseLauncher from(Context context) {
        return new ImageBrowseLauncher(context);
    }

    public static ImageBrowseLauncher create(Context context) {
        return new ImageBrowseLauncher(context);
    }

    /**
     * config, builder and newBuilder each return a new Builder on the launcher's context.
     */
    public Builder config() {
        return builder();
    }

    public Builder builder() {
        return new Builder(context);
    }

    public Builder newBuilder() {
        return builder();
    }

    /** Images of a web page: no on-screen positions to grow from, so the browser fades in. */
    public Builder fromWebPage() {
        return builder().setShowAnimation(true);
    }

    /**
     * Holds the browser's settings until launch. showNumber starts true, the other flags false,
     * the URLs and lists null, and both animations 0, meaning none.
     */
    public static class Builder {
        private final Context context;
        private String urls;
        private String currentUrl;
        private ArrayList<ImageViewPosition> positions;
        private ArrayList<PicSize> picSizes;
        private boolean fromStatus;
        private boolean hideSaveButton;
        private boolean showNumber = true;
        private int enterAnim;
        private int exitAnim;

        /**
         * Package-private, so callers get a Builder from the launcher.
         */
        Builder(Context context) {
            this.context = context;
        }

        public Builder setUrls(String urls) {
            this.urls = urls;
            return this;
        }

        public Builder setCurrentUrl(String currentUrl) {
            this.currentUrl = currentUrl;
            return this;
        }

        public Builder setImagePositions(List<ImageViewPosition> positions) {
            // Copies the list so later changes to the caller's list don't change what is sent. A
            // null list stays null and becomes a null extra.
            this.positions = positions == null ? null : new ArrayList<>(positions);
            return this;
        }

        public Builder setPicSizes(List<PicSize> picSizes) {
            this.picSizes = picSizes == null ? null : new ArrayList<>(picSizes);
            return this;
        }

        public Builder setFromStatus(boolean fromStatus) {
            this.fromStatus = fromStatus;
            return this;
        }

        public Builder setHideSaveButton(boolean hideSaveButton) {
            this.hideSaveButton = hideSaveButton;
            return this;
        }

        public Builder setShowNumber(boolean showNumber) {
            this.showNumber = showNumber;
            return this;
        }

        /** With animation the browser fades in over the page that opened it. */
        public Builder setShowAnimation(boolean showAnimation) {
            // For example, true gives enter default_fade_in with exit 0. False gives 0 and 0,
            // which start treats as no override.
            return showAnimation ? setAnimation(R.anim.default_fade_in, 0) : setAnimation(0, 0);
        }

        public Builder setAnimation(int enterAnim, int exitAnim) {
            this.enterAnim = enterAnim;
            this.exitAnim = exitAnim;
            return this;
        }

        /**
         * Each short setter below just calls the matching set method.
         */
        public Builder urls(String urls) {
            return setUrls(urls);
        }

        public Builder currentUrl(String currentUrl) {
            return setCurrentUrl(currentUrl);
        }

        public Builder positions(List<ImageViewPosition> positions) {
            return setImagePositions(positions);
        }

        public Builder fromStatus(boolean fromStatus) {
            return setFromStatus(fromStatus);
        }

        public Builder animation(int enterAnim, int exitAnim) {
            return setAnimation(enterAnim, exitAnim);
        }

        public void launch() {
            start();
        }

        /**
         * Lists go in as ArrayLists so they can be parceled. The animations are not included, so a
         * caller that starts this intent itself gets no custom transition.
         */
        public Intent buildIntent() {
            Intent intent = new Intent(context, ImageBrowseActivity.class);
            intent.putExtra("extra_urls", urls);
            intent.putExtra("extra_current_url", currentUrl);
            intent.putParcelableArrayListExtra("extra_image_position", positions);
            intent.putParcelableArrayListExtra("extra_image_size", picSizes);
            intent.putExtra("extra_is_from_status", fromStatus);
            intent.putExtra("extra_hide_save_button", hideSaveButton);
            intent.putExtra("extra_show_number", showNumber);
            return intent;
        }

        public void start() {
            Intent intent = buildIntent();
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                activity.startActivity(intent);
                // overridePendingTransition applies to the transition just started, so it must
                // follow startActivity. With both values 0, the system default is kept.
                if (enterAnim != 0 || exitAnim != 0) {
                    activity.overridePendingTransition(enterAnim, exitAnim);
                }
            } else {
                // Starting an activity from a context that is not an Activity needs a new task,
                // and no transition override is applied on this path.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    }
}
