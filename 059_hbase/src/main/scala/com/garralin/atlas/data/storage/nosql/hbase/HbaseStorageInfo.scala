/*
 * Stores data sets in HBase, each as a table with column family d and qualifier v. A data set's
 * metadata is one cell in atlas_meta, keyed by the table's name string. Connections come from
 * HbaseConnectionStub keyed by dataSourceId, and each pooledConnection call must be matched by one
 * removeConnection: withConnection does this for admin work, and the close methods do it for
 * pooled readers and writers. scans turns range parameters into ordered Scan objects; _readData
 * chains them lazily into one row iterator, and _offsetToPosition walks keys only to find where a
 * read should resume.
 */
package com.garralin.atlas.data.storage.nosql.hbase

import java.io.File
import java.nio.charset.StandardCharsets

import com.garralin.atlas.common.log.LazyLogging
import com.garralin.atlas.data.common.data.AtlasDataName
import com.garralin.atlas.data.common.schema.AtlasSchema
import com.garralin.atlas.data.common.storage.AtlasStorageInfo
import com.garralin.atlas.data.storage.nosql.common.NoSqlStorageInfo
import org.apache.commons.codec.binary.Hex
import org.apache.commons.lang3.StringUtils
import org.apache.hadoop.hbase.client._
import org.apache.hadoop.hbase.filter.{Filter, FilterList, FirstKeyOnlyFilter, KeyOnlyFilter}
import org.apache.hadoop.hbase.util.Bytes
import org.apache.hadoop.hbase.{HBaseConfiguration, NamespaceDescriptor, NamespaceNotFoundException, TableName}

import scala.collection.JavaConverters._

/**
 * nosql存储的hbase实现: 表、元数据(元数据表中每个数据集一行)以及按行键范围的读写
 */
trait HbaseStorageInfo extends NoSqlStorageInfo[BufferedMutator, Table] with LazyLogging {

  import HbaseStorageInfo._

  /**
   * 连接参数: zookeeper地址、配置目录以及其它hbase.*配置项
   */
  def storageParams: Map[String, String]

  /**
   * 连接池中的数据源标识
   */
  def dataSourceId: String = storageParams.getOrElse(HBASE_ZOOKEEPERS, "") + "|" +
    storageParams.getOrElse(AtlasStorageInfo.STORAGE_CONF_DIR, "")

  /**
   * 新建一个不经过连接池的连接, 由调用者关闭
   */
  def createNewConnection(params: Map[String, String]): Connection = {
    // Site files and parameters are applied after the defaults, and conf.set values take
    // precedence over resource files, so explicit parameters win.
    val conf = HBaseConfiguration.create()
    // Only site files that exist in a non-blank conf directory are added; a missing one is
    // skipped.
    params.get(AtlasStorageInfo.STORAGE_CONF_DIR).filter(StringUtils.isNotBlank).foreach { dir =>
      Seq("core-site.xml", "hdfs-site.xml", "hbase-site.xml").map(new File(dir, _)).filter(_.isFile)
        .foreach(f => conf.addResource(f.toURI.toURL))
    }
    params.get(HBASE_ZOOKEEPERS).filter(StringUtils.isNotBlank).foreach(conf.set("hbase.zookeeper.quorum", _))
    // Applied after the quorum, so an explicit hbase.zookeeper.quorum parameter replaces the value
    // from HBASE_ZOOKEEPERS.
    params.filter(_._1.startsWith("hbase.")).foreach { case (k, v) => conf.set(k, v) }
    ConnectionFactory.createConnection(conf)
  }

  /**
   * 连接池中的共享连接(每次调用计数加一, 用完调用HbaseConnectionStub.removeConnection)
   */
  protected def pooledConnection(): Connection =
    // The pool entry is keyed by dataSourceId; the factory builds a connection from storageParams.
    HbaseConnectionStub.getConnection(dataSourceId, () => createNewConnection(storageParams))

