/*
 * Tracker contract whose Defaults return a null page id and a null event value for any tracker.
 */
package com.sollenex.gear.common.event

interface EventTracker {

    object Defaults {

        fun getDefaultPageId(tracker: EventTracker): Int? {
            return null
        }

        fun getDefaultEventValue(tracker: EventTracker): Long? {
            return null
        }

    }

}
