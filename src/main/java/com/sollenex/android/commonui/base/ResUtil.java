package com.sollenex.android.commonui.base;

/**
 * Resources under the name the comment screens use; ResourceUtils does the work.
 */
public class ResUtil extends ResourceUtils {
}
