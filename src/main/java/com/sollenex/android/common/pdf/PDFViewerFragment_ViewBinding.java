/*
 * Binds three views of the fragment's inflated layout to its fields and clears them later. The
 * constructor looks up the loading view, the progress text and the PDF view by id and stores them
 * in the target. unbind sets all three fields to null again.
 */
package com.sollenex.android.common.pdf;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.barteksc.pdfviewer.PDFView;
import com.sollenex.android.R;

public class PDFViewerFragment_ViewBinding implements Unbinder {
  private PDFViewerFragment target;

  @UiThread
  public PDFViewerFragment_ViewBinding(PDFViewerFragment target, View source) {
    this.target = target;

    // findRequiredView throws when the id isn't in source, and its message names the field that
    // failed.
    target.loadingView = Utils.findRequiredView(source, R.id.loading_view, "field 'loadingView'");
    target.progressValue = Utils.findRequiredViewAsType(source, R.id.progress_value, "field 'progressValue'", TextView.class);
    target.pdfView = Utils.findRequiredViewAsType(source, R.id.pdf_view, "field 'pdfView'", PDFView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PDFViewerFragment target = this.target;
    // The first unbind drops target, so any later call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loadingView = null;
    target.progressValue = null;
    target.pdfView = null;
  }
}
