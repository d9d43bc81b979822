package com.sollenex.android.trade;

/**
 * Events of the trade screens, posted on the event bus.
 */
public class TradeEvents {

    private TradeEvents() {
    }

    /**
     * The state of an order being placed: 0 idle (cancelled or retried), 2 placed, 3 failed,
     * 4 unknown, 5 submitting, 6 waiting for the account's verification. The message is the
     * server's, when it gave one.
     */
    public static class OrderStatusEvent {
        private final int status;
        private final String message;

        public OrderStatusEvent(int status) {
            this(status, null);
        }

        public OrderStatusEvent(int status, String message) {
            this.status = status;
            this.message = message;
        }

        public int getStatus() {
            return status;
        }

        public String getMessage() {
            return message;
        }
    }
}
