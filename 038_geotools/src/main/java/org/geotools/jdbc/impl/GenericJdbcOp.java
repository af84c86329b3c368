package org.geotools.jdbc.impl;

/**
 * JdbcOp of the dialects with no database-specific operations: EPSG lookup of srids, no fast
 * bounds, the factory's JDBC url.
 */
public class GenericJdbcOp extends AbstractJdbcOp {
}