  /**
   * 用一个池中连接执行操作
   */
  protected def withConnection[T](op: Connection => T): T = {
    val conn = pooledConnection()
    // Released in finally so the pool count drops even when op throws; op must not keep conn after
    // it returns.
    try op(conn) finally HbaseConnectionStub.removeConnection(dataSourceId)
  }

  /**
   * 建表时的预分区切分点
   */
  protected def getSplits(schema: AtlasSchema, params: Map[String, String]): Seq[Array[Byte]] = Seq.empty

  /**
   * 建表时加载到表上的协处理器类
   */
  protected def getCoprocessors(params: Map[String, String]): Seq[String] = Seq.empty

  def getTableName(storageName: AtlasDataName): TableName = {
    // A blank name space maps to HBase's default namespace, e.g. ("", roads) gives default:roads
    // and (geo, roads) gives geo:roads.
    val nameSpace = if (StringUtils.isBlank(storageName.nameSpace)) DEFAULT_NAME_SPACE else storageName.nameSpace
    TableName.valueOf(nameSpace, storageName.localName)
  }

  /**
   * HBase prints default-namespace tables without a prefix, so meta rows are keyed roads or
   * geo:roads; _getAllDataSetNames relies on this form.
   */
  private def metaRowKey(storageName: AtlasDataName): Array[Byte] =
    getTableName(storageName).getNameAsString.getBytes(StandardCharsets.UTF_8)

  //--------------------------------数据集相关操作------------------------------------

  override protected def _createTable(schema: AtlasSchema, storageName: AtlasDataName, params: Map[String, String]): Unit = {
    withConnection { conn =>
      val admin = conn.getAdmin
      try {
        val tableName = getTableName(storageName)
        val nameSpace = tableName.getNamespaceAsString
        // getNamespaceDescriptor throws NamespaceNotFoundException for a missing namespace, so the
        // first table created in a namespace also creates it.
        try admin.getNamespaceDescriptor(nameSpace) catch {
          case _: NamespaceNotFoundException => admin.createNamespace(NamespaceDescriptor.create(nameSpace).build())
        }
        val builder = TableDescriptorBuilder.newBuilder(tableName)
          .setColumnFamily(ColumnFamilyDescriptorBuilder.of(DEFAULT_COLUMN_FAMILY))
        // Coprocessors and split points come from the overridable hooks, which add none by
        // default.
        getCoprocessors(params).foreach(c => builder.setCoprocessor(c))
        val splits = getSplits(schema, params)
        // Regions = split points + 1, e.g. three split keys give four regions; with no splits the
        // table starts as one region.
        logger.info(s"创建hbase表 ${tableName.getNameAsString}, 预分区数 ${splits.size + 1}")
        if (splits.isEmpty) admin.createTable(builder.build())
        else admin.createTable(builder.build(), splits.toArray)
      } finally {
        admin.close()
      }
    }
  }

  /**
   * Creates atlas_meta with family d if it is absent; the metadata methods call this first so they
   * also work on a fresh cluster.
   */
  override protected def _createMetaIfNotExist(): Unit = {
    withConnection { conn =>
      val admin = conn.getAdmin
      try {
        val metaTable = TableName.valueOf(META_TABLE_NAME)
        if (!admin.tableExists(metaTable)) {
          admin.createTable(TableDescriptorBuilder.newBuilder(metaTable)
            .setColumnFamily(ColumnFamilyDescriptorBuilder.of(DEFAULT_COLUMN_FAMILY)).build())
        }
      } finally {
        admin.close()
      }
    }
  }

  override protected def _writeMetadata(storageName: AtlasDataName, context: String): Unit = {
    _createMetaIfNotExist()
    withConnection { conn =>
      val table = conn.getTable(TableName.valueOf(META_TABLE_NAME))
      try {
        // One cell per data set, so writing again replaces the previous metadata.
        table.put(new Put(metaRowKey(storageName))
          .addColumn(DEFAULT_COLUMN_FAMILY, DEFAULT_COLUMN_NAME, context.getBytes(StandardCharsets.UTF_8)))
      } finally {
        table.close()
      }
    }
  }

