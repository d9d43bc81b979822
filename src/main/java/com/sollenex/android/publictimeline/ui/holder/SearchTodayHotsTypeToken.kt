/*
 * Gives Gson the full generic type so a JSON array deserializes into SearchTodayHots objects.
 */
package com.sollenex.android.publictimeline.ui.holder

import com.google.gson.reflect.TypeToken
import com.sollenex.android.common.model.SearchTodayHots

class SearchTodayHotsTypeToken : TypeToken<ArrayList<SearchTodayHots>>()
