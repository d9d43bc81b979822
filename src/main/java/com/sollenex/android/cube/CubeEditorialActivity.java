/*
 * Shows the picture of one editorial, found by id among the first page of editorials the server
 * lists, and optionally a footer that opens the editorial's page. The footer's visibility comes
 * from the intent; its click is wired only once the editorial is found and has a URL.
 */
package com.sollenex.android.cube;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.rensara.framework.image.view.NetImageView;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.cube.model.Editorial;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.temp.classes.AppBaseActivity;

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
        // A missing extra gives 0, which matches only an editorial with id 0.
        editorialId = getIntent().getLongExtra("extra_editorial_id", 0);
        setContentView(R.layout.activity_cube_editorial);
        imageView = findViewById(R.id.editorial_image);
        footer = findViewById(R.id.editorial_footer);
        footer.setVisibility(getIntent().getBooleanExtra("extra_show_footer", false) ? TextView.VISIBLE : TextView.GONE);
        loadEditorial();
    }

    private void loadEditorial() {
        // Asks for page 1 with 20 items; an editorial beyond those 20 is never found, and the
        // screen stays without a picture.
        ApiManager.getHttpClient().fetchEditorials(1, 20, new HttpCallback<ArrayList<Editorial>>() {
            @Override
            public void onResponse(ArrayList<Editorial> editorials) {
                if (editorials == null) {
                    return;
                }
                for (Editorial editorial : editorials) {
                    // Stops at the first editorial whose id matches; if none matches, nothing is
                    // shown.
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
        // With an empty or missing URL, the footer, if visible, does nothing on tap.
        if (!TextUtils.isEmpty(editorial.getUrl())) {
            footer.setOnClickListener(v -> UrlRouter.open(editorial.getUrl(), this));
        }
    }
}
