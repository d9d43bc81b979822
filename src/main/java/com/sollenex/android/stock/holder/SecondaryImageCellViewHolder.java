package com.sollenex.android.stock.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sollenex.android.R;
import com.sollenex.android.stock.view.tableview.adapter.recyclerview.holder.AbstractViewHolder;

/**
 * Table cell that shows the secondary (dimmed) form of an image; it shares the image cell layout.
 */
public class SecondaryImageCellViewHolder extends AbstractViewHolder {
    public final LinearLayout container;
    public final ImageView imageView;

    public SecondaryImageCellViewHolder(View itemView) {
        super(itemView);
        container = (LinearLayout) itemView.findViewById(R.id.cell_image_container);
        imageView = (ImageView) itemView.findViewById(R.id.cell_image);
    }
}
