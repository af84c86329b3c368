/*
 * JNDI data store factory that wraps HighgoNGDataStoreFactory, so a data source found through JNDI
 * is paired with that factory's dialect handling. setupParameters keeps the base JNDI parameters
 * and adds the PostGIS options for loose bounding boxes, estimated extents, prepared statements,
 * function encoding and geometry simplification, each keyed by its own key.
 */
package org.geotools.data.highgo;

import java.util.Map;

import org.geotools.data.postgis.PostgisNGDataStoreFactory;
import org.geotools.jdbc.JDBCJNDIDataStoreFactory;

public class HighgoNGJNDIDataStoreFactory extends JDBCJNDIDataStoreFactory
{    
    /**
     * 无参构造器 
     * */
    public HighgoNGJNDIDataStoreFactory() 
    {
    	super(new HighgoNGDataStoreFactory());
    }

    /**
     * 存储PostGIS数据源的参数
     * */
    @Override
    protected void setupParameters(Map<String,Object> parameters)
    {
        super.setupParameters(parameters);
        parameters.put(PostgisNGDataStoreFactory.LOOSEBBOX.key,           PostgisNGDataStoreFactory.LOOSEBBOX);        
        parameters.put(PostgisNGDataStoreFactory.ESTIMATED_EXTENTS.key,   PostgisNGDataStoreFactory.ESTIMATED_EXTENTS);
        parameters.put(PostgisNGDataStoreFactory.PREPARED_STATEMENTS.key, PostgisNGDataStoreFactory.PREPARED_STATEMENTS);
        parameters.put(PostgisNGDataStoreFactory.ENCODE_FUNCTIONS.key,    PostgisNGDataStoreFactory.ENCODE_FUNCTIONS);
        parameters.put(PostgisNGDataStoreFactory.SIMPLIFY.key,            PostgisNGDataStoreFactory.SIMPLIFY);
        parameters.put(PostgisNGDataStoreFactory.SIMPLIFICATION_METHOD.key, PostgisNGDataStoreFactory.SIMPLIFICATION_METHOD);
    }
}
