/*
 * Static helpers that work on ContentDataStore and ContentFeatureStore state from outside those
 * classes. Entries are resolved and cached by name through entry and ensureEntry, which fill the
 * store's entry map from the JDBC type names on a miss. The getWriter overloads build a base
 * writer via getWriterInternal, which accepts only JDBC feature stores, and then add event,
 * filtering, diff and locking layers depending on the store's capabilities and transaction. The
 * variants taking a Connection pass it down to the base writer. getFeatureSource resolves an
 * entry, caches a repaired feature type on it and returns a read-only source or a writable store.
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

public class ContentDataStoreUtils
{
	/**
     * 写入器标志：添加要素
     * */
    public final static int WRITER_ADD = 1;
    
    /**
     * 写入器标志：更新要素
     * */
    public final static int WRITER_UPDATE = 1 << 1;
    
    /**
     * 写入器标志：提交
     * */
    public final static int WRITER_COMMIT = 1 << 2;
    
    /**
     * 产生内容实体
     * 
     * @param cds 数据存储的上下文
     * @param name 内容实体的名字
     * @throws IOException
     * */
    public static ContentEntry entry(ContentDataStore cds,Name name) throws IOException 
	{
        //考虑到内容的实体对象，所以这里需要判断,以防重复加载
        boolean found = cds.entries.containsKey(name);

        // A name without a namespace may still match an entry under the store's default namespace:
        // "roads" with store namespace "ns" is looked up as ("ns", "roads").
        boolean unqualifiedSearch = name.getNamespaceURI() == null;
        if (!found && unqualifiedSearch && cds.namespaceURI != null) 
        {
            Name defaultNsName = new NameImpl(cds.namespaceURI, name.getLocalPart());
            if (cds.entries.containsKey(defaultNsName)) { 
                name = defaultNsName;
                found = true;
            }
        }

        if (!found) 
        {
            // On a miss the store must be a JDBCDataStore, since it is cast to one; every type
            // name it reports is registered, not only the one asked for.
            List<Name> typeNames = GeoToolsJdbcProxyUtils.createTypeNames((JDBCDataStore)cds, name);
            for (Name tn : typeNames) 
            {
                // 在同步块的内部登记缺少的实体
            	ContentEntry entry = null;
                // The check and the put happen under the store's lock, so concurrent callers
                // register each name once and an existing entry is never replaced.
                synchronized (cds) {
                    if (!cds.entries.containsKey(tn)) 
                    {
                        entry = new ContentEntry(cds, tn);
                        cds.entries.put(tn, entry);
                    }
                }
                // The first exact match wins; when the search is unqualified, a name with the same
                // local part in any namespace also counts. The loop keeps going so the remaining
                // names still get registered.
                if (!found) 
                {
                    if (tn.equals(name)) {
                        name = tn;
                        found = true;
                    } else if (unqualifiedSearch && tn.getLocalPart().equals(name.getLocalPart())) {
                        name = tn;
                        found = true;
                    }
                }
            }
        }
        // 从缓存中返回该对象，未找到时为null
        return cds.entries.get(name);
	}
    
    /**
     * 确保产生内容实体，无实体则抛异常
     * 
     * @param cds 数据存储的上下文
     * @param name 内容实体的名字
     * @throws IOException
     * */
    public static ContentEntry ensureEntry(ContentDataStore cds,Name name) throws IOException 
    {
    	// Turns the null that entry returns for an unknown name into an IOException that names the
    	// schema.
    	ContentEntry entry =  entry(cds,name);
        if (entry == null) throw new IOException("Schema '" + name + "' does not exist.");
        return entry;
    }
    
    /**
     * 删除内容实体
     * 
     * @param cds 数据存储的上下文
     * @param name 内容实体的名字
     * */
    public static void removeEntry(ContentDataStore cds,Name name) { cds.removeEntry(name); }
    
    /**
     * 产生一个ADD类型的要素写入器
     * 
     * @param jdbcDataStore jdbc的数据存储，用于检索运用
     * @param typeName 空间要素的类型名称
     * @param tx 事务操作用于保存和回退
     * @throws IOException
     * */
    public static FeatureWriter<SimpleFeatureType, SimpleFeature> getFeatureWriterAppend(JDBCDataStore jdbcDataStore, String typeName, Transaction tx) throws IOException 
    {
    	// Takes every feature in the table (Filter.INCLUDE) and steps past all existing rows, so
    	// the caller's next call to next() yields a new feature to append.
    	ContentFeatureStore featureStore = jdbcDataStore.ensureFeatureStore(typeName, tx);
        FeatureWriter<SimpleFeatureType, SimpleFeature> writer = ContentDataStoreUtils.getWriter(featureStore, Filter.INCLUDE, WRITER_ADD);
        while (writer.hasNext()) { writer.next(); }
        return writer;
    }
    
    /**
     * 产生一个ADD类型的要素写入器,放入外部连接
     * 
     * @param jdbcDataStore jdbc的数据存储，用于检索运用
     * @param typeName 空间要素的类型名称
     * @param tx 事务操作用于保存和回退
     * @throws IOException
     * */
    public static FeatureWriter<SimpleFeatureType, SimpleFeature> getFeatureWriterAppend(JDBCDataStore jdbcDataStore, String typeName, Transaction tx, Connection connection) throws IOException 
    {
    	ContentFeatureStore featureStore = jdbcDataStore.ensureFeatureStore(typeName, tx);
        // Same append positioning as above, but the base writer is built on the caller's
        // connection.
        FeatureWriter<SimpleFeatureType, SimpleFeature> writer = ContentDataStoreUtils.getWriter(featureStore, Filter.INCLUDE, WRITER_ADD, connection);
        while (writer.hasNext()) { writer.next(); }
        return writer;
    }

    /**
     * 产生一个用于写入ContentFeatureStore的字段要素作为一些数据字段将受写操作影响
     * 
     * @param featureStore featureStore特征仓库
     * @param filter 过滤条件来限制可变的要素
     * @param flags 控制写事务行为的标志
     * @throws IOException
     * */
    public static FeatureWriter<SimpleFeatureType, SimpleFeature> getWriter(ContentFeatureStore featureStore, Filter filter, int flags) throws IOException 
    {
        // Wraps the filter in a Query on the store's own type name and hands off to the Query
        // overload.
        return getWriter(featureStore, new Query(featureStore.getSchema().getTypeName(), filter), flags);
    }
    
    /**
     * 产生一个用于写入ContentFeatureStore的字段要素作为一些数据字段将受写操作影响
     * 外部数据库连接
     * 
     * @param featureStore featureStore特征仓库
     * @param filter 过滤条件来限制可变的要素
     * @param flags 控制写事务行为的标志
     * @throws IOException
     * */
    public static FeatureWriter<SimpleFeatureType, SimpleFeature> getWriter(ContentFeatureStore featureStore, Filter filter, int flags, Connection connection) throws IOException 
    {
        return getWriter(featureStore, new Query(featureStore.getSchema().getTypeName(), filter), flags, connection);
    }

    /**
     * 产生一个用于写入ContentFeatureStore的字段要素作为一些数据字段将受写操作影响
     * 
     * @param featureStore featureStore特征仓库
     * @param query 查询条件来限制可变的要素
     * @param flags 控制写事务行为的标志
     * @throws IOException
     * */
    public static FeatureWriter<SimpleFeatureType, SimpleFeature> getWriter(ContentFeatureStore featureStore, Query query, int flags) throws IOException 
    {
        // 保证写入转储是交易安全
        query = featureStore.joinQuery(query);
        // The store's own query is merged in and property names are resolved before a writer is
        // chosen, so the filter tests below see the final filter.
        query = featureStore.resolvePropertyNames(query);
        
        FeatureWriter<SimpleFeatureType, SimpleFeature> writer = null;
        // Direct path: the store handles transactions itself, or there is no transaction or only
        // auto-commit. Event and filter wrappers are added only for what the store cannot do
        // natively.
        if (featureStore.canTransact() || featureStore.transaction == null || featureStore.transaction == Transaction.AUTO_COMMIT) 
        { 
        	writer = getWriterInternal(featureStore, query, flags);
            if (!featureStore.canEvent()) 
            {
            	writer = new EventContentFeatureWriter(featureStore, writer);
            }

            // 包裹一个过滤的包裹筛选条件，如果需要的话
            if (!featureStore.canFilter() && query.getFilter() != null && query.getFilter() != Filter.INCLUDE) 
            {
                // Filtering happens in memory only when the store cannot filter and the filter
                // actually restricts something.
                writer = new FilteringFeatureWriter(writer, query.getFilter());
            }
        } 
        else if ((flags | WRITER_COMMIT) == WRITER_COMMIT) 
        { 
            // 处理提交事务行为，直接写入
        	writer = getWriterInternal(featureStore, query, flags);
            if (!featureStore.canFilter() && query.getFilter() != null && query.getFilter() != Filter.INCLUDE) 
            {
                writer = new FilteringFeatureWriter(writer, query.getFilter());
            }
        } 
        else 
        { 
            // 处理非提交事务行为，使用差异
        	DiffTransactionState state = (DiffTransactionState) featureStore.getTransaction().getState(featureStore.getEntry());
            // For any other transaction, changes go into the entry's DiffTransactionState through
            // a writer over a reader for the query instead of reaching the table directly; this
            // assumes the transaction state is a DiffTransactionState.
            FeatureReader<SimpleFeatureType, SimpleFeature> reader = featureStore.getReader(query);
            writer = state.diffWriter(featureStore, reader);
        }

        // 包裹一个监视器，如果数据存储库没有实现监视器
        if (!featureStore.canLock()) 
        {
            // 找到锁定管理器，并要求它包装编写和设置授权
        	InProcessLockingManager lockingManager = (InProcessLockingManager) featureStore.getDataStore().getLockingManager();
            // Locking is applied last, so it wraps whichever writer the branches above produced;
            // the store's locking manager must be an InProcessLockingManager.
            writer = lockingManager.checkedWriter(writer, featureStore.transaction);
        }
        return writer;
    }
    
    /**
     * 产生一个用于写入ContentFeatureStore的字段要素作为一些数据字段将受写操作影响
     * 外部数据库连接
     * 
     * @param featureStore featureStore特征仓库
     * @param query 查询条件来限制可变的要素
     * @param flags 控制写事务行为的标志
     * @throws IOException
     * */
    public static FeatureWriter<SimpleFeatureType, SimpleFeature> getWriter(ContentFeatureStore featureStore, Query query, int flags, Connection connection) throws IOException 
    {
        // 保证写入转储是交易安全
        query = featureStore.joinQuery(query);
        query = featureStore.resolvePropertyNames(query);
        
        FeatureWriter<SimpleFeatureType, SimpleFeature> writer = null;
        // Same branch rules as the overload without a connection; only the two direct paths use
        // the connection, and the diff path ignores it.
        if (featureStore.canTransact() || featureStore.transaction == null || featureStore.transaction == Transaction.AUTO_COMMIT) 
        { 
        	writer = getWriterInternal(featureStore, query, flags, connection);
            if (!featureStore.canEvent()) 
            {
            	writer = new EventContentFeatureWriter(featureStore, writer);
            }

            // 包裹一个过滤的包裹筛选条件，如果需要的话
            if (!featureStore.canFilter() && query.getFilter() != null && query.getFilter() != Filter.INCLUDE) 
            {
                writer = new FilteringFeatureWriter(writer, query.getFilter());
            }
        } 
        else if ((flags | WRITER_COMMIT) == WRITER_COMMIT) 
        { 
            // 处理提交事务行为，直接写入
        	writer = getWriterInternal(featureStore, query, flags, connection);
            if (!featureStore.canFilter() && query.getFilter() != null && query.getFilter() != Filter.INCLUDE) 
            {
                writer = new FilteringFeatureWriter(writer, query.getFilter());
            }
        } 
        else 
        { 
            // 处理非提交事务行为，使用差异
        	DiffTransactionState state = (DiffTransactionState) featureStore.getTransaction().getState(featureStore.getEntry());
            FeatureReader<SimpleFeatureType, SimpleFeature> reader = featureStore.getReader(query);
            // The diff writer reads through featureStore.getReader, so the caller's connection
            // plays no part here.
            writer = state.diffWriter(featureStore, reader);
        }
        // 包裹一个监视器，如果数据存储库没有实现监视器
        if (!featureStore.canLock()) 
        {
            // 找到锁定管理器，并要求它包装编写和设置授权
        	InProcessLockingManager lockingManager = (InProcessLockingManager) featureStore.getDataStore().getLockingManager();
            // The lock wrapper is the outermost layer here as well, keyed to the store's
            // transaction.
            writer = lockingManager.checkedWriter(writer, featureStore.transaction);
        }
        return writer;
    }
    
    /**
     * 由JDBC要素仓库产生底层的写入器，其他类型不支持
     * 
     * @param featureStore 需要写入的载体
     * @param query 查询的过滤器
     * @param flags 标记
     * @throws IOException
     * */
    public static FeatureWriter<SimpleFeatureType, SimpleFeature> getWriterInternal(ContentFeatureStore featureStore, Query query, int flags) throws IOException 
    {
        // 优先处理JDBC型的内容数据源
        if(featureStore instanceof JDBCFeatureStore)  return GeoToolsJdbcProxyUtils.getWriterInternal((JDBCFeatureStore)featureStore, query, flags);
        // Any store that is not a JDBCFeatureStore is rejected, with its simple class name in the
        // message.
        throw new NotSupportException("不支持当前的数据集类型:"+featureStore.getClass().getSimpleName(), Thread.currentThread(), 3);
    }
    
    /**
     * 由JDBC要素仓库产生底层的写入器，使用外部连接，其他类型不支持
     * 
     * @param featureStore 需要写入的载体
     * @param query 查询的过滤器
     * @param flags 标记
     * @throws IOException
     * */
    public static FeatureWriter<SimpleFeatureType, SimpleFeature> getWriterInternal(ContentFeatureStore featureStore, Query query, int flags, Connection connection) throws IOException 
    {
        // 优先处理JDBC型的内容数据源
        if(featureStore instanceof JDBCFeatureStore)  return GeoToolsJdbcProxyUtils.getWriterInternal((JDBCFeatureStore)featureStore, query, flags, connection);
        // Same type rule as above; only JDBC stores can receive the external connection.
        throw new NotSupportException("不支持当前的数据集类型:"+featureStore.getClass().getSimpleName(), Thread.currentThread(), 3);
    }
    
   /**
    * 得到一个要素源
    * 
    * @param ds 所操作的数据源
    * @param sft 要素类型
    * @throws IOException
    * */
   public static ContentFeatureSource getFeatureSource(final JDBCDataStore ds, final SimpleFeatureType sft) throws IOException 
   {
      // Without a transaction argument the source works in auto-commit mode.
      return getFeatureSource(ds, sft, Transaction.AUTO_COMMIT);
   }

  /**
   * 得到一个要素源,用事务操作数据
   * 
   * @param ds 所操作的数据源
   * @param sft 要素类型
   * @param tx 事务
   * @throws IOException
   * */
  public static ContentFeatureSource getFeatureSource(final JDBCDataStore ds, final SimpleFeatureType sft, final Transaction tx) throws IOException 
   {
      // The namespace is dropped, so entry lookup uses the unqualified search: it matches the
      // store's default namespace or any namespace with the same local part.
      final Name typeName = new NameImpl(null, sft.getName().getLocalPart());
      
      // 内容数据模型的实体
      final ContentEntry entry = ensureEntry(ds, typeName);
      // Resolving the entry first means an unknown type fails here with an IOException, before any
      // source is built.
      final ContentFeatureSource featureSource = createFeatureSource(ds, entry, sft);

      // 设置要素源的事务
      featureSource.setTransaction(tx);
      return featureSource;
   }
  
  /**
   * 创建一个要素源
   * 
   * @param ds 所在操作的数据
   * @param entry 内容实体
   * @param sft 要素类型
   * @throws IOException 
   * */
  protected static ContentFeatureSource createFeatureSource(final JDBCDataStore ds,final ContentEntry entry,SimpleFeatureType sft) throws IOException 
  {
      // 首先获取缓存中的feature type特征集合
	  SimpleFeatureType schema = entry.getState(Transaction.AUTO_COMMIT).getFeatureType();
      // A feature type already cached on the auto-commit state wins; sft is used only when none is
      // cached, and it is then repaired in place, so the caller's object is changed and becomes
      // the cached schema.
      if (schema == null) 
      {
    	   repairSft(sft);
           schema = sft;
           entry.getState(Transaction.AUTO_COMMIT).setFeatureType(schema);
      }

      // 看看特征源是否只读
      final Object readOnlyMarker = schema.getUserData().get(JDBCDataStore.JDBC_READ_ONLY);
      // Only a Boolean TRUE read-only marker gives a read-only JDBCFeatureSource; a missing marker
      // or any other value gives a writable JDBCFeatureStore.
      if (Boolean.TRUE.equals(readOnlyMarker)) return new JDBCFeatureSource(entry, null);
      return new JDBCFeatureStore(entry, null);
  }
  

  /**
	* 检查属性的user data, 将以字符串形式保存的整数或布尔值还原为原来的类型.
	*
	* @param sft 要素类型
	* */
   public static void repairSft(final SimpleFeatureType sft)
   {
      // Each attribute's user data is rewritten in place: "4326" becomes Integer 4326 and "true"
      // becomes Boolean.TRUE. A non-numeric string makes parseInt throw NumberFormatException, and
      // parseBoolean turns anything other than "true" (any case) into false.
      for (final AttributeDescriptor ad : sft.getAttributeDescriptors())
      {
         final Map<Object, Object> userdata = ad.getUserData();
         
         // native type must be an integer if it's present
         if (userdata.containsKey(JDBCDataStore.JDBC_NATIVE_TYPE)) userdata.put(JDBCDataStore.JDBC_NATIVE_TYPE,Integer.parseInt(userdata.get(JDBCDataStore.JDBC_NATIVE_TYPE).toString()));

         // pk_column must be boolean
         if (userdata.containsKey(JDBCDataStore.JDBC_PRIMARY_KEY_COLUMN))userdata.put(JDBCDataStore.JDBC_PRIMARY_KEY_COLUMN,Boolean.parseBoolean(userdata.get(JDBCDataStore.JDBC_PRIMARY_KEY_COLUMN).toString()));

         // nativeSrid must be integer if it's present
         if (userdata.containsKey("nativeSRID"))userdata.put("nativeSRID",Integer.parseInt(userdata.get("nativeSRID").toString()));

         // coordinate dimensions must be an integer if it's present
         if (userdata.containsKey(Hints.COORDINATE_DIMENSION.toString()))userdata.put(Hints.COORDINATE_DIMENSION,Integer.parseInt(userdata.get(Hints.COORDINATE_DIMENSION.toString()).toString()));

      }
   }
}
