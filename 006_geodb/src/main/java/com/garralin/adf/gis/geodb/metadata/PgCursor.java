/*
 * Runs a read-only, forward-only JDBC query on the PgWorkspace connection and turns each result
 * row into an IRow, or into an IFeature with its geometry and object id for feature classes. One
 * constructor builds the SQL from a table and a query filter through the workspace's select-list
 * and where-clause helpers; the other runs raw SQL. Both execute the query at once and derive the
 * IFields and the column-name list from the result metadata. Outside a workspace transaction they
 * turn autocommit off, and release() must be called to turn it back on and close the statement.
 * All write methods return false.
 */
package com.garralin.adf.gis.geodb.metadata;

import com.garralin.adf.gis.geodb.IFeatureClass;
import com.garralin.adf.gis.geodb.ITable;
import com.garralin.adf.gis.geodb.cursor.Feature;
import com.garralin.adf.gis.geodb.cursor.ICursor;
import com.garralin.adf.gis.geodb.cursor.IFeature;
import com.garralin.adf.gis.geodb.cursor.IFeatureCursor;
import com.garralin.adf.gis.geodb.cursor.IRow;
import com.garralin.adf.gis.geodb.cursor.Row;
import com.garralin.adf.gis.geodb.field.Field;
import com.garralin.adf.gis.geodb.field.FieldType;
import com.garralin.adf.gis.geodb.field.Fields;
import com.garralin.adf.gis.geodb.field.IField;
import com.garralin.adf.gis.geodb.field.IFields;
import com.garralin.adf.gis.geodb.filter.IQueryFilter;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @Description postgresql api
 **/
class PgCursor implements ICursor, IFeatureCursor {
	protected final Logger logger = LoggerFactory.getLogger(getClass());
	protected Connection connection;
	protected PgWorkspace workspace;
	protected ITable table;
	protected IFeatureClass featureClass;
	/**
	 * Spatial reference id of the feature class; it stays 0 for plain tables, raw SQL, or a
	 * feature class with no spatial reference system.
	 */
	protected int srid = 0;
	protected IFields fields;
	protected PreparedStatement statement;
	protected ResultSet resultSet;
	/**
	 * Result column names in query order; entry i-1 matches JDBC column i in nextRow and
	 * nextFeature, and release() sets it to null.
	 */
	protected List<String> columnNames;

	/**
	 * Sets the workspace, connection, table and featureClass before openQuery runs, because
	 * openQuery reads them.
	 */
	protected PgCursor(PgWorkspace pgWorkspace, ITable table, IQueryFilter filter) {
		workspace = pgWorkspace;
		connection = pgWorkspace.getConnection();
		this.table = table;
		if (table instanceof IFeatureClass) {
			this.featureClass = (IFeatureClass) table;
			if (featureClass.getSpatialReferenceSystem() != null) {
				srid = featureClass.getSpatialReferenceSystem().getSrid();
			}
		}
		this.openQuery(filter);
	}

	@SneakyThrows
	protected void openQuery(IQueryFilter filter) {
		try {
			// The SQL is built in this order: select list, table full name, where clause, postfix
			// clause, limit, offset; e.g. limit 10 and offset 20 give "... limit 10 offset 20". A
			// null or zero limit or offset is left out.
			String fields = workspace.selectFields(table, filter);
			String sql = String.format("select %s from %s", fields, table.getFullName());
			String clause = workspace.whereClause(table, filter);
			String sqlwhereClause = sql + clause;
			List<IField> fieldList = new ArrayList<>();
			if (filter != null && filter.getPostfixClause() != null) {
				sqlwhereClause += filter.getPostfixClause();
			}
			if (filter != null && filter.getLimit() != null && filter.getLimit() > 0) {
				sqlwhereClause += " limit " + filter.getLimit();
			}
			if (filter != null && filter.getOffset() != null && filter.getOffset() > 0) {
				sqlwhereClause += " offset " + filter.getOffset();
			}
			statement = connection.prepareStatement(sqlwhereClause, ResultSet.TYPE_FORWARD_ONLY,
					ResultSet.CONCUR_READ_ONLY);
			// Autocommit is turned off only outside a workspace transaction, because the
			// PostgreSQL driver fetches rows in batches of the fetch size only when autocommit is
			// off; release() turns it back on under the same condition.
			if (!workspace.getInTransaction()) {
				connection.setAutoCommit(false);
			}
			statement.setFetchSize(1000);
			resultSet = statement.executeQuery();
			// 补全IFields对象
			ResultSetMetaData metaData = resultSet.getMetaData();
			columnNames = new ArrayList<>();
			for (int i = 1; i <= metaData.getColumnCount(); i++) {
				String fieldName = metaData.getColumnName(i);
				columnNames.add(fieldName);
				// A column the table already defines reuses the table's IField. Any other column
				// gets a new Field whose name and alias are both the column name and whose type
				// the workspace converts from the JDBC type code.
				int index = table.getFields().findFieldIndex(fieldName);
				if (index > -1) {
					fieldList.add(table.getFields().getField(index));
				} else {
					int iFieldType = metaData.getColumnType(i);
					FieldType fieldType = workspace.convertFieldType(iFieldType);
					fieldList.add(
							new Field(metaData.getColumnName(i), metaData.getColumnName(i),
									fieldType));
				}
			}
			this.fields = new Fields(fieldList);
		} catch (SQLException e) {
			release();
			throw e;
		}
	}

