/*
 * Sends one log line both to the local log4j logger named OPERATIONLOG and to a client built from
 * settings in log4j.properties on the classpath. recordLog picks the logger method from the line's
 * level, then calls the three getters. Each getter reloads the properties file and reads one ESLog
 * appender key. The line is then handed to a fresh client, which is closed afterwards.
 */
package com.garralin.atlas.eslog.util;

import com.garralin.atlas.eslog.MyEsClient;
import com.garralin.atlas.eslog.MyLogLine;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;

public class AtlasLogUtil {

    public static final Logger Log = Logger.getLogger("OPERATIONLOG");

    public static void recordLog(MyLogLine logLine) {
        String message=logLine.message;
        String level=logLine.level;
        // The level must match a lowercase name exactly. Any other value skips local logging but
        // is still sent below, and a null level throws NullPointerException from the string
        // switch.
        switch (level){
            case "debug":
                Log.debug(message);
                break;
            case "info":
                Log.info(message);
                break;
            case "warn":
                Log.warn(message);
                break;
            case "error":
                Log.error(message);
                break;
            default:
                break;
        }

        String esHost = getEsHost();
        String esUser=getEsUser();
        String esPassword=getEsPassword();

        // A new client is created and closed on every call, so nothing is shared between calls.
        MyEsClient myEsClient =new  MyEsClient(
                esHost,
                esUser,
                esPassword);
        List<MyLogLine> list = new ArrayList<>();
        list.add(logLine);
        myEsClient.bulkInsert(list);
        myEsClient.close();
    }

    public  static String getEsHost() {
        Properties properties = new Properties();
        try (InputStream in = AtlasLogUtil.class.getClassLoader().getResourceAsStream("log4j.properties")) {
            properties.load(in);
        } catch (IOException e) {
            // Read errors become unchecked, so callers of recordLog see a RuntimeException.
            throw new RuntimeException("File Read Failed...", e);
        }
        String esHost = properties.getProperty("log4j.appender.ESLog.EsHost");
        return esHost;
    }

    public  static String getEsUser() {
        Properties properties = new Properties();
        try (InputStream in = AtlasLogUtil.class.getClassLoader().getResourceAsStream("log4j.properties")) {
            properties.load(in);
        } catch (IOException e) {
            throw new RuntimeException("File Read Failed...", e);
        }
        String esUser = properties.getProperty("log4j.appender.ESLog.EsUser");
        return esUser;
    }

    public  static String getEsPassword() {
        Properties properties = new Properties();
        try (InputStream in = AtlasLogUtil.class.getClassLoader().getResourceAsStream("log4j.properties")) {
            properties.load(in);
        } catch (IOException e) {
            throw new RuntimeException("File Read Failed...", e);
        }
        // A missing key returns null.
        String esPassword = properties.getProperty("log4j.appender.ESLog.EsPassword");
        return esPassword;
    }
}
