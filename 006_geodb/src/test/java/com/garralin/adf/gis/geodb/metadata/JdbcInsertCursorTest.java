/*
 * Checks that JdbcInsertCursor.toDbValue turns a DateTime written with slashes between date parts
 * into a Timestamp that keeps its hours, minutes and seconds.
 */
package com.garralin.adf.gis.geodb.metadata;

import com.garralin.adf.gis.geodb.field.FieldType;
import org.junit.jupiter.api.Test;

import java.sql.Timestamp;

import static org.junit.jupiter.api.Assertions.assertEquals;

class JdbcInsertCursorTest {

    @Test
    void slashSeparatedDateTimeKeepsItsTimeOfDay() {
        assertEquals(Timestamp.valueOf("2020-01-02 10:11:12"),
                JdbcInsertCursor.toDbValue(FieldType.DateTime, "2020/01/02 10:11:12"));
    }
}
