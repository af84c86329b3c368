// Stand-in for the Kingbase8 JDBC driver's com.prinenia.core.BaseConnection (the driver is not on
// Maven Central): the driver's own connection type, which the COPY API takes.
package com.prinenia.core;

import java.sql.Connection;

public interface BaseConnection extends Connection {
}
