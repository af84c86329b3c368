/*
 * Sends the rows that the inherited COPY cursor has buffered to a Kingbase database through the
 * driver's COPY API. flushCopyBuffer converts the collected text to UTF-8 bytes, streams it with
 * copySql, logs the number of copied rows, and then starts an empty buffer for the next batch.
 */
package com.garralin.adf.gis.geodb.metadata;

import com.garralin.adf.gis.geodb.ITable;
import com.garralin.adf.gis.geodb.JdbcWorkspace;
import com.kingbase8.copy.CopyManager;
import com.kingbase8.core.BaseConnection;
import lombok.SneakyThrows;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

/**
 * 金仓COPY方式批量写入游标
 */
class KingbaseBulkCursor extends PgCopyCursor{
    protected KingbaseBulkCursor(JdbcWorkspace workspace, ITable table) {
        super(workspace, table);
    }

    @Override
    @SneakyThrows
    protected boolean flushCopyBuffer() {
        try {
            byte[] array = copyBuffer.toString().getBytes(StandardCharsets.UTF_8);
            // The text buffer is released once its bytes exist, so the two are not held at the
            // same time during the copy.
            copyBuffer = null;
            CopyManager manager;
            // Works only when the workspace connection is the Kingbase driver's own
            // BaseConnection.
            manager = new CopyManager((BaseConnection) this.connection);
            ByteArrayInputStream inputStream = new ByteArrayInputStream(array);
            long rows = manager.copyIn(copySql, inputStream);
            logger.debug(table.getName() + " copy总数：" + rows);
            copyBuffer = new StringBuilder(1024 * 1024 * 10);
            return true;
        }catch (Exception ex){
            throw ex;
        }
    }
}
