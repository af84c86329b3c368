// Stand-in for GeoTools gt-jdbc's org.geotools.jdbc.JDBCFeatureStore: a table's feature source
// (reads go to a JDBCFeatureSource delegate) that also appends features through an insert writer.
package org.geotools.jdbc;

import java.io.IOException;
import java.sql.Connection;

import org.geotools.data.FeatureReader;
import org.geotools.data.FeatureWriter;
import org.geotools.data.Query;
import org.geotools.data.Transaction;
import org.geotools.data.store.ContentEntry;
import org.geotools.data.store.ContentFeatureStore;
import org.geotools.geometry.jts.ReferencedEnvelope;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;

public class JDBCFeatureStore extends ContentFeatureStore {

    final JDBCFeatureSource delegate;

    public JDBCFeatureStore(ContentEntry entry, Query query) throws IOException {
        super(entry, query);
        delegate = new JDBCFeatureSource(entry, query);
    }

    public JDBCFeatureSource getFeatureSource() {
        return delegate;
    }

    @Override
    public JDBCDataStore getDataStore() {
        return (JDBCDataStore) super.getDataStore();
    }

    @Override
    public void setTransaction(Transaction transaction) {
        super.setTransaction(transaction);
        if (delegate != null) delegate.setTransaction(transaction);
    }

    @Override
    protected SimpleFeatureType buildFeatureType() throws IOException {
        return delegate.buildFeatureType();
    }

    @Override
    protected ReferencedEnvelope getBoundsInternal(Query query) throws IOException {
        return delegate.getBoundsInternal(query);
    }

    @Override
    protected int getCountInternal(Query query) throws IOException {
        return delegate.getCountInternal(query);
    }

    @Override
    protected FeatureReader<SimpleFeatureType, SimpleFeature> getReaderInternal(Query query) throws IOException {
        return delegate.getReaderInternal(query);
    }

    /** Only appending is supported by this stand-in (flags WRITER_ADD). */
    @Override
    protected FeatureWriter<SimpleFeatureType, SimpleFeature> getWriterInternal(Query query, int flags) throws IOException {
        // Any flags without WRITER_ADD throw here, unlike GeoTools' JDBCFeatureStore, which also
        // hands out writers that update or remove existing features.
        if ((flags & WRITER_ADD) == 0) {
            throw new UnsupportedOperationException("Only appending writers are supported");
        }
        Transaction tx = getTransaction();
        Connection cx = getDataStore().getConnection(tx);
        JDBCInsertFeatureWriter writer = new JDBCInsertFeatureWriter(query, cx, delegate, null);
        writer.closeConnection = tx == null || tx == Transaction.AUTO_COMMIT;
        return writer;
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
