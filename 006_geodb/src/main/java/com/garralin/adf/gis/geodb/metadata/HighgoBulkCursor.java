/*
 * Sends the rows that the inherited COPY cursor has buffered to a Highgo database through the
 * driver's COPY API. The base class collects text in copyBuffer and calls flushCopyBuffer, which
 * streams that text with copySql, logs the row count the driver reports, and starts an empty
 * buffer for the next batch.
 */
package com.garralin.adf.gis.geodb.metadata;

import com.garralin.adf.gis.geodb.ITable;
import com.garralin.adf.gis.geodb.JdbcWorkspace;
import com.highgo.jdbc.copy.CopyManager;
import com.highgo.jdbc.core.BaseConnection;
import lombok.SneakyThrows;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

/**
 * 瀚高COPY方式批量写入游标
 */
class HighgoBulkCursor extends PgCopyCursor{

    protected HighgoBulkCursor(JdbcWorkspace workspace, ITable table) {
        super(workspace, table);
    }

    @Override
    @SneakyThrows
    protected boolean flushCopyBuffer() {
        try {
            byte[] array = copyBuffer.toString().getBytes(StandardCharsets.UTF_8);
            copyBuffer = null;
            CopyManager manager;
            // The workspace connection must be the Highgo driver's own BaseConnection, or this
            // cast fails.
            manager = new CopyManager((BaseConnection) this.connection);
            ByteArrayInputStream inputStream = new ByteArrayInputStream(array);
            long rows = manager.copyIn(copySql, inputStream);
            logger.debug(table.getName() + " copy总数：" + rows);
            // The new buffer reserves 1024 * 1024 * 10 = 10,485,760 characters up front.
            copyBuffer = new StringBuilder(1024 * 1024 * 10);
            return true;
        }catch (Exception ex){
            throw ex;
        }
    }
}
