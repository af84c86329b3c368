/*
 * Stand-in for the map engine client library (com.northpool.*), which no registry serves. Written from the
 * calls the map program makes; the engine is kept in this process (see Client).
 */
package com.northpool.tiledispatch.task.group;

import com.northpool.service.manager.task.ITileDispatchTask;

import java.util.List;
import java.util.function.Consumer;

/**
 * A group of tile tasks run in order, with callbacks for its start, end, failure, pause and cancel.
 */
public class TileDispatchTaskGroup {

    private final String id;
    private final List<ITileDispatchTask> tasks;
    private Consumer<String> logger = message -> { };
    private Runnable onStart = () -> { };
    private Runnable onError = () -> { };
    private Runnable onSuccess = () -> { };
    private Runnable onPause = () -> { };
    private Runnable onCancel = () -> { };
    private volatile boolean paused;
    private volatile boolean cancelled;
    private boolean initialised;

    public TileDispatchTaskGroup(String id, List<ITileDispatchTask> tasks) {
        this.id = id;
        this.tasks = tasks;
    }

    public String getId() {
        return id;
    }

    public void setLogger(Consumer<String> logger) {
        this.logger = logger;
    }

    public void onStart(Runnable callback) {
        this.onStart = callback;
    }

    public void onError(Runnable callback) {
        this.onError = callback;
    }

    public void onSuccess(Runnable callback) {
        this.onSuccess = callback;
    }

    public void onPause(Runnable callback) {
        this.onPause = callback;
    }

    public void onCancel(Runnable callback) {
        this.onCancel = callback;
    }

    public void init() {
        if (tasks == null || tasks.isEmpty()) {
            throw new IllegalStateException("任务组" + id + "没有任务");
        }
        initialised = true;
    }

    public void pause() {
        paused = true;
    }

    public void cancel() {
        cancelled = true;
    }

    public void run() {
        if (!initialised) {
            init();
        }
        onStart.run();
        long tiles = 0;
        try {
            for (ITileDispatchTask task : tasks) {
                if (cancelled) {
                    onCancel.run();
                    return;
                }
                if (paused) {
                    onPause.run();
                    return;
                }
                tiles += task.run(logger);
            }
        } catch (Exception e) {
            logger.accept("任务出错: " + e.getMessage());
            onError.run();
            return;
        }
        logger.accept("完成, 共" + tiles + "个瓦片");
        onSuccess.run();
    }
}
