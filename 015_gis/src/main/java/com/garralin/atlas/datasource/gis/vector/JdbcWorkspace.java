/*
 * Provides a JDBC-backed feature workspace that owns a single Connection, created by the
 * subclass's createConnection when open is called and dropped by close. Transactions are tracked
 * only through auto-commit: beginTransaction turns it off, commit and rollback turn it back on,
 * and getInTransaction reads it back. The SQL helpers prepare statements on the shared connection,
 * run them and close what they opened in finally blocks; SQLExceptions are logged with the SQL
 * text and rethrown unwrapped through SneakyThrows. Call open before any helper, because the
 * helpers use the connection field without a null check. Subclasses supply the connection,
 * geometry encoding and where clauses.
 */
package com.garralin.atlas.datasource.gis.vector;

import com.garralin.atlas.datasource.gis.jdbc.JdbcCursor;
import com.garralin.atlas.datasource.gis.jdbc.JdbcUpdatableCursor;
import com.garralin.atlas.datasource.gis.basic.GeometryFactory;
import com.garralin.atlas.datasource.gis.basic.IGeometry;
import com.garralin.atlas.datasource.gis.basic.IQueryFilter;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class JdbcWorkspace implements IFeatureWorkspace {
    /**
     * Uses getClass(), so log entries carry the concrete subclass name rather than this abstract
     * class.
     */
    protected final Logger logger=LoggerFactory.getLogger(getClass());
    protected String userName;
    protected String password;
    protected String url;
    protected String options;
    /**
     * Holds null until open succeeds and again after close; every helper below runs on this one
     * connection.
     */
    protected Connection connection;

    public Connection getConnection() {
        return connection;
    }

    public JdbcWorkspace(String userName,String password,String url,String options) {
        this.userName=userName;
        this.password=password;
        this.url=url;
        this.options=options;
    }

    /**
     * open treats a null return as failure and reports false.
     */
    protected abstract Connection createConnection();

    @Override
    public boolean getOpened() {
        // Also covers a workspace that was closed, since close resets the field to null; an
        // exception from isClosed is logged and counted as not open.
        if(connection==null) {
            return false;
        }

        try {
            if(connection.isClosed())
            {
                return false;
            }

            return true;
        }catch (SQLException ex)
        {
            logger.error("查看数据库连接异常",ex);
            return false;
        }
    }

    @Override
    public boolean open() {
        // Reuses a live connection; a closed one, or one whose isClosed check throws, is replaced
        // by a new one from createConnection, and the result is true exactly when that replacement
        // is non-null.
        if(connection!=null)
        {
            try {
                if(!connection.isClosed())
                {
                    return true;
                }
                connection=createConnection();
               if(connection!=null)
               {
                   return true;
               }
               return false;
            }catch (SQLException ex)
            {
                logger.error("数据库连接异常",ex);
                connection=createConnection();
                if(connection!=null)
                {
                    return true;
                }
                return false;
            }
        }
        else
        {
            connection=createConnection();
            if(connection!=null)
            {
                return true;
            }
            return false;
        }
    }

    @Override
    public void close() {
        try {
            if(connection!=null) {
                connection.close();
            }
        }
        catch (Exception ex)
        {
            logger.error(ex.getMessage(),ex);
        }
        finally {
            // The field is cleared even when close throws, so getOpened reports false and the next
            // open builds a fresh connection.
            connection=null;
        }
    }

    @Override
    public boolean getInTransaction() {
        try {
            if (connection == null)
                return false;

            // Disabled auto-commit is read as an open transaction; a missing connection or a
            // failing driver call counts as none.
            return !connection.getAutoCommit();
        }
        catch (SQLException ex)
        {
            logger.error(ex.getMessage(),ex);
            return false;
        }
    }

    @Override
    @SneakyThrows
    public void beginTransaction() {
        // Without a connection this silently does nothing, while a second begin on an active
        // transaction throws.
        if (connection != null) {
            if (getInTransaction())
                throw new RuntimeException("不能嵌套事务！");

            connection.setAutoCommit(false);
        }
    }

    @Override
    @SneakyThrows
    public void commitTransaction() {
        if (connection != null) {
            // Auto-commit is restored after the commit so getInTransaction reports false and a new
            // beginTransaction is allowed.
            connection.commit();
            connection.setAutoCommit(true);
        }
        else
            throw new RuntimeException("事务未开启");
    }

    @Override
    @SneakyThrows
    public void rollbackTransaction() {
        // Without a connection this throws instead of doing nothing, the same as
        // commitTransaction.
        if (connection != null) {
            // Restores auto-commit after rollback, which also ends the transaction as seen by
            // getInTransaction.
            connection.rollback();
            connection.setAutoCommit(true);
        }
        else
            throw new RuntimeException("事务未开启");
    }

    @Override
    @SneakyThrows
    public int excuteSql(String sql) {
        PreparedStatement preparedStatement = null;
        try {
            // Runs the SQL with no bound parameters and returns the driver's update count.
            preparedStatement = connection.prepareStatement(sql);
            return preparedStatement.executeUpdate();
        } catch (SQLException e) {
            // Only the SQL text is logged here; the original exception is rethrown so the caller
            // still gets the cause.
            logger.error(String.format("执行sql异常：%s",sql));
            throw e;
        } finally {
            closeObject(preparedStatement);
        }
    }

    @Override
    public ICursor excuteQuerySql(String sql) {
        return new JdbcCursor(this,sql);
    }

    public ICursor search(ITable table, IQueryFilter filter) {
        return new JdbcCursor(this,table,filter);
    }

    /**
     * Builds an updatable cursor, whose update and delete methods write through its result set.
     */
    public ICursor update(ITable table, IQueryFilter filter) {
        return new JdbcUpdatableCursor(this,table,filter);
    }

    @SneakyThrows
    public int doSql(String sql, Object... args) {
        PreparedStatement preparedStatement = null;
        try {
            preparedStatement = connection.prepareStatement(sql);
            // Parameters bind 1-based in argument order, e.g. doSql("update t set a=? where id=?",
            // 5, 7) binds 5 to slot 1 and 7 to slot 2; a null element goes through setNull, so the
            // statement receives SQL NULL without a Java type to infer.
            if (args != null) {
                for (int i = 0; i < args.length; i++) {
                    if (args[i] == null)
                        preparedStatement.setNull(i + 1, Types.NULL);
                    else
                    preparedStatement.setObject(i + 1, args[i]);
                }
            }
            return preparedStatement.executeUpdate();
        } catch (SQLException e) {
            logger.error(String.format("执行sql异常：%s",sql));
            throw e;
        } finally {
            closeObject(preparedStatement);
        }
    }

    @SneakyThrows
    public Object queryScalar(String sql) {
        PreparedStatement ps=null;
        ResultSet rs=null;
        try {
            ps=connection.prepareStatement(sql);
            rs=ps.executeQuery();
            // Only the first column of the first row is read, so an empty result and a NULL value
            // both return null.
            if (rs.next()) {
                return rs.getObject(1);
            }
            return null;
        } catch (SQLException e) {
            logger.error(String.format("执行sql异常：%s",sql));
            throw e;
        }
        finally {
            closeObject(ps);
            closeObject(rs);
        }
    }

    @SneakyThrows
    public Map<String, Object> queryOne(String sql) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = connection.prepareStatement(sql);
            rs = ps.executeQuery();
            // Only the first row is mapped. Keys are column names from the metadata, and when two
            // columns share a name the later column overwrites the earlier one in the HashMap.
            if (rs.next()) {

                Map<String, Object> result = new HashMap<>();
                int columnCount = rs.getMetaData().getColumnCount();
                for (int i = 1; i <= columnCount; i++) {
                    result.put(rs.getMetaData().getColumnName(i), rs.getObject(i));
                }
                return result;
            }
            // No matching row gives null rather than an empty map.
            return null;
        } catch (SQLException e) {
            logger.error(String.format("执行sql异常：%s", sql));
            throw e;
        } finally {
            closeObject(ps);
            closeObject(rs);
        }
    }

    @SneakyThrows
    public List<Map<String, Object>> queryList(String sql) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // An empty result gives an empty list, never null; each row becomes its own map, keyed
            // the same way as in queryOne.
            List<Map<String, Object>> results = new ArrayList<>();

            ps = connection.prepareStatement(sql);
            rs = ps.executeQuery();

            while (rs.next()) {
                Map<String, Object> result = new HashMap<>();

                int columnCount = rs.getMetaData().getColumnCount();
                for (int i = 1; i <= columnCount; i++) {
                    result.put(rs.getMetaData().getColumnName(i), rs.getObject(i));
                }
                results.add(result);
            }
            return results;
        } catch (SQLException e) {
            logger.error(String.format("执行sql异常：%s", sql));
            throw e;
        } finally {
            closeObject(ps);
            closeObject(rs);
        }
    }

    /**
     * Close failures are logged and swallowed, so cleanup in a finally block cannot replace the
     * query's result or its original exception.
     */
    protected void closeObject(AutoCloseable autoCloseable) {
        try {
            if (autoCloseable != null) {
                autoCloseable.close();
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }

    public String getSelectFieldStr(ITable table,IQueryFilter filter) {
        // An explicit sub-field list on the filter wins; otherwise the select list is whatever the
        // table's IFields produces from toString.
        if(filter != null && filter.getSubFields() != null){
            return filter.getSubFields();
        }
        else {
            return table.getFields().toString();
        }
    }

    /**
     * Byte arrays and strings go to the matching GeometryFactory overload; null or any other value
     * type yields null.
     */
    public IGeometry paraseGeometryValue(Object value) {
        if(value!=null)
        {
            if(value instanceof byte[])
            {
                return GeometryFactory.createGeometry((byte[])value);
            }else if(value instanceof  String)
            {
                return GeometryFactory.createGeometry((String) value);
            }
        }
        return null;
    }

    /**
     * Subclass hook that converts a geometry into a value its driver accepts for writing.
     */
    public abstract Object toGeometryValue(IGeometry geometry);

    /**
     * Subclass hook that builds the SQL where clause for a table and query filter.
     */
    public abstract String getWhereClause(ITable table,IQueryFilter filter);
}
