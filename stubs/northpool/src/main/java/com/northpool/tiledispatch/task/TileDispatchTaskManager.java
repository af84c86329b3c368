/*
 * Stand-in for the map engine client library (com.northpool.*), which no registry serves. Written from the
 * calls the map program makes; the engine is kept in this process (see Client).
 */
package com.northpool.tiledispatch.task;

import com.northpool.tiledispatch.task.group.TileDispatchTaskGroup;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs task groups one after another on one worker thread, with a bounded queue.
 */
public class TileDispatchTaskManager {

    private static final int CAPACITY = 16;
    private static final TileDispatchTaskManager INSTANCE = new TileDispatchTaskManager();

    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "tile-dispatch");
        thread.setDaemon(true);
        return thread;
    });
    private final Map<String, TileDispatchTaskGroup> groups = new ConcurrentHashMap<>();

    public static TileDispatchTaskManager getInstance() {
        return INSTANCE;
    }

    /**
     * Whether the queue has room for more groups than the given number.
     */
    public boolean isEnough(int count) {
        return groups.size() + count < CAPACITY;
    }

    public void addTask(String id, TileDispatchTaskGroup group) {
        groups.put(id, group);
        worker.submit(() -> {
            try {
                group.run();
            } finally {
                groups.remove(id);
            }
        });
    }

    public TileDispatchTaskGroup get(String id) {
        return groups.get(id);
    }
}
