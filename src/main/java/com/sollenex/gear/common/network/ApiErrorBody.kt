package com.sollenex.gear.common.network

import com.google.gson.annotations.SerializedName

/**
 * The body of an API error answer: its code and the text for the user.
 */
class ApiErrorBody(
    @SerializedName(value = "code", alternate = ["error_code"])
    val code: String? = null,
    @SerializedName(value = "message", alternate = ["error_description"])
    val message: String? = null
)
