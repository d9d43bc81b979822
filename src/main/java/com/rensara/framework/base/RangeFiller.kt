package com.rensara.framework.base

abstract class RangeFiller {

    abstract var start: Int
        protected set

    abstract var end: Int
        protected set

    open fun fillRange() {
        // An empty or inverted range returns at once and leaves start and end unchanged.
        if (end <= start) return

        // Each step moves start forward by the step index and sets end to the same value.
        (1..(end - start)).forEach {
            val next = start + it
            start = next
            end = next
        }
    }

    companion object {

    }
}
