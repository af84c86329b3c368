/*
 * Contract for registering the mask service and adding geometry text, returning an Integer id.
 */
package com.garralin.atlas.map.data.service;

public interface IMaskService {

    void registryService() throws Exception;

    Integer addGeometry(String wkt);
}
