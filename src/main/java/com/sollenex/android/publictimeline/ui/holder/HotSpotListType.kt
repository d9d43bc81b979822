/*
 * Gson type token that deserializes a JSON array into an ArrayList of HotSpot.
 */
package com.sollenex.android.publictimeline.ui.holder

import com.google.gson.reflect.TypeToken
import com.sollenex.android.community.model.HotSpot

class HotSpotListType : TypeToken<ArrayList<HotSpot>>()
