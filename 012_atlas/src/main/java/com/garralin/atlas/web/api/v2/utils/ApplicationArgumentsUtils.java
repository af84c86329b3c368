package com.garralin.atlas.web.api.v2.utils;

import com.garralin.atlas.common.utils.RuntimeUtils;
import com.garralin.atlas.framework.spark.common.SparkRuntime;
import com.garralin.atlas.framework.spark.common.SparkRuntime$;
import com.garralin.atlas.web.api.v2.init.SparkRuntimeArgs;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.boot.ApplicationArguments;

/**
 * Reads the --name=value options of the command line. The Spark options are named after the
 * SparkRuntimeArgs fields (--startMode, --appName, --memoryFunc, --numExecutors, --executorCores,
 * --executorMemory); without them Spark starts in local mode with one executor of every physical
 * core, and -1 leaves a number to Spark.
 */
public class ApplicationArgumentsUtils {

    public static SparkRuntimeArgs fromApplicationArgs(ApplicationArguments args) {
        String startMode = StringUtils.defaultIfBlank(getSingleValue(args, "startMode"), SparkRuntime.StartMode$.MODULE$.LOCAL());
        // local mode counts one executor with every physical core, as SparkRuntime.startLocal does
        boolean local = SparkRuntime.StartMode$.MODULE$.LOCAL().equals(startMode);
        return new SparkRuntimeArgs(
                startMode,
                StringUtils.defaultIfBlank(getSingleValue(args, "appName"), SparkRuntime$.MODULE$.APP_NAME()),
                Double.parseDouble(StringUtils.defaultIfBlank(getSingleValue(args, "memoryFunc"), "-1")),
                Integer.parseInt(StringUtils.defaultIfBlank(getSingleValue(args, "numExecutors"), local ? "1" : "-1")),
                Integer.parseInt(StringUtils.defaultIfBlank(getSingleValue(args, "executorCores"),
                        local ? String.valueOf(RuntimeUtils.getPhysicsCores()) : "-1")),
                Double.parseDouble(StringUtils.defaultIfBlank(getSingleValue(args, "executorMemory"), "-1")));
    }

    /**
     * The first value of the option, or null when it is not given.
     */
    public static String getSingleValue(ApplicationArguments args, String name) {
        List<String> values = args.getOptionValues(name);
        if (values == null || values.isEmpty()) {
            return null;
        }
        return values.get(0);
    }
}
