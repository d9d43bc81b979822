/*
 * Shows a status's pictures in one row. bind rebuilds the row on every call. It splits the pic
 * string into urls, hides the view when there are none, and creates up to three images in the same
 * order as urls, so images[i] always goes with urls[i]. openBrowser uses both lists. The positions
 * cover only the shown images, while the URL list holds every entry. The dispatcher comes from the
 * base class, and without one, taps do nothing.
 */
package com.sollenex.android.status.ui.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rensara.framework.image.view.NetImageView;
import com.sollenex.android.common.model.ImageViewPosition;
import com.sollenex.android.common.widget.banner.util.DisplayUtils;
import com.sollenex.android.community.model.PublicTimeline;
import com.sollenex.android.community.model.Status;

import java.util.ArrayList;

/**
 * The pictures of a status (its "pic", comma-separated URLs), at most three in a row. A tap asks
 * the page to open the image browser (message 108) at that picture, with every URL and the
 * pictures' places on screen.
 */
public class StatusCardImages extends StatusCardView {

    private static final int MAX_SHOWN = 3;
    private final LinearLayout row;
    private final ArrayList<NetImageView> images = new ArrayList<>();
    /**
     * An empty array stands for "no pictures" until bind runs.
     */
    private String[] urls = new String[0];

    public StatusCardImages(Context context) {
        this(context, null);
    }

    public StatusCardImages(Context context, AttributeSet attrs) {
        super(context, attrs);
        row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void bind(Status status) {
        // Both lists are cleared so no image from the previous status is left behind.
        row.removeAllViews();
        images.clear();
        String pic = status.getPic();
        // Entries are split on commas and trimmed where used. For example, "a.jpg, b.jpg" loads
        // "a.jpg" and "b.jpg".
        urls = TextUtils.isEmpty(pic) ? new String[0] : pic.split(",");
        setVisibility(urls.length == 0 ? GONE : VISIBLE);
        int size = DisplayUtils.dipToPx(getContext(), 104);
        int gap = DisplayUtils.dipToPx(getContext(), 4);
        // With five URLs, only images 0 to 2 are created, but urls keeps all five.
        for (int i = 0; i < Math.min(MAX_SHOWN, urls.length); i++) {
            NetImageView image = new NetImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(0, 0, gap, 0);
            row.addView(image, params);
            image.loadImage(urls[i].trim());
            final int index = i;
            image.setOnClickListener(v -> openBrowser(index));
            images.add(image);
        }
    }

    /** The public timeline passes its row; the pictures are those of the status bound before. */
    public void setPublicTimeline(PublicTimeline timeline) {
        // The row object is only stored as the view's tag; nothing in this class reads it back.
        setTag(timeline);
    }

    private void openBrowser(int index) {
        if (msgDispatcher == null) {
            return;
        }
        ArrayList<ImageViewPosition> positions = new ArrayList<>();
        int[] location = new int[2];
        // The loop walks the shown images only, pairing each with the URL at the same index.
        for (int i = 0; i < images.size(); i++) {
            View image = images.get(i);
            image.getLocationOnScreen(location);
            positions.add(new ImageViewPosition(urls[i].trim(), location[0], location[1], image.getWidth(), image.getHeight()));
        }
        Bundle bundle = new Bundle();
        bundle.putString("extra_current_url", urls[index].trim());
        // This joins every split entry, including those past the third, without trimming them.
        bundle.putString("extra_urls", TextUtils.join(",", urls));
        bundle.putParcelableArrayList("extra_image_position", positions);
        Message msg = msgDispatcher.obtainMessage(108);
        msg.setData(bundle);
        msgDispatcher.sendMessage(msg);
    }
}
