/*
 * Base for tasks. The cached thread pool is static, so every subclass shares it, reusing idle
 * threads and creating new ones as needed.
 */
package com.kwad.sdk.network;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Tasks share one executor; future is the submitted run of this task.
 */
public abstract class BaseTask {

  protected static final ExecutorService executor = Executors.newCachedThreadPool();

  protected Future<?> future;
}
