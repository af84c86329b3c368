/*
 * Stand-in for the map engine client library (com.northpool.*), which no registry serves. Written from the
 * calls the map program makes; the engine is kept in this process (see Client).
 */
package com.northpool.service.manager.task;

/**
 * One unit of tile work of a TileDispatchTaskGroup.
 */
public interface ITileDispatchTask {

    /**
     * Runs the task, reporting progress messages to the logger; returns the number of tiles handled.
     */
    long run(java.util.function.Consumer<String> logger) throws Exception;
}
