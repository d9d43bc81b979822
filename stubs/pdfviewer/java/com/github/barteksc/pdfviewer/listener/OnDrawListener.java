// PDF viewer stand-in (barteksc android-pdf-viewer is not served): draws over each shown page.
package com.github.barteksc.pdfviewer.listener;

import android.graphics.Canvas;

public interface OnDrawListener {
    /**
     * Draws over a page. The canvas is placed as the whole document's: the page's own area starts
     * at x = -displayedPage * pageWidth and y = displayedPage * pageHeight.
     */
    void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage);
}
