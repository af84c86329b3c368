// Stand-in for GeoTools gt-jdbc's org.geotools.jdbc.JDBCFeatureReader: reads the rows of a table
// as simple features (geometries as WKB through the dialect, feature ids "<table>.<primary key>"),
// with the query's filter in SQL where it can be expressed and in memory otherwise, and its
// offset and limit.
package org.geotools.jdbc;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import org.geotools.data.FeatureReader;
import org.geotools.data.Query;
import org.geotools.feature.simple.SimpleFeatureBuilder;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.io.ParseException;
import org.locationtech.jts.io.WKBReader;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.feature.type.AttributeDescriptor;
import org.opengis.feature.type.GeometryDescriptor;
import org.opengis.filter.Filter;

public class JDBCFeatureReader implements FeatureReader<SimpleFeatureType, SimpleFeature> {

    private final SimpleFeatureType featureType;
    private final JDBCDataStore dataStore;
    private final Connection cx;
    private final boolean closeConnection;
    private PreparedStatement ps;
    private ResultSet rs;
    private final Filter memoryFilter;
    private final SimpleFeatureBuilder builder;
    private final WKBReader wkbReader;
    private final boolean hasPk;
    private int toSkip;
    private int remaining;
    private long rowNumber;
    private SimpleFeature next;

    public JDBCFeatureReader(JDBCFeatureSource featureSource, Query query, Connection cx, boolean closeConnection) throws IOException {
        this.featureType = featureSource.featureType();
        this.dataStore = featureSource.getDataStore();
        this.cx = cx;
        this.closeConnection = closeConnection;
        this.builder = new SimpleFeatureBuilder(featureType);
        this.wkbReader = new WKBReader(dataStore.getGeometryFactory() != null
                ? dataStore.getGeometryFactory() : new org.locationtech.jts.geom.GeometryFactory());
        SQLDialect dialect = dataStore.getSQLDialect();
        String table = featureType.getTypeName();
        JDBCDataStore.PrimaryKeyColumn pk = dataStore.getPrimaryKey(table);
        this.hasPk = pk != null;

        StringBuilder sql = new StringBuilder("SELECT ");
        sql.append(hasPk ? dialect.escapeName(pk.name) : "NULL");
        for (AttributeDescriptor ad : featureType.getAttributeDescriptors()) {
            sql.append(", ");
            String column = dialect.escapeName(ad.getLocalName());
            sql.append(ad instanceof GeometryDescriptor ? dialect.encodeGeometryColumn(column) : column);
        }
        sql.append(" FROM ").append(dialect.qualify(dataStore.schemaOrDefault(), table));
        List<Object> params = new ArrayList<>();
        Filter filter = query == null ? Filter.INCLUDE : query.getFilter();
        // Where encode gives null, no WHERE clause is sent at all: every row is read and the whole
        // filter is applied in memory, with offset and limit counted after it. GeoTools instead
        // splits the filter, sends the part it can write as SQL to the database and checks only
        // the rest in memory.
        String where = new FilterToSQL(dialect, featureType).encode(filter, params);
        Integer startIndex = query == null ? null : query.getStartIndex();
        int max = query == null ? Integer.MAX_VALUE : query.getMaxFeatures();
        if (where != null) {
            memoryFilter = null;
            sql.append(" WHERE ").append(where);
            if (hasPk) sql.append(" ORDER BY ").append(dialect.escapeName(pk.name));
            if (max < Integer.MAX_VALUE) sql.append(" LIMIT ").append(max);
            if (startIndex != null && startIndex > 0) sql.append(" OFFSET ").append(startIndex);
            toSkip = 0;
            remaining = Integer.MAX_VALUE;
        } else {
            // the filter is evaluated on each feature, so offset and limit apply after it
            memoryFilter = filter;
            if (hasPk) sql.append(" ORDER BY ").append(dialect.escapeName(pk.name));
            toSkip = startIndex == null ? 0 : startIndex;
            remaining = max;
        }
        try {
            ps = cx.prepareStatement(sql.toString());
            ps.setFetchSize(dataStore.getFetchSize());
            for (int i = 0; i < params.size(); i++) ps.setObject(i + 1, params.get(i));
            rs = ps.executeQuery();
        } catch (SQLException e) {
            close();
            throw new IOException(e.getMessage() + " [" + sql + "]", e);
        }
    }

    @Override
    public SimpleFeatureType getFeatureType() {
        return featureType;
    }

    @Override
    public SimpleFeature next() throws IOException, NoSuchElementException {
        if (!hasNext()) throw new NoSuchElementException();
        SimpleFeature feature = next;
        next = null;
        return feature;
    }

    @Override
    public boolean hasNext() throws IOException {
        while (next == null && remaining > 0) {
            SimpleFeature feature = readRow();
            if (feature == null) return false;
            if (memoryFilter != null && !memoryFilter.evaluate(feature)) continue;
            if (toSkip > 0) {
                toSkip--;
                continue;
            }
            remaining--;
            next = feature;
        }
        return next != null;
    }

    private SimpleFeature readRow() throws IOException {
        try {
            if (rs == null || !rs.next()) return null;
            rowNumber++;
            Object pkValue = rs.getObject(1);
            List<AttributeDescriptor> descriptors = featureType.getAttributeDescriptors();
            for (int i = 0; i < descriptors.size(); i++) {
                AttributeDescriptor ad = descriptors.get(i);
                Object value;
                if (ad instanceof GeometryDescriptor) {
                    byte[] wkb = rs.getBytes(i + 2);
                    Geometry geometry = wkb == null ? null : wkbReader.read(wkb);
                    if (geometry != null && ad.getUserData().get(JDBCDataStore.NATIVE_SRID) instanceof Integer) {
                        geometry.setSRID((Integer) ad.getUserData().get(JDBCDataStore.NATIVE_SRID));
                    }
                    value = geometry;
                } else {
                    value = rs.getObject(i + 2);
                    Class<?> binding = ad.getType().getBinding();
                    if (value != null && !binding.isInstance(value)) {
                        Object converted = org.geotools.util.Converters.convert(value, binding);
                        if (converted != null) value = converted;
                    }
                }
                builder.set(i, value);
            }
            String fid = featureType.getTypeName() + "." + (hasPk && pkValue != null ? pkValue : rowNumber);
            return builder.buildFeature(fid);
        } catch (SQLException | ParseException e) {
            throw new IOException(e);
        }
    }

    @Override
    public void close() throws IOException {
        dataStore.closeSafe(rs);
        dataStore.closeSafe(ps);
        if (closeConnection) dataStore.closeSafe(cx);
    }
}
