/*
 * Holds one HikariPool together with the bookkeeping that other code uses to decide when to close
 * it: a count of connections in use that callers raise and lower, the time of last use, and a
 * lock, its condition and a cleaning flag. The class only stores these values and does no locking
 * or closing itself.
 */
package com.garralin.atlas.web.api.v2.pool;

import com.zaxxer.hikari.pool.HikariPool;

import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A pool of DBPool with its count of connections in use, its last access time and the lock that
 * closing it takes.
 */
public class HikariPoolInfo {
    private final HikariPool hikariPool;
    private final AtomicLong connectionCount = new AtomicLong(0);
    /**
     * Starts at construction time, so a new pool counts as just used.
     */
    private volatile long lastAccessTime = System.currentTimeMillis();
    private final ReentrantLock reentrantLock = new ReentrantLock();
    /**
     * Awaiting or signalling this condition requires holding reentrantLock.
     */
    private final Condition condition = reentrantLock.newCondition();
    /**
     * volatile so a flag set by one thread is seen by others without the lock.
     */
    private volatile boolean cleaning = false;

    public HikariPoolInfo(HikariPool hikariPool) {
        this.hikariPool = hikariPool;
    }

    public HikariPool getHikariPool() {
        return hikariPool;
    }

    public void startConnection() {
        connectionCount.incrementAndGet();
    }

    public void endConnection() {
        connectionCount.decrementAndGet();
    }

    public long getConnectionCount() {
        return connectionCount.get();
    }

    public long getLastAccessTime() {
        return lastAccessTime;
    }

    public void setLastAccessTime(long lastAccessTime) {
        this.lastAccessTime = lastAccessTime;
    }

    public ReentrantLock getReentrantLock() {
        return reentrantLock;
    }

    public Condition getCondition() {
        return condition;
    }

    public boolean isCleaning() {
        return cleaning;
    }

    public void setCleaning(boolean cleaning) {
        this.cleaning = cleaning;
    }
}
