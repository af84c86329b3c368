// Stand-in for the Kingbase8 JDBC driver's com.prinenia.copy.CopyManager (the driver is not on
// Maven Central): runs COPY ... FROM STDIN through PostgreSQL's driver under the connection.
package com.prinenia.copy;

import com.prinenia.core.BaseConnection;
import org.postgresql.PGConnection;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

public class CopyManager {
    private final org.postgresql.copy.CopyManager copyManager;

    public CopyManager(BaseConnection connection) throws SQLException {
        this.copyManager = connection.unwrap(PGConnection.class).getCopyAPI();
    }

    public long copyIn(String sql, InputStream from) throws SQLException, IOException {
        return copyManager.copyIn(sql, from);
    }
}
