package com.sollenex.android.base.util;

/**
 * Reports under the name the comment screens use; ReportUtils does the work.
 */
public class ReportUtil extends ReportUtils {
}
