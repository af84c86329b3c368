package com.garralin.adf.gis.geodb.metadata;

import com.alibaba.excel.EasyExcel;
import com.alibaba.excel.ExcelReader;
import com.alibaba.excel.read.metadata.ReadSheet;
import com.garralin.adf.gis.basic.LicChecker;
import com.garralin.adf.gis.basic.geometry.ISpatialReferenceSystem;
import com.garralin.adf.gis.geodb.FeatureType;
import com.garralin.adf.gis.geodb.GeoDatasetType;
import com.garralin.adf.gis.geodb.IFeatureClass;
import com.garralin.adf.gis.geodb.IFeatureDataset;
import com.garralin.adf.gis.geodb.IFeatureWorkspace;
import com.garralin.adf.gis.geodb.IGeoDataset;
import com.garralin.adf.gis.geodb.IGroupDataset;
import com.garralin.adf.gis.geodb.IMosaicDataset;
import com.garralin.adf.gis.geodb.ITable;
import com.garralin.adf.gis.geodb.ITableView;
import com.garralin.adf.gis.geodb.IWorkspaceFactory;
import com.garralin.adf.gis.geodb.cursor.ICursor;
import com.garralin.adf.gis.geodb.excel.ExcelWorkspaceFactory;
import com.garralin.adf.gis.geodb.field.Field;
import com.garralin.adf.gis.geodb.field.FieldType;
import com.garralin.adf.gis.geodb.field.Fields;
import com.garralin.adf.gis.geodb.field.IField;
import com.garralin.adf.gis.geodb.field.IFields;
import com.garralin.adf.gis.raster.info.PixelDataType;
import com.garralin.atlas.web.api.v2.license.authorize.LicenseCheck;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.SneakyThrows;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Workspace over a single Excel or CSV file. Each sheet is exposed as a table, and a CSV file is
 * one table named after the file.
 */
public class ExcelWorkspace implements IFeatureWorkspace {

  static {
    //检测授权
    synchronized (LicenseCheck.class) {
      // Runs once when the class loads. Locking on LicenseCheck.class serialises this with other
      // modules that check the licence.
      LicenseCheck.checkModule(LicChecker.EnumModule.modGIS.value);
    }
  }

  protected final Logger log = LoggerFactory.getLogger(getClass());

  //oid字段名
  public static final String OID_FIELD_NAME = "FID";

  //工作空间工厂
  private IWorkspaceFactory workspaceFactory;
  //文件路径
  protected String connString;
  //是否为csv模式
  protected Boolean csvMode = false;
  //csv的sheet名称
  protected String csvSheetName = null;
  //csv的字符编码类型
  protected String charsetName = "UTF-8";

  public ExcelWorkspace(IWorkspaceFactory workspaceFactory,
      String szConnString,
      String userName,
      String password,
      Map instanceParameters) {
    this.workspaceFactory = workspaceFactory;
    this.connString = szConnString;

    //判断扩展名是否小写为csv, 如果是则认为是csv文件
    File excelFile = new File(connString);
    // CSV mode is chosen only from the extension, compared case-insensitively; all other files are
    // read as workbooks.
    if (excelFile.getName().toLowerCase().endsWith(".csv")) {
      this.csvMode = true;
      //sheet名称, 取csv文件名
      int dotIndex = excelFile.getName().lastIndexOf(".");
      // The sheet name is the file name up to its last dot, so "data.v1.csv" gives "data.v1".
      this.csvSheetName = excelFile.getName().substring(0, dotIndex);
      //取出csv文件的编码
      this.charsetName = detectCharset(excelFile);
    }
  }

  /**
   * 获取连接字符串
   *
   * @return 连接字符串
   */
  @Override
  public String getConnectionString() {
    return connString;
  }

  /**
   * 获取工作空间工厂
   *
   * @return 工厂
   */
  @Override
  public IWorkspaceFactory getWorkspaceFactory() {
    return workspaceFactory;
  }

  /**
   * @return 工作空间是否是打开状态
   */
  @Override
  public boolean getOpened() {
    //如果文件存在, 就认为是打开的
    File excelFile = new File(connString);
    // "Opened" only means the path exists and is a regular file. Nothing is held open.
    if (excelFile.exists() && excelFile.isFile()) {
      return true;
    }
    return false;
  }

  /**
   * 打开工作空间
   *
   * @return 是否成功
   */
  @SneakyThrows
  @Override
  public boolean open() {
    try {
      File excelFile = new File(connString);
      // A missing path raises IOException, rethrown unchecked through @SneakyThrows, rather than
      // returning false.
      if (excelFile.exists() && excelFile.isFile()) {
        return true;
      } else {
        throw new IOException(connString + "不存在");
      }
    } catch (Exception exp) {
      throw exp;
    }
  }

  /**
   * 关闭工作空间
   */
  @Override
  public void close() {
    //不需要处理
  }

