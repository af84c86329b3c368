/*
 * Base class for geodatabase objects that holds the name, alias, type, parent name and owning
 * workspace, and answers the IGeoDataset getters from these fields. Subclasses supply the
 * remaining operations. The constructor leaves type and parentDatasetName null until a caller
 * assigns them.
 */
package com.garralin.adf.gis.geodb;

import java.util.ArrayList;
import java.util.List;

/**
 * 抽象地理数据对象
 */
public abstract class GeoDataset implements IGeoDataset {
    protected String name;
    protected String aliasName;
    public GeoDatasetType type;
    public String parentDatasetName;

    protected IFeatureWorkspace workspace;

    //次级子集
    protected List<IGeoDataset> subsets;

    public GeoDataset(IFeatureWorkspace ws, String name, String aliasName){
        this.workspace = ws;
        this.name = name;
        this.aliasName = aliasName;
        // Starts empty, so getSubsets gives an empty list rather than null until children are
        // added.
        subsets = new ArrayList<>();
    }

    @Override
    public String toString(){
        return this.name;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public String getFullName() {
        // The full name is just the plain name; no parent or workspace prefix is added.
        return this.name;
    }

    @Override
    public String getAliasName() {
        return this.aliasName;
    }

    @Override
    public GeoDatasetType getType() {
        return this.type;
    }

    @Override
    public String getParentDatasetName() {
        return this.parentDatasetName;
    }

    @Override
    public IFeatureWorkspace getWorkspace() {
        return this.workspace;
    }

    @Override
    public List<IGeoDataset> getSubsets() {
        // Hands out the same list object, so changes a caller makes to it show up in this dataset.
        return this.subsets;
    }
}
