/*
 * Error callback for image loads that hands the throwable, which may be null, to the logger's e
 * method.
 */
package com.sollenex.android.community.status.ui

import com.rensara.framework.log.debug.Logger

class LoadImageErrorCallback(private val logger: Logger) : Function1<Throwable?, Unit> {
  override fun invoke(p1: Throwable?) {
    logger.e(p1)
  }
}
