/*
 * Last-resort URL handler; returning true marks the URL consumed.
 */
package com.sollenex.gear.common.js;

public interface JsFallbackHandler {

    boolean handleUrl(JsWebHost delegate, String url);

}
