package com.garralin.atlas.web.api.v2.utils;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadFactoryBuilder {

    /**
     * Threads named prefix-1, prefix-2, ..., loading classes and ServiceLoader providers through
     * the application's class loader, whichever thread first starts them (gRPC transport threads
     * among them).
     */
    public static ThreadFactory getNamedThreadFactory(String prefix) {
        AtomicInteger count = new AtomicInteger(0);
        ClassLoader classLoader = ThreadFactoryBuilder.class.getClassLoader();
        return runnable -> {
            Thread thread = new Thread(runnable, prefix + "-" + count.incrementAndGet());
            thread.setContextClassLoader(classLoader);
            return thread;
        };
    }
}
