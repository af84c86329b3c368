/*
 * Boots the Spring application and keeps the main thread parked on a one-count latch until another
 * thread counts it down. It then closes the context and exits with Spring's exit code. The
 * property-key constants double as command-line option names, which the RPC proxies read through
 * ApplicationArguments.
 */
package com.garralin.atlas.web.api.v2;

import java.util.concurrent.CountDownLatch;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.web.servlet.ServletComponentScan;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.web.context.request.RequestContextListener;

@SpringBootApplication
@ServletComponentScan
public class AtlasWebSparkServer {
    private static final Logger log = LoggerFactory.getLogger(AtlasWebSparkServer.class);
    public static final String SERVER_ADDRESS = "server.address";
    public static final String SERVER_PORT = "server.port";

    /**
     * Count 1 means a single countDown anywhere releases main; further countDowns do nothing.
     */
    public static final CountDownLatch cdl = new CountDownLatch(1);

    public static void main(String[] args) {
        SpringApplication application = new SpringApplication(AtlasWebSparkServer.class);
        ConfigurableApplicationContext context = application.run(args);
        try {
            cdl.await();
        } catch (InterruptedException e) {
            // An interrupt rethrows unchecked, so main ends without reaching the exit call below.
            throw new RuntimeException(e);
        }
        // GET /api/v2/stop counted the latch down: close the context and end the JVM, whose
        // non-daemon monitor threads would otherwise keep it running.
        System.exit(SpringApplication.exit(context));
    }

    /**
     * Binds each incoming request to its handling thread so request-scoped lookups work outside
     * controller arguments.
     */
    @Bean
    public RequestContextListener requestContextListener(){
        return new RequestContextListener();
    }


}
