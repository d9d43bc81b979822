package com.sollenex.android.common.utils

/**
 * Exposes a static check, callable from Java, that returns false.
 */
@Suppress("unused")
class FeatureGate {
    companion object {
        @JvmStatic
        fun isEnabled(): Boolean = false
    }
}
