/*
 * Checks two conversions in OgrFeatureWorkspace without GDAL's native library. toField must map an
 * OGR integer column to FieldType.Int and a nullable flag of 1 to true. fillRow must turn an OGR
 * date-time into a Date that keeps fractional seconds as milliseconds.
 */
package com.garralin.atlas.datasource.gis.jdbc;

import com.garralin.atlas.datasource.gis.vector.Field;
import com.garralin.atlas.datasource.gis.vector.FieldType;
import com.garralin.atlas.datasource.gis.vector.Fields;
import com.garralin.atlas.datasource.gis.vector.Row;
import org.gdal.ogr.Feature;
import org.gdal.ogr.FieldDefn;
import org.gdal.ogr.ogr;
import org.junit.jupiter.api.Test;

import java.util.Calendar;
import java.util.Collections;

import static org.junit.jupiter.api.Assertions.*;

/**
 * GDAL's natives are absent here, so the OGR field definition and feature are subclasses that own no
 * native object (a dummy pointer, never dereferenced) and answer the calls toField and fillRow make.
 */
class OgrFeatureWorkspaceTest {

    @Test
    void readsIntegerColumnsAsIntAndDateTimesWithTheirOwnMilliseconds() {
        FieldDefn count = new FieldDefn(1, false) {
            @Override public String GetName() { return "count"; }
            @Override public String GetNameRef() { return "count"; }
            @Override public int GetWidth() { return 0; }
            @Override public int GetPrecision() { return 0; }
            @Override public String GetDefault() { return null; }
            @Override public int IsNullable() { return 1; }
            @Override public int GetFieldType() { return ogr.OFTInteger; }
        };
        // toField is called twice, so each assertion works on a fresh Field built from the same
        // definition.
        assertEquals(FieldType.Int, OgrFeatureWorkspace.toField(count).getFieldType());
        assertTrue(OgrFeatureWorkspace.toField(count).getNullable());

        Feature feature = new Feature(1, false) {
            @Override
            public void GetFieldAsDateTime(String name, int[] year, int[] month, int[] day, int[] hour, int[] minute,
                                           float[] second, int[] tzFlag) {
                // Only the date and time parts are filled in; tzFlag is left untouched.
                year[0] = 2024; month[0] = 3; day[0] = 5; hour[0] = 6; minute[0] = 7; second[0] = 8.25f;
            }
        };
        Row row = new Row("FID", new Fields(Collections.singletonList(new Field("built", "built", FieldType.DateTime))));
        OgrFeatureWorkspace.fillRow("FID", feature, row);
        Calendar expected = Calendar.getInstance();
        // clear resets every field, so no hours or milliseconds from the current time leak into
        // the expected value.
        expected.clear();
        // Calendar months count from 0, so MARCH is 2 while the feature reports 3, and fillRow
        // must take one off.
        expected.set(2024, Calendar.MARCH, 5, 6, 7, 8);
        // The 8.25 seconds split into 8 seconds and 250 milliseconds.
        expected.set(Calendar.MILLISECOND, 250);
        assertEquals(expected.getTime(), row.getValue("built"));
    }
}
