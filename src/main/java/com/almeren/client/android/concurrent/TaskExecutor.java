/*
 * Runs tasks on one process-wide cached thread pool and provides power-of-two sizing arithmetic.
 * Tasks enter through submit and can be joined with awaitAll. Pool threads print the stack trace
 * of any uncaught throwable through the nested factory and handler. The pool size is the largest
 * power of two not above the processor count; for example, 6 processors give 4.
 */
package com.almeren.client.android.concurrent;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

public class TaskExecutor {
	/**
	 * A cached pool creates threads on demand and reuses idle ones, so it has no fixed upper bound
	 * on concurrent tasks.
	 */
	private static final ExecutorService executor = Executors.newCachedThreadPool(new HandlerThreadFactory(new StackTracePrinter()));

	private static int bufferSize = 8192;
	private static int readBufferSize = 65536;
    private static int writeBufferSize = 65536;
    private static int socketBufferSize = 65536;
	private static int poolSize = floorPowerOfTwo(getProcessorCount());

	public static int getProcessorCount() {
		return Runtime.getRuntime().availableProcessors();
	}

	public static int nextPowerOfTwo(int x) {
		if (x < 1)
			throw new IllegalArgumentException("x must be greater or equal 1");
		// A power of two has a single set bit, so x-1 & x is zero; for example, 8 & 7 == 0, and 8
		// is returned unchanged.
		if ((x - 1 & x) == 0) {
			return x;
		}
		// Smearing the highest set bit rightwards fills every lower bit: 5 (101) becomes 7 (111),
		// and adding one gives 8.
		x |= x >>> 1;
		x |= x >>> 2;
		x |= x >>> 4;
		x |= x >>> 8;
		x |= x >>> 16;
		x |= x >>> 32;
		return x + 1;
	}

	public static Future<?> submit(Runnable task) {
		return executor.submit(task);
	}

	/**
	 * Waits on the handles in array order. The first failed task or interrupt ends the loop, so
	 * later handles are not waited on. The interrupt flag is restored so callers can still see it.
	 */
	public static void awaitAll(Future<?>[] handles) {
		for (Future<?> handle : handles) {
			try {
				handle.get();
			} catch (ExecutionException e) {
				e.printStackTrace();
				break;
			} catch (InterruptedException e) {
				e.printStackTrace();
				Thread.currentThread().interrupt();
				break;
			}
		}
	}

	public static int getPoolSize() {
		return poolSize;
	}

    public static int floorPowerOfTwo(int x) {
        if (x < 1)
            throw new IllegalArgumentException("x must be greater or equal 1");
        return (int)Math.pow(2, Math.floor(Math.log(x) / Math.log(2)));
    }

	public static int getBufferSize() {
		return bufferSize;
	}

	public static boolean isPowerOfTwo(int n) {
		return (n > 0) && ((n & (n - 1)) == 0);
	}

	public static int getReadBufferSize() {
		return readBufferSize;
	}

	private static class HandlerThreadFactory implements ThreadFactory {
        private static final ThreadFactory defaultFactory = Executors.defaultThreadFactory();
        private final Thread.UncaughtExceptionHandler handler;

        HandlerThreadFactory(Thread.UncaughtExceptionHandler handler) {
            this.handler = handler;
        }

        public Thread newThread(Runnable r) {
            Thread thread = defaultFactory.newThread(r);
            thread.setUncaughtExceptionHandler(handler);
            return thread;
        }
    }

	private static class StackTracePrinter implements Thread.UncaughtExceptionHandler {
		public void uncaughtException(Thread t, Throwable ex) {
			ex.printStackTrace();
		}
	}
}
