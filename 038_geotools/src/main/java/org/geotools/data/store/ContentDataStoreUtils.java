/*
 * Helpers that resolve type entries of a JDBC-backed ContentDataStore and build feature sources
 * and feature writers for them, optionally on a caller-supplied JDBC Connection. entry looks a
 * name up in the store's entry map, tries the default namespace next, then registers type names
 * produced by GeoToolsJdbcProxyUtils. The writer methods turn a filter into a Query and pick
 * either a direct JDBC writer or a diff writer, depending on the store's transaction. They then
 * wrap that writer for events, in-memory filtering and in-process locking. Feature sources coerce
 * string-valued attribute user data to Integer or Boolean before caching the schema in the entry's
 * auto-commit state.
 */
package org.geotools.data.store;

import com.garralin.atlas.common.error.NotSupportException;

import java.io.IOException;
import java.sql.Connection;
import java.util.List;
import java.util.Map;

import org.geotools.data.FeatureReader;
import org.geotools.data.FeatureWriter;
import org.geotools.data.FilteringFeatureWriter;
import org.geotools.data.InProcessLockingManager;
import org.geotools.data.Query;
import org.geotools.data.Transaction;
import org.geotools.feature.NameImpl;
import org.geotools.jdbc.GeoToolsJdbcProxyUtils;
import org.geotools.jdbc.JDBCDataStore;
import org.geotools.jdbc.JDBCFeatureSource;
import org.geotools.jdbc.JDBCFeatureStore;
import org.geotools.util.factory.Hints;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.feature.type.AttributeDescriptor;
import org.opengis.feature.type.Name;
import org.opengis.filter.Filter;

/**
 * Static helpers only; the WRITER_* values are bit flags passed as the flags argument of getWriter
 * and getWriterInternal.
 */
public class ContentDataStoreUtils {

  /** FeatureWriter was requested with APPEND Contract */
  public static final int WRITER_ADD = 1;

  /** FeatureWriter was requested with UPDATE Contract */
  public static final int WRITER_UPDATE = 2;

  /** Used to check internal consitency between providers, should not be returned */
  public static final int WRITER_COMMIT = 4;

  public static ContentEntry entry(ContentDataStore cds, Name name) throws IOException {
    // lookup the contentfeature source
    ContentEntry entry = null;
    // Exact lookup first; an unqualified name matches here only an entry stored with a null
    // namespace.
    boolean found = cds.entries.containsKey(name);
    boolean unqualifiedSearch = name.getNamespaceURI() == null;
    // An unqualified name that missed is retried under the store's default namespace, if one is
    // set.
    if (!found && unqualifiedSearch && cds.namespaceURI != null) {
      // special case, if we were given a non qualified type name and we have a default
      // namespace, check with that too.
      Name defaultNsName = new NameImpl(cds.namespaceURI, name.getLocalPart());
      if (cds.entries.containsKey(defaultNsName)) {
        name = defaultNsName;
        found = true;
      }
    }

    // Only when both lookups miss does the store ask GeoToolsJdbcProxyUtils for candidate names,
    // so resolving an already known name avoids that call.
    if (!found) {
      List<Name> typeNames =
          GeoToolsJdbcProxyUtils.createTypeNames((JDBCDataStore) cds, name);
      for (Name tn : typeNames) {
        // 为了加快速度, 这里只加载了tablename, featuretype会在使用时候加载. !!!
        synchronized (cds) {
          // Check and put run under the store's monitor, so concurrent lookups never replace an
          // entry another thread already registered; existing entries are kept.
          if (!cds.entries.containsKey(tn)) {
            entry = new ContentEntry(cds, tn);
            cds.entries.put(tn, entry);
          }
        }

        // check for a matching name, in the case of an unqualified search the path will get
        // updated to the located type
        if (!found
            && (tn.equals(name)
                || (unqualifiedSearch && tn.getLocalPart().equals(name.getLocalPart())))) {
          // For an unqualified request the first listed name with the same local part wins, e.g.
          // asking for 'roads' without namespace resolves to whichever qualified 'roads' the list
          // yields first; the loop still registers the remaining names.
          name = tn;
          found = true;
        }
      }
    }

    // finally check for the requested type
    return cds.entries.get(name);
  }

