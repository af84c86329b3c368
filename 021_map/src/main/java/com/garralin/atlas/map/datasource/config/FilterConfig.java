/*
 * Publishes the two Zuul post filters as Spring beans, so the gateway runs them on routed
 * responses. One registers services after dataset registration, and the other queues checks after
 * uploaded data is imported.
 */
package com.garralin.atlas.map.datasource.config;

import com.garralin.atlas.map.datasource.filter.RegDataSetFilter;
import com.garralin.atlas.map.datasource.filter.UploadDataImportFilter;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class FilterConfig {


    @Bean
    public RegDataSetFilter addDatasetRegisterFilter () {
        return new RegDataSetFilter();
    }

    /**
     * 数据入库过滤器
     * @return
     */
    @Bean
    public UploadDataImportFilter addUploadDataImportFilter () {
        return new UploadDataImportFilter();
    }


}
