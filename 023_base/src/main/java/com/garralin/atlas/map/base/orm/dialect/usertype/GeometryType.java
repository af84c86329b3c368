/*
 * Maps a JTS Geometry property to a database column of JDBC type OTHER by exchanging hex-encoded
 * WKB text. Reads decode the column string with WKBReader, and writes encode with WKBWriter,
 * including the SRID. Because geometries are mutable, deepCopy gives Hibernate a fresh copy for
 * snapshots, cache entries and merges.
 */
package com.garralin.atlas.map.base.orm.dialect.usertype;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Objects;

import org.hibernate.HibernateException;
import org.hibernate.engine.spi.SharedSessionContractImplementor;
import org.hibernate.usertype.UserType;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.io.ParseException;
import org.locationtech.jts.io.WKBReader;
import org.locationtech.jts.io.WKBWriter;

/**
 * A JTS Geometry property stored in a PostGIS geometry column (exchanged as hex EWKB, keeping the SRID).
 */
public class GeometryType implements UserType {

    @Override
    public int[] sqlTypes() {
        return new int[]{Types.OTHER};
    }

    @Override
    public Class returnedClass() {
        return Geometry.class;
    }

    @Override
    public boolean equals(Object x, Object y) {
        return Objects.equals(x, y);
    }

    @Override
    public int hashCode(Object x) {
        return Objects.hashCode(x);
    }

    @Override
    public Object nullSafeGet(ResultSet rs, String[] names, SharedSessionContractImplementor session, Object owner)
            throws SQLException {
        String hex = rs.getString(names[0]);
        if (hex == null) {
            return null;
        }
        try {
            // hexToBytes turns the text into bytes, and the reader restores the dimension and any
            // embedded SRID.
            return new WKBReader().read(WKBReader.hexToBytes(hex));
        } catch (ParseException e) {
            // Parse failures are rethrown as HibernateException with the cause kept.
            throw new HibernateException("无法读取几何: " + e.getMessage(), e);
        }
    }

    @Override
    public void nullSafeSet(PreparedStatement st, Object value, int index, SharedSessionContractImplementor session)
            throws SQLException {
        if (value == null) {
            st.setNull(index, Types.OTHER);
            return;
        }
        Geometry geometry = (Geometry) value;
        // The output dimension comes from the first coordinate only: a point with Z 3 gives 3, a Z
        // of NaN gives 2, and an empty geometry, whose coordinate is null, also gives 2. The true
        // argument writes the SRID into the output.
        WKBWriter writer = new WKBWriter(geometry.getCoordinate() != null && !Double.isNaN(geometry.getCoordinate().getZ()) ? 3 : 2, true);
        st.setObject(index, WKBWriter.toHex(writer.write(geometry)), Types.OTHER);
    }

    @Override
    public Object deepCopy(Object value) {
        return value == null ? null : ((Geometry) value).copy();
    }

    @Override
    public boolean isMutable() {
        // Returning true makes Hibernate compare against deepCopy snapshots to detect changes made
        // in place.
        return true;
    }

    @Override
    public Serializable disassemble(Object value) {
        return (Serializable) deepCopy(value);
    }

    @Override
    public Object assemble(Serializable cached, Object owner) {
        return deepCopy(cached);
    }

    @Override
    public Object replace(Object original, Object target, Object owner) {
        return deepCopy(original);
    }
}
