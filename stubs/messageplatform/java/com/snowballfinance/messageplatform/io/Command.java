// Replacement for the message platform client library (not served): the command frames of the push channel.
package com.snowballfinance.messageplatform.io;

import java.util.ArrayList;
import java.util.List;

/**
 * One frame on the push channel; its type says which kind it is.
 */
public abstract class Command {

    public enum Type {
        REQUEST, RESPONSE, QUOTE_PING, QUOTE_PONG, TYPING, DELETE_MESSAGES
    }

    private final Type type;

    protected Command(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    @Override
    public String toString() {
        return "Command{" + type + "}";
    }

    /** The server's heartbeat, with its time. */
    public static class QuotePing extends Command {
        private long timestamp;

        public QuotePing() {
            super(Type.QUOTE_PING);
        }

        public long getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }
    }

    /** The answer to a heartbeat, echoing its time. */
    public static class QuotePong extends Command {
        private long timestamp;

        public QuotePong() {
            super(Type.QUOTE_PONG);
        }

        public long getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }
    }

    /** Someone is typing in a chat. */
    public static class Typing extends Command {
        private long talkId;
        private long userId;

        public Typing() {
            super(Type.TYPING);
        }

        public long getTalkId() {
            return talkId;
        }

        public void setTalkId(long talkId) {
            this.talkId = talkId;
        }

        public long getUserId() {
            return userId;
        }

        public void setUserId(long userId) {
            this.userId = userId;
        }
    }

    /** Messages of a chat were deleted. */
    public static class DeleteMessages extends Command {
        private long talkId;
        private final List<Long> messageIds = new ArrayList<>();

        public DeleteMessages() {
            super(Type.DELETE_MESSAGES);
        }

        public long getTalkId() {
            return talkId;
        }

        public void setTalkId(long talkId) {
            this.talkId = talkId;
        }

        public List<Long> getMessageIds() {
            return messageIds;
        }
    }
}
