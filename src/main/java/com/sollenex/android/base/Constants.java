package com.sollenex.android.base;

/**
 * Constants that the start-up code matches request URLs against.
 */
public class Constants {

    /**
     * Marks an image URL whose request must carry the user's token cookie.
     */
    public static final String PARAM_NEED_TOKEN = AppConstants.TOKEN_PARAM;
}
