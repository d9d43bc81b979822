/*
 * Looks up the "Account" router service and casts it with `as Account?`, so a null lookup gives
 * null.
 */
package com.sollenex.gear.common.account

import com.rensara.framework.router.Router

class AccountRouter {

    companion object {

        @JvmStatic
        fun getAccount() : Account? = Router.getService("Account") as Account?

    }

}