  public static ContentEntry ensureEntry(ContentDataStore cds, Name name) throws IOException {
    ContentEntry entry = entry(cds, name);
    // Null means no lookup stage matched the name.
    if (entry == null) {
      throw new IOException("Schema '" + name + "' does not exist.");
    }
    return entry;
  }

  public static void removeEntry(ContentDataStore cds, Name name) {
    cds.removeEntry(name);
  }

  public static FeatureWriter<SimpleFeatureType, SimpleFeature> getFeatureWriterAppend(
      JDBCDataStore jdbcDataStore, String typeName, Transaction tx) throws IOException {
    ContentFeatureStore featureStore = jdbcDataStore.ensureFeatureStore(typeName, tx);
    FeatureWriter<SimpleFeatureType, SimpleFeature> writer =
        getWriter(featureStore, Filter.INCLUDE, WRITER_ADD);

    // Reading past every existing feature leaves the writer at its end, so the caller's next call
    // to next() yields a new feature to append; this costs one pass over all rows, since the
    // filter is INCLUDE.
    while (writer.hasNext()) {
      writer.next();
    }

    return writer;
  }

  public static FeatureWriter<SimpleFeatureType, SimpleFeature> getFeatureWriterAppend(
          JDBCDataStore jdbcDataStore, String typeName, Transaction tx, Connection connection) throws IOException {
    ContentFeatureStore featureStore = jdbcDataStore.ensureFeatureStore(typeName, tx);
    FeatureWriter<SimpleFeatureType, SimpleFeature> writer =
            getWriter(featureStore, Filter.INCLUDE, WRITER_ADD, connection);

    // Same as the overload above, but the writer is built on the supplied connection.
    while (writer.hasNext()) {
      writer.next();
    }

    return writer;
  }

  public static FeatureWriter<SimpleFeatureType, SimpleFeature> getWriter(
          ContentFeatureStore featureStore, Filter filter, int flags) throws IOException {
    // The Query names the store's own type and sets no property list, so all schema attributes are
    // requested.
    return getWriter(
        featureStore, new Query(featureStore.getSchema().getTypeName(), filter), flags);
  }

  public static FeatureWriter<SimpleFeatureType, SimpleFeature> getWriter(
          ContentFeatureStore featureStore, Filter filter, int flags, Connection connection) throws IOException {
    return getWriter(
            featureStore, new Query(featureStore.getSchema().getTypeName(), filter), flags, connection);
  }

  /**
   * Obtains a feature writer for the specified query.
   *
   * @param query the query the type of features that the writer will be obtained.
   * @param flags writing flags specifying the 'mode' in which the writer is to be obtained.
   * @return The feature writer.
   */
  public static FeatureWriter<SimpleFeatureType, SimpleFeature> getWriter(
          ContentFeatureStore featureStore, Query query, int flags) throws IOException {

    // Joins and property names are resolved first so both the writer and any filtering wrapper see
    // the final query.
    query = featureStore.joinQuery(query);
    query = featureStore.resolvePropertyNames(query);

    FeatureWriter<SimpleFeatureType, SimpleFeature> writer;

    // The direct path is taken when the store handles transactions itself or there is no real
    // transaction to track (null or AUTO_COMMIT).
    if (featureStore.canTransact()
        || featureStore.transaction == null
        || featureStore.transaction == Transaction.AUTO_COMMIT) {
      // Automatically lock features using transactions while we build local support
      writer = getWriterInternal(featureStore, query, flags);
      // Stores that do not fire their own feature events get an EventContentFeatureWriter wrapper.
      if (!featureStore.canEvent()) {
        writer = new EventContentFeatureWriter(featureStore, writer);
      }

      // A store that cannot filter natively gets filtered in memory; null and INCLUDE are skipped
      // because every feature would pass.
      if (!featureStore.canFilter() && query.getFilter() != null) {
        if (query.getFilter() != Filter.INCLUDE) {
          writer = new FilteringFeatureWriter(writer, query.getFilter());
        }
      }
    } else {
      // The bitwise test holds only when flags has no bit besides WRITER_COMMIT: 0 or 4 pass,
      // while WRITER_ADD gives 1|4=5 and WRITER_UPDATE gives 6, both going to the diff writer.
      if ((flags | WRITER_COMMIT) == WRITER_COMMIT) {
        writer = getWriterInternal(featureStore, query, flags);
        if (!featureStore.canFilter() && query.getFilter() != null) {
          if (query.getFilter() != Filter.INCLUDE) {
            writer = new FilteringFeatureWriter(writer, query.getFilter());
          }
        }
      } else {
        // Changes are recorded in the entry's transaction state, which this cast requires to be a
        // DiffTransactionState; the diff writer reads current features through getReader(query).
        DiffTransactionState state =
            (DiffTransactionState) featureStore.getTransaction().getState(featureStore.getEntry());
        FeatureReader<SimpleFeatureType, SimpleFeature> reader = featureStore.getReader(query);
        writer = state.diffWriter(featureStore, reader);
      }
    }

    // Applied last, so the locking check wraps every other layer; it casts the data store's
    // locking manager to InProcessLockingManager.
    if (!featureStore.canLock()) {
      InProcessLockingManager lockingManager =
          (InProcessLockingManager) featureStore.getDataStore().getLockingManager();
      writer = lockingManager.checkedWriter(writer, featureStore.transaction);
    }
    return writer;
  }

