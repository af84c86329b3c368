// Stand-in for GeoTools gt-jdbc's org.geotools.jdbc.JDBCFeatureSource: the read side of a table
// (feature type from the database, bounds, count, features).
package org.geotools.jdbc;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.geotools.data.FeatureReader;
import org.geotools.data.Query;
import org.geotools.data.Transaction;
import org.geotools.data.store.ContentEntry;
import org.geotools.data.store.ContentFeatureSource;
import org.geotools.geometry.jts.ReferencedEnvelope;
import org.locationtech.jts.geom.Geometry;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.feature.type.GeometryDescriptor;
import org.opengis.filter.Filter;

public class JDBCFeatureSource extends ContentFeatureSource {

    public JDBCFeatureSource(ContentEntry entry, Query query) throws IOException {
        super(entry, query);
    }

    @Override
    public JDBCDataStore getDataStore() {
        return (JDBCDataStore) super.getDataStore();
    }

    @Override
    protected SimpleFeatureType buildFeatureType() throws IOException {
        return getDataStore().buildFeatureType(entry.getName());
    }

    SimpleFeatureType featureType() {
        return getAbsoluteSchema();
    }

    @Override
    protected ReferencedEnvelope getBoundsInternal(Query query) throws IOException {
        SimpleFeatureType featureType = getAbsoluteSchema();
        GeometryDescriptor gd = featureType.getGeometryDescriptor();
        if (gd == null) return null;
        ReferencedEnvelope bounds = new ReferencedEnvelope(gd.getCoordinateReferenceSystem());
        Filter filter = query == null ? Filter.INCLUDE : query.getFilter();
        boolean paged = query != null && (query.getStartIndex() != null || query.getMaxFeatures() < Integer.MAX_VALUE);
        if ((filter == null || filter == Filter.INCLUDE) && !paged) {
            JDBCDataStore ds = getDataStore();
            String sql = ds.getSQLDialect().getBoundsSql(ds.schemaOrDefault(), featureType.getTypeName(), gd.getLocalName());
            Connection cx = ds.getConnection(getTransaction());
            try (PreparedStatement ps = cx.prepareStatement(sql); ResultSet rs = ps.executeQuery()) {
                if (rs.next() && rs.getObject(1) != null) {
                    bounds.expandToInclude(new ReferencedEnvelope(rs.getDouble(1), rs.getDouble(3), rs.getDouble(2),
                            rs.getDouble(4), gd.getCoordinateReferenceSystem()));
                }
            } catch (SQLException e) {
                throw new IOException(e);
            } finally {
                ds.releaseConnection(cx, getTransaction());
            }
            return bounds;
        }
        try (FeatureReader<SimpleFeatureType, SimpleFeature> reader = getReaderInternal(query)) {
            while (reader.hasNext()) {
                Object geometry = reader.next().getDefaultGeometry();
                if (geometry != null) bounds.expandToInclude(((Geometry) geometry).getEnvelopeInternal());
            }
        }
        return bounds;
    }

    @Override
    protected int getCountInternal(Query query) throws IOException {
        SimpleFeatureType featureType = getAbsoluteSchema();
        JDBCDataStore ds = getDataStore();
        List<Object> params = new ArrayList<>();
        String where = new FilterToSQL(ds.getSQLDialect(), featureType).encode(query == null ? Filter.INCLUDE : query.getFilter(), params);
        // When any part of the filter can't be written as SQL, this stub gives -1 at once, whereas
        // GeoTools then counts the matching features by reading them.
        if (where == null) return -1;
        String sql = "SELECT COUNT(*) FROM " + ds.getSQLDialect().qualify(ds.schemaOrDefault(), featureType.getTypeName()) + " WHERE " + where;
        Connection cx = ds.getConnection(getTransaction());
        try (PreparedStatement ps = cx.prepareStatement(sql)) {
            for (int i = 0; i < params.size(); i++) ps.setObject(i + 1, params.get(i));
            try (ResultSet rs = ps.executeQuery()) {
                rs.next();
                long count = rs.getLong(1);
                if (query != null && query.getStartIndex() != null) count = Math.max(0, count - query.getStartIndex());
                if (query != null) count = Math.min(count, query.getMaxFeatures());
                return (int) count;
            }
        } catch (SQLException e) {
            throw new IOException(e);
        } finally {
            ds.releaseConnection(cx, getTransaction());
        }
    }

    @Override
    protected FeatureReader<SimpleFeatureType, SimpleFeature> getReaderInternal(Query query) throws IOException {
        Transaction tx = getTransaction();
        Connection cx = getDataStore().getConnection(tx);
        return new JDBCFeatureReader(this, query, cx, tx == null || tx == Transaction.AUTO_COMMIT);
    }

    @Override
    protected boolean canFilter() {
        return true;
    }

    @Override
    protected boolean canLimit() {
        return true;
    }

    @Override
    protected boolean canOffset() {
        return true;
    }

    @Override
    protected boolean canTransact() {
        return true;
    }

    @Override
    protected boolean canEvent() {
        return true;
    }
}
