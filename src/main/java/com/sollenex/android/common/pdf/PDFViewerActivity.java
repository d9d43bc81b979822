package com.sollenex.android.common.pdf;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.sollenex.android.R;
import com.sollenex.android.base.UrlBuilder;
import com.sollenex.temp.AppBaseActivity;

/**
 * Shows a PDF document ("extra_url", an address or a path on the app's web host; the post it belongs to in "extra_status_id" and where it was
 * opened from in "extra_source") in {@link PDFViewerFragment}; the menu offers the viewer's other
 * actions (open with another app, save).
 */
public class PDFViewerActivity extends AppBaseActivity {

    private PDFViewerFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_viewer);
        setTitle(R.string.pdf_title);
        fragment = (PDFViewerFragment) getSupportFragmentManager().findFragmentById(R.id.pdf_container);
        if (fragment == null) {
            // A path is a document on the app's web host.
            fragment = PDFViewerFragment.newInstance(UrlBuilder.buildUrl(getIntent().getStringExtra("extra_url")),
                    getIntent().getLongExtra("extra_status_id", 0), getIntent().getStringExtra("extra_source"));
            getSupportFragmentManager().beginTransaction().add(R.id.pdf_container, fragment).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, R.id.pdf_more, Menu.NONE, R.string.pdf_more).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.pdf_more) {
            fragment.showMoreMenu();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
