// PDF viewer stand-in (barteksc android-pdf-viewer is not served): told once the pages are shown.
package com.github.barteksc.pdfviewer.listener;

public interface OnRenderListener {
    /** The number of pages shown; -1 when this device can show none of them. */
    void onInitiallyRendered(int nbPages);
}
