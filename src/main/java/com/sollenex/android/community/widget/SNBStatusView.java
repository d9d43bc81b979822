/*
 * Lays out a post's body as a vertical stack of child views, one per item. Text items get a
 * selectable text view; image and gif items get a box sized from the picture's aspect ratio, with
 * a placeholder. setItems adds the children in the same order as textItems, and updateTextSize,
 * computeAndLoad and onAttachedToWindow look items up by child index. Still images load lazily
 * when computeAndLoad finds them on the scrolled screen, or at once in news mode. Their
 * subscriptions are kept in disposables, so detaching cancels them and reattaching restarts the
 * unfinished ones. Gifs show a still first and fetch the animation on tap.
 */
package com.sollenex.android.community.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.rensara.framework.image.ImageLoader;
import com.rensara.framework.image.ImageRequest;
import com.rensara.framework.image.RoundCornerTransformer;
import com.rensara.framework.image.view.NetImageView;
import com.rensara.framework.log.debug.Logger;
import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.common.widget.banner.util.DisplayUtils;
import com.sollenex.android.base.util.FontSizeUtil;
import com.sollenex.android.base.util.SNBHtmlUtil;
import com.sollenex.android.common.widget.banner.util.ScreenUtils;
import com.sollenex.android.base.util.StatusUtils;
import com.sollenex.android.common.imagebrowse.launcher.ImageBrowseLauncher;
import com.sollenex.android.common.model.ImageViewPosition;
import com.sollenex.android.common.widget.SnowBallTextView;
import com.sollenex.android.common.widget.customerselect.SNBSelectHelper;
import com.sollenex.android.commonui.base.ResourceUtils;
import com.sollenex.android.community.model.PicSize;
import com.sollenex.android.community.model.SNBTextItem;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import io.reactivex.disposables.CompositeDisposable;

public class SNBStatusView extends LinearLayout {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Items as passed to setItems, in child-view order; index i here describes getChildAt(i).
     */
    private List<SNBTextItem> textItems = new ArrayList<>();
    /**
     * Sizes in the order the pictures appear, handed to the image browser along with the URL list.
     */
    private List<PicSize> picSizes;
    /**
     * Captured once at construction; computeScale uses it to cap the scaled image height.
     */
    private int screenHeight = ScreenUtils.getHeight();
    /**
     * Incremented when a still load starts and decremented on success or failure; reset to 0
     * whenever the loads are cleared.
     */
    private int loadingCount;
    /**
     * In news mode, images load as soon as they are added, and custom URLs go straight to the gif
     * loader.
     */
    private boolean news = false;
    private int defaultLogoRes;
    private int failedImageRes;
    /**
     * Holds in-flight still image loads, so clearing it on detach or rebuild cancels them.
     */
    private CompositeDisposable disposables = new CompositeDisposable();


    public SNBStatusView(Context context) {
        this(context, null);
    }

    public SNBStatusView(Context context,  @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SNBStatusView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        inflater = LayoutInflater.from(context);
        if (AppEngine.getInstance().isNightMode()) {
            defaultLogoRes = R.drawable.default_logo_night;
            failedImageRes = R.drawable.status_image_failed_night;
        } else {
            defaultLogoRes = R.drawable.default_logo;
            failedImageRes = R.drawable.status_image_failed;
        }
    }

    public void setNews(boolean news) {
        this.news = news;
    }

    /**
     * Hands out picSizes in order to image and gif items only, so the third picture item gets
     * picSizes[2]. Once the list runs out, later pictures keep whatever size they had. picSizes
     * must not be null, because its size is read for every picture item.
     */
    public void bindItems(List<SNBTextItem> items, List<PicSize> picSizes) {
        this.picSizes = picSizes;
        int picItemPosition = 0;
        for (SNBTextItem item : items) {
            // 1002: image item, 1003: gif item, anything else: text item
            if (item.getType() == 1002) {
                if (picItemPosition < picSizes.size()) {
                    item.setPicSize(picSizes.get(picItemPosition ++));
                }
                addImageItem(item);
            } else if(item.getType() == 1003) {
                if (picItemPosition < picSizes.size()) {
                    item.setPicSize(picSizes.get(picItemPosition ++));
                }
                addGifItem(item);
            } else {
                addTextItem(item);
            }
        }
    }