  /**
   * 克隆工作空间
   *
   * @return 新的工作空间
   */
  @Override
  public IFeatureWorkspace clone() {
    //创建新工作空间工厂
    ExcelWorkspaceFactory workspaceFactory = new ExcelWorkspaceFactory();
    //打开工作空间
    return workspaceFactory.openWorkspace(connString, null, null, null);
  }

  /**
   * 缓存与磁盘同步（空间索引等）
   */
  @Override
  public void synchronize() {
    //暂不处理
  }

  /**
   * 缓存与磁盘同步（空间索引等）
   *
   * @param datasetPathName 数据集名称
   */
  @Override
  public void synchronizeDataset(String datasetPathName) {
    //暂不处理
  }

  /**
   * @return 获取工作空间所有数据集
   */
  @Override
  public List<IGeoDataset> getDatasets() {
    List<IGeoDataset> datasets = new ArrayList<>();
    // CSV mode always reports exactly one dataset.
    if (csvMode) {
      //创建sheet
      IGeoDataset dataset = openSheetDataset(csvSheetName);
      if (dataset != null) {
        datasets.add(dataset);
      }
    } else {
      //读取sheet列表
      try (ExcelReader excelReader = EasyExcel.read(connString).build()) {
        List<ReadSheet> sheetList = excelReader.excelExecutor().sheetList();
        for (ReadSheet readSheet : sheetList) {
          IGeoDataset dataset = openSheetDataset(readSheet.getSheetName());
          if (dataset != null) {
            datasets.add(dataset);
          }
        }
      }
    }
    return datasets;
  }

  /**
   * 获取工作空间指定类型的数据集列表
   *
   * @param eTypes 类型列表
   * @return 列表
   */
  @Override
  public List<IGeoDataset> getDatasets(GeoDatasetType... eTypes) {
    List<IGeoDataset> datasets = getDatasets();

    // A null filter returns everything. Since every dataset here is a Table, any filter without
    // Table yields an empty list.
    if (eTypes == null) {
      return datasets;
    } else {
      List<GeoDatasetType> conditions = Arrays.asList(eTypes);
      return datasets.stream().filter(t -> conditions.contains(t.getType())).collect(Collectors.toList());
    }
  }

  /**
   * 获取工作空间指定类型的数据集名称
   *
   * @param eType 数据集类型, 不支持null
   * @return 名称列表
   */
  @Override
  public List<String> getDatasetNames(GeoDatasetType eType) {
    List<String> names = new ArrayList<>();
    // Only the Table type has names; every other type gives an empty list.
    if (eType == GeoDatasetType.Table) {
      //查询
      if (csvMode) {
        names.add(csvSheetName);
      } else {
        try (ExcelReader excelReader = EasyExcel.read(connString).build()) {
          List<ReadSheet> sheetList = excelReader.excelExecutor().sheetList();
          for (ReadSheet readSheet : sheetList) {
            names.add(readSheet.getSheetName());
          }
        }
      }
    }
    return names;
  }

  /**
   * @param name 数据集名称
   * @return 数据集是否存在
   */
  @Override
  public boolean datasetExist(String name) {
    List<String> names = getDatasetNames(GeoDatasetType.Table);
    for (String t : names) {
      // Names are compared ignoring case.
      if (t.equalsIgnoreCase(name)) {
        return true;
      }
    }
    return false;
  }

  /**
   * 打开数据集
   *
   * @param name 数据集名称
   * @return 数据集
   */
  @Override
  public IGeoDataset openGeoDataset(String name) {
    List<String> names = getDatasetNames(GeoDatasetType.Table);
    for (String t : names) {
      if (t.equalsIgnoreCase(name)) {
        // The sheet is opened with its stored spelling, not the caller's, because EasyExcel sheet
        // lookup uses that exact name.
        return openSheetDataset(t);
      }
    }
    return null;
  }

  /**
   * @return 是否拥有事务
   */
  @Override
  public boolean getInTransaction() {
    return false;
  }


  /**
   * 开启事务
   */
  @Override
  public void beginTransaction() {
    //暂不支持
  }

  /**
   * 提交事务
   */
  @Override
  public void commitTransaction() {
    //暂不支持
  }

  /**
   * 回滚事务
   */
  @Override
  public void rollbackTransaction() {
    //暂不支持
  }

  /**
   * 执行sql
   *
   * @param sql sql语句
   * @return 影响的行数
   */
  @Override
  public int excuteSql(String sql) {
    //暂不支持
    throw new UnsupportedOperationException("不支持的操作");
  }

  /**
   * 执行sql
   *
   * @param sql  sql语句
   * @param args sql参数
   * @return 影响的行数
   */
  @Override
  public int excuteSql(String sql, Object... args) {
    //暂不支持
    throw new UnsupportedOperationException("不支持的操作");
  }

