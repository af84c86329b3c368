/*
 * Exposes one worksheet of the workspace's workbook, or the single table of a CSV file, as a table
 * that can be read, counted and appended to. Fields are built lazily from the header row on the
 * first getFields call, and an OID field named by ExcelWorkspace.OID_FIELD_NAME is put first when
 * no header matches that name. Counting and header reading both go through EasyExcel: CSV mode
 * reads with the workspace charset and its only sheet, while workbook mode picks the sheet by this
 * table's name. Searching and inserting hand off to cursor classes, and schema edits, updates and
 * deletes throw UnsupportedOperationException.
 */
package com.garralin.adf.gis.geodb.metadata;

import com.alibaba.excel.EasyExcel;
import com.alibaba.excel.context.AnalysisContext;
import com.alibaba.excel.event.AnalysisEventListener;
import com.alibaba.excel.exception.ExcelAnalysisStopException;
import com.alibaba.excel.metadata.data.ReadCellData;
import com.garralin.adf.gis.geodb.GeoDataset;
import com.garralin.adf.gis.geodb.GeoDatasetType;
import com.garralin.adf.gis.geodb.IFeatureWorkspace;
import com.garralin.adf.gis.geodb.ITable;
import com.garralin.adf.gis.geodb.cursor.ICursor;
import com.garralin.adf.gis.geodb.cursor.IRow;
import com.garralin.adf.gis.geodb.cursor.Row;
import com.garralin.adf.gis.geodb.field.Field;
import com.garralin.adf.gis.geodb.field.FieldType;
import com.garralin.adf.gis.geodb.field.Fields;
import com.garralin.adf.gis.geodb.field.IField;
import com.garralin.adf.gis.geodb.field.IFields;
import com.garralin.adf.gis.geodb.filter.IQueryFilter;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * excel表
 */
class ExcelTable extends GeoDataset implements ITable {

  protected final Logger log = LoggerFactory.getLogger(getClass());

  //工作区
  protected ExcelWorkspace workspace;
  //oid字段名称
  protected String oidFieldName;
  //字段列表
  protected IFields fields;
  //标题从第几行开始
  protected int headRow = 1;
  //是否有oid
  protected boolean hasOid = false;

  /**
   * The workspace is cast to ExcelWorkspace, so passing any other IFeatureWorkspace fails with
   * ClassCastException; the cursors and the count and header reads use its connString, csvMode and
   * charsetName.
   */
  protected ExcelTable(IFeatureWorkspace workspace, String name, String aliasName) {
    super(workspace, name, aliasName);
    super.type = GeoDatasetType.Table;
    this.workspace = (ExcelWorkspace) workspace;
  }

  /**
   * 是否可以删除
   */
  @Override
  public boolean canDelete() {
    // Reports false to match delete, which always throws.
    return false;
  }

  /**
   * 删除数据集
   */
  @Override
  public boolean delete() {
    throw new UnsupportedOperationException("不支持的操作");
  }

  /**
   * 修改别名
   *
   * @param newAliasName 新别名
   */
  @Override
  public boolean alterAliasName(String newAliasName) {
    throw new UnsupportedOperationException("不支持的操作");
  }

  /**
   * @return 数据集数据量, 返回null表示暂不支持
   */
  @Override
  public Long getDataCount() {
    return null;
  }

  /**
   * @return 数据集数据大小, 返回null表示暂不支持
   */
  @Override
  public Long getDataSize() {
    return null;
  }

  /**
   * 获取oid字段名
   *
   * @return oid字段名
   */
  @Override
  public String getOidFieldName() {
    return oidFieldName;
  }

  protected void setOidFieldName(String oidFieldName) {
    this.oidFieldName = oidFieldName;
  }

  protected void setAliasName(String aliasName) {
    this.aliasName = aliasName;
  }

  /**
   * @return 获取字段列表
   */
  @Override
  public IFields getFields() {
    // The first call reads the file; later calls return the cached list. If loading throws, fields
    // stays null, so the next call reads the file again.
    if (fields == null) {
      loadFields();
    }
    return fields;
  }

