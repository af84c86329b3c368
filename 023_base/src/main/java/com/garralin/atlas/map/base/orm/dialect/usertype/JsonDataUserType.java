/*
 * Maps a String entity property to a JSON column through Hibernate's UserType contract. Reads
 * return the column's text, and writes bind the string as Types.OTHER instead of as a VARCHAR. The
 * value is an immutable String, so copying, caching and merging all hand back the same object.
 */
package com.garralin.atlas.map.base.orm.dialect.usertype;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Objects;

import org.hibernate.engine.spi.SharedSessionContractImplementor;
import org.hibernate.usertype.UserType;

/**
 * A String property stored in a json/jsonb column.
 */
public class JsonDataUserType implements UserType {

    @Override
    public int[] sqlTypes() {
        // Declares a generic object column, so the column is not treated as plain character data.
        return new int[]{Types.JAVA_OBJECT};
    }

    @Override
    public Class returnedClass() {
        return String.class;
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
        // Only the first column name is used, and a SQL NULL comes back as a null String.
        return rs.getString(names[0]);
    }

    @Override
    public void nullSafeSet(PreparedStatement st, Object value, int index, SharedSessionContractImplementor session)
            throws SQLException {
        if (value == null) {
            // A null value is bound with the same Types.OTHER as a non-null value, so both cases
            // send the same parameter type.
            st.setNull(index, Types.OTHER);
        } else {
            st.setObject(index, value, Types.OTHER);
        }
    }

    @Override
    public Object deepCopy(Object value) {
        // Returning the same instance is enough because a String cannot change.
        return value;
    }

    @Override
    public boolean isMutable() {
        return false;
    }

    @Override
    public Serializable disassemble(Object value) {
        // The cast cannot fail for a String, which is Serializable.
        return (Serializable) value;
    }

    @Override
    public Object assemble(Serializable cached, Object owner) {
        return cached;
    }

    @Override
    public Object replace(Object original, Object target, Object owner) {
        return original;
    }
}
