package com.jalvelio.common.request;

/**
 * The outcome of one step of a request: a success with a message or a payload, or a failure
 * with its message.
 */
public abstract class Response {

    private final String message;

    /**
     * Private, so only the nested Success and Failure can extend Response.
     */
    private Response(String message) {
        this.message = message;
    }

    /**
     * Null for a success that carries a payload.
     */
    public String getMessage() {
        return message;
    }

    public static final class Success extends Response {

        private final Object payload;

        public Success(String message) {
            super(message);
            // A message success always has a null payload, and a payload success a null message.
            this.payload = null;
        }

        /**
         * A String argument picks the message constructor above; a String payload needs a cast to
         * Object.
         */
        public Success(Object payload) {
            super(null);
            this.payload = payload;
        }

        /**
         * Null for a success that carries a message.
         */
        public Object getPayload() {
            return payload;
        }
    }

    public static final class Failure extends Response {

        public Failure(String message) {
            super(message);
        }
    }
}
