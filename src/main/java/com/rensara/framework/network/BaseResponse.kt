package com.rensara.framework.network

/**
 * The plain answer of an API call that returns no data: a result code and a message.
 */
open class BaseResponse {
    var code: Int = 0
    var message: String? = null
}