  /**
   * 新增字段
   *
   * @param newField 字段
   * @return 是否成功
   */
  @Override
  public boolean addField(IField newField) {
    throw new UnsupportedOperationException("不支持的操作");
  }

  /**
   * 修改字段
   *
   * @param fieldName 字段名称
   * @param newField  新字段，字段名和数据类型不能修改
   * @return 是否成功
   */
  @Override
  public boolean alterField(String fieldName, IField newField) {
    throw new UnsupportedOperationException("不支持的操作");
  }

  /**
   * 修改字段别名
   *
   * @param fieldName         字段名称
   * @param newFieldAliasName 新字段别名
   * @return 是否成功
   */
  @Override
  public boolean alterFieldAliasName(String fieldName, String newFieldAliasName) {
    throw new UnsupportedOperationException("不支持的操作");
  }

  /**
   * 删除字段
   *
   * @param fieldName 字段名称
   * @return 是否成功
   */
  @Override
  public boolean deleteField(String fieldName) {
    throw new UnsupportedOperationException("不支持的操作");
  }

  /**
   * 查询符合条件要素游标
   *
   * @param filter 过滤器
   * @return 游标
   */
  @Override
  public ICursor searchRow(IQueryFilter filter) {
    // Each call opens a new cursor over the whole table; the filter is not handed to it.
    return new ExcelCursor(workspace, this);
  }

  /**
   * 插入要素，新增要素数据
   *
   * @return 新增要素游标
   */
  @Override
  public ICursor insertRow() {
    // Single and batch insert both return the same export cursor type, so the two behave alike for
    // this table.
    return new ExcelExportCursor(workspace, this);
  }

  /**
   * 批量插入要素，新增要素数据
   *
   * @return 新增要素游标
   */
  @Override
  public ICursor batchInsertRow() {
    return new ExcelExportCursor(workspace, this);
  }

  /**
   * 更新符合条件要素游标
   *
   * @param filter 过滤器
   * @return 游标
   */
  @Override
  public ICursor updateRow(IQueryFilter filter) {
    throw new UnsupportedOperationException("不支持的操作");
  }

  /**
   * 删除指定id要素
   *
   * @param oid id
   * @return 是否成功
   */
  @Override
  public boolean deleteRow(Object oid) {
    throw new UnsupportedOperationException("不支持的操作");
  }

  /**
   * 删除符合条件要素
   *
   * @param filter 过滤器
   * @return 是否成功
   */
  @Override
  public boolean deleteRow(IQueryFilter filter) {
    throw new UnsupportedOperationException("不支持的操作");
  }

  /**
   * 统计符合条件的要素个数
   *
   * @param filter 过滤器
   * @return 要素个数
   */
  @Override
  public long count(IQueryFilter filter) {
    // The filter is not applied, so this counts every data row. headRowNumber(headRow) makes
    // EasyExcel skip the header rows before calling the listener. With headRow 1, a sheet holding
    // a header plus 10 rows returns 10.
    RowCounter rowCounter = new RowCounter();
    // A CSV file has a single sheet, so no sheet name is given; only the charset detected by the
    // workspace is passed.
    if (workspace.csvMode) {
      EasyExcel.read(workspace.connString, rowCounter)
          .charset(Charset.forName(workspace.charsetName))
          .sheet().headRowNumber(headRow).doReadSync();
    } else {
      EasyExcel.read(workspace.connString, rowCounter)
          .sheet().sheetName(name).headRowNumber(headRow).doReadSync();
    }
    return rowCounter.rowCount;
  }

  /**
   * @param oid 主键
   * @return 通过oid加载行
   */
  @Override
  public IRow getRow(Object oid) {
    return null;
  }

  /**
   * 创建一行
   *
   * @return 行对象
   */
  @Override
  public IRow createRow() {
    // getFields is called here rather than reading the field directly, so a row made before any
    // field access still triggers the header read.
    return new Row(this, oidFieldName, getFields());
  }