  /**
   * 执行查询sql
   *
   * @param sql sql语句
   * @return 游标
   */
  @Override
  public ICursor excuteQuerySql(String sql) {
    //暂不支持
    throw new UnsupportedOperationException("不支持的操作");
  }

  /**
   * 执行查询单值sql
   *
   * @param sql  sql语句
   * @param args sql参数
   * @return 结果
   */
  @Override
  public Object queryScalar(String sql, Object... args) {
    //暂不支持
    throw new UnsupportedOperationException("不支持的操作");
  }

  /**
   * 执行查询sql
   *
   * @param sql  sql语句
   * @param args sql参数
   * @return 结果
   */
  @Override
  public Map<String, Object> queryOne(String sql, Object... args) {
    //暂不支持
    throw new UnsupportedOperationException("不支持的操作");
  }

  /**
   * 执行查询sql
   *
   * @param sql  sql语句
   * @param args sql参数
   * @return 结果
   */
  @Override
  public List<Map<String, Object>> queryList(String sql, Object... args) {
    //暂不支持
    throw new UnsupportedOperationException("不支持的操作");
  }

  /**
   * 检查数据是否存在
   *
   * @param sql  sql语句
   * @param args sql参数
   * @return 存在返回true，否则返回false
   */
  @Override
  public boolean dataExist(String sql, Object... args) {
    //暂不支持
    throw new UnsupportedOperationException("不支持的操作");
  }

  /**
   * 打开要素数据集
   *
   * @param name 数据集名称
   * @return 要素数据集
   */
  @Override
  public IFeatureDataset openFeatureDataset(String name) {
    return null;
  }

  /**
   * 创建要素数据集
   *
   * @param name                   数据集名称
   * @param spatialReferenceSystem 坐标系
   * @return 要素数据集
   */
  @Override
  public IFeatureDataset createFeatureDataset(String name, ISpatialReferenceSystem spatialReferenceSystem) {
    throw new UnsupportedOperationException("不支持的操作");
  }

  /**
   * 打开要素类
   *
   * @param name 要素类名称
   * @return 要素类
   */
  @Override
  public IFeatureClass openFeatureClass(String name) {
    return null;
  }

  /**
   * 创建要素类
   *
   * @param name           要素类名称
   * @param fields         字段列表
   * @param eType          要素类类型
   * @param shapeFieldName 几何字段列表
   * @param subtypeName    子类型名称
   * @return 要素类
   */
  @Override
  public IFeatureClass createFeatureClass(String name, IFields fields, FeatureType eType, String shapeFieldName, String subtypeName) {
    throw new UnsupportedOperationException("不支持的操作");
  }

  /**
   * 打开表
   *
   * @param name 表名称
   * @return 表
   */
  @Override
  public ITable openTable(String name) {
    IGeoDataset dataset = openGeoDataset(name);
    if (dataset instanceof ITable) {
      return (ITable) dataset;
    }
    return null;
  }

  /**
   * 创建表
   *
   * @param name   表名称
   * @param fields 字段列表
   * @return 表
   */
  @SneakyThrows
  @Override
  public ITable createTable(String name, IFields fields) {
    List<IField> fieldList = new ArrayList<>();
    List<String> headers = new ArrayList<>();
    //OID字段如果不存在, 需要添加FID
    String oidField = null;
    boolean hasOid = false;
    for (IField field : fields) {
      if (field.getFieldType() == FieldType.OID) {
        hasOid = true;
        // If several OID fields are given, the last one's name is used.
        oidField = field.getName();
      }
      fieldList.add(field);
      headers.add(field.getName());
    }
    // A synthetic FID is added to the in-memory fields only. It is not in headers, so the written
    // header row does not contain it.
    if (!hasOid) {
      //添加FID
      fieldList.add(0, new Field(ExcelWorkspace.OID_FIELD_NAME
          , ExcelWorkspace.OID_FIELD_NAME
          , FieldType.OID));
      oidField = ExcelWorkspace.OID_FIELD_NAME;
    }

    //创建文件
    // A workbook is rewritten over its own contents, read in first, as the template, so its other
    // sheets are kept; a CSV file holds one table and takes no template.
    EasyExcel.write(connString)
        .withTemplate(csvMode ? null : new ByteArrayInputStream(Files.readAllBytes(Paths.get(connString))))
        .sheet(name)
        .doWrite(Arrays.asList(headers));

    ExcelTable excelTable = new ExcelTable(this, name, name);
    excelTable.setOidFieldName(oidField);
    excelTable.fields = new Fields(fieldList);
    // hasOid tells later loads whether the file itself carries the OID column.
    excelTable.hasOid = hasOid;
    return excelTable;
  }

  /**
   * 打开查询视图
   *
   * @param name 视图名称
   * @return 视图
   */
  @Override
  public ITableView openTableView(String name) {
    return null;
  }

