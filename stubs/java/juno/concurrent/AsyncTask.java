/*
 * Replacement of the juno library's AsyncTask, written for this project from its callers.
 */
package juno.concurrent;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.swing.SwingUtilities;

public class AsyncTask<T> implements Task<T> {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "AsyncTask");
        thread.setDaemon(true);
        return thread;
    });

    private final Callable<T> callable;

    public AsyncTask(Callable<T> callable) {
        this.callable = callable;
    }

    protected T call() throws Exception {
        return callable.call();
    }

    @Override
    public T sync() throws Exception {
        return call();
    }

    @Override
    public void async(OnSuccess<T> onSuccess, OnError onError) {
        EXECUTOR.execute(() -> {
            try {
                T result = call();
                SwingUtilities.invokeLater(() -> {
                    try {
                        onSuccess.onSuccess(result);
                    } catch (Exception e) {
                        onError.onError(e);
                    }
                });
            } catch (Exception e) {
                SwingUtilities.invokeLater(() -> onError.onError(e));
            }
        });
    }
}
