// Stand-in for the kennyc bottomsheet library's BottomSheetListener (not served).
package com.kennyc.bottomsheet;

import android.support.annotation.NonNull;
import android.view.MenuItem;

public interface BottomSheetListener {

    void onSheetShown(@NonNull BottomSheet bottomSheet);

    void onSheetItemSelected(@NonNull BottomSheet bottomSheet, MenuItem item);

    void onSheetDismissed(@NonNull BottomSheet bottomSheet, int which);
}
