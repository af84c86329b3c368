/*
 * Adapts log4j's NoSQL appender connection to an EsClientApi: records are built as
 * DefaultNoSqlObject maps, each inserted object's unwrapped map is passed to the client, and
 * closing the connection closes the client.
 */
package com.garralin.atlas.gis.toolkit.log;

import com.garralin.atlas.gis.toolkit.log.es.EsClientApi;

import java.util.Map;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.logging.log4j.core.appender.AppenderLoggingException;
import org.apache.logging.log4j.core.appender.nosql.AbstractNoSqlConnection;
import org.apache.logging.log4j.core.appender.nosql.DefaultNoSqlObject;
import org.apache.logging.log4j.core.appender.nosql.NoSqlObject;

public class EsConnection extends AbstractNoSqlConnection<Map<String, Object>, DefaultNoSqlObject> {
    private final EsClientApi esClientApi;

    public EsConnection(EsClientApi esClientApi) {
        this.esClientApi = esClientApi;
    }

    /**
     * The provider hands every connection the same client, so closing any one connection closes it
     * for all of them; EsClient ignores repeated close calls through its closed flag.
     */
    protected void closeImpl() {
        esClientApi.close();
    }

    @Override
    public DefaultNoSqlObject createObject() {
        return new DefaultNoSqlObject();
    }

    @Override
    public DefaultNoSqlObject[] createList(int length) {
        return new DefaultNoSqlObject[length];
    }

    @Override
    public void insertObject(NoSqlObject<Map<String, Object>> object) {
        // Any Throwable, including Errors, is rethrown as AppenderLoggingException carrying only
        // the root cause message, without the original as its cause.
        try {
            esClientApi.insert(object.unwrap());
        } catch (Throwable throwable) {
            throw new AppenderLoggingException("写入ES错误:" + ExceptionUtils.getRootCauseMessage(throwable));
        }
    }

}
