package com.telnevio.engine.service;

import java.util.Map;
import java.util.concurrent.Callable;

/**
 * A service that can broadcast a Callable task in order to execute it
 */
public interface BroadcastService {

    <T> Map<String, TaskResult<T>> execute(Callable<T> task);

    <T> Map<String, TaskResult<T>> execute(Callable<T> task, Long timeout);

    /**
     * Unlike execute, this returns nothing, so the caller gets no result map back.
     */
    void submit(Callable<?> task);
}
