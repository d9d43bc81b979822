/*
 * Parses ApiResult JSON with GsonProvider's Gson and checks which text getError and
 * getErrorMessage carry.
 */
package com.sollenex.gear.common.model;

import com.rensara.framework.base.json.GsonProvider;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class ApiResultTest {

    private static ApiResult parse(String json) {
        return GsonProvider.getGson().fromJson(json, ApiResult.class);
    }

    @Test
    public void aFailureCarriesTheServersDescription() {
        ApiResult result = parse("{\"success\":false,\"message\":\"failed\",\"error_code\":\"20001\","
                + "\"error_description\":\"Not allowed\"}");
        // error_description wins over message when both are present.
        assertEquals("Not allowed", result.getErrorMessage());
        assertEquals("Not allowed", result.getError().getMessage());
        // Without error_description, the error falls back to message.
        assertEquals("failed", parse("{\"success\":false,\"message\":\"failed\"}").getError().getMessage());
    }

    @Test
    public void successOrASilentFailureHasNoError() {
        // success true yields no error even when a description is present. A failure with neither
        // text yields none either.
        assertNull(parse("{\"success\":true,\"error_description\":\"ignored\"}").getError());
        assertNull(parse("{\"success\":false}").getError());
    }
}
