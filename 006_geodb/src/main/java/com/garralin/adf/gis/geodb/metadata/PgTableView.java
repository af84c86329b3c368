/*
 * Represents a PostgreSQL view in a PgWorkspace as a read-only ITable. Its SQL definition is read
 * lazily from information_schema.views. It can be replaced by dropping and recreating the view
 * inside one workspace transaction, which also clears the cached fields and updates the dataset
 * cache. Fields come from the metadata of a query that returns no rows. Rows are read through
 * PgCursor and counted with count(*), while the write and field-change methods throw
 * UnsupportedOperationException. It has no oid field and reports a data size of 0.
 */
package com.garralin.adf.gis.geodb.metadata;

import com.garralin.adf.gis.geodb.GeoDataset;
import com.garralin.adf.gis.geodb.GeoDatasetType;
import com.garralin.adf.gis.geodb.IFeatureWorkspace;
import com.garralin.adf.gis.geodb.ITable;
import com.garralin.adf.gis.geodb.ITableView;
import com.garralin.adf.gis.geodb.cursor.ICursor;
import com.garralin.adf.gis.geodb.cursor.IRow;
import com.garralin.adf.gis.geodb.field.Field;
import com.garralin.adf.gis.geodb.field.FieldType;
import com.garralin.adf.gis.geodb.field.Fields;
import com.garralin.adf.gis.geodb.field.IField;
import com.garralin.adf.gis.geodb.field.IFields;
import com.garralin.adf.gis.geodb.filter.IQueryFilter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class PgTableView extends GeoDataset implements ITable, ITableView {
	private static final Logger log = LoggerFactory.getLogger(PgTableView.class);
	protected PgWorkspace workspace;
	protected String fullName;
	/**
	 * Cached view SQL; a null or empty value makes getDefinitionSql query the catalog again.
	 */
	private String definitionSql;
	protected IFields fields;

	protected PgTableView(IFeatureWorkspace workspace, String name, String aliasName) {
		super(workspace, name, aliasName);
		this.fullName = name;
		this.type = GeoDatasetType.TableView;
		this.workspace = (PgWorkspace) workspace;
	}

	@Override
	public String getFullName() {
		return fullName;
	}

	protected void setFullName(String fullName) {
		this.fullName = fullName;
	}

	@Override
	public String getDefinitionSql() {
		if (definitionSql == null || definitionSql.length() == 0) {
			PgWorkspace.QualifiedName qualifiedName = new PgWorkspace.QualifiedName(this.getFullName());
			// Looks the view up by schema and lowercased table name. If it is not found, the field
			// keeps its null or empty value and that value is returned.
			Object definitionSql = workspace.queryScalar("select view_definition from information_schema.views where table_schema=? and table_name=?",
					qualifiedName.schemaName, qualifiedName.tableName.toLowerCase());
			if(definitionSql != null)
				this.definitionSql = definitionSql.toString();
		}
		return definitionSql;
	}

	protected void setDefinitionSql(String definitionSql) {
		this.definitionSql = definitionSql;
	}

	@Override
	public boolean canDelete() {
		return true;
	}

	@Override
	public boolean delete() {
		try {
			workspace.beginTransaction();
			// tableExists serves as the existence check before the drop. The cache entry is
			// removed either way, inside the same transaction, and any failure rolls back and is
			// rethrown as a RuntimeException.
			if (workspace.tableExists(this.getFullName())) {
				workspace.excuteSql("drop view  " + this.getFullName());
			}
			workspace.datasetCache.deleteDataset(this.getFullName());
			workspace.commitTransaction();
		}catch (Exception e) {
			workspace.rollbackTransaction();
			throw new RuntimeException("删除视图" + this.getFullName() + "失败", e);
		}
		return true;
	}

	@Override
	public boolean alterAliasName(String newAliasName) {
		if(workspace.datasetCache.renameDataset(this,newAliasName)){
			this.aliasName = newAliasName;
			return true;
		}
		return false;
	}

	@Override
	public Long getDataCount() {
		String sql = "select count(*) from " + this.fullName;
		Object data = workspace.queryScalar(sql);
		if (data != null) {
			return Long.valueOf(data.toString());
		}
		return 0L;
	}

	@Override
	public Long getDataSize() {
		// Returns 0 without querying the database.
		return 0L;
	}

	@Override
	public boolean updateView(String newDefinitionSql) {
		try {
			workspace.beginTransaction();
			// The old view is dropped without an existence check before CREATE VIEW runs. Any
			// exception rolls back the workspace transaction and is rethrown wrapped in a
			// RuntimeException.
			workspace.excuteSql("drop view  " + this.getFullName());
			String sql = "CREATE VIEW " + this.getFullName() + " AS " + newDefinitionSql;
			workspace.excuteSql(sql);
			this.definitionSql = newDefinitionSql;
			// Fields are set to null so the next getFields reads the columns of the new
			// definition.
			this.fields = null;
			workspace.datasetCache.setDatasetInfo(this.getFullName(), newDefinitionSql);
			workspace.commitTransaction();
			return true;
		} catch (Exception e) {
			workspace.rollbackTransaction();
			throw new RuntimeException("修改视图" + this.getName() + "失败", e);
		}
	}

	@Override
	public String getOidFieldName() {
		// Views have no oid field, so PgCursor builds their rows without an object id.
		return null;
	}

	@Override
	public IFields getFields() {
		if (this.fields == null) {
			// "where 1=2" matches no rows, so only result metadata is read. Each column becomes a
			// Field whose name and alias are the column name and whose type is converted from the
			// JDBC type code.
			String sql = "select * from " + this.getFullName() + " where 1=2";
			List<IField> fieldList = new ArrayList<>();
			PreparedStatement statement = null;
			java.sql.ResultSet resultSet = null;
			try {
				statement = workspace.getConnection().prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY,
						ResultSet.CONCUR_READ_ONLY);
				resultSet = statement.executeQuery();
				// 补全IFields对象
				ResultSetMetaData metaData = resultSet.getMetaData();
				for (int i = 1; i <= metaData.getColumnCount(); i++) {
					int iFieldType = metaData.getColumnType(i);
					FieldType fieldType = workspace.convertFieldType(iFieldType);
					fieldList.add(
							new Field(metaData.getColumnName(i), metaData.getColumnName(i),
									fieldType));
				}
				this.fields = new Fields(fieldList);
			} catch (SQLException e) {
				// The SQL is logged and the error is rethrown unchecked; the finally block closes
				// the result set and statement whether or not the query succeeded.
				log.error(String.format("执行sql异常：%s", sql));
				throw new RuntimeException("字段获取异常：" + e.getMessage(), e);
			}finally {
				workspace.closeObject(resultSet);
				workspace.closeObject(statement);
			}
		}
		return this.fields;
	}

	@Override
	public boolean addField(IField newField) {
		// Views are read-only here: the field-change, insert, update, delete, getRow and createRow
		// methods all throw UnsupportedOperationException.
		throw new UnsupportedOperationException("不支持的操作");
	}

	@Override
	public boolean alterField(String fieldName, IField newField) {
		throw new UnsupportedOperationException("不支持的操作");
	}

	@Override
	public boolean alterFieldAliasName(String fieldName, String newFieldAliasName) {
		throw new UnsupportedOperationException("不支持的操作");
	}

	@Override
	public boolean deleteField(String fieldName) {
		throw new UnsupportedOperationException("不支持的操作");
	}

	@Override
	public ICursor searchRow(IQueryFilter filter) {
		return new PgCursor(workspace, this, filter);
	}

	@Override
	public ICursor insertRow() {
		throw new UnsupportedOperationException("不支持的操作");
	}

	@Override
	public ICursor batchInsertRow() {
		throw new UnsupportedOperationException("不支持的操作");
	}

	@Override
	public ICursor updateRow(IQueryFilter filter) {
		throw new UnsupportedOperationException("不支持的操作");
	}

	@Override
	public boolean deleteRow(Object oid) {
		throw new UnsupportedOperationException("不支持的操作");
	}

	@Override
	public boolean deleteRow(IQueryFilter filter) {
		throw new UnsupportedOperationException("不支持的操作");
	}

	@Override
	public long count(IQueryFilter filter) {
		String sql = String.format("select count(*) from %s", getFullName());
		// Uses the same form as the table count: count(*) over the view plus the workspace's where
		// clause, parsed as a long through its string form.
		String clause = workspace.whereClause(this,filter);
		sql = sql + clause;
		return Long.parseLong(workspace.queryScalar(sql).toString());
	}

	@Override
	public IRow getRow(Object oid) {
		throw new UnsupportedOperationException("不支持的操作");
	}

	@Override
	public IRow createRow() {
		throw new UnsupportedOperationException("不支持的操作");
	}
}
