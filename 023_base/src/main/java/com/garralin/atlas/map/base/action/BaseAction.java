package com.garralin.atlas.map.base.action;

/**
 * The common superclass of controllers.
 */
public class BaseAction {
}
