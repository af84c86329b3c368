/*
 * Demo program that points every MyEsLogAppender on the root logger at a host taken from the
 * atlas.es.url system property, then logs a numbered info line once a second without end. A
 * shutdown hook closes those same appenders when the JVM exits.
 */
package com.garralin.atlas.eslog.test;

import com.garralin.atlas.eslog.MyEsLogAppender;

import java.util.Enumeration;

import org.apache.log4j.Appender;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class MyApp1 {

    /**
     * String.valueOf on a Class gives "class " plus the full class name, so that whole string
     * becomes the logger name.
     */
    private static final Logger Log = Logger.getLogger(String.valueOf(MyApp1.class));

    private static int i = 0;

    public static void main(String[] args) {
        configESHost();
        Runtime.getRuntime().addShutdownHook(new Thread(MyApp1::close));
        while (true) {
            tickLog();
        }
    }

    private static void tickLog(){
        try {
            Thread.sleep(1000);
            // Post-increment, so the first line reads "hello 0", then "hello 1".
            Log.info("hello " + (i++));
        }catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private static void configESHost() {
        Enumeration<Appender> allAppenders = LogManager.getRootLogger().getAllAppenders();
        while (allAppenders.hasMoreElements()) {
            Appender a = allAppenders.nextElement();
            if(a instanceof MyEsLogAppender){
                MyEsLogAppender esLogAppender = (MyEsLogAppender) a;
                esLogAppender.setEsHost(System.getProperty("atlas.es.url", "localhost"));
            }
        }
    }

    private static void close() {
        Enumeration<Appender> allAppenders = LogManager.getRootLogger().getAllAppenders();
        while (allAppenders.hasMoreElements()) {
            Appender a = allAppenders.nextElement();
            if(a instanceof MyEsLogAppender){
                MyEsLogAppender esLogAppender = (MyEsLogAppender) a;
                esLogAppender.close();
            }
        }
    }
}
