package com.sollenex.android.community;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.rensara.framework.base.json.GsonProvider;
import com.sollenex.android.base.UrlBuilder;
import com.sollenex.android.base.h5.H5Activity;
import com.sollenex.android.common.utils.JsonUtils;
import com.sollenex.gear.common.js.H5Event;

/**
 * The recharge page, opened from a web page with its "extra_event": the event's "url" when it
 * gives one, else the app's recharge page. Its result goes back to the opening page as an H5
 * event result.
 */
public class RechargeActivity extends H5Activity {

    @Override
    protected String getPageUrl() {
        H5Event event = getIntent().getParcelableExtra("extra_event");
        String url = null;
        if (event != null && JsonUtils.isJsonObject(event.getData())) {
            url = JsonUtils.getString(GsonProvider.getGson().fromJson(event.getData(), JsonObject.class), "url");
        }
        return UrlBuilder.buildUrl(TextUtils.isEmpty(url) ? "/recharge" : url);
    }
}
