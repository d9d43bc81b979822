/*
 * Base ContentProvider that exposes a read-only key/value table. A query on the matched URI
 * returns a two-column MatrixCursor that the subclass fills, while insert, update and delete
 * change nothing. Subclasses must register their URI in mMatcher with match code 1001, because
 * query and getType answer only that code and return null otherwise.
 */
package com.sollenex.gear.common.provider

import android.content.ContentProvider
import android.content.ContentValues
import android.content.UriMatcher
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri

/**
 * 提供shared_data Uri，query可以没有任何参数，返回的cursor"key","value"是一系列key value值，可自行处理
 */
abstract class BasePublicProvider : ContentProvider() {

    companion object {
        protected const val SHARED_DATA = "shared_data"
    }

    protected val mMatcher: UriMatcher by lazy { UriMatcher(UriMatcher.NO_MATCH) }

    override fun onCreate(): Boolean {
        return true
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?
                       , sortOrder: String?): Cursor? {
        // An unregistered URI, or one registered under another code, yields null rather than an
        // empty cursor.
        if(mMatcher.match(uri) != 1001)
            return null
        val cursor = MatrixCursor(arrayOf("key", "value"))
        fillCursor(cursor)
        return cursor
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
        return 0
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        return 0
    }

    override fun getType(uri: Uri): String? {
        if(mMatcher.match(uri) != 1001)
            return null
        // With authority "a.b" the result is vnd.android.cursor.item/a.b.shared_data.
        return "vnd.android.cursor.item/" + getAuthority() + "." + SHARED_DATA
    }

    abstract fun getAuthority(): String

    abstract fun fillCursor(cursor: MatrixCursor)
}
