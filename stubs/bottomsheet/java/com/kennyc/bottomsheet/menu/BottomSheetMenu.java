// Stand-in for the kennyc bottomsheet library's BottomSheetMenu (not served): a menu that a MenuInflater fills.
package com.kennyc.bottomsheet.menu;

import android.content.Context;
import android.support.v7.view.menu.MenuBuilder;

public class BottomSheetMenu extends MenuBuilder {

    public BottomSheetMenu(Context context) {
        super(context);
    }
}
