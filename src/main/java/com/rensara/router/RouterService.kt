package com.rensara.router

/**
 * Marks a service that [com.rensara.framework.router.Router.getService] hands out by name.
 */
interface RouterService