  /**
   * 创建查询视图
   * 视图语法：select t1.id,id2 ..... from t1 left join t2 on t1.id = t2.id left join t3 on... where .....
   *
   * @param name          视图名称
   * @param createViewSql 创建视图的查询sql
   * @return 视图
   */
  @Override
  public ITableView createTableView(String name, String createViewSql) {
    throw new UnsupportedOperationException("不支持的操作");
  }

  /**
   * 打开影像目录
   *
   * @param name 影像目录名称
   * @return 影像目录
   */
  @Override
  public IMosaicDataset openMosaicDataset(String name) {
    throw new UnsupportedOperationException("不支持的操作");
  }

  /**
   * 创建影像目录
   *
   * @param name                   影像目录名称
   * @param exFields               其他属性字段列表
   * @param spatialReferenceSystem 坐标系统
   * @param nBandCount             波段数
   * @param nPixelDataType         像素数据类型
   * @return 影像目录
   */
  @Override
  public IMosaicDataset createMosaicDataset(String name,
                                            IFields exFields,
                                            ISpatialReferenceSystem spatialReferenceSystem,
                                            int nBandCount,
                                            PixelDataType nPixelDataType) {
    throw new UnsupportedOperationException("不支持的操作");
  }

  /**
   * 创建组数据集
   *
   * @param name      名称
   * @param aliasName 别名
   * @return 数据集
   */
  @Override
  public IGroupDataset createGroupDataset(String name, String aliasName) {
    throw new UnsupportedOperationException("不支持的操作");
  }

  /**
   * 打开组数据集
   *
   * @param name 组数据集名称
   * @return 数据集
   */
  @Override
  public IGroupDataset openGroupDataset(String name) {
    throw new UnsupportedOperationException("不支持的操作");
  }

  private IGeoDataset openSheetDataset(String sheetName) {
    ExcelTable excelTable = new ExcelTable(this, sheetName, sheetName);
    // Tables opened from an existing file always use FID as the OID name, whatever their header
    // says.
    excelTable.setOidFieldName(ExcelWorkspace.OID_FIELD_NAME);
    return excelTable;
  }

  /**
   * 判断文件的编码格式
   *
   * @param sourceFile 文件
   * @return 文件编码格式
   */
  private String detectCharset(File sourceFile) {
    //默认编码
    String charset = "GB2312";
    byte[] first3Bytes = new byte[3];
    try {
      boolean checked = false;
      BufferedInputStream bis = new BufferedInputStream(new FileInputStream(sourceFile));
      bis.mark(0);
      int read = bis.read(first3Bytes, 0, 3);
      // A file with no bytes keeps the default charset.
      if (read == -1) {
        //空文件, 使用默认编码
        bis.close();
        return charset;
      } else if (first3Bytes[0] == (byte) 0xFF && first3Bytes[1] == (byte) 0xFE) {
        //文件编码为 Unicode
        charset = "UTF-16LE";
        checked = true;
      } else if (first3Bytes[0] == (byte) 0xFE && first3Bytes[1] == (byte) 0xFF) {
        //文件编码为 Unicode big endian
        charset = "UTF-16BE";
        checked = true;
      } else if (first3Bytes[0] == (byte) 0xEF && first3Bytes[1] == (byte) 0xBB
          && first3Bytes[2] == (byte) 0xBF) {
        //文件编码为 UTF-8
        charset = "UTF-8";
        checked = true;
      }
      // The stream is rewound so the byte scan starts from the first byte again.
      bis.reset();
      if (!checked) {
        int loc = 0;
        while ((read = bis.read()) != -1) {
          loc++;
          // A byte of 0xF0 or above ends the scan and keeps the default.
          if (read >= 0xF0) {
            break;
          }
          // 单独出现BF以下的，也算是GBK
          if (0x80 <= read && read <= 0xBF) {
            break;
          }
          // A two-byte lead followed by a continuation byte also fits GB encodings, so it decides
          // nothing and the scan continues.
          if (0xC0 <= read && read <= 0xDF) {
            read = bis.read();
            if (0x80 <= read && read <= 0xBF) {
              // 双字节 (0xC0 - 0xDF) (0x80 - 0xBF) 也可能在GB编码内
              continue;
            } else {
              break;
            }
          } else if (0xE0 <= read && read <= 0xEF) {
            read = bis.read();
            if (0x80 <= read && read <= 0xBF) {
              read = bis.read();
              if (0x80 <= read && read <= 0xBF) {
                charset = "UTF-8";
                break;
              } else {
                break;
              }
            } else {
              break;
            }
          }
        }
      }
      bis.close();
    } catch (Exception e) {
      // On an I/O error the stack trace is printed and the charset chosen so far is returned.
      e.printStackTrace();
    }
    return charset;
  }
}
