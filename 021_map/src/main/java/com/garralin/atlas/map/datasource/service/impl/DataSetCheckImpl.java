/*
 * Implements IDataSetCheck over a static list of strings shared by all instances, with a public
 * name constant for the dataset status check job.
 */
package com.garralin.atlas.map.datasource.service.impl;

import com.garralin.atlas.map.datasource.service.IDataSetCheck;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataSetCheckImpl implements IDataSetCheck {
    final Logger logger = LoggerFactory.getLogger(this.getClass());
    public static final String JOB_NAME = "DATASET_STATUS_CHECK_JOB";

    private static List<String> checkList = new ArrayList<>();

    @Override
    public void addCheck() {
        // Copies the current checks into an array.
        String[] list = checkList.toArray(new String[checkList.size()]);
    }
}
