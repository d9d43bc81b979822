/*
 * Gson type token that deserializes a JSON array into an ArrayList of HotTag.
 */
package com.sollenex.android.publictimeline.ui.holder

import com.google.gson.reflect.TypeToken
import com.sollenex.android.community.model.HotTag

class HotTagListType : TypeToken<ArrayList<HotTag>>()
