/*
 * Checks that geometry creation fails at class loading when the native licence check cannot run,
 * and that withSrid rewrites an ISO WKB point with Z into EWKB.
 */
package com.garralin.adf.gis.basic;

import com.garralin.adf.gis.basic.geometry.GeometryFunc;
import com.garralin.atlas.hasp.AtlasHaspJNI;
import org.junit.jupiter.api.Test;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.*;

class LicensedGeometryTest {

    @Test
    void geometryRefusesWithoutTheLicenceDongle() {
        // BaseGeometry checks module modGIS when it loads; without the dongle natives it refuses
        LinkageError error = assertThrows(LinkageError.class, () -> GeometryFunc.createGeometry("POINT (1 2)"));
        // The cause's stack must pass through the JNI class, showing that the failure came from
        // the native check rather than from WKT parsing.
        assertTrue(Arrays.stream(error.getCause().getStackTrace())
                .anyMatch(e -> e.getClassName().equals(AtlasHaspJNI.class.getName())), error::toString);
        assertThrows(LinkageError.class, () -> LicChecker.check(LicChecker.EnumModule.modGIS.value));
    }

    @Test
    void withSridTurnsIsoWkbIntoEwkb() {
        // POINT Z (1 2 3) as little-endian ISO WKB, type 1001
        ByteBuffer wkb = ByteBuffer.allocate(29).order(ByteOrder.LITTLE_ENDIAN);
        wkb.put((byte) 1).putInt(1001).putDouble(1).putDouble(2).putDouble(3);
        ByteBuffer ewkb = ByteBuffer.wrap(GeometryFunc.withSrid(wkb.array(), 4490)).order(ByteOrder.LITTLE_ENDIAN);
        // The order byte, the type and three doubles make 29 bytes; the 4-byte srid raises that to
        // 33.
        assertEquals(33, ewkb.capacity());
        // 0x20000000 flags the srid and 0x80000000 flags the Z value, replacing ISO's type 1001.
        assertEquals(0x20000000 | 0x80000000 | 1, ewkb.getInt(1));
        assertEquals(4490, ewkb.getInt(5));
        // Z moves from offset 21 to offset 25 because the srid now sits at offset 5.
        assertEquals(3.0, ewkb.getDouble(25));
    }
}
