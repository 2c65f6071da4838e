/*
 * Replacement of the juno library's Task, written for this project from its callers.
 */
package juno.concurrent;

public interface Task<T> {

    /** Runs the work on the calling thread and rethrows its exception. */
    T sync() throws Exception;

    /** Runs the work on a daemon thread, then calls back exactly one of the two on the Swing thread. */
    void async(OnSuccess<T> onSuccess, OnError onError);

    interface OnSuccess<T> {
        void onSuccess(T result) throws Exception;
    }

    interface OnError {
        void onError(Exception e);
    }
}