  /**
   * Checks only the data table, not its metadata row.
   */
  override protected def _exits(storageName: AtlasDataName): Boolean =
    withConnection(conn => {
      val admin = conn.getAdmin
      try admin.tableExists(getTableName(storageName)) finally admin.close()
    })

  override protected def _delete(storageName: AtlasDataName): Boolean = {
    withConnection { conn =>
      val admin = conn.getAdmin
      try {
        val tableName = getTableName(storageName)
        val exists = admin.tableExists(tableName)
        if (exists) {
          // HBase deletes only disabled tables, so an enabled table is disabled first.
          if (admin.isTableEnabled(tableName)) admin.disableTable(tableName)
          admin.deleteTable(tableName)
        }
        // The metadata row is removed whether or not the table existed; the return value reports
        // only the table.
        val metaTable = TableName.valueOf(META_TABLE_NAME)
        if (admin.tableExists(metaTable)) {
          val table = conn.getTable(metaTable)
          try table.delete(new Delete(metaRowKey(storageName))) finally table.close()
        }
        logger.info(s"删除hbase表 ${tableName.getNameAsString}: $exists")
        exists
      } finally {
        admin.close()
      }
    }
  }

  override protected def _getMetadata(storageName: AtlasDataName): Array[Byte] = {
    _createMetaIfNotExist()
    withConnection { conn =>
      val table = conn.getTable(TableName.valueOf(META_TABLE_NAME))
      // getValue gives null when the data set has no metadata row.
      try table.get(new Get(metaRowKey(storageName))).getValue(DEFAULT_COLUMN_FAMILY, DEFAULT_COLUMN_NAME)
      finally table.close()
    }
  }

  /**
   * A forward scan gives the smallest row key and a reversed scan the largest; for an empty table
   * both are null.
   */
  override protected def _getStartAndEndRowKey(storageName: AtlasDataName): (Array[Byte], Array[Byte]) = {
    withConnection { conn =>
      val table = conn.getTable(getTableName(storageName))
      try {
        def firstRow(scan: Scan): Array[Byte] = {
          // Limited to one row and reduced to its key by the two filters, so each call transfers a
          // single key.
          val scanner = table.getScanner(scan.setOneRowLimit().setFilter(new FilterList(new FirstKeyOnlyFilter, new KeyOnlyFilter)))
          try Option(scanner.next()).map(_.getRow).orNull finally scanner.close()
        }
        (firstRow(new Scan()), firstRow(new Scan().setReversed(true)))
      } finally {
        table.close()
      }
    }
  }

  override protected def _getAllDataSetNames(storageNameSpace: String): Array[String] = {
    _createMetaIfNotExist()
    val nameSpace = if (StringUtils.isBlank(storageNameSpace)) DEFAULT_NAME_SPACE else storageNameSpace
    // Non-default namespaces are matched by the prefix ns: and returned without it. The default
    // namespace scans every row and keeps only names with no colon. For example, rows roads and
    // geo:rivers give roads for default and rivers for geo.
    val prefix = (if (nameSpace == DEFAULT_NAME_SPACE) "" else nameSpace + ":").getBytes(StandardCharsets.UTF_8)
    withConnection { conn =>
      val table = conn.getTable(TableName.valueOf(META_TABLE_NAME))
      try {
        val scanner = table.getScanner(new Scan().setRowPrefixFilter(prefix))
        try scanner.iterator().asScala.map(r => Bytes.toString(r.getRow).substring(prefix.length))
          .filter(n => nameSpace != DEFAULT_NAME_SPACE || !n.contains(":")).toArray
        finally scanner.close()
      } finally {
        table.close()
      }
    }
  }

  override protected def _getStorageName: String = HBASE_STORAGE_NAME

