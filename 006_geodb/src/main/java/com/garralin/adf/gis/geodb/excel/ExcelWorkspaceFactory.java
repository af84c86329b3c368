/*
 * Workspace factory for Excel files built on EasyExcel. A static block registers a timestamp
 * converter with EasyExcel's default converter maps. openWorkspace builds an ExcelWorkspace and
 * returns it only if it opens. createWorkspace first writes an empty sheet to the given path, then
 * opens it the same way.
 */
package com.garralin.adf.gis.geodb.excel;

import com.alibaba.excel.EasyExcel;
import com.alibaba.excel.converters.ConverterKeyBuild;
import com.alibaba.excel.converters.DefaultConverterLoader;
import com.garralin.adf.gis.geodb.IFeatureWorkspace;
import com.garralin.adf.gis.geodb.IWorkspaceFactory;
import com.garralin.adf.gis.geodb.metadata.ExcelWorkspace;

import java.io.File;
import java.util.Collection;
import java.util.Map;

public class ExcelWorkspaceFactory implements IWorkspaceFactory {
    static {
        // Locks on the loader class while adding to the maps it returns. putIfAbsent keeps any
        // converter already registered under the same key. A failure is only printed, so loading
        // this class still succeeds.
        synchronized (DefaultConverterLoader.class) {
            try {
                Map old = DefaultConverterLoader.loadDefaultWriteConverter();
                Map oldAll = DefaultConverterLoader.loadAllConverter();
                TimestampConverter myConverter = new TimestampConverter();
                old.putIfAbsent(ConverterKeyBuild.buildKey(myConverter.supportJavaTypeKey()), myConverter);
                oldAll.putIfAbsent(ConverterKeyBuild.buildKey(myConverter.supportJavaTypeKey(), myConverter.supportExcelTypeKey()), myConverter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String getName() {
        return "excel";
    }

    @Override
    public IFeatureWorkspace openWorkspace(String parameter, String account, String password, Map options) {
        IFeatureWorkspace featureWorkspace = new ExcelWorkspace(this, parameter, account, password, options);
        if (featureWorkspace.open()) {
            return featureWorkspace;
        }
        // Null tells the caller the workspace could not be opened.
        return null;
    }

    @Override
    public IFeatureWorkspace createWorkspace(String parameter, String account, String password, Map options) {
        // 创建空的Excel文件
        String emptyFileName = parameter;
        // The parameter is used directly as the file path; an existing file there is written over
        // with one empty sheet.
        File file = new File(emptyFileName);

        EasyExcel.write(file)
                .sheet("Sheet1")
                .doWrite((Collection) null);
        return openWorkspace(parameter, account, password, options);
    }
}
