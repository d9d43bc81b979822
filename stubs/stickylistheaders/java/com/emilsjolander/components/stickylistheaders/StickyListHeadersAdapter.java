// Sticky list headers stand-in (the package the app names is not served): a list adapter whose
// rows fall into sections, each with a header view.
package com.emilsjolander.components.stickylistheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface StickyListHeadersAdapter extends ListAdapter {

    /** The header of the row's section. */
    View getHeaderView(int position, View convertView, ViewGroup parent);

    /** Rows with the same id share a section. */
    long getHeaderId(int position);
}