  /**
   * Obtains a feature writer for the specified query.
   *
   * @param query the query the type of features that the writer will be obtained.
   * @param flags writing flags specifying the 'mode' in which the writer is to be obtained.
   * @return The feature writer.
   */
  public static FeatureWriter<SimpleFeatureType, SimpleFeature> getWriter(
          ContentFeatureStore featureStore, Query query, int flags, Connection connection) throws IOException {

    // Mirrors the overload above step by step; only the directly built writers use the connection,
    // the diff-writer branch ignores it.
    query = featureStore.joinQuery(query);
    query = featureStore.resolvePropertyNames(query);

    FeatureWriter<SimpleFeatureType, SimpleFeature> writer;

    if (featureStore.canTransact()
            || featureStore.transaction == null
            || featureStore.transaction == Transaction.AUTO_COMMIT) {
      // Automatically lock features using transactions while we build local support
      writer = getWriterInternal(featureStore, query, flags, connection);
      if (!featureStore.canEvent()) {
        writer = new EventContentFeatureWriter(featureStore, writer);
      }

      if (!featureStore.canFilter() && query.getFilter() != null) {
        if (query.getFilter() != Filter.INCLUDE) {
          writer = new FilteringFeatureWriter(writer, query.getFilter());
        }
      }
    } else {
      if ((flags | WRITER_COMMIT) == WRITER_COMMIT) {
        writer = getWriterInternal(featureStore, query, flags, connection);
        if (!featureStore.canFilter() && query.getFilter() != null) {
          if (query.getFilter() != Filter.INCLUDE) {
            writer = new FilteringFeatureWriter(writer, query.getFilter());
          }
        }
      } else {
        DiffTransactionState state =
                (DiffTransactionState) featureStore.getTransaction().getState(featureStore.getEntry());
        FeatureReader<SimpleFeatureType, SimpleFeature> reader = featureStore.getReader(query);
        writer = state.diffWriter(featureStore, reader);
      }
    }

    if (!featureStore.canLock()) {
      InProcessLockingManager lockingManager =
          (InProcessLockingManager) featureStore.getDataStore().getLockingManager();
      writer = lockingManager.checkedWriter(writer, featureStore.transaction);
    }
    return writer;
  }

  public static FeatureWriter<SimpleFeatureType, SimpleFeature> getWriterInternal(
          ContentFeatureStore featureStore, Query query, int flags) throws IOException {
    // Only JDBCFeatureStore is handled; any other subtype raises NotSupportException carrying its
    // simple class name.
    if (featureStore instanceof JDBCFeatureStore) {
      return GeoToolsJdbcProxyUtils.getWriterInternal((JDBCFeatureStore) featureStore, query, flags);
    } else {
      throw new NotSupportException("不支持当前的数据集类型:"+featureStore.getClass().getSimpleName(), Thread.currentThread(), 3);
    }
  }