  private void loadFields() {
    List<IField> fields = new ArrayList<>();
    try {
      HeaderReader headerReader = new HeaderReader();
      if (workspace.csvMode) {
        EasyExcel.read(workspace.connString, headerReader)
            .charset(Charset.forName(workspace.charsetName))
            .sheet().headRowNumber(headRow).doReadSync();
      } else {
        EasyExcel.read(workspace.connString, headerReader)
            .sheet().sheetName(name).headRowNumber(headRow).doReadSync();
      }
      List<String> headers = headerReader.headers;
      // If the header is empty, no columns are added, and the table ends up with only the OID
      // field.
      if (headerReader.headers.size() > 0) {
        // When headRow is below 1, the columns have no header names. They are named by position
        // instead, so three columns become F1, F2 and F3, all typed String.
        if (headRow < 1) {
          for (int i = 0; i < headers.size(); i++) {
            String t = "F" + (i + 1);
            fields.add(new Field(t, t, FieldType.String, 0));
          }
        } else {
          for (int i = 0; i < headers.size(); i++) {
            String t = headers.get(i);
            // A null or empty header falls back to its position. For example, a blank third header
            // becomes "F3".
            if (t == null || t.length() == 0) {
              t = "F" + (i + 1);
            }
            t = t.trim();
            // The match ignores case but keeps the header's own spelling. A column titled "fid"
            // becomes the OID field named "fid", and no extra OID field is added.
            if (t.equalsIgnoreCase(ExcelWorkspace.OID_FIELD_NAME)) {
              hasOid = true;
              fields.add(new Field(t, t, FieldType.OID));
            } else {
              fields.add(new Field(t, t, FieldType.String, 0));
            }
          }
        }
      }
      // Put at index 0, the added OID field comes before every column read from the sheet.
      if (!hasOid) {
        fields.add(0, new Field(ExcelWorkspace.OID_FIELD_NAME
            , ExcelWorkspace.OID_FIELD_NAME, FieldType.OID));
      }
    } catch (Exception exp) {
      // Read errors are logged and rethrown. fields stays unassigned, so the read is retried on
      // later getFields calls.
      log.error(name + "读取字段异常", exp);
      throw new IllegalStateException(name + "读取字段异常", exp);
    }
    // fields is assigned only after the whole read succeeds, so a failed load never leaves a
    // partial list cached.
    this.fields = new Fields(fields);
  }

  /**
   * 表头读取器
   */
  static class HeaderReader extends AnalysisEventListener<Map<Integer, String>> {

    protected List<String> headers = new ArrayList<>();

    @Override
    public void invokeHead(Map<Integer, ReadCellData<?>> headMap, AnalysisContext context) {
      //只读取表头, 读完即停止
      for (ReadCellData<?> readCellData : headMap.values()) {
        headers.add(readCellData.getStringValue());
      }
      // Throwing ExcelAnalysisStopException ends the EasyExcel read straight after the header.
      // This way, loading fields does not scan the data rows.
      throw new ExcelAnalysisStopException();
    }

    /**
     * Data rows are ignored, since reading stops at the header.
     */
    @Override
    public void invoke(Map<Integer, String> rowData, AnalysisContext context) {

    }

    @Override
    public void doAfterAllAnalysed(AnalysisContext context) {

    }
  }

  /**
   * 行计数器
   */
  static class RowCounter extends AnalysisEventListener<Map<Integer, String>> {

    /**
     * A long is used so that counts beyond int range still fit.
     */
    protected long rowCount = 0;

    @Override
    public void invoke(Map<Integer, String> rowData, AnalysisContext context) {
      // EasyExcel calls this once for each row after the head rows, so the total equals the data
      // row count.
      rowCount++;
    }

    @Override
    public void doAfterAllAnalysed(AnalysisContext context) {

    }
  }
}
