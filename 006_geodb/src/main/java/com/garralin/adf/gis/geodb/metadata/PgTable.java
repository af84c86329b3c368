/*
 * Represents a PostgreSQL table in a PgWorkspace by running SQL through the workspace and keeping
 * the workspace's dataset cache in step with it. Dropping the table, adding a column and dropping
 * a column each run inside a workspace transaction, so the SQL and the cache change commit or roll
 * back together, and the in-memory IFields changes only after commit. Fields load lazily: from the
 * cache when metadata is enabled, otherwise from the database catalog, and the catalog path also
 * sets the oid field name. Row access goes through PgCursor, JdbcInsertCursor, PgUpdateCursor or
 * the workspace's openCursor.
 */
package com.garralin.adf.gis.geodb.metadata;

import com.garralin.adf.gis.geodb.GeoDataset;
import com.garralin.adf.gis.geodb.GeoDatasetType;
import com.garralin.adf.gis.geodb.IFeatureWorkspace;
import com.garralin.adf.gis.geodb.ITable;
import com.garralin.adf.gis.geodb.cursor.ICursor;
import com.garralin.adf.gis.geodb.cursor.IRow;
import com.garralin.adf.gis.geodb.cursor.Row;
import com.garralin.adf.gis.geodb.field.FieldType;
import com.garralin.adf.gis.geodb.field.Fields;
import com.garralin.adf.gis.geodb.field.IField;
import com.garralin.adf.gis.geodb.field.IFields;
import com.garralin.adf.gis.geodb.filter.IQueryFilter;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @Description postgresql api
 **/
class PgTable extends GeoDataset implements ITable {
	private static final Logger log = LoggerFactory.getLogger(PgTable.class);
	protected PgWorkspace workspace;
	/**
	 * Table name placed verbatim into the generated SQL; it starts as the dataset name.
	 */
	protected String fullName;
	/**
	 * getFields sets it only on the catalog path. Otherwise it stays null until setOidFieldName is
	 * called, and getRow and deleteRow(oid) place it directly into their SQL.
	 */
	protected String oidFieldName;
	protected IFields fields;

	protected PgTable(IFeatureWorkspace workspace, String name, String aliasName) {
		super(workspace, name, aliasName);
		this.fullName = name;
		this.type = GeoDatasetType.Table;
		this.workspace = (PgWorkspace) workspace;
	}

	@Override
	public IFields getFields() {
		// Fields load once and are then reused. If the catalog query returns null, fields stays
		// null and the next call queries again.
		if (this.fields == null) {
			if (workspace.metadataEnabled) {
				List<IField> fieldList = workspace.datasetCache.getFields(this.getFullName());
				this.fields = new Fields(fieldList);
			} else {
				PgWorkspace.QualifiedName qualifiedName = new PgWorkspace.QualifiedName(this.getFullName());
				// The table part of the qualified name is lowercased before the catalog lookup,
				// while the schema part is passed unchanged.
				List<IField> fieldList = workspace.queryFields(qualifiedName.schemaName, qualifiedName.tableName.toLowerCase());
				if (fieldList != null) {
					this.fields = new Fields(fieldList);
					// The first field of type OID becomes the oid field; if there is none, the oid
					// field name is set to null.
					IField oidField = fieldList.stream().filter(f -> f.getFieldType() == FieldType.OID).findFirst().orElse(null);
					this.setOidFieldName(oidField == null ? null : oidField.getName());
				}
			}
		}
		return this.fields;
	}

	protected void setFields(IFields fields) {
		this.fields = fields;
	}

	@Override
	public String getFullName() {
		return fullName;
	}

	protected void setFullName(String fullName) {
		this.fullName = fullName;
	}

	@Override
	public String getOidFieldName() {
		return this.oidFieldName;
	}

	protected void setOidFieldName(String oidFieldName) {
		this.oidFieldName = oidFieldName;
	}

	protected void setParentDatasetName(String featureDatasetName) {
		this.parentDatasetName = featureDatasetName;
	}

	@Override
	public boolean canDelete() {
		return true;
	}

	@Override
	public boolean delete() {
		// The drop and the cache removal share one transaction. On failure it rolls back and
		// rethrows as a RuntimeException, so it never returns false.
		try {
			workspace.beginTransaction();
			dropTable();
			workspace.commitTransaction();
			return true;
		} catch (Exception ex) {
			workspace.rollbackTransaction();
			throw new RuntimeException("删除表格" + this.getName() + "失败", ex);
		}
	}

	protected void dropTable() {
		// Drops the table only if it exists, but always removes the cache entry, so a table
		// already gone from the database is still cleared from metadata. The caller supplies the
		// transaction.
		if (workspace.tableExists(this.getFullName())) {
			workspace.excuteSql("drop table " + this.getFullName());
		}
		workspace.datasetCache.deleteDataset(this.getFullName());
	}

