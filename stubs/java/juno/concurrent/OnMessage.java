/*
 * Replacement of the juno library's OnMessage, written for this project from its callers.
 */
package juno.concurrent;

public interface OnMessage<T> {

    void onMessage(Message<T> message) throws Exception;

    /** What a listener receives: the event's name and its payload (null for Void events). */
    final class Message<T> {

        private final String name;
        private final Object value;

        Message(String name, Object value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        @SuppressWarnings("unchecked")
        public <V extends T> V getValue() {
            return (V) value;
        }
    }
}
