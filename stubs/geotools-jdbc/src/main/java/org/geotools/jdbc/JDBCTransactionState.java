// Stand-in for GeoTools gt-jdbc's org.geotools.jdbc.JDBCTransactionState: the connection a
// non-auto-commit Transaction writes through, committed, rolled back and closed with it.
package org.geotools.jdbc;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;

import org.geotools.data.Transaction;

public class JDBCTransactionState implements Transaction.State {
    final Connection cx;

    JDBCTransactionState(Connection cx) {
        this.cx = cx;
    }

    @Override
    public void setTransaction(Transaction transaction) {
        if (transaction == null) {
            try {
                cx.close();
            } catch (SQLException ignored) {
            }
        }
    }

    @Override
    public void addAuthorization(String authId) {
    }

    @Override
    public void commit() throws IOException {
        try {
            cx.commit();
        } catch (SQLException e) {
            throw new IOException(e);
        }
    }

    @Override
    public void rollback() throws IOException {
        try {
            cx.rollback();
        } catch (SQLException e) {
            throw new IOException(e);
        }
    }
}