	@SneakyThrows
	protected PgCursor(PgWorkspace pgWorkspace, String sql) {
		try {
			workspace = pgWorkspace;
			connection = pgWorkspace.getConnection();
			statement = connection.prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY,
					ResultSet.CONCUR_READ_ONLY);
			if (!pgWorkspace.getInTransaction()) {
				connection.setAutoCommit(false);
			}
			statement.setFetchSize(1000);
			resultSet = statement.executeQuery();
			// 补全IFields对象
			ResultSetMetaData metaData = resultSet.getMetaData();
			columnNames = new ArrayList<>();
			List<IField> fieldList = new ArrayList<>();
			int count = metaData.getColumnCount();
			for (int i = 1; i <= count; i++) {
				FieldType fieldType = pgWorkspace.convertFieldType(metaData.getColumnType(i));
				fieldList.add(
						new Field(metaData.getColumnName(i), metaData.getColumnName(i),
								fieldType));
				columnNames.add(metaData.getColumnName(i));
			}
			this.fields = new Fields(fieldList);
		} catch (SQLException e) {
			release();
			throw e;
		}
	}

	@Override
	public ITable getTable() {
		return this.table;
	}

	@Override
	public IFields getFields() {
		return this.fields;
	}

	@Override
	public void release() {
		// The inner finally closes the result set and statement even if restoring autocommit
		// fails. Errors are logged, not thrown, and the fields are set to null, so the cursor
		// cannot be read after release.
		try {
			try {
				if (!workspace.getInTransaction()) {
					connection.setAutoCommit(true);
				}
			} finally {
				if (resultSet != null) {
					resultSet.close();
				}
				if (statement != null) {
					statement.close();
				}
			}
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
		} finally {
			statement = null;
			resultSet = null;
			columnNames = null;
		}
	}

	@SneakyThrows
	@Override
	public IRow nextRow() {
		try {
			// Feature classes go to nextFeature. Otherwise the method returns null once the result
			// set is exhausted, and each value is stored under its column name.
			if (table instanceof IFeatureClass) {
				return this.nextFeature();
			} else {
				if (resultSet.next()) {
					IRow row = new Row(table,
							table == null ? null : table.getOidFieldName(), fields);
					int count = columnNames.size();
					for (int i = 1; i <= count; i++) {
						row.setValue(columnNames.get(i - 1), resultSet.getObject(i));
					}
					return row;
				}
			}
			return null;
		} catch (SQLException e) {
			throw e;
		}
	}

	@Override
	public boolean insertRow(IRow buffer) {
		return false;
	}

	@Override
	public boolean updateRow(IRow row) {
		return false;
	}

	@Override
	public boolean deleteRow() {
		return false;
	}

	@SneakyThrows
	@Override
	public IFeature nextFeature() {
		try {
			// Returns null when no rows remain. Without a featureClass the feature has no class,
			// oid or shape field, and every column goes to setValue.
			if (resultSet.next()) {
				Feature feature = null;
				if (featureClass != null) {
					feature = new Feature(featureClass,
							featureClass.getOidFieldName(), featureClass.getShapeFieldName(),
							fields);
				} else {
					feature = new Feature(null, null, null, fields);
				}
				int count = columnNames.size();
				for (int i = 1; i <= count; i++) {
					// Names are matched case-insensitively. The shape column is converted with
					// workspace.toGeometry and the oid column becomes the object id; these two are
					// not stored as ordinary values.
					if (featureClass != null && columnNames.get(i - 1).equalsIgnoreCase(featureClass.getShapeFieldName())) {
						feature.setGeometry(workspace.toGeometry(resultSet.getObject(i)));
					} else if(featureClass != null && columnNames.get(i - 1).equalsIgnoreCase(featureClass.getOidFieldName())){
						feature.setObjectId(resultSet.getObject(i));
					}else {
						feature.setValue(columnNames.get(i - 1), resultSet.getObject(i));
					}
				}
				return feature;
			}
			return null;
		} catch (SQLException e) {
			throw e;
		}
	}

	@Override
	public boolean insertFeature(IFeature buffer) {
		return false;
	}

	@Override
	public boolean updateFeature(IFeature feature) {
		return false;
	}

	@Override
	public boolean deleteFeature() {
		return false;
	}
}
