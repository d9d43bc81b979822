package com.sollenex.gear.common.js;

/**
 * JS请求处理者，返回true表示本次请求被当前Handler处理了，
 * 否则表示尚未被处理，启用 {@link JsFallbackHandler} 进
 * 行fallback
 */
public interface JsHandler {

    boolean handle(JsWebHost delegate, String data);

}
