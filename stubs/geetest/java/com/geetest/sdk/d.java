// Geetest captcha SDK stand-in: the listener of a verification.
package com.geetest.sdk;

/**
 * Hears a verification's steps: a() closed, c(json) the server check's answer, d(json) a
 * statistics message, a(error) a failure, a(json) the dialog's answer, e(json) the passed result
 * (challenge, validate, seccode), a(int) the dialog closed by the user, b(json) an action taken.
 */
public interface d {

    void a();

    void c(String result);

    void d(String result);

    void a(c error);

    void a(String result);

    void e(String result);

    void a(int closeReason);

    void b(String result);
}
