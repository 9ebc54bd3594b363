package com.telnevio.engine.service;

/**
 * The result of a broadcast task on one node: what the task returned, or the exception it threw.
 */
public class TaskResult<T> {

    private final T result;

    private final Throwable throwable;

    public TaskResult(final T result, final Throwable throwable) {
        this.result = result;
        this.throwable = throwable;
    }

    public T getResult() {
        return result;
    }

    public Throwable getThrowable() {
        return throwable;
    }
}
