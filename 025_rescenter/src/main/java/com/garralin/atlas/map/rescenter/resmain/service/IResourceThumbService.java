/*
 * Returns thumbnail bytes for a resource id, and separately a default thumbnail.
 */
package com.garralin.atlas.map.rescenter.resmain.service;

import java.io.IOException;

public interface IResourceThumbService {
    byte[] thumb(String resid) throws IOException;

    byte[] getDefaultThumb() throws IOException;
}
