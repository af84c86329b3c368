/*
 * Declares one callback taking a string-keyed parameter map and returning a String.
 */
package com.garralin.atlas.uis.service;

import java.util.Map;

public interface ISysAuthExtensionService {
	
    public String registerUserCallback(Map<String, Object> paramMap)throws Exception;
}
