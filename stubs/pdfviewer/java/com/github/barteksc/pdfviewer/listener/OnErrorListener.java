// PDF viewer stand-in (barteksc android-pdf-viewer is not served): told when a file can't be read.
package com.github.barteksc.pdfviewer.listener;

public interface OnErrorListener {
    void onError(Throwable t);
}
