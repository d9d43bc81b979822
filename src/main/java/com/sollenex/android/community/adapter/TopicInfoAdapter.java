/*
 * Binds TopicInfo items into rows that show a background image, a title and a description. getView
 * either inflates a row with a TopicInfoHolder tagged on it or reads back the holder of a recycled
 * row, then asks that holder to bind the item. The holder sizes the image from the screen width
 * and the topic's picture ratio, then loads the picture asynchronously. It remembers the requested
 * URL so that a late result for an earlier item is dropped.
 */
package com.sollenex.android.community.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensara.framework.image.BitmapCallback;
import com.rensara.framework.image.ImageLoader;
import com.rensara.framework.image.ImageRequest;
import com.sollenex.android.R;
import com.sollenex.android.common.widget.banner.util.DisplayUtils;
import com.sollenex.android.common.adapter.BaseGroupAdapter;
import com.sollenex.android.community.model.TopicInfo;

import org.jetbrains.annotations.NotNull;

public class TopicInfoAdapter extends BaseGroupAdapter<TopicInfo> {

    private final Context context;
    /**
     * Holds the holder only for the current getView call. Each call resets it before use.
     */
    private TopicInfoHolder holder;

    public TopicInfoAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        holder = null;
        if (convertView == null) {
            holder = new TopicInfoHolder();
            convertView = createItemView(parent, holder);

        } else {
            holder = (TopicInfoHolder) convertView.getTag();

        }

        TopicInfo topicInfo = (TopicInfo) getItem(position);
        holder.bindData(topicInfo);

        return convertView;
    }

    private View createItemView(ViewGroup parent, TopicInfoHolder holder) {
        // Fills the holder's view references and stores the holder as the tag, so recycled rows
        // skip the findViewById lookups.
        View convertView = LayoutInflater.from(context).inflate(R.layout.cmy_topic_list_item, parent, false);

        holder.title = (TextView) convertView.findViewById(R.id.topic_detail_title);
        holder.description = (TextView) convertView.findViewById(R.id.topic_detail_description);
        holder.image = (ImageView) convertView.findViewById(R.id.topic_detail_background);

        convertView.setTag(holder);

        return convertView;
    }

    private class TopicInfoHolder {
        private ImageView image;
        private TextView title;
        private TextView description;
        private String boundPic;

        public void bindData(TopicInfo topicInfo) {

            DisplayMetrics dm = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Example: a screen width of 1080 and a ratio of 2.0 give a maximum height of 540 px.
            // A ratio of 0 falls back to 160 dp.
            if (topicInfo.getTopicPicRatio() != 0){
                double DEFAULT_RATIO = topicInfo.getTopicPicRatio();
                double maxHeight = dm.widthPixels / DEFAULT_RATIO;
                image.setMaxHeight((int) maxHeight);
            } else{
                image.setMaxHeight((int) DisplayUtils.dpToPx(160));
            }

            image.setScaleType(ImageView.ScaleType.CENTER_CROP);

            final String pic = topicInfo.getTopicPic();
            // Set before the load starts. A load still running for an earlier item on this reused
            // row then sees a different URL, and its bitmap is ignored.
            boundPic = pic;
            ImageRequest imagesRequest = new ImageRequest().url(pic);


            class BitmapTarget extends BitmapCallback {
                @Override
                public void onBitmapReady(@NotNull Bitmap bitmap) {
                    if (TextUtils.equals(pic, TopicInfoHolder.this.boundPic)) {
                        TopicInfoHolder.this.image.setImageBitmap(bitmap);
                    }
                }
            }

            // The bitmap is set on this holder's image view once loading finishes, if the holder still shows this picture.
            ImageLoader.Companion.with(imagesRequest).into(new BitmapTarget()).execute();
            // A null title or description leaves the text already on the reused view unchanged.
            if (topicInfo.getTopicTitle() != null) {
                title.setText(topicInfo.getTopicTitle());
            }
            if (topicInfo.getTopicDescription() != null) {
                description.setText(topicInfo.getTopicDescription());
            }
        }
    }
}
