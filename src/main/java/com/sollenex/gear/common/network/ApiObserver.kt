/*
 * Turns an RxJava Observer into API callbacks: each value goes to onSuccess, and an HTTP error has
 * its body parsed into ApiErrorBody, is checked against account-related codes, then goes to
 * onApiError. Other errors and parse failures go to onFailure. onFinish runs after onComplete and
 * also after every error. Each subclass callback runs inside a try block, so its exceptions are
 * logged instead of being thrown back into the stream.
 */
package com.sollenex.gear.common.network

import com.rensara.framework.base.json.GsonProvider
import com.rensara.framework.log.debug.Logger
import com.sollenex.gear.common.account.AccountRouter
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import retrofit2.HttpException
import java.nio.charset.Charset

abstract class ApiObserver<T : Any> : Observer<T> {
    /**
     * Set in onSubscribe; reading it before subscription throws because it is lateinit.
     */
    lateinit var disposable: Disposable

    final override fun onNext(data: T) {
        try {
            onSuccess(data)
        } catch (e: Throwable) {
            Logger.e(e)
        }
    }

    final override fun onComplete() {
        try {
            onFinish()
        } catch (e: Throwable) {
            Logger.e(e)
        }
    }

    override fun onSubscribe(d: Disposable) {
        disposable = d
    }

    final override fun onError(e: Throwable) {
        if (e is HttpException) {
            try {
                val respBody = e.response()?.errorBody()
                val source = respBody?.source()
                // Buffers the whole error body so the clone below holds all of it, while the
                // source's own buffer is left unread.
                source?.request(Long.MAX_VALUE)
                val buffer = source?.buffer()?.clone()
                val errorJsonStr = buffer?.readString(Charset.forName("UTF-8"))
                // Gson returns null for a null or empty string, so a missing body reaches
                // onFailure through this throw.
                val errorBody = GsonProvider.getGson().fromJson(errorJsonStr, ApiErrorBody::class.java)
                        ?: throw Exception("error body parse fail")
                handleApiError(errorBody)
            } catch (e2: Exception) {
                handleError(e2)
            }
        } else {
            handleError(e)
        }
        // Runs after both branches, so onFinish follows every error as well as onComplete.
        handleComplete()
    }

    private fun handleApiError(errorBody: ApiErrorBody) {
        try {
            // A null code becomes 0, which matches no case in handleErrorCode and is passed to
            // onApiError as 0.
            val errCode: Int = errorBody.code?.toInt() ?: 0
            handleErrorCode(errCode)
            onApiError(errCode, errorBody.message)
        } catch (e: Throwable) {
            Logger.e(e)
        }
    }

    /**
     * 处理通用错误码
     */
    private fun handleErrorCode(errCode: Int) {
        AccountRouter.getAccount()?.apply {
            when (errCode) {
                400012 -> this.login()
                400013, 400016 -> this.logout()
            }
        }
    }

    abstract fun onSuccess(data: T)

    abstract fun onApiError(errCode: Int, errMsg: String?)

    private fun handleError(e: Throwable) {
        try {
            onFailure(e)
        } catch (e: Throwable) {
            Logger.e(e)
        }
    }

    private fun handleComplete() {
        try {
            onFinish()
        } catch (e: Throwable) {
            Logger.e(e)
        }
    }

    abstract fun onFailure(e: Throwable)

    open fun onFinish() {
    }
}
