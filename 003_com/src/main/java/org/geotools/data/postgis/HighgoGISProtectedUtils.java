/*
 * Static pass-throughs, kept in the PostGIS dialect package, that return a prepared-statement
 * dialect's delegate, the dialect's shared class-to-type map and its 2.0.0 version constant.
 */
package org.geotools.data.postgis;

import java.util.Map;

import org.geotools.util.Version;

public class HighgoGISProtectedUtils 
{
	public static PostGISDialect getPgPSDialectDelegate(PostGISPSDialect postGISPSDialect) {
		return postGISPSDialect.getDelegate();
	}
	
	public static Map<Class, String> getPgDialectClassToType(){
		return PostGISDialect.CLASS_TO_TYPE_MAP;
	}
	
	public static Version getPgDialectVersion2() {
		return PostGISDialect.V_2_0_0;
	}

}