  override protected def _updateMetadata(storageDataName: AtlasDataName, updateSchema: Array[Byte] => String): Unit =
    // Reads the current metadata bytes, passes them to updateSchema and writes its result back;
    // with no row, updateSchema receives null.
    _writeMetadata(storageDataName, updateSchema(_getMetadata(storageDataName)))

  //--------------------------------加锁读写相关操作------------------------------------

  override protected def _getWriteInstanceFromPool(params: Map[String, String], storageName: AtlasDataName): (String, BufferedMutator) =
    (dataSourceId, pooledConnection().getBufferedMutator(getTableName(storageName)))

  override protected def _closeWriterInstance(datasourceId: String, instance: BufferedMutator): Unit = {
    // Each pooled writer or reader holds one pool reference, so closing it releases that reference
    // once, in finally so this happens even if close throws.
    try instance.close() finally HbaseConnectionStub.removeConnection(datasourceId)
  }

  override protected def _getReadeInstanceFromPool(params: Map[String, String], storageName: AtlasDataName): (String, Table) =
    (dataSourceId, pooledConnection().getTable(getTableName(storageName)))

  override protected def _closeReaderInstance(datasourceId: String, instance: Table): Unit = {
    try instance.close() finally HbaseConnectionStub.removeConnection(datasourceId)
  }

  override protected def _readData(instance: Table,
                                   readParams: Map[String, String],
                                   startRowKey: String,
                                   limit: Int,
                                   zShard: Int): Iterator[(Array[Byte], Array[Byte])] =
    // Delegates with a null filter, which the generic _readData treats as no filter.
    _readData[Filter](instance, null, readParams, startRowKey, limit, zShard)

  /**
   * 跳过skipLenght行后的行键(只读行键)
   */
  override def _offsetToPosition[FILTER](instance: Table,
                                         filter: FILTER,
                                         readParams: Map[String, String],
                                         zShard: Int,
                                         skipLenght: Int): Array[Byte] = {
    // The key-only filters make the walk transfer row keys but not values. A caller's filter is
    // combined with them, so the rows counted are the rows a filtered read would return.
    val keyOnly = new FilterList(new FirstKeyOnlyFilter, new KeyOnlyFilter)
    val scanFilter = Option(filter.asInstanceOf[Filter]).map(f => new FilterList(f, keyOnly)).getOrElse(keyOnly)
    // Stays empty when no row is seen. When the offset runs past the end, the method returns the
    // last key with a zero byte appended, the smallest key after it, so a read from there finds
    // nothing; e.g. 0x01 0x02 gives 0x01 0x02 0x00.
    var last: Array[Byte] = Array.empty[Byte]
    var skipped = 0
    scans(readParams, null, zShard).foreach { scan =>
      val scanner = instance.getScanner(scan.setFilter(scanFilter))
      try {
        scanner.iterator().asScala.foreach { result =>
          // skipped counts rows already passed, so offset 0 returns the first key and offset 2 the
          // third; the non-local return still runs the finally that closes the scanner.
          if (skipped == skipLenght) return result.getRow
          skipped += 1
          last = result.getRow
        }
      } finally {
        scanner.close()
      }
    }
    // 偏移超出数据: 返回最后一行之后的行键, 从此读取不到数据
    if (last.isEmpty) last else last :+ 0.toByte
  }

