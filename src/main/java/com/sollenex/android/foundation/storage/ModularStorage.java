/*
 * Names the storage file after a module: getStorageName is fixed to getModuleName plus
 * getModuleSuffix, so module chat with suffix _v2 gets sp_file_chat_v2. An empty module name makes
 * construction throw IllegalArgumentException.
 */
package com.sollenex.android.foundation.storage;

import android.content.Context;
import android.text.TextUtils;

public abstract class ModularStorage extends BaseStorage {

    protected ModularStorage(Context context) {
        super(context);
    }

    @Override
    protected final String getStorageName() {
        final String moduleName = getModuleName();
        if (TextUtils.isEmpty(moduleName)) {
            throw new IllegalArgumentException("moduleName is null or empty!");
        }
        return moduleName + getModuleSuffix();
    }

    protected abstract String getModuleName();

    protected abstract String getModuleSuffix();

}
