/*
 * Implements the workspace interface for a shared directory and returns fixed results. getType
 * gives "file", while open and getOpened both return false and close does nothing. The connection
 * string and every dataset or name list come back as null, and datasetExist answers false for any
 * type and name. Code that uses these lists has to handle null.
 */
package com.garralin.atlas.datasource.gis.filesystem;

import com.garralin.atlas.datasource.gis.DatasetType;
import com.garralin.atlas.datasource.gis.IDataset;
import com.garralin.atlas.datasource.gis.IWorkspace;

import java.util.List;

/**
 * 共享目录 数据源
 *
 */
public class ShareDirectoryWorkspace implements IWorkspace {

    @Override
    public String getConnectionString() {
        return null;
    }

    @Override
    public String getType() {
        return "file";
    }

    @Override
    public boolean getOpened() {
        return false;
    }

    @Override
    public boolean open() {
        return false;
    }

    @Override
    public void close() {

    }

    /**
     * 返回数据集列表
     */
    @Override
    public List<IDataset> getDatasets() {
        return null;
    }

    @Override
    public List<IDataset> getDatasets(boolean bHierarchy, DatasetType... eTypes) {
        return null;
    }

    /**
     * 返回数据集名称列表
     */
    @Override
    public List<String> getDatasetNames(boolean bHierarchy, DatasetType eType) {
        return null;
    }

    /**
     * 检测数据集是否存在
     */
    @Override
    public boolean datasetExist(DatasetType type, String name) {
        return false;
    }
}
