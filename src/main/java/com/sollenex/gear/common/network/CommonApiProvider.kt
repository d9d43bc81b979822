/*
 * Lazily creates one shared UploadApi through ApiClient on first access.
 */
package com.sollenex.gear.common.network

import com.rensara.framework.network.ApiClient

object CommonApiProvider{

    val api: UploadApi by lazy { ApiClient.create(UploadApi::class.java) }
}
