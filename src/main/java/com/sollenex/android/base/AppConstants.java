package com.sollenex.android.base;

import android.os.Environment;

/**
 * Application level constants to be put here
 */
public class AppConstants {

  /**
   * file download path, eg apk, pdf
   */
  public static final String SNOWBALL_DIR = Environment.getExternalStorageDirectory() + "/snowball/";

  /**
   * The app's own folder on external storage (cache files go under it).
   */
  public static final String APP_DIR = SNOWBALL_DIR;

  public static int REQUEST_CODE_1001 = 1001;

  public static String FILE_TYPE_APK = "apk";

  public static String FILE_TYPE_PDF = "pdf";

  /**
   * The one notification id that a web page download's running, finished and failed notices share.
   */
  public static final int DOWNLOAD_NOTIFICATION_ID = 1701;

  public static int REQUEST_CODE_101 = 101;
  public static int REQUEST_CODE_102 = 102;

  /**
   * Bare key=value pair with no leading ? or &, so callers must add the separator themselves.
   */
  public static String TOKEN_PARAM = "need_token=true";

  public static float SCALE_RATIO = 1.97f;
  public static String SECRET_KEY = "YOUR_SECRET_KEY";
}
