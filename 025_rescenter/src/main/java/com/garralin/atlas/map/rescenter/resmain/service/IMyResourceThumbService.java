/*
 * Returns thumbnail bytes for a resource key; reading may throw IOException.
 */
package com.garralin.atlas.map.rescenter.resmain.service;

import java.io.IOException;

public interface IMyResourceThumbService {
    public byte[] thumb(String resourceKey) throws IOException;
}
