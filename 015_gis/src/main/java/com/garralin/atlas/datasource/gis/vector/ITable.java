/*
 * A table contract without geometry members. It covers schema edits, reading and editing rows
 * through ICursor, deletion by object id or filter, counting, and access to a single row.
 */
package com.garralin.atlas.datasource.gis.vector;

import com.garralin.atlas.datasource.gis.IDataset;
import com.garralin.atlas.datasource.gis.basic.IQueryFilter;

public interface ITable extends IDataset{

    String getOidFieldName();

    IFields getFields();

    boolean addField(IField field);

    boolean alterField(String fieldName, IField field);

    boolean deleteField(String fieldName);

    /**
     * searchRow and updateRow take a filter. insertRow takes none and returns an ICursor.
     */
    ICursor searchRow(IQueryFilter filter);

    ICursor insertRow();

    ICursor updateRow(IQueryFilter filter);

    boolean deleteRow(int oid);

    boolean deleteRow(IQueryFilter queryFilter);

    long count(IQueryFilter queryFilter);

    IRow getRow(int oid);

    IRow createRow();

}
