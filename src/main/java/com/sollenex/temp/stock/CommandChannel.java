package com.sollenex.temp.stock;

import com.snowballfinance.messageplatform.io.Command;
import com.snowballfinance.messageplatform.io.Request;
import com.snowballfinance.messageplatform.io.Response;

public interface CommandChannel {
    void sendCommand(Command command);

    /**
     * sendCommand returns nothing; sendRequest returns a result typed on Response.
     */
    rx.a_2<Response> sendRequest(Request request);
}
