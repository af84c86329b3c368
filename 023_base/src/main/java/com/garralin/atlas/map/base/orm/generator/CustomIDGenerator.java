/*
 * Hibernate identifier generator that takes each new primary key from the DT_GETNEXTVALUE stored
 * procedure, called on the session's own JDBC connection. configure must run before generate,
 * because it stores the table and field names that generate passes as the procedure's first two
 * arguments. A SQLException is logged and rethrown as a HibernateException.
 */
package com.garralin.atlas.map.base.orm.generator;

import java.io.Serializable;
import java.sql.CallableStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Properties;

import org.hibernate.HibernateException;
import org.hibernate.MappingException;
import org.hibernate.engine.spi.SharedSessionContractImplementor;
import org.hibernate.id.Configurable;
import org.hibernate.id.IdentifierGenerator;
import org.hibernate.service.ServiceRegistry;
import org.hibernate.type.Type;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CustomIDGenerator implements IdentifierGenerator, Configurable {
    Logger logger=LoggerFactory.getLogger(CustomIDGenerator.class);
    String table;
    String field;
    @Override
    public void configure(Type type, Properties params, ServiceRegistry serviceRegistry) throws MappingException {
        // Read from the generator parameters under the keys "table" and "field"; a missing key
        // leaves null, which reaches the procedure unchanged.
        table = (String)params.get("table");
        field = (String)params.get("field");
    }

    @Override
    public Serializable generate(SharedSessionContractImplementor session, Object object) throws HibernateException {
        try {
            String callSQL = "{call DT_GETNEXTVALUE(?,?,?,?,?)}";
            // Try-with-resources closes only the statement; the connection stays with the session.
            try (CallableStatement callableStatement=session.connection().prepareCall(callSQL)) {
            callableStatement.setString(1, table);
            callableStatement.setString(2, field);
            callableStatement.setInt(3, 1000);
            callableStatement.setInt(4, 1);
            callableStatement.registerOutParameter(5, Types.INTEGER);
            callableStatement.execute();
            int id=callableStatement.getInt(5);
            // The INTEGER out parameter is widened to long, so the identifier is returned boxed as
            // a Long.
            return (long)id;
            }
        } catch (SQLException e) {
            logger.error("调用存储过程出错",e);
            throw new HibernateException("无法调用存储过程生成主键");
        }
    }
}