  /**
   * readParams中RANGE_KEY_PREFIX为"lower_upper,..."形式的8字节行键前缀范围(含两端), 每个分片前缀
   * (zShard大于1时为0 until zShard)各扫描一遍; RANGE_KEY_PREFIX_SHARD为"起始行键_结束行键"(十六进制, 含两端);
   * 都没有时扫描全表. startRowKey(十六进制)为扫描起点, limit大于0时限制返回行数
   */
  override def _readData[FILTER](instance: Table,
                                 filter: FILTER,
                                 readParams: Map[String, String],
                                 startRowKey: String,
                                 limit: Int,
                                 zShard: Int): Iterator[(Array[Byte], Array[Byte])] = {
    // A null or empty startRowKey means no start bound; otherwise it is hex-decoded, e.g. 0a0b
    // gives bytes 0x0A 0x0B.
    val start = Option(startRowKey).filter(StringUtils.isNotEmpty).map(k => Hex.decodeHex(k.toCharArray)).orNull
    // Counts rows across all scans, so the limit applies to the whole read, not to each scan.
    var readCount = 0
    // Iterator.flatMap creates each scan's scanner only after the previous scan's rows are used
    // up, so at most one scanner is open at a time.
    val rows = scans(readParams, start, zShard).iterator.flatMap { scan =>
      Option(filter.asInstanceOf[Filter]).foreach(scan.setFilter)
      val scanner = instance.getScanner(scan)
      val results = scanner.iterator().asScala
      new Iterator[(Array[Byte], Array[Byte])] {
        override def hasNext: Boolean = {
          val has = results.hasNext
          // The scanner closes itself once its results run out, because callers receive only the
          // iterator.
          if (!has) scanner.close()
          has
        }

        override def next(): (Array[Byte], Array[Byte]) = {
          val r = results.next()
          readCount += 1
          // take(limit) stops calling hasNext after the limit-th row, so the scanner is closed
          // here instead; with limit 3, the third next closes it.
          if (limit > 0 && readCount >= limit) scanner.close()
          (r.getRow, r.getValue(DEFAULT_COLUMN_FAMILY, DEFAULT_COLUMN_NAME))
        }
      }
    }
    if (limit > 0) rows.take(limit) else rows
  }

  override def _readDataToResult[FILTER, RESULT](instance: Table,
                                                 filter: FILTER,
                                                 readParams: Map[String, String],
                                                 startRowKey: String,
                                                 limit: Int,
                                                 saveFeature: Boolean,
                                                 zShard: Int): Iterator[RESULT] =
    // Returns the same row-key and value pairs, cast to the caller's RESULT type.
    _readData(instance, filter, readParams, startRowKey, limit, zShard).asInstanceOf[Iterator[RESULT]]

  override protected def _writeCacheData(instance: BufferedMutator, data: Any): Unit = data match {
    // Accepts one Mutation or a Seq of them; any other data raises a MatchError.
    case mutation: Mutation => instance.mutate(mutation)
    case mutations: Seq[_] => instance.mutate(mutations.map(_.asInstanceOf[Mutation]).asJava)
  }

  /**
   * Sends the buffered mutations to the region servers.
   */
  override protected def _flushCacheData(instance: BufferedMutator): Unit = instance.flush()

  override protected def _getDefaultPartitionInfo(atlasDataName: AtlasDataName,
                                                  storageParams: Map[String, String]): Array[(Array[Byte], Array[Byte])] = {
    withConnection { conn =>
      val locator = conn.getRegionLocator(getTableName(atlasDataName))
      try {
        val keys = locator.getStartEndKeys
        // Pairs each region's start and end key; the first start key and the last end key are
        // empty, standing for the table's ends.
        keys.getFirst.zip(keys.getSecond)
      } finally {
        locator.close()
      }
    }
  }

