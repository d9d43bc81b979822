package com.sollenex.android.community.status.ui

import android.view.View
import android.widget.TextView

/**
 * Runs once the quoted article's title is laid out: beside a title of two lines the summary has
 * no room and hides, under a one-line title it keeps one line.
 */
class RepostTitleRunnable(private val title: TextView, private val parent: View, private val summary: TextView) : Runnable {
    override fun run() {
        if (title.lineCount > 1 || summary.text.isNullOrEmpty()) {
            summary.visibility = View.GONE
        } else {
            summary.maxLines = 1
            summary.visibility = View.VISIBLE
        }
        parent.requestLayout()
    }
}
