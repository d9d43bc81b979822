/*
 * Builds each grid cell in code as a FrameLayout holding one NetImageView, reusing the cell on
 * recycle. Cells are 110dp tall. When there is exactly one picture, the cell takes its height from
 * the first PicSize's aspect ratio against the grid's width. Taps go to the listener set through
 * setOnImageClickListener, if any.
 */
package com.sollenex.android.community.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.rensara.framework.image.view.NetImageView;
import com.sollenex.android.common.widget.banner.util.DisplayUtils;
import com.sollenex.android.community.model.PicSize;

import java.util.List;

/**
 * The pictures of a status in a grid: one cell a picture, square, or as wide as the grid and as
 * tall as its size says when it is the only one; a tap reports the cell and its address.
 */
public class ImageGridAdapter extends BaseAdapter {

    public interface OnImageClickListener {
        void onImageClick(FrameLayout layout, String url);
    }

    private final Activity activity;
    /**
     * The caller's lists are kept and must not be null for urls, since getCount reads it directly.
     */
    private final List<String> urls;
    private final List<PicSize> picSizes;
    private OnImageClickListener listener;

    public ImageGridAdapter(Activity activity, List<String> urls, List<PicSize> picSizes) {
        this.activity = activity;
        this.urls = urls;
        this.picSizes = picSizes;
    }

    public void setOnImageClickListener(OnImageClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public String getItem(int position) {
        return urls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is always one of these FrameLayouts, with the picture as its first
        // child.
        FrameLayout layout = (FrameLayout) convertView;
        NetImageView image;
        if (layout == null) {
            layout = new FrameLayout(activity);
            image = new NetImageView(activity);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setBackgroundColor(0xFFEEEEEE);
            layout.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            image = (NetImageView) layout.getChildAt(0);
        }
        // Before the grid is laid out its width is 0, so the screen width stands in.
        int width = parent.getWidth() > 0 ? parent.getWidth() : DisplayUtils.getScreenWidth(activity);
        int height = (int) DisplayUtils.dp2px(110);
        if (getCount() == 1) {
            PicSize size = picSizes == null || picSizes.isEmpty() ? null : picSizes.get(0);
            // Example: a width of 1080 and a size of 800 by 600 gives 1080 * 600 / 800 = 810. The
            // long arithmetic keeps the product from overflowing int. With no usable size, the
            // height is half the width, here 540.
            height = size != null && size.getWidth() > 0 ? (int) ((long) width * size.getHeight() / size.getWidth()) : width / 2;
        }
        // AbsListView params because the cell sits in a list-based grid, and they are reset on
        // every bind.
        layout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        String url = urls.get(position);
        image.loadImage(url);
        // An effectively final copy, which the click lambda needs.
        FrameLayout cell = layout;
        // The listener is read at tap time, so one set after binding still receives taps.
        layout.setOnClickListener(v -> {
            if (listener != null) {
                listener.onImageClick(cell, url);
            }
        });
        return layout;
    }
}
