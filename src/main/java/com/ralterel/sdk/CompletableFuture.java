package com.ralterel.sdk;

import java.util.concurrent.Callable;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * Runs work on a background thread, then hands its result to the onSuccess handler or its
 * exception to the onError handler: exactly one of them, once, whether the work ends before or
 * after the handlers are set.
 */
public class CompletableFuture<T> {

    private boolean done;
    private T result;
    private Exception error;
    private Consumer<T> successHandler;
    private Function<Exception, ?> errorHandler;

    /**
     * Starts one new thread per call; there is no pool, so every call costs a thread.
     */
    public static <T> CompletableFuture<T> supply(Callable<T> work) {
        CompletableFuture<T> future = new CompletableFuture<>();
        new Thread(() -> {
            T result;
            try {
                result = work.call();
            } catch (Exception e) {
                // A failure stores a null result. Work that returns null still reaches onSuccess,
                // because only error picks the handler.
                future.complete(null, e);
                return;
            }
            future.complete(result, null);
        }).start();
        return future;
    }

    public synchronized CompletableFuture<T> onSuccess(Consumer<T> handler) {
        successHandler = handler;
        dispatch();
        return this;
    }

    public synchronized CompletableFuture<T> onError(Function<Exception, ?> handler) {
        errorHandler = handler;
        dispatch();
        return this;
    }

    /**
     * Handlers set before completion are run here, on the worker thread, while this object's lock
     * is held.
     */
    private synchronized void complete(T result, Exception error) {
        this.result = result;
        this.error = error;
        done = true;
        dispatch();
    }

    /**
     * Runs only with the lock held. Each handler is cleared before it is called, so it fires at
     * most once even if dispatch runs again.
     */
    private void dispatch() {
        if (!done) {
            return;
        }
        if (error == null && successHandler != null) {
            Consumer<T> handler = successHandler;
            successHandler = null;
            handler.accept(result);
        } else if (error != null && errorHandler != null) {
            Function<Exception, ?> handler = errorHandler;
            errorHandler = null;
            handler.apply(error);
        }
    }
}
