/*
 * Receives the outcome when a queued cut task group succeeds or fails.
 */
package com.garralin.atlas.map.rescenter.data.service;

public interface CutTaskCallback {
	public void succeed();
	public void fail();
}
