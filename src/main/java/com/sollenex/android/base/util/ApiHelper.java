package com.sollenex.android.base.util;

/**
 * The helper that {@link com.sollenex.android.base.ApiManager} hands out beside its client; it
 * holds no state of its own.
 */
public class ApiHelper {
}
