/*
 * A java.util.logging Filter that the logging framework consults per record, returning false to
 * discard it.
 */
package org.geotools.log.filter;

import java.util.logging.Filter;
import java.util.logging.LogRecord;

import org.apache.commons.lang3.StringUtils;

public class NoSettingAndInsertFilter implements Filter {
  // drops only the records logged by ResultSetFeature.setAttribute
  @Override
  public boolean isLoggable(LogRecord record) {
    String methodName = "setAttribute";
    String className = "org.geotools.jdbc.JDBCFeatureReader$ResultSetFeature";
    // A record is kept if either name differs; a null source name never equals, so such records
    // pass.
    return ! StringUtils.equals(record.getSourceClassName(), className)
        || ! StringUtils.equals(record.getSourceMethodName(), methodName);
  }
}
