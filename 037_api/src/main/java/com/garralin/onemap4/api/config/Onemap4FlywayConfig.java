/*
 * Runs this module's Flyway schema migrations at startup. It builds a Flyway instance over the
 * context's DataSource bean, points it at the /db/onemap4 scripts and migrates before the bean is
 * handed to Spring, so beans that depend on it see an already migrated schema.
 */
package com.garralin.onemap4.api.config;

import javax.sql.DataSource;

import org.flywaydb.core.Flyway;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.transaction.annotation.EnableTransactionManagement;

@Configuration
@EnableTransactionManagement
public class Onemap4FlywayConfig {

    /**
     * sql资源定位
     */
    private static final String BASE_SQL_LOCATION = "/db/onemap4";


    private static final String ENCODING = "UTF-8";


    @Autowired
    protected ApplicationContext applicationContext;


    /**
     * 【flyway升级化】开始
     */
    @Bean
    public Flyway onemap4Migrate() {
        // getBean by type needs exactly one DataSource bean, or one marked primary; if there is
        // none, or several with none primary, startup fails here.
        DataSource dataSource = applicationContext.getBean(DataSource.class);
        // baselineOnMigrate lets migrate() start on a non-empty schema that has no history table
        // yet. History goes to its own table rather than Flyway's default one.
        Flyway flyway = Flyway.configure()
                .dataSource(dataSource)
                .locations(BASE_SQL_LOCATION)
                .encoding(ENCODING)
                .baselineOnMigrate(true)
                .table("t_omemap4_history")
                //关闭所有表及数据
                .cleanDisabled(true)

                .load();
        // Migration runs during bean creation, so a failing script aborts application startup.
        flyway.migrate();
        return flyway;
    }
}