	@Override
	public boolean alterAliasName(String newAliasName) {
		// The alias is stored only in the dataset cache; the in-memory alias changes only if the
		// cache reports a successful rename.
		if (workspace.datasetCache.renameDataset(this, newAliasName)) {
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
		// pg_total_relation_size counts the table with its indexes and TOAST data. The lowercased
		// name is bound as a parameter and cast to regclass.
		String sql = "select pg_total_relation_size(?::regclass)";
		Object data = workspace.queryScalar(sql, this.fullName.toLowerCase());
		if (data != null) {
			return Long.valueOf(data.toString());
		}
		return 0L;
	}

	@Override
	public boolean addField(IField newField) {
		try {
			workspace.beginTransaction();
			String sql = "ALTER TABLE " + getFullName() + " ADD COLUMN "
					+ workspace.fieldDefinition(newField);
			workspace.excuteSql(sql);
			workspace.datasetCache.addField(getFullName(), newField, false);
			workspace.commitTransaction();
			// The field is appended to the in-memory list only after commit, so a failure leaves
			// the cached IFields unchanged; errors are logged and the method returns false.
			this.getFields().addField(newField);
		} catch (Exception e) {
			log.error("新建字段失败", e);
			workspace.rollbackTransaction();
			return false;
		}
		return true;
	}

	@Override
	public boolean alterField(String fieldName, IField newField) {
		// Only the alias of newField is applied.
		return this.alterFieldAliasName(fieldName, newField.getAliasName());
	}

	@Override
	public boolean alterFieldAliasName(String fieldName, String newFieldAliasName) {
		IField field = this.getFields().findField(fieldName);
		if (field != null) {
			// Changes the alias on the shared IField object itself and writes it to the cache,
			// with no SQL and no transaction.
			field.setAliasName(newFieldAliasName);
			workspace.datasetCache.updateField(getFullName(), field, false);
			return true;
		}
		return false;
	}

	@Override
	public boolean deleteField(String fieldName) {
		// An unknown field name returns false without touching the database. The field is removed
		// from the in-memory list by index only after commit.
		int index = this.getFields().findFieldIndex(fieldName);
		if (index > -1) {
			try {
				workspace.beginTransaction();
				String sql = String.format("ALTER TABLE %s DROP COLUMN %s",
						getFullName(), fieldName);
				workspace.excuteSql(sql);
				workspace.datasetCache.deleteField(getFullName(),
						fieldName);
				workspace.commitTransaction();
				this.getFields().removeField(index);
				return true;
			} catch (Exception ex) {
				log.error("删除字段" + fieldName + "失败", ex);
				workspace.rollbackTransaction();
			}
		}
		return false;
	}

	@Override
	public ICursor searchRow(IQueryFilter filter) {
		return new PgCursor(workspace, this, filter);
	}

	@Override
	public ICursor insertRow() {
		return new JdbcInsertCursor(workspace, this);
	}

	@Override
	public ICursor batchInsertRow() {
		return workspace.openCursor(this);
	}

	@Override
	public ICursor updateRow(IQueryFilter filter) {
		return new PgUpdateCursor(workspace, this, filter);
	}

	@Override
	public boolean deleteRow(Object oid) {
		if (oid == null) {
			throw new IllegalArgumentException("id is null");
		}
		// Matches the oid column cast to varchar against oid.toString(), so ids of any Java type
		// compare by their text form; e.g. the Integer 42 matches the stored value 42 as the text
		// "42".
		String sql = String.format("delete from %s where %s::varchar=?", getFullName(),
				getOidFieldName());
		workspace.excuteSql(sql, oid.toString());
		return true;
	}

	@Override
	public boolean deleteRow(IQueryFilter filter) {
		String sql = String.format("delete from %s", getFullName());
		String clause = workspace.whereClause(this, filter);
		sql = sql + clause;
		workspace.excuteSql(sql);
		return true;
	}

	@Override
	public long count(IQueryFilter filter) {
		String sql = String.format("select count(*) from %s", getFullName());
		String clause = workspace.whereClause(this, filter);
		sql = sql + clause;
		// The scalar count is parsed through its string form, e.g. a Long 42 gives "42" and then
		// 42.
		return Long.parseLong(workspace.queryScalar(sql).toString());
	}

	@Override
	public IRow getRow(Object oid) {
		if (oid == null) {
			throw new IllegalArgumentException("id is null");
		}
		// Selects the same column list as a cursor with no filter and copies each returned column
		// into a new Row; it returns null when no row matches.
		String sql = String.format("select %s from %s where %s::varchar=?",
				workspace.selectFields(this, null), getFullName(), getOidFieldName());
		Map<String, Object> data = workspace.queryOne(sql, oid.toString());
		if (data == null) {
			return null;
		}
		IRow row = new Row(this, getOidFieldName(), getFields());
		for (Map.Entry<String, Object> cell : data.entrySet()) {
			row.setValue(cell.getKey(), cell.getValue());
		}
		return row;
	}

	@Override
	public IRow createRow() {
		// Reads the oidFieldName field directly, so the row has no oid field until getFields or
		// setOidFieldName has set it.
		return new Row(this, this.oidFieldName, getFields());
	}
}
