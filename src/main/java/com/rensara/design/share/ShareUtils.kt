/*
 * Holds a source-retained ShareType annotation and an empty companion object.
 */
package com.rensara.design.share

class ShareUtils {

    @Retention(AnnotationRetention.SOURCE)
    annotation class ShareType

    companion object
}
