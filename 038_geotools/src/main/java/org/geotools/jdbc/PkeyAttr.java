/*
 * Mutable holder pairing a primary-key column name with a flag for whether its values are
 * generated automatically, alongside string key constants.
 */
package org.geotools.jdbc;

public class PkeyAttr {
  public static final String PK_COLUMN = "pk.column";
  public static final String PK_NAME = "pk.name";
  public static final String FID = "fid";

  /**
   * Boxed Boolean, so it stays null until set; callers that unbox it must handle null.
   */
  private Boolean isAutoGenerate;
  private String columnName;

  public Boolean getAutoGenerate() {
    return isAutoGenerate;
  }

  public void setAutoGenerate(Boolean autoGenerate) {
    isAutoGenerate = autoGenerate;
  }

  public String getColumnName() {
    return columnName;
  }

  public void setColumnName(String columnName) {
    this.columnName = columnName;
  }
}
