package com.sollenex.android.base.util;

/**
 * The clipboard under the name the comment screens use; ClipboardHelper does the work.
 */
public class ClipboardUtil extends ClipboardHelper {
}
