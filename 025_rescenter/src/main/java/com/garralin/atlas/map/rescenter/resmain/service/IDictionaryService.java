/*
 * Returns the dictionary as a String-keyed map; may throw any Exception.
 */
package com.garralin.atlas.map.rescenter.resmain.service;

import java.util.Map;

public interface IDictionaryService {
    public Map<String, Object> getDictionary() throws Exception ;
}
