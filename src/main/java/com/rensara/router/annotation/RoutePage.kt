package com.rensara.router.annotation

/**
 * Marks an activity that the router opens by path. The path is [value], or, when empty, "/" and
 * the class name without "Activity" in snake case (MyFavoriteActivity: "/my_favorite").
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class RoutePage(val value: String = "")