  /**
   * 按读取参数生成的扫描(行键有序)
   */
  protected def scans(readParams: Map[String, String], startRow: Array[Byte], zShard: Int): Seq[Scan] = {
    // A zShard above 1 gives one-byte prefixes 0 until zShard, e.g. 4 gives 0x00 to 0x03;
    // otherwise there is a single empty prefix.
    val shards: Seq[Array[Byte]] = if (zShard > 1) (0 until zShard).map(i => Array(i.toByte)) else Seq(Array.empty[Byte])
    val ranges: Seq[(Array[Byte], Array[Byte], Boolean)] =
      // Explicit hex row ranges take priority, ignore zShard and include their stop row.
      readParams.get(NoSqlStorageInfo.RANGE_KEY_PREFIX_SHARD).filter(StringUtils.isNotBlank) match {
        case Some(rows) =>
          rows.split(",").toSeq.map { r =>
            // The -1 limit keeps empty parts, so 0a_ leaves the stop empty, open to the table's
            // end. Anything but exactly two parts fails the pattern with a MatchError.
            val Array(lo, hi) = r.split("_", -1)
            (Hex.decodeHex(lo.toCharArray), Hex.decodeHex(hi.toCharArray), true)
          }
        case None =>
          readParams.get(NoSqlStorageInfo.RANGE_KEY_PREFIX).filter(StringUtils.isNotBlank) match {
            case Some(prefixes) =>
              // Ranges are sorted by lower bound; with shards in the outer loop, the scans come
              // out in shard order, then range order.
              val longRanges = prefixes.split(",").toSeq.map { r =>
                val Array(lo, hi) = r.split("_")
                (lo.toLong, hi.toLong)
              }.sortBy(_._1)
              // Each bound is the shard byte followed by the 8-byte big-endian long. The stop is
              // nextPrefix of the upper key and is exclusive, so every key that starts with the
              // upper key is kept; e.g. shard 0x01 with range 5_7 scans from 01 00…05 up to 01
              // 00…08.
              for (shard <- shards; (lo, hi) <- longRanges)
                yield (shard ++ Bytes.toBytes(lo), nextPrefix(shard ++ Bytes.toBytes(hi)), false)
            // With no range parameter, one scan covers the whole table.
            case None => Seq((Array.empty[Byte], Array.empty[Byte], false))
          }
      }
    ranges.flatMap { case (lo, hi, stopInclusive) =>
      // startRow can only move a range's start forward, e.g. lo 0x10 with startRow 0x15 starts at
      // 0x15.
      val from = if (startRow != null && Bytes.compareTo(startRow, lo) > 0) startRow else lo
      // A range is dropped when its start is past its stop, or equals an exclusive stop; an empty
      // stop means no upper bound, so such a range is never dropped.
      if (hi.nonEmpty && (Bytes.compareTo(from, hi) > 0 || (!stopInclusive && Bytes.compareTo(from, hi) == 0))) None
      else Some(new Scan().withStartRow(from).withStopRow(hi, stopInclusive)
        .addColumn(DEFAULT_COLUMN_FAMILY, DEFAULT_COLUMN_NAME))
    }
  }
}

object HbaseStorageInfo {
  val HBASE_STORAGE_NAME = "hbase"

  // zookeeper地址, host:port[,host:port...]
  val HBASE_ZOOKEEPERS = "atlas.storage.hbase.zookeepers"

  val DEFAULT_NAME_SPACE: String = NamespaceDescriptor.DEFAULT_NAMESPACE_NAME_STR

  /**
   * Every data row and every metadata cell uses family d with qualifier v.
   */
  val DEFAULT_COLUMN_FAMILY: Array[Byte] = Bytes.toBytes("d")

  val DEFAULT_COLUMN_NAME: Array[Byte] = Bytes.toBytes("v")

  // 数据集元数据表(每个数据集一行, 行键为"命名空间:表名")
  val META_TABLE_NAME = "atlas_meta"

  val MaxByte: Byte = 0xFF.toByte

  /**
   * 以prefix开头的所有行键之后的最小行键; prefix全为MaxByte时为空(扫描到表尾)
   */
  def nextPrefix(prefix: Array[Byte]): Array[Byte] = {
    // Drops trailing 0xFF bytes, which cannot be incremented, then adds one to the last remaining
    // byte, e.g. 01 02 gives 01 03, 01 FF gives 02, and FF FF gives an empty array.
    var i = prefix.length - 1
    while (i >= 0 && prefix(i) == MaxByte) i -= 1
    if (i < 0) Array.empty[Byte]
    else {
      val next = java.util.Arrays.copyOf(prefix, i + 1)
      next(i) = (next(i) + 1).toByte
      next
    }
  }
}
