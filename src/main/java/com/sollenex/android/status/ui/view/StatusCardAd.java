package com.sollenex.android.status.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.rensara.framework.image.view.NetImageView;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.common.widget.banner.util.DisplayUtils;
import com.sollenex.android.community.model.Status;

/**
 * A promoted status (mark 2): its picture and text; a tap opens the promotion's link.
 */
public class StatusCardAd extends StatusCardView {

    private final TextView textView;
    private final NetImageView imageView;

    public StatusCardAd(Context context) {
        this(context, null);
    }

    public StatusCardAd(Context context, AttributeSet attrs) {
        super(context, attrs);
        textView = addText(15, 0, 3);
        imageView = new NetImageView(context);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.dipToPx(context, 140)));
    }

    public void bind(Status status, String pageId) {
        Status.PreparedShowObj prepared = status.getPreparedShowObj();
        textView.setText(prepared != null && prepared.textFromHtml != null ? prepared.textFromHtml : status.getText());
        String pic = status.getPromotionPic();
        imageView.setVisibility(TextUtils.isEmpty(pic) ? GONE : VISIBLE);
        imageView.loadImage(pic);
        String url = status.getPromotionUrl();
        setOnClickListener(TextUtils.isEmpty(url) ? null : v -> UrlRouter.route(url, getContext()));
    }
}
