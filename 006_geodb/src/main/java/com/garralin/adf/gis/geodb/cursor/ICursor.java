/*
 * Row cursor over a table: step with nextRow, edit through insert, update or delete, then release.
 */
package com.garralin.adf.gis.geodb.cursor;

import com.garralin.adf.gis.geodb.ITable;
import com.garralin.adf.gis.geodb.field.IFields;

public interface ICursor {
    ITable getTable();

    IFields getFields();

    IRow nextRow();

    boolean insertRow(IRow row);

    boolean updateRow(IRow row);

    boolean deleteRow();

    void release();
}
