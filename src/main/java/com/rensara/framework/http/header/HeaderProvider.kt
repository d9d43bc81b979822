package com.rensara.framework.http.header

import java.net.URL

/**
 * Extra request headers for a URL; null or empty adds none.
 */
abstract class HeaderProvider {
    abstract fun getHeaders(imageUrl: URL): Map<String, String>?
}
