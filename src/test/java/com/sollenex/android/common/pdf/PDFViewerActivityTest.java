package com.sollenex.android.common.pdf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.github.barteksc.pdfviewer.PDFView;
import com.sollenex.android.R;
import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.server.BackendStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A PDF address opens the PDF viewer, which downloads the document from the stand-in and hands it
 * to the viewer; for an address the stand-in has no file for, the viewer says the download failed.
 */
@RunWith(RobolectricTestRunner.class)
public class PDFViewerActivityTest {

    private String base;

    @Before
    public void setUp() throws Exception {
        AppStart.startWithStandIn();
        base = BackendStandIn.start().getBaseUrl();
    }

    @After
    public void tearDown() {
        AppStart.backToProduction();
    }

    private PDFViewerActivity open(String path) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        UrlRouter.open(base + path, host);
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(PDFViewerActivity.class.getName(), opened.getComponent().getClassName());
        return Robolectric.buildActivity(PDFViewerActivity.class, opened).setup().get();
    }

    @Test
    public void aPdfAddressIsDownloadedAndShown() throws Exception {
        PDFViewerActivity viewer = open("/files/notice-5001.pdf");
        PDFView pdf = viewer.findViewById(R.id.pdf_view);
        Wait.until(() -> pdf.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, pdf.getVisibility());
        assertEquals(View.GONE, viewer.findViewById(R.id.loading_view).getVisibility());
        // The downloaded document goes to the viewer; with no PDF renderer on this host the viewer
        // says it shows no page and the fragment offers the file to a PDF app.
        Intent external = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        assertEquals("application/pdf", external.getType());
        byte[] file = Files.readAllBytes(new File(external.getData().getPath()).toPath());
        assertEquals("%PDF-1.4", new String(file, 0, 8, StandardCharsets.ISO_8859_1));
        assertTrue(new String(file, StandardCharsets.ISO_8859_1).contains("gross margin 91%"));
        assertEquals(0, pdf.getPageCount());
    }

    @Test
    public void anAddressWithoutAFileSaysTheDownloadFailed() throws Exception {
        PDFViewerActivity viewer = open("/files/notice-9999.pdf");
        String failed = viewer.getString(R.string.pdf_download_failed);
        assertTrue(Wait.until(() -> failed.equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(View.GONE, viewer.findViewById(R.id.loading_view).getVisibility());
    }
}
