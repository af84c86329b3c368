/*
 * Checks that the PostgreSQL and Excel workspace factories both fail with a LinkageError when the
 * licence dongle natives are not present, and that the PostgreSQL failure comes from the licence
 * check.
 */
package com.garralin.adf.gis.geodb;

import com.garralin.adf.gis.geodb.excel.ExcelWorkspaceFactory;
import com.garralin.adf.gis.geodb.postgresql.PgWorkspaceFactory;
import com.garralin.atlas.hasp.AtlasHaspJNI;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.*;

class LicensedWorkspaceTest {

    @TempDir
    File tempDir;

    @Test
    void workspacesRefuseWithoutTheLicenceDongle() {
        // the workspace classes check module modGIS when they load; without the dongle natives they refuse
        LinkageError error = assertThrows(LinkageError.class,
                () -> new PgWorkspaceFactory().openWorkspace("localhost:5432/atlas", "atlas", "atlas", null));
        // The cause's stack trace must hold an AtlasHaspJNI frame, which ties the refusal to the
        // licence check and not to the database connection.
        assertTrue(Arrays.stream(error.getCause().getStackTrace())
                .anyMatch(e -> e.getClassName().equals(AtlasHaspJNI.class.getName())), error::toString);
        File xlsx = new File(tempDir, "sheet.xlsx");
        assertThrows(LinkageError.class, () -> new ExcelWorkspaceFactory().createWorkspace(xlsx.getPath(), null, null, null));
    }
}
