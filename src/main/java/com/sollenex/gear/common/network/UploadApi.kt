/*
 * Declares a Retrofit multipart POST that uploads one file part, sending the user id and user
 * agent as per-call headers alongside fixed category, compression and encoding headers.
 */
package com.sollenex.gear.common.network

import com.rensara.framework.network.BaseResponse
import io.reactivex.Observable
import okhttp3.MultipartBody
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface UploadApi {
    @Headers(
        "X-category: user_behavior",
        "X-isCompress: tar",
        "Content-Encoding: UTF-8"
    )
    @Multipart
    @POST("/upload/mobile/offlineFile")
    fun uploadOfflineFile(@Part file: MultipartBody.Part, @Header("X-uid") uid: Long, @Header("User-Agent") ua: String): Observable<BaseResponse>
}
