/*
 * Router service contract for reading a nullable user id and triggering login or logout.
 */
package com.sollenex.gear.common.account

import com.rensara.router.RouterService

interface Account : RouterService {

    fun getUserId(): Long?

    fun login()

    fun logout()

}