  public static FeatureWriter<SimpleFeatureType, SimpleFeature> getWriterInternal(
          ContentFeatureStore featureStore, Query query, int flags, Connection connection) throws IOException {
    // Same dispatch as above, passing the connection through to GeoToolsJdbcProxyUtils.
    if (featureStore instanceof JDBCFeatureStore) {
      return GeoToolsJdbcProxyUtils.getWriterInternal((JDBCFeatureStore) featureStore, query, flags, connection);
    } else {
      throw new NotSupportException("不支持当前的数据集类型:"+featureStore.getClass().getSimpleName(), Thread.currentThread(), 3);
    }
  }

  // 获取featureSource

  public static ContentFeatureSource getFeatureSource(JDBCDataStore ds, SimpleFeatureType sft)
      throws IOException {
    // Uses AUTO_COMMIT, so writers from the result take the direct, non-diff path.
    return getFeatureSource(ds, sft, Transaction.AUTO_COMMIT);
  }

  /**
   * The type is looked up by local part with a null namespace, so entry may resolve it through the
   * default namespace or a local-part match; an unknown type throws IOException from ensureEntry.
   */
  public static ContentFeatureSource getFeatureSource(
      JDBCDataStore ds, SimpleFeatureType sft, Transaction tx) throws IOException {
    // build the type name
    final Name typeName = new NameImpl(null, sft.getName().getLocalPart());

    // ensure it exists
    ContentEntry entry = ensureEntry(ds, typeName);
    // build the feature source
    ContentFeatureSource featureSource = createFeatureSource(ds, entry, sft);
    // The transaction is set after construction, so the source is created without one and then
    // bound to tx.
    featureSource.setTransaction(tx);
    return featureSource;
  }

  // 修正数据库内部元数据的类型，让后面接口里用的时候不做强制类型转换，万一转换失败就不好了
  protected static ContentFeatureSource createFeatureSource(JDBCDataStore ds, ContentEntry entry, SimpleFeatureType sft)
      throws IOException {
    // grab the schema
    SimpleFeatureType schema = entry.getState(Transaction.AUTO_COMMIT).getFeatureType();
    // A schema is installed only when the auto-commit state has none; later calls reuse the cached
    // type and ignore sft, so the repair runs once per cached type.
    if (schema == null) {
      schema = sft;
      // 修正数据类型
      repairSft(schema);
      entry.getState(Transaction.AUTO_COMMIT).setFeatureType(schema);
    }

    // grab the read only flag
    Object readOnly = schema.getUserData().get(JDBCDataStore.JDBC_READ_ONLY);
    // Only an explicit Boolean.TRUE makes the source read-only; a missing flag or any other value
    // yields a writable JDBCFeatureStore.
    if (Boolean.TRUE.equals(readOnly)) {
      return new JDBCFeatureSource(entry, null);
    } else {
      return new JDBCFeatureStore(entry, null);
    }
  }

  // 修正数据类型
  public static void repairSft(SimpleFeatureType sft){
    // Values are rewritten in place in each descriptor's user data from their string form, e.g.
    // "4326" under nativeSRID becomes Integer 4326; absent keys are skipped, a non-numeric value
    // makes parseInt throw NumberFormatException, and parseBoolean turns anything other than
    // "true" (any case) into false.
    for (AttributeDescriptor ad: sft.getAttributeDescriptors()){
      Map<Object, Object> userdata = ad.getUserData();

      if(userdata.containsKey(JDBCDataStore.JDBC_NATIVE_TYPE)) {
        Object value = userdata.get(JDBCDataStore.JDBC_NATIVE_TYPE);
        Integer value2 = Integer.parseInt(value.toString());
        userdata.put(JDBCDataStore.JDBC_NATIVE_TYPE, value2);
      }
      if(userdata.containsKey("org.geotools.jdbc.pk.column")){
        Object value = userdata.get("org.geotools.jdbc.pk.column");
        Boolean value2 = Boolean.parseBoolean(value.toString());
        userdata.put("org.geotools.jdbc.pk.column", value2);
      }
      if(userdata.containsKey("nativeSRID")){
        Object value = userdata.get("nativeSRID");
        Integer value2 = Integer.parseInt(value.toString());
        userdata.put("nativeSRID", value2);
      }

      if(userdata.containsKey(Hints.COORDINATE_DIMENSION.toString())){
        Object value = userdata.get(Hints.COORDINATE_DIMENSION.toString());
        Integer value2 = Integer.parseInt(value.toString());
        userdata.put(Hints.COORDINATE_DIMENSION, value2);
      }
    }
  }

}
