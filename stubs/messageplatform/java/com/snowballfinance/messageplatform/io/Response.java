// Replacement for the message platform client library (not served): a response frame of the push channel.
package com.snowballfinance.messageplatform.io;

/**
 * The channel's answer to a request, or a push for a subscription: its endpoint and body.
 */
public class Response extends Command {

    private final String endpoint;
    private final byte[] body;

    public Response(String endpoint, byte[] body) {
        super(Type.RESPONSE);
        this.endpoint = endpoint;
        this.body = body;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public byte[] getBody() {
        return body;
    }

    @Override
    public String toString() {
        return "Response{" + endpoint + "}";
    }
}
