/*
 * Shows one editorial as a banner page: initView looks up the image view, and bindData loads the
 * editorial's image into it.
 */
package com.sollenex.android.publictimeline.ui.holder;

import android.content.Context;
import android.view.View;

import com.rensara.framework.image.view.NetImageView;
import com.sollenex.android.R;
import com.sollenex.android.common.widget.banner.holder.Holder;
import com.sollenex.android.cube.model.Editorial;

public class EditorialBannerHolder extends Holder<Editorial> {

    private NetImageView bannerImage;
    private Context context;

    public EditorialBannerHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
    }

    @Override
    protected void initView(View itemView) {
        bannerImage = itemView.findViewById(R.id.head_banner_img);
    }

    @Override
    public void bindData(Editorial data) {
        // The suffix is appended to the image address, so an image "a.jpg" is requested as
        // "a.jpg!discover.webp".
        bannerImage.load(String.format("%s!discover.webp", data.getImage()));
    }
}
