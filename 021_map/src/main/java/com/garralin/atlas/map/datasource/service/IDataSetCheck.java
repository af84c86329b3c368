/*
 * Declares the single operation for adding dataset status checks.
 */
package com.garralin.atlas.map.datasource.service;

public interface IDataSetCheck {
     void addCheck();
}
