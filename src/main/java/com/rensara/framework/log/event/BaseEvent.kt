package com.rensara.framework.log.event

import com.rensara.framework.base.json.GsonProvider

/**
 * An event for the event log. Its fields are written out as one JSON object.
 */
abstract class BaseEvent {
    open fun toJson(): String = GsonProvider.getGson().toJson(this)
}
