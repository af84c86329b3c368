/*
 * Stand-in for the map engine client library (com.northpool.*), which no registry serves. Written from the
 * calls the map program makes; the engine is kept in this process (see Client).
 */
package com.northpool.service.manager.style;

import com.northpool.service.config.style.StyleBean;

public interface IStyleManager {

    void save(StyleBean styleBean, byte[] gzipContent);

    StyleBean get(String uuid);

    byte[] getContent(String uuid);

    void remove(String[] uuids);
}
