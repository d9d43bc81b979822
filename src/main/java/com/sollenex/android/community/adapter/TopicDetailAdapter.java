/*
 * Shows topic posts (Status items) as list rows with a title, a description, an author line with
 * the comment count, the author avatar and, depending on the picture type, either a full-width
 * image or a small image on the right. The constructor computes the usable row width once from the
 * display width. getView inflates a row together with its holder on first use and reuses that row
 * afterwards. The inner holder's bindStatus fills every view from one Status, using the adapter's
 * width and context.
 */
package com.sollenex.android.community.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.rensara.framework.image.view.NetImageView;
import com.sollenex.android.R;
import com.sollenex.android.common.widget.banner.util.DisplayUtils;
import com.sollenex.android.base.util.SNBHtmlUtil;
import com.sollenex.android.common.adapter.BaseGroupAdapter;
import com.sollenex.android.community.model.Status;

import java.util.Locale;

public class TopicDetailAdapter extends BaseGroupAdapter<Status> {

    private final Context mContext;
    /**
     * Usable row width in pixels: display width minus 24 dp, set in the constructor and used to
     * size the large image.
     */
    private int width = 1;
    private long userId;

    public TopicDetailAdapter(Context context, long userId) {
        super(context);
        mContext = context;
        this.userId = userId;
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        // E.g. if 24 dp converts to 72 px on a 1080 px wide display, the width is 1008.
        width = wm.getDefaultDisplay().getWidth() - (int) DisplayUtils.dip2px(24.0F);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TopicDetailViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new TopicDetailViewHolder();
            // createItemView always sets the holder as the view's tag, which the else branch
            // relies on when casting.
            convertView = createItemView(parent, viewHolder);
        } else {
            viewHolder = (TopicDetailViewHolder) convertView.getTag();
        }

        Status status = (Status) getItem(position);

        viewHolder.bindStatus(status);

        return convertView;
    }

    private View createItemView(ViewGroup parent, TopicDetailViewHolder itemHolder) {

        View v = LayoutInflater.from(mContext).inflate(R.layout.cmy_topic_detail_item, parent, false);
        itemHolder.topicAuthor = v.findViewById(R.id.topic_author);
        itemHolder.topicAuthorProfile = v.findViewById(R.id.topic_author_profile);
        itemHolder.topicBigImage = v.findViewById(R.id.topic_big_image);
        itemHolder.topicDescription = v.findViewById(R.id.topic_description);
        itemHolder.topicTitle = v.findViewById(R.id.topic_title);
        itemHolder.topicRightImage = v.findViewById(R.id.topic_right_image);
        v.setTag(itemHolder);

        return v;
    }

    /**
     * Non-static, so it can read the adapter's width, mContext and getContext().
     */
    public class TopicDetailViewHolder {
        TextView topicTitle;
        TextView topicDescription;
        NetImageView topicBigImage;
        NetImageView topicRightImage;
        NetImageView topicAuthorProfile;
        TextView topicAuthor;

        public void bindStatus(Status status) {
            // Both images are hidden first so a recycled row never keeps the previous post's
            // picture; a picType other than 1 or 2 leaves both hidden.
            topicBigImage.setVisibility(View.GONE);
            topicRightImage.setVisibility(View.GONE);
            // 2: large image across the item width, 1: small image on the right
            if (status.getPicType() == 2) {
                String url = status.getTopicPicHd();
                topicBigImage.setTag(url);
                ViewGroup.LayoutParams layoutParams = topicBigImage.getLayoutParams();
                // The height follows the picture's proportion at full row width; e.g. width 1008
                // and proportion 0.5 give 504 px.
                layoutParams.height = (int) (width * status.proportion());
                topicBigImage.setLayoutParams(layoutParams);
                topicBigImage.setPlaceHolderImage(getContext().getResources().getDrawable(R.drawable.default_logo));
                topicBigImage.setFailImage(getContext().getResources().getDrawable(R.drawable.default_logo));
                topicBigImage.loadImage(url);
                topicBigImage.setVisibility(View.VISIBLE);
            } else if (status.getPicType() == 1) {
                String url = status.getTopicPic();
                topicRightImage.setTag(url);
                topicRightImage.setFailImage(getContext().getResources().getDrawable(R.drawable.default_logo));
                topicRightImage.setPlaceHolderImage(getContext().getResources().getDrawable(R.drawable.default_logo));
                topicRightImage.loadImage(url);
                topicRightImage.setVisibility(View.VISIBLE);
            }

            if (!TextUtils.isEmpty(status.getTopicTitle())) {
                topicTitle.setText(status.getTopicTitle());
            } else {
                // Empty fallbacks clear text left over from a recycled row.
                topicTitle.setText("");
            }

            if (!TextUtils.isEmpty(status.getTopicDesc())) {
                // The topic description is preferred; the status description is used only when the
                // topic description is empty.
                topicDescription.setText(SNBHtmlUtil.fromHtml(status.getTopicDesc(), mContext, false));
            } else if (!TextUtils.isEmpty(status.getDescription())) {
                topicDescription.setText(SNBHtmlUtil.fromHtml(status.getDescription(), mContext, false));
            } else {
                topicDescription.setText("");
            }

            if (!TextUtils.isEmpty(status.getUser().getScreenName())) {
                // E.g. screen name "Lin" with 12 comments gives "Lin · 12评论"; Locale.CHINA fixes
                // how the number is formatted.
                String str = String.format(Locale.CHINA, "%s · %d评论", status.getUser().getScreenName(), status.getCommentsCount());
                topicAuthor.setText(str);
            } else {
                topicAuthor.setText("");
            }

            // Without a URL, the avatar view is left as it was.
            if (!TextUtils.isEmpty(status.getUser().getProfileDefaultImageUrl())) {
                String imageUrl = status.getUser().getProfileDefaultImageUrl();
                topicAuthorProfile.loadImage(imageUrl);
            }
        }
    }
}
