/*
 * The default initializer: init ignores its context and does nothing.
 */
package com.sollenex.android.base;

import android.content.Context;

public class DefaultInitializer implements AppInitializer.Initializer {
    @Override
    public void init(Context context) {
        //no-op
    }
}
