package com.sollenex.android.cube;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensara.framework.image.view.NetImageView;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.common.widget.banner.util.DisplayUtils;
import com.sollenex.android.cube.model.Editorial;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.temp.AppBaseActivity;

import java.util.ArrayList;

/**
 * One editorial of the discover banner ("extra_editorial_id"): its picture, loaded from the
 * editorials the server lists, and with "extra_show_footer" a footer that opens its page.
 */
public class CubeEditorialActivity extends AppBaseActivity {

    private NetImageView imageView;
    private TextView footer;
    private long editorialId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.timeline_editorial_title);
        editorialId = getIntent().getLongExtra("extra_editorial_id", 0);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        imageView = new NetImageView(this);
        root.addView(imageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dipToPx(this, 200)));
        footer = new TextView(this);
        int pad = DisplayUtils.dipToPx(this, 16);
        footer.setPadding(pad, pad, pad, pad);
        footer.setText(R.string.timeline_editorial_open);
        footer.setVisibility(getIntent().getBooleanExtra("extra_show_footer", false) ? TextView.VISIBLE : TextView.GONE);
        root.addView(footer);
        setContentView(root);
        loadEditorial();
    }

    private void loadEditorial() {
        ApiManager.getHttpClient().fetchEditorials(1, 20, new HttpCallback<ArrayList<Editorial>>() {
            @Override
            public void onResponse(ArrayList<Editorial> editorials) {
                if (editorials == null) {
                    return;
                }
                for (Editorial editorial : editorials) {
                    if (editorial.getId() == editorialId) {
                        show(editorial);
                        return;
                    }
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                ToastUtils.showError(error);
            }
        });
    }

    private void show(Editorial editorial) {
        imageView.loadImage(editorial.getImage());
        if (!TextUtils.isEmpty(editorial.getUrl())) {
            footer.setOnClickListener(v -> UrlRouter.open(editorial.getUrl(), this));
        }
    }
}
