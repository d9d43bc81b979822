/*
 * Declares an abstract base that keeps a nullable context privately.
 */
package com.rensara.design.dialog

import android.content.Context

abstract class SnowballBottomSheet(private val context : Context?)