    /**
     * Rebuilds from scratch: existing children and pending loads are dropped first, so a null or
     * empty list leaves the view with no children.
     */
    public void setItems(List<SNBTextItem> items, List<PicSize> picSizes, String paramLayout) {
        removeAllViews();
        disposables.clear();
        loadingCount = 0;
        if (items == null || items.size() == 0) {
            return;
        }
        textItems.clear();
        // This pass attaches sizes only when the counts match exactly; bindItems then assigns them
        // again by picture order.
        assignPicSizes(items, picSizes);

        textItems.addAll(items);
        bindItems(items, picSizes);
    }

    /**
     * Re-renders each text child at the given font level from its original HTML, so inline sizes,
     * text size and line spacing all change together. Non-text children are skipped by checking
     * for the text view id.
     */
    public void updateTextSize(int level) {
        int count = getChildCount();
        for (int i = 0; i < count; i ++) {
            View item = getChildAt(i);
            if (item.findViewById(R.id.status_text_item) != null) {
                SnowBallTextView textView = getChildAt(i).findViewById(R.id.status_text_item);
                SNBTextItem textItem = textItems.get(i);
                textView.setText(SNBHtmlUtil.fromHtml(textItem.getOriginText(), getContext(), textView, FontSizeUtil.getHtmlFontSize(level)));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FontSizeUtil.getTextSize(level));
                textView.setLineSpacing((int) DisplayUtils.dpToPx(FontSizeUtil.getLineSpacing(level)), 1.0f);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restart still loads that were cancelled when the view was detached.
        if (disposables.size() == 0) {
            for (int i = 0; i < textItems.size(); i ++) {
                SNBTextItem item = textItems.get(i);
                View view = getChildAt(i);
                if (item.getResourseState() == 1 && view != null) {
                    loadImage(view, item);
                }
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels pending still loads; their items stay in state 1, so onAttachedToWindow can
        // restart them.
        disposables.clear();
        loadingCount = 0;
    }

    private void addTextItem(SNBTextItem item) {
        // Inflated without a parent, so addView gives it default LinearLayout params.
        View view = inflater.inflate(R.layout.cmy_status_detail_text, null);
        SnowBallTextView statusTextItem = view.findViewById(R.id.status_text_item);
        // Attaches text selection with the highlight and cursor-handle colors.
        new SNBSelectHelper.Builder(statusTextItem).setHighlightColor(getResources().getColor(R.color.selected_blue))
                .setCursorColor(getResources().getColor(R.color.cursor_handle_color)).build();
        addView(view);
    }

    private void addGifItem(SNBTextItem item) {
        View view = inflater.inflate(R.layout.cmy_status_detail_gif, null);
        addView(view);
        // layoutImage runs after addView because it casts and edits the layout params that addView
        // assigned.
        layoutImage(view, item.getPicSize());
        ImageView status_image_item = view.findViewById(R.id.status_image_item);
        setPlaceholder(status_image_item, item.getPicSize());
        View status_gif_tag = view.findViewById(R.id.status_gif_tag);
        // Small pictures hide the gif badge.
        if (item.getPicSize() != null) {
            if (item.getPicSize().isSmallImage()) {
                if (status_gif_tag != null) {
                    status_gif_tag.setVisibility(View.GONE);
                }
            }
        }

        // The animated view opens the browser only once the gif is playing, while a tap on the
        // still cover starts the gif once the still has loaded.
        view.findViewById(R.id.status_image_item_gif).setOnClickListener(clicked -> openGifImageBrowser(item, clicked));
        status_image_item.setOnClickListener(clicked -> onGifTagClicked(item, view, clicked));
        View reload_image = view.findViewById(R.id.reload_image);
        reload_image.setOnClickListener(clicked -> onReloadGifClicked(status_image_item, view, item, clicked));
    }

    private void openGifImageBrowser(SNBTextItem item, View clicked) {
        // state 4: the gif is being shown
        if (item.getResourseState() == 4) {
            // Unlike the still-image browser, no start rectangle is passed here.
            ImageBrowseLauncher.from(getContext())
                    .builder()
                    .setShowAnimation(true)
                    .setUrls(getAllImageUrls())
                    .setCurrentUrl(item.getUrl())
                    .setPicSizes(picSizes)
                    .start();

            EventTracker.track(new TrackEvent(1700, 34));
        }
    }

    private void onGifTagClicked(SNBTextItem item, View self, View view) {
        // state 2: the still image has been loaded
        if (item.getResourseState() == 2) {
            loadGifImage(self, item);
        }
    }

    /**
     * Runs when the reload button is tapped after a failed still load: it shows the image view
     * again, hides the button and restarts the still load.
     */
    private void onReloadGifClicked(ImageView imageView, View parent, SNBTextItem item, View reloadImage) {
        imageView.setVisibility(VISIBLE);
        reloadImage.setVisibility(GONE);
        loadImage(parent, item);
    }

    private void addImageItem(SNBTextItem item) {
        View view = inflater.inflate(R.layout.cmy_status_detail_image, null);
        addView(view);
        layoutImage(view, item.getPicSize());
        ImageView status_image_item = view.findViewById(R.id.status_image_item);
        setPlaceholder(status_image_item, item.getPicSize());

        status_image_item.setOnClickListener(clicked -> openImageBrowser(status_image_item, item, clicked));
        View reload_image = view.findViewById(R.id.reload_image);
        reload_image.setOnClickListener(clicked -> onReloadImageClicked(status_image_item, view, item, clicked));

        // News mode skips lazy loading and fetches each image as it is added.
        if (news) {
            loadImage(view, item);
        }
    }

    /**
     * Passes the tapped view's screen rectangle, so the browser can start from where the image
     * sits.
     */
    private void openImageBrowser(ImageView status_image_item, SNBTextItem item, View clicked) {
        ArrayList<ImageViewPosition> imageViewPositions = new ArrayList<>();
        int[] position = new int[2];
        status_image_item.getLocationOnScreen(position);
        imageViewPositions.add(new ImageViewPosition(item.getUrl(), position[0], position[1], status_image_item.getWidth(), status_image_item.getHeight()));
        ImageBrowseLauncher.from(getContext())
                .builder()
                .setUrls(getAllImageUrls())
                .setCurrentUrl(item.getUrl())
                .setShowAnimation(true)
                .setImagePositions(imageViewPositions)
                .setPicSizes(picSizes)
                .start();
    }

    private void onReloadImageClicked(ImageView imageView, View parent, SNBTextItem item, View reloadImage) {
        imageView.setVisibility(VISIBLE);
        reloadImage.setVisibility(GONE);
        loadImage(parent, item);
    }

    /**
     * Loads pictures still in state 0 whose top is within the screen height plus scrollY. For
     * example, a 1920 px screen scrolled 500 px loads children whose top is at or above 2420. Each
     * check is posted, so getTop is read later on the main thread rather than during this loop.
     */
    public void computeAndLoad(int scrollY) {
        int screenHeight = DisplayUtils.getScreenHeight(getContext()) + scrollY;
        for (int i = 0; i < textItems.size(); i ++) {
            SNBTextItem item = textItems.get(i);
            if (item.getType() == 1003 || item.getType() == 1002) {
                // state 0: not loaded yet
                if (item.getResourseState() == 0) {
                    View view = getChildAt(i);
                    if (view != null) {
                        view.post(() -> loadImageIfVisible(view, screenHeight, item));
                    }
                }
            }
        }
    }

    private void loadImageIfVisible(View view, int screenHeight, SNBTextItem item) {
        if (view.getTop() <= screenHeight) {
            // The state is checked again because a load may have started between posting and
            // running.
            if (item.getResourseState() == 0) {
                loadImage(view, item);
            }
        }
    }

    /**
     * Marks the item loading (state 1) and fetches a resized variant. Custom URLs drop any suffix
     * after the last '!' and get !custom300.jpg; jpg, jpeg or png URLs with a '!' suffix switch it
     * to !custom660.jpg. For example, a.jpg!thumb becomes a.jpg!custom660.jpg, and a plain URL
     * without '!' is fetched unchanged.
     */
    private void loadImage(View view, SNBTextItem item) {
        String url = item.getUrl();
        if (news) {
            // In news mode, custom URLs skip the still step and load straight as gifs.
            if (StatusUtils.isCustomUrl(url)) {
                loadGifImage(view, item);
                return;
            }
        }
        View reloadImage = view.findViewById(R.id.reload_image);
        ImageView status_image_item = view.findViewById(R.id.status_image_item);
        loadingCount ++;
        item.setResourseState(1);

        if (StatusUtils.isCustomUrl(url)) {
            if (url.contains("!")) {
                String prefix = url.substring(0, url.lastIndexOf('!'));
                url = prefix;
            }
            url = String.format(Locale.CHINA, "%s%s", url, "!custom300.jpg");
        } else {
            if (url.contains(".jpg!") || url.contains(".jpeg!") || url.contains(".png!")) {
                String prefix = url.substring(0, url.lastIndexOf('!'));
                url = String.format(Locale.CHINA, "%s!custom660.jpg", prefix);
            }
        }

        // Shows the default logo while the request runs.
        status_image_item.setImageDrawable(ResourceUtils.getDrawable(defaultLogoRes));
        ImageRequest request = new ImageRequest().setUrl(url);
        if (item.getPicSize() != null) {
            // Asks for the known picture size when one is attached.
            request.setSize((int) item.getPicSize().getWidth(), (int) item.getPicSize().getHeight());
        }
        disposables.add(ImageLoader.instance.load(request)
                .subscribe(bitmap -> onImageLoaded(reloadImage, status_image_item, item, view, bitmap)
                , e -> onImageLoadFailed(status_image_item, reloadImage, e)));
    }

    private void onImageLoaded(View reloadImage, ImageView status_image_item, SNBTextItem item, View view, Bitmap bitmap) {
        reloadImage.setVisibility(GONE);
        status_image_item.setVisibility(VISIBLE);
        item.setResourseState(2);

        setScaledBitmap(status_image_item, bitmap, item.getPicSize());
        // A size of exactly 2 by 1 is treated like a missing size, so the box is laid out again
        // from the decoded bitmap's own dimensions.
        boolean picSizeIllegal = item.getPicSize() != null && item.getPicSize().getWidth() == 2f && item.getPicSize().getHeight() == 1f;
        if (item.getPicSize() == null || picSizeIllegal) {
            layoutImage(view, new PicSize(bitmap.getWidth(), bitmap.getHeight()));
        }
        loadingCount --;
    }

    /**
     * Leaves the item in state 1 and swaps the image for the reload button, so a tap or a reattach
     * retries.
     */
    private void onImageLoadFailed(ImageView status_image_item, View reloadImage, Throwable e) {
        status_image_item.setVisibility(GONE);
        reloadImage.setVisibility(VISIBLE);
        loadingCount --;
    }

    /**
     * Counts every item whose type is not 1001 and requires that count to equal the number of
     * sizes. With three such items and two sizes, nothing is assigned here.
     */
    private void assignPicSizes(List<SNBTextItem> items, List<PicSize> picSizes) {
        if (items == null || picSizes == null) return;
        int finalPicCount = 0;
        for (int i = 0; i < items.size(); i ++) {
            if (items.get(i).getType() != 1001) {
                finalPicCount ++;
            }
        }
        //not enough pic size info, ignore them all
        if (finalPicCount != picSizes.size()) {
            return;
        }
        int picPositionInSizeArray = 0;
        for (int i = 0; i < items.size(); i ++) {
            SNBTextItem item = items.get(i);
            if (item.getType() != 1001) {
                if (picPositionInSizeArray < picSizes.size()) {
                    item.setPicSize(picSizes.get(picPositionInSizeArray ++));
                }
            }
        }
    }

    private void setPlaceholder(ImageView imageView, PicSize picSize) {
        imageView.setImageDrawable(ResourceUtils.resolveThemeDrawable(R.attr.attr_default_logo, getContext().getTheme()));
        // Small pictures get a placeholder without the logo, replacing the default set just above.
        if (picSize != null && picSize.isSmallImage()) {
            imageView.setImageDrawable(ResourceUtils.resolveThemeDrawable(R.attr.attr_default_without_logo, getContext().getTheme()));
        }
    }

    /**
     * Sizes a picture box to the screen width minus 32 dp, with a height that keeps the picture's
     * aspect ratio. On a 1080 px screen where 32 dp converts to 96 px, the width is 984, and a 400
     * by 300 picture gives 738; with no size, the height is half the width, 492. A 20 dp top
     * margin is also set.
     */
    private void layoutImage(View view, PicSize picSize) {
        if (view == null) {
            return;
        }
        int padding = (int) DisplayUtils.dpToPx(32);
        int radius = DisplayUtils.getScreenWidth(getContext()) - padding;
        int defaultHeight = radius / 2;
        if (picSize != null) {
            defaultHeight = (int) (radius * (picSize.getHeight()) / (picSize.getWidth()));
        }

        LayoutParams layoutParams = (LayoutParams) view.getLayoutParams();
        layoutParams.width = radius;
        layoutParams.height = defaultHeight;
        layoutParams.setMargins(0, (int) DisplayUtils.dpToPx(20), 0, 0);
        view.setLayoutParams(layoutParams);
    }

    private void setScaledBitmap(ImageView imageView, Bitmap bitmap, PicSize picSize) {
        try {
            Matrix matrix = new Matrix();
            float percentage = computeScale(bitmap.getWidth(), bitmap.getHeight());
            // Scaling only happens with positive dimensions and a positive factor; otherwise the
            // decoded bitmap is shown as it is.
            if (bitmap.getHeight() > 0 && bitmap.getWidth() > 0 && percentage > 0) {
                matrix.postScale(percentage, percentage);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }

            // Clears the minimum sizes so the view can shrink to the scaled bitmap.
            imageView.setMinimumHeight(0);
            imageView.setMinimumWidth(0);
            imageView.setImageBitmap(bitmap);
        } catch (Exception e) {
            Logger.instance.log(e);
        }
    }

    /**
     * Loads the animation into the gif view: state 3 while loading and 4 once shown. On failure it
     * goes back to 0, so computeAndLoad treats the item as unloaded again.
     */
    private void loadGifImage(View container, SNBTextItem item) {
        NetImageView netImageView = container.findViewById(R.id.status_image_item_gif);
        ImageView status_image_item = container.findViewById(R.id.status_image_item);
        ImageView status_gif_tag = container.findViewById(R.id.status_gif_tag);
        ProgressBar progressBar = container.findViewById(R.id.progress);

        String url = StatusUtils.getGifUrl(item.getUrl());

        item.setResourseState(3);
        progressBar.setVisibility(VISIBLE);
        netImageView.setAutoPlay(true);
        netImageView.setTransformer(new RoundCornerTransformer(0, 0));
        netImageView.setListener(new NetImageView.Listener() {
            @Override
            public void onSuccess(@Nullable Integer width, @Nullable Integer height, boolean animated) {
                progressBar.setVisibility(GONE);
                status_gif_tag.setVisibility(GONE);
                item.setResourseState(4);
                // Hiding the still is delayed by 200 ms, so it stays visible for a short overlap
                // with the playing gif.
                status_image_item.postDelayed(() -> hideImage(status_image_item), 200);
                if (news) {
                    // In news mode, the box is laid out again from the gif's reported width and
                    // height.
                    layoutImage(container, new PicSize(width, height));
                }
            }

            private void hideImage(ImageView imageView) {
                imageView.setVisibility(GONE);
            }

            @Override
            public void onFailure(@Nullable Throwable e) {
                item.setResourseState(0);
                progressBar.setVisibility(GONE);
            }
        });
        netImageView.load(url);

    }

    /**
     * Scale that fits the image to the content width; images no wider than 48 px are scaled by 3,
     * and the result is capped so the scaled height does not exceed the screen height.
     */
    private float computeScale(int width, int height) {
        // Example: a 1080 px screen minus 96 px gives 984, so a 492 px wide image scales by 2 and
        // a 40 px wide one by 3. If that factor times the height exceeds screenHeight,
        // screenHeight / height is used instead. A width of 0 also falls under the 48 px rule,
        // which replaces the division result.
        float margin = DisplayUtils.getScreenWidth(getContext()) - (int) DisplayUtils.dpToPx(32);
        float percentage = margin / width;
        if (width <= 48) {
            percentage = 3;
        }
        if (percentage * height > screenHeight) {
            percentage = screenHeight / (float) height;
        }
        return percentage;
    }

    /**
     * Builds a list of every picture URL in item order, with each URL followed by a comma,
     * including the last (for example a,b,); it is empty when there are no pictures.
     */
    private String getAllImageUrls() {
        String result = "";
        for (SNBTextItem item : textItems) {
            if (item.getType() == 1002 || item.getType() == 1003) {
                result  = String.format(Locale.CHINA, "%s%s,", result, item.getUrl());
            }
        }
        return result;
    }

}
