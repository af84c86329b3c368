/*
 * Provides an ITable that stores nothing: each query returns null or zero and each change or
 * delete request returns false without side effects. It still carries a workspace, name and alias
 * through Dataset.
 */
package com.garralin.atlas.datasource.gis.jdbc;

import com.garralin.atlas.datasource.gis.Dataset;
import com.garralin.atlas.datasource.gis.IWorkspace;
import com.garralin.atlas.datasource.gis.basic.IQueryFilter;
import com.garralin.atlas.datasource.gis.vector.ICursor;
import com.garralin.atlas.datasource.gis.vector.IField;
import com.garralin.atlas.datasource.gis.vector.IFields;
import com.garralin.atlas.datasource.gis.vector.IRow;
import com.garralin.atlas.datasource.gis.vector.ITable;

final class NullTable extends Dataset implements ITable {

    /**
     * Private, so instances can only be created from inside this class.
     */
    private NullTable(IWorkspace workspace, String name, String aliasName) {
        super(workspace, name, aliasName);
    }

    public final boolean canDelete() {
        return false;
    }

    public final boolean delete() {
        return false;
    }

    public final boolean alterAliasName(String newAliasName) {
        return false;
    }

    /**
     * Callers must handle null for both the oid field name and the field set.
     */
    public final String getOidFieldName() {
        return null;
    }

    public final IFields getFields() {
        return null;
    }

    public final boolean addField(IField newField) {
        return false;
    }

    public final boolean alterField(String fieldName, IField newField) {
        return false;
    }

    public final boolean deleteField(String fieldName) {
        return false;
    }

    /**
     * Returns no cursor rather than an empty one, so callers must check for null before iterating.
     */
    public final ICursor searchRow(IQueryFilter filter) {
        return null;
    }

    public final ICursor insertRow() {
        return null;
    }

    public final ICursor updateRow(IQueryFilter filter) {
        return null;
    }

    public final boolean deleteRow(int oid) {
        return false;
    }

    public final boolean deleteRow(IQueryFilter filter) {
        return false;
    }

    /**
     * Reports zero rows for any filter, including null.
     */
    public final long count(IQueryFilter filter) {
        return 0;
    }

    public final IRow getRow(int oid) {
        return null;
    }

    public final IRow createRow() {
        return null;
    }
}
