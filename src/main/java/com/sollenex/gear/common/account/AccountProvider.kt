/*
 * Router service interface that declares no members beyond those of RouterService.
 */
package com.sollenex.gear.common.account

import com.rensara.router.RouterService

interface AccountProvider : RouterService {

}
