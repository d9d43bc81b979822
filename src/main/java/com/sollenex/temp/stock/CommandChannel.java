/*
 * Sends a one-way Command, or sends a Request whose Response arrives through an RxJava Observable.
 */
package com.sollenex.temp.stock;

import com.snowballfinance.messageplatform.io.Command;
import com.snowballfinance.messageplatform.io.Request;
import com.snowballfinance.messageplatform.io.Response;

public interface CommandChannel {
    void sendCommand(Command command);

    rx.Observable<Response> sendRequest(Request request);
}
