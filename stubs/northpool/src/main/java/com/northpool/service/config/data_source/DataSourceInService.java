/*
 * Stand-in for the map engine client library (com.northpool.*), which no registry serves. Written from the
 * calls the map program makes; the engine is kept in this process (see Client).
 */
package com.northpool.service.config.data_source;

class DataSourceInService implements IDataSourceInService {

    private final String id;
    private final String name;
    private final Object bean;

    DataSourceInService(String id, String name, Object bean) {
        this.id = id;
        this.name = name;
        this.bean = bean;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Object getBean() {
        return bean;
    }
}
